/*
 * Checks that LegatoExoPlayer lists sound outputs by kind and channel count, and announces a
 * change when a listed output is added. ShadowSoundDevice and SoundDevice.install prepare fake
 * devices before the Host is built, so the first telephony output is already present when the
 * module first lists outputs. Passing true to addOutputDevice notifies device callbacks, whose
 * event arrives only after the main looper idles.
 */
package unnamed

import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.legato.app.Host
import tv.legato.app.ShadowSoundDevice
import tv.legato.app.SoundDevice

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSoundDevice::class])
class SoundOutputWatcherTest {
  @Test
  fun soundDevicesListsTheOutputsAndANewOneIsAnnounced() {
    SoundDevice.install()
    val audio = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java))
    // Passing false adds the device without notifying any callback.
    audio.addOutputDevice(SoundDevice.output(AudioDeviceInfo.TYPE_TELEPHONY, AudioFormat.CHANNEL_OUT_MONO), false)
    val host = Host()
    // The telephony output isn't listed; HDMI's count comes from the plug announcement.
    val before = listOf(mapOf("kind" to "speaker", "maxChannels" to 2), mapOf("kind" to "hdmi", "maxChannels" to 8))
    assertEquals(before, host.call("LegatoExoPlayer", "soundDevices"))

    host.takeEvents()
    audio.addOutputDevice(SoundDevice.output(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, AudioFormat.CHANNEL_OUT_5POINT1,
      AudioFormat.CHANNEL_OUT_STEREO), true)
    shadowOf(Looper.getMainLooper()).idle()
    val (event, body) = host.takeEvents().single()
    assertEquals("LegatoExoPlayer.onSoundOutputs", event)
    // The Bluetooth device offers both 5.1 and stereo channel masks; the larger one, six channels,
    // is the count reported.
    assertEquals(mapOf("devices" to before + mapOf("kind" to "bluetooth", "maxChannels" to 6)), body)
    // An output that isn't listed changes nothing, so nothing is announced.
    audio.addOutputDevice(SoundDevice.output(AudioDeviceInfo.TYPE_TELEPHONY, AudioFormat.CHANNEL_OUT_MONO), true)
    shadowOf(Looper.getMainLooper()).idle()
    // Idling the looper first ensures that any event the second telephony output could cause would
    // already have been queued.
    assertEquals(emptyList<Any>(), host.takeEvents())
  }
}
