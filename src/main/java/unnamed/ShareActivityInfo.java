/*
 * An immutable pair of strings naming one activity; queryIntents builds one of these for each
 * matching activity.
 */
package unnamed;

/**
 * One activity that answers an intent: its package and its class name.
 */
public final class ShareActivityInfo {
    public final String packageName;
    public final String activityName;

    public ShareActivityInfo(String packageName, String activityName) {
        this.packageName = packageName;
        this.activityName = activityName;
    }
}
