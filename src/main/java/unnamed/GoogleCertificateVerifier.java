/*
 * Combines three jobs: a lazily created process-wide singleton that also records the application
 * context in GoogleCertificates, static checks of a package's signing certificates against known
 * key bytes, and a recovery strategy for native library load failures. isGoogleSigned reads the
 * signing history on API 28 and later, reads the single legacy signature below that, and on an
 * IllegalArgumentException retries through matchSignature against KnownSignatures.certificates.
 * recover looks for the first BackupLibrarySource, re-prepares it when files are missing from the
 * app's native library directory, then sets bit 1 on every other directory source.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GoogleCertificateVerifier implements RecoveryStrategy {

    /**
     * Read and written only under the class lock in getInstance; once set it is never replaced.
     */
    public static GoogleCertificateVerifier instance;
    public final Context appContext;

    public GoogleCertificateVerifier(Context context) {
        // Keeps the application context, so the passed context itself, e.g. an activity, is not
        // held.
        this.appContext = context.getApplicationContext();
    }

    public static GoogleCertificateVerifier getInstance(Context context) {
        ErrorReporter.checkNotNull(context);
        // Locks are always taken in the same order, this class then GoogleCertificates. The
        // singleton is built once, and later calls return it whatever context they pass.
        synchronized (GoogleCertificateVerifier.class) {
            if (instance == null) {
                // reading the registry makes sure GoogleCertificates is initialized
                CertificateRegistry registry = GoogleCertificates.registry;
                synchronized (GoogleCertificates.class) {
                    // Only the first context is kept; a repeated initialization just logs a
                    // warning.
                    if (GoogleCertificates.context == null) {
                        GoogleCertificates.context = context.getApplicationContext();
                    } else {
                        Log.w("GoogleCertificates", "GoogleCertificates has been initialized already");
                    }
                }
                instance = new GoogleCertificateVerifier(context);
            }
        }
        return instance;
    }

    /**
     * Returns true when any certificate of the package equals one of the known key byte arrays by
     * content; a null packageInfo gives false.
     */
    public static final boolean isGoogleSigned(PackageInfo packageInfo, boolean extended) {
        if (packageInfo != null) {
            // For the Play Store and Play services packages, extended mode survives only if the
            // app is installed as a system app: mask 129 is FLAG_SYSTEM (1) plus
            // FLAG_UPDATED_SYSTEM_APP (128). Other packages keep the caller's flag.
            if (extended && ("com.android.vending".equals(packageInfo.packageName) || "com.google.android.gms".equals(packageInfo.packageName))) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                extended = applicationInfo != null && (applicationInfo.flags & 129) != 0;
            }
            try {
                ImmutableSequence knownKeys = extended ? KnownSignatures.extendedKeys : KnownSignatures.defaultKeys;
                int sdk = Build.VERSION.SDK_INT;
                RegularSequence certificates = RegularSequence.EMPTY;
                if (sdk >= 28) {
                    if (sdk < 28) {
                        throw new IllegalStateException();
                    }
                    SigningInfo signingInfo = packageInfo.signingInfo;
                    // A package with several signers or no history leaves certificates empty,
                    // which later throws and sends control to the legacy fallback.
                    if (signingInfo != null && !signingInfo.hasMultipleSigners() && signingInfo.getSigningCertificateHistory() != null) {
                        // reading EMPTY_ITERATOR makes sure ImmutableSequence is initialized
                        SequenceIterator emptyIterator = ImmutableSequence.EMPTY_ITERATOR;
                        // The history is copied into a growable array that starts with room for 4
                        // entries.
                        Object[] elements = new Object[4];
                        Signature[] signingCertificateHistory = signingInfo.getSigningCertificateHistory();
                        int length = signingCertificateHistory.length;
                        int index = 0;
                        int count = 0;
                        while (index < length) {
                            byte[] byteArray = signingCertificateHistory[index].toByteArray();
                            // Throws NullPointerException if a signature yields a null byte array.
                            byteArray.getClass();
                            int newCount = count + 1;
                            if (newCount < 0) {
                                throw new IllegalArgumentException("cannot store more than Integer.MAX_VALUE elements");
                            }
                            int capacity = elements.length;
                            // When full, the array grows by half plus one, e.g. adding a fifth
                            // certificate at capacity 4 grows it to 4 + 2 + 1 = 7.
                            if (newCount > capacity) {
                                int newCapacity = capacity + (capacity >> 1) + 1;
                                if (newCapacity < newCount) {
                                    newCapacity = Integer.highestOneBit(count);
                                    newCapacity += newCapacity;
                                }
                                // A capacity that overflowed to a negative value is clamped to
                                // Integer.MAX_VALUE.
                                if (newCapacity < 0) {
                                    newCapacity = Integer.MAX_VALUE;
                                }
                                if (newCapacity > capacity) {
                                    elements = Arrays.copyOf(elements, newCapacity);
                                }
                            }
                            elements[count] = byteArray;
                            index++;
                            count = newCount;
                        }
                        // An empty history gives the shared EMPTY sequence.
                        if (count == 0) {
                            certificates = RegularSequence.EMPTY;
                        } else {
                            certificates = new RegularSequence(count, elements);
                        }
                    } else {
                        SequenceIterator emptyIterator = ImmutableSequence.EMPTY_ITERATOR;
                    }
                } else {
                    Signature[] signatures = packageInfo.signatures;
                    // Below API 28 only a package with exactly one signature is checked; zero or
                    // several signatures leave certificates empty.
                    byte[] firstSignature = (signatures == null || signatures.length != 1) ? null : signatures[0].toByteArray();
                    if (firstSignature == null) {
                        SequenceIterator emptyIterator = ImmutableSequence.EMPTY_ITERATOR;
                    } else {
                        SequenceIterator emptyIterator = ImmutableSequence.EMPTY_ITERATOR;
                        Object[] elements = {firstSignature};
                        ArrayChecks.checkElementsNotNull(1, elements);
                        certificates = new RegularSequence(1, elements);
                    }
                }
                // Each certificate is compared with every known key; the first equal pair returns
                // true, and if no pair matches the result is false.
                if (!certificates.isEmpty()) {
                    List certificateList = certificates.asList();
                    int size = certificateList.size();
                    for (int i = 0; i < size; i++) {
                        byte[] certificate = (byte[]) certificateList.get(i);
                        SequenceIterator iterator = knownKeys.listIterator(0);
                        while (iterator.hasNext()) {
                            if (Arrays.equals(certificate, (byte[]) iterator.next())) {
                                return true;
                            }
                        }
                    }
                    return false;
                } else {
                    // Throwing here on an empty list makes the catch below retry through
                    // matchSignature.
                    throw new IllegalArgumentException("Unable to obtain package certificate history.");
                }
            } catch (IllegalArgumentException e) {
                Log.i("GoogleSignatureVerifier", "package info is not set correctly");
                // Extended mode accepts any entry of KnownSignatures.certificates, default mode
                // only the first; a null match means false, any match falls through to true.
                if ((extended ? matchSignature(packageInfo, KnownSignatures.certificates) : matchSignature(packageInfo, KnownSignatures.certificates[0])) == null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the first candidate whose equals accepts the package's single signature. Returns
     * null when signatures is null or does not hold exactly one entry.
     */
    public static CertificateBytes matchSignature(PackageInfo packageInfo, CertificateBytes... candidates) {
        Signature[] signatures = packageInfo.signatures;
        if (signatures == null) {
            return null;
        }
        if (signatures.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        }
        RawCertificate signature = new RawCertificate(packageInfo.signatures[0].toByteArray());
        for (int i = 0; i < candidates.length; i++) {
            if (candidates[i].equals(signature)) {
                return candidates[i];
            }
        }
        return null;
    }

    /**
     * Stores the given context as is, without taking its application context; the boolean is not
     * read.
     */
    public GoogleCertificateVerifier(Context context, boolean unused) {
        this.appContext = context;
    }

    public GoogleCertificateVerifier(ContextWrapper contextWrapper) {
        this.appContext = contextWrapper.getApplicationContext();
    }

    /**
     * Acts only on MissingLibraryError; any other link error returns false at once.
     */
    @Override
    public boolean recover(UnsatisfiedLinkError error, NativeLibrarySource[] sources) {
        if (!(error instanceof MissingLibraryError)) {
            return false;
        }
        Log.e("SoLoader", "Checking /data/app missing libraries.");
        File file = new File(this.appContext.getApplicationInfo().nativeLibraryDir);
        // Without the native library directory there is nothing to check files against, so
        // recovery returns false.
        if (!file.exists()) {
            Log.e("SoLoader", "Native library directory " + file + " does not exist, exiting /data/app recovery.");
            return false;
        }
        ArrayList arrayList = new ArrayList();
        int length = sources.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            NativeLibrarySource source = sources[i];
            // Only the first BackupLibrarySource is examined; the loop breaks right after handling
            // it.
            if (source instanceof BackupLibrarySource) {
                BackupLibrarySource backupSource = (BackupLibrarySource) source;
                try {
                    for (LibraryEntry entry : backupSource.getLibraries()) {
                        // A library counts as missing when no file of its name exists directly in
                        // the native library directory.
                        if (!new File(file, entry.name).exists()) {
                            arrayList.add(entry.name);
                        }
                    }
                    // When nothing is missing, recover returns false without preparing or flagging
                    // any source.
                    if (arrayList.isEmpty()) {
                        Log.e("SoLoader", "No libraries missing from " + file);
                        return false;
                    }
                    Log.e("SoLoader", "Missing libraries from " + file + ": " + arrayList.toString() + ", will run prepare on tbe backup so source");
                    // Re-prepares the backup source with argument 0. An exception here or while
                    // listing libraries makes recover return false.
                    backupSource.prepare(0);
                } catch (Exception e) {
                    Log.e("SoLoader", "Encountered an exception while recovering from /data/app failure ", e);
                    return false;
                }
                break;
            } else {
                i++;
            }
        }
        // Sets bit 1 on every directory source that is not a backup source. This also runs when no
        // backup source exists, and recover then returns true without preparing anything.
        for (NativeLibrarySource otherSource : sources) {
            if ((otherSource instanceof DirectoryLibrarySource) && !(otherSource instanceof BackupLibrarySource)) {
                DirectoryLibrarySource directorySource = (DirectoryLibrarySource) otherSource;
                directorySource.flags |= 1;
            }
        }
        Log.e("SoLoader", "Successfully recovered from /data/app disk failure.");
        return true;
    }
}
