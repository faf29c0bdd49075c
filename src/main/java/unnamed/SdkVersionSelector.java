package unnamed;

import android.os.Build;

public final class SdkVersionSelector {

    public static final SdkVersionSelector INSTANCE = new SdkVersionSelector();
    public static final String TAG = SdkFeatures.class.getSimpleName();

    /**
     * Select the latest SDK version feature container {@link SdkFeatures} up to the api level of current platform
     */
    public static SdkFeatures selectForSdk() {
        // Checks run newest to oldest, so the first match is the highest API container the device
        // supports; anything below P gets Logger.INSTANCE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return SdkFeaturesApi30.INSTANCE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return TimestampProvider.INSTANCE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return SdkFeaturesApi28.INSTANCE;
        }
        return Logger.INSTANCE;
    }


}
