/*
 * Sends both kinds of device-list change to the same static refresh on the watcher and ignores
 * which devices changed, so adds and removes lead to one full recheck.
 */
package unnamed;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

/** Checks SoundOutputWatcher's outputs again when the system adds or removes a device. */
public final class OutputDeviceCallback extends AudioDeviceCallback {
    public final SoundOutputWatcher watcher;

    public OutputDeviceCallback(SoundOutputWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        SoundOutputWatcher.refreshOutputs(watcher);
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        SoundOutputWatcher.refreshOutputs(watcher);
    }
}
