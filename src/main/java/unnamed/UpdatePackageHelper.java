/*
 * Static checks for the self-update. streamToFileWithHash writes a download while hashing it, and
 * rejects it on cancel, on a wrong size or on a wrong hash. selectSetPair and
 * validateUpdatePackage decide whether a package may replace the installed app, and
 * isApkInDirectory and sha256Hex check a file's place and contents. Every hash is compared as
 * lowercase hex produced by hex.
 */
package unnamed;

import android.content.pm.Signature;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The self-update's helpers: streaming a download with its hash, and checking a package against
 * the installed app.
 */
public final class UpdatePackageHelper {

    /**
     * Copies the body into out while hashing it. A read failure is a network error; a write
     * failure is passed on as it is, so a full disk can still be told apart.
     */
    public static void streamToFileWithHash(InputStream in, OutputStream out, long size, String sha256,
                                            Function1<Long, Unit> progress, Function0<Boolean> cancelled)
            throws IOException, InstallException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[65536];
        long received = 0;
        while (true) {
            // Checked before every read, so a cancel takes effect after at most one more 64 KiB
            // chunk has been written.
            if (cancelled.invoke()) {
                throw new InstallException("ERR_UPDATE_CANCELLED", "cancelled");
            }
            int n;
            try {
                n = in.read(buffer);
            } catch (IOException e) {
                throw new InstallException("ERR_UPDATE_NETWORK", e.getClass().getSimpleName());
            }
            if (n < 0) {
                break;
            }
            received += n;
            // A body longer than announced is cut off here rather than filling the disk.
            if (received > size) {
                throw new InstallException("ERR_UPDATE_PACKAGE", "larger than announced");
            }
            // The size test runs before hashing and writing, so no byte past the announced size
            // reaches out: with size 100,000 and reads of 65,536 then 40,000, the second chunk is
            // rejected without being written.
            digest.update(buffer, 0, n);
            out.write(buffer, 0, n);
            // progress gets the running total after each chunk has been written.
            progress.invoke(received);
        }
        // A body that ends early, say at 90,000 of 100,000, fails here; with size 0, only an empty
        // body passes.
        if (received != size) {
            throw new InstallException("ERR_UPDATE_PACKAGE", "size differs");
        }
        // equals is exact, so sha256 must be 64 lowercase hex characters for any match.
        if (!hex(digest.digest()).equals(sha256)) {
            throw new InstallException("ERR_UPDATE_HASH", "SHA-256 differs");
        }
    }

    /**
     * The signer sets to compare: signingInfo's when both packages have it, else both packages'
     * older signatures, so that the two sets are always read the same way.
     */
    public static Pair<Set<Signature>, Set<Signature>> selectSetPair(SignatureSets update, SignatureSets installed) {
        if (update.signingInfo != null && installed.signingInfo != null) {
            return new Pair<>(setOf(update.signingInfo.getApkContentsSigners()), setOf(installed.signingInfo.getApkContentsSigners()));
        }
        return new Pair<>(setOf(update.signatures), setOf(installed.signatures));
    }

    /**
     * Null when the package is this app's build buildNumber, newer than the installed one and
     * signed by the same signers; else the reject code.
     */
    public static String validateUpdatePackage(String updatePackageName, String packageName, Long updateVersionCode,
                                               long buildNumber, long installedVersionCode,
                                               Set<Signature> updateSigners, Set<Signature> installedSigners) {
        // The checks run in this order, so a package with the wrong name reports
        // ERR_UPDATE_PACKAGE even when its version and signers are also wrong; a null name never
        // matches.
        if (!packageName.equals(updatePackageName)) {
            return "ERR_UPDATE_PACKAGE";
        }
        // updateVersionCode is compared by value after unboxing: with buildNumber 42 and installed
        // 41, a package at 42 passes, while one at 41 or 43 fails.
        if (updateVersionCode == null || updateVersionCode != buildNumber || updateVersionCode <= installedVersionCode) {
            return "ERR_UPDATE_VERSION";
        }
        // An unsigned pair would compare equal, so an empty set never passes.
        if (updateSigners.isEmpty() || !updateSigners.equals(installedSigners)) {
            return "ERR_UPDATE_SIGNER";
        }
        return null;
    }

    /** True for an .apk file directly inside directory, with links and ".." resolved. */
    public static boolean isApkInDirectory(File file, File directory) throws IOException {
        File canonical = file.getCanonicalFile();
        // Only a direct child counts: updates/a/x.apk has updates/a as its parent and fails. The
        // suffix test is case-sensitive, so x.APK fails too.
        return canonical.getName().endsWith(".apk") && directory.getCanonicalFile().equals(canonical.getParentFile());
    }

    /** The file's SHA-256 in lowercase hex. */
    public static String sha256Hex(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[65536];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buffer)) >= 0) {
                digest.update(buffer, 0, n);
            }
        }
        return hex(digest.digest());
    }

    private static Set<Signature> setOf(Signature[] signatures) {
        // A null array becomes an empty set, which validateUpdatePackage always rejects; sets
        // ignore order and duplicates.
        return signatures == null ? Collections.emptySet() : new HashSet<>(Arrays.asList(signatures));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatter treats a negative byte as unsigned, so -1 gives ff and every byte gives
            // exactly two digits.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
