/*
 * An immutable bundle of five loudness settings: three stage switches, a gain in dB and a stereo
 * downmix switch, all fixed at construction.
 */
package unnamed;

/** setSound's stages and setSoundGain's gain, as LoudnessProcessor reads them. */
public final class SoundSettings {
    public final boolean gainEnabled;
    public final boolean compressorEnabled;
    public final boolean voiceBoost;
    public final double gainDb;
    public final boolean downmixToStereo;

    public SoundSettings(boolean gainEnabled, boolean compressorEnabled, boolean voiceBoost, double gainDb,
            boolean downmixToStereo) {
        this.gainEnabled = gainEnabled;
        this.compressorEnabled = compressorEnabled;
        this.voiceBoost = voiceBoost;
        this.gainDb = gainDb;
        this.downmixToStereo = downmixToStereo;
    }
}
