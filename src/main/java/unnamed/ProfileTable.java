/*
 * Turns a profile name, rewind mode, optional cap, free space and bitrate into a StreamProfile. It
 * sizes the disk as rewind times rate, then clamps it by the cap and then by half the free space.
 * The reason it returns names the last limit that applied.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ring plans. A profile gives the memory ring and the rewind that the disk ring holds;
 * the rewind mode says when the disk is written ("off" never, "always" always, anything else
 * while the player is behind live); the disk is the rewind at the stream's bitrate (at most
 * maxRate, and maxRate until it is measured), within the cap and half the free space.
 */
public final class ProfileTable {
    public static final Map PROFILES = new LinkedHashMap();
    public static final double MIN_RATE = 500.0;
    public static final double MAX_RATE = 12000.0;

    static {
        PROFILES.put("low", new Profile(4 << 20, 16 << 20, 300.0));
        PROFILES.put("standard", new Profile(24 << 20, 64 << 20, 1800.0));
        PROFILES.put("high", new Profile(64 << 20, 128 << 20, 7200.0));
    }

    public static StreamProfile select(String profile, String mode, Double capMb, Double freeBytes, Double bitrateKbps) {
        Profile chosen = (Profile) PROFILES.get(profile);
        // An unknown or null name falls back to "standard" rather than failing.
        if (chosen == null) {
            chosen = (Profile) PROFILES.get("standard");
        }
        String diskMode = "off".equals(mode) ? "never" : "always".equals(mode) ? "always" : "whileBehind";
        boolean measured = bitrateKbps != null && bitrateKbps > 0.0;
        // A measured 300 kbps is raised to 500, and 20000 is lowered to 12000; with no measurement
        // the 12000 ceiling sizes the disk for the largest stream.
        double rate = measured ? Math.min(MAX_RATE, Math.max(MIN_RATE, bitrateKbps)) : MAX_RATE;
        // Kbps times 1000 / 8 gives bytes per second, so standard with no bitrate needs 1800 *
        // 12000 * 1000 / 8 = 2.7e9 bytes.
        double disk = diskMode.equals("never") ? 0.0 : chosen.rewindSeconds * rate * 1000.0 / 8.0;
        String reason = measured ? "bitrate" : "profile";
        if (capMb != null && disk > capMb * 1000000.0) {
            disk = Math.max(0.0, capMb * 1000000.0);
            reason = "cap";
        }
        // This runs after the cap, so space wins when both bind: a 1000 MB cap gives 1e9, then
        // 1.5e9 free bytes lowers it to 7.5e8 with reason "space".
        if (freeBytes != null && disk > freeBytes / 2.0) {
            disk = Math.max(0.0, freeBytes / 2.0);
            reason = "space";
        }
        return new StreamProfile(chosen.memoryBytes, Math.floor(disk), diskMode, measured, MIN_RATE, MAX_RATE, reason);
    }
}
