/*
 * Tests the LegatoShare module's displayName lookup and its capabilities report. Documents is a
 * minimal content provider whose query answers according to the URI's last path segment: a row
 * with a name, a row with a null name, no row, or an exception. Its other operations do nothing.
 * answer registers a resolving activity for an intent on the shadow package manager, so a test can
 * flip the capabilities one entry at a time.
 */
package unnamed

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.legato.app.Host

@RunWith(RobolectricTestRunner::class)
class ShareIntentHostTest {
  private val host = Host()

  class Documents : ContentProvider() {
    override fun onCreate() = true

    // Any other segment, such as empty, matches no branch of the when and returns a cursor that
    // has the column but no row.
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
      val cursor = MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME))
      when (uri.lastPathSegment) {
        "named" -> cursor.addRow(arrayOf("guide.xml"))
        "unnamed" -> cursor.addRow(arrayOf(null))
        "broken" -> throw IllegalStateException("no such document")
      }
      return cursor
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
  }

  private fun answer(intent: Intent, packageName: String, activity: String) =
    shadowOf(host.app.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
      activityInfo = ActivityInfo().apply {
        this.packageName = packageName
        name = activity
      }
    })

  @Test
  fun displayNameReadsContentUrisOnly() {
    // Registers the provider under the authority that the content URIs below use.
    Robolectric.setupContentProvider(Documents::class.java, "tv.legato.test.documents")
    assertEquals("guide.xml", host.call("LegatoShare", "displayName", "content://tv.legato.test.documents/named"))
    // Each of these must give null: a row with a null name, no row, a provider that throws, a file
    // URI and a string that is not a URI.
    for (uri in listOf("content://tv.legato.test.documents/unnamed", "content://tv.legato.test.documents/empty",
      "content://tv.legato.test.documents/broken", "file:///sdcard/guide.xml", "::garbage::")) {
      assertNull(uri, host.call("LegatoShare", "displayName", uri))
    }
  }

  @Test
  fun capabilitiesTellWhichIntentsHaveAnActivity() {
    assertEquals(mapOf("open" to false, "tree" to false, "share" to false), host.call("LegatoShare", "capabilities"))
    answer(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), "com.android.documentsui", "com.android.documentsui.picker.PickActivity")
    assertEquals(mapOf("open" to true, "tree" to false, "share" to false), host.call("LegatoShare", "capabilities"))
    answer(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), "com.android.documentsui", "com.android.documentsui.picker.PickActivity")
    // The same send intent is registered twice below, so capabilities first sees only the
    // Bluetooth sender and then a second target as well.
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
    // The Bluetooth sender alone is no share target.
    answer(send, "com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity")
    assertEquals(mapOf("open" to true, "tree" to true, "share" to false), host.call("LegatoShare", "capabilities"))
    // A target other than the Bluetooth sender is what turns share on.
    answer(send, "com.example.notes", "com.example.notes.ShareActivity")
    assertEquals(mapOf("open" to true, "tree" to true, "share" to true), host.call("LegatoShare", "capabilities"))
  }
}
