/*
 * Fills in the package side of the device for code that checks signatures and installs packages.
 * SignedApkShadow gives the installed app the certificate from update/app.pem and reads an
 * archive's signers with the JDK, so the two can be compared. HeldSessionShadow leaves a committed
 * install session holding its status receiver instead of reporting at once. Both override just
 * these methods and leave everything else to Robolectric.
 */
package tv.legato.app

import android.content.IntentSender
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager.GET_SIGNATURES
import android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES
import android.content.pm.Signature
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowPackageInstaller
import org.robolectric.util.ReflectionHelpers
import java.security.cert.CertificateFactory
import java.util.jar.JarFile

// The device under Robolectric, where its own shadows fall short (robolectric.properties names
// these).

/**
 * Stands in for the device's package manager where Robolectric's falls short: Robolectric reads an
 * APK's manifest but not its signature (its jar reader is native), and the app has no signature
 * of its own. Here the installed app is signed by update/app.pem, the user lets it install
 * packages, and an archive's signers are read with the JDK's JarFile (the APKs in update/ are
 * aapt packages signed with jarsigner, one by app.pem's key).
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
class SignedApkShadow : ShadowApplicationPackageManager() {
  @Implementation
  override fun getPackageInfo(packageName: String, flags: Int): PackageInfo? {
    // Unknown packages still give null; only the app's own package, asked with GET_SIGNATURES,
    // gets the certificate.
    val info = super.getPackageInfo(packageName, flags) ?: return null
    if (packageName == RuntimeEnvironment.getApplication().packageName && flags and GET_SIGNATURES != 0) {
      info.signatures = arrayOf(Signature(appCertificate))
    }
    return info
  }

  @Implementation
  override fun getPackageArchiveInfo(archiveFilePath: String, flags: Int): PackageInfo? {
    // The signature flags are cleared before delegating, so Robolectric parses only the manifest,
    // and signatures are filled in below only when the caller asked for them.
    val info = super.getPackageArchiveInfo(archiveFilePath, flags and (GET_SIGNATURES or GET_SIGNING_CERTIFICATES).inv())
    if (info == null || flags and GET_SIGNATURES == 0) return info
    // As on a device, an archive whose signature can't be read gives no info.
    info.signatures = signers(archiveFilePath) ?: return null
    return info
  }

  @Implementation
  override fun canRequestPackageInstalls() = true

  private fun signers(path: String): Array<Signature>? = runCatching {
    JarFile(path, true).use { jar ->
      val entries = jar.entries().toList().filter { !it.isDirectory && !it.name.startsWith("META-INF/") }
      // JarFile verifies an entry and fills in its codeSigners only once its stream has been read
      // to the end; a tampered entry throws, and runCatching turns that into null.
      entries.forEach { entry -> jar.getInputStream(entry).use { it.readBytes() } }
      // Signers come from the first entry alone, and each signer contributes the leaf of its
      // certificate path; an unsigned or empty archive gives null.
      entries.firstOrNull()?.codeSigners?.map { Signature(it.signerCertPath.certificates[0].encoded) }?.toTypedArray()
    }
  }.getOrNull()

  companion object {
    // Loaded once from the test classpath as DER bytes, the form Signature takes; the lookup fails
    // at first use if the resource is absent.
    val appCertificate: ByteArray by lazy {
      SignedApkShadow::class.java.getResourceAsStream("/update/app.pem")!!.use {
        CertificateFactory.getInstance("X.509").generateCertificate(it).encoded
      }
    }
  }
}

/**
 * A committed session keeps its status receiver until the test lets the installer report through
 * it (Robolectric's own reports success at once, without the status extras).
 */
@Implements(PackageInstaller.Session::class)
class HeldSessionShadow : ShadowPackageInstaller.ShadowSession() {
  @Implementation
  override fun commit(statusReceiver: IntentSender) {
    // The receiver is stored in the shadow's field instead of calling super, so no status is sent
    // when the session is committed.
    ReflectionHelpers.setField(this, "statusReceiver", statusReceiver)
  }
}
