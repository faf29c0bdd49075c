/*
 * Function object whose mode picks one of two queries that go through the React context. Mode 0
 * takes a URI string as the first argument and returns its display name from the content resolver,
 * or null on any miss. Any other mode ignores the arguments and returns a map of three flags:
 * document opening, tree picking and plain-text sharing.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ShareTargetQuery implements Function1 {
    public final int mode;
    public final ShareIntentHost host;

    public ShareTargetQuery(ShareIntentHost shareIntentHost, int mode) {
        this.mode = mode;
        this.host = shareIntentHost;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.mode;
        ShareIntentHost shareIntentHost = this.host;
        switch (i) {
            case 0: {
                // A null argument array throws NullPointerException, and args[0] must be a String
                // or the cast fails.
                Object[] args = (Object[]) obj;
                args.getClass();
                String uriString = (String) args[0];
                Context context = shareIntentHost.getAppContext().getReactContext();
                if (context != null) {
                    ContentResolver resolver = context.getContentResolver();
                    if (resolver != null) {
                        Uri parse = Uri.parse(uriString);
                        // Only content URIs are looked up; every other scheme falls through to the
                        // final null.
                        if (Intrinsics.areEqual(parse.getScheme(), "content")) {
                            try {
                                // Only the _display_name column is requested, so column 0 below is
                                // that name.
                                Cursor query = resolver.query(parse, new String[]{"_display_name"}, null, null, null);
                                if (query == null) {
                                    return null;
                                }
                                String displayName;
                                try {
                                    // An empty cursor or a null value in the column gives null
                                    // rather than an exception.
                                    if (!query.moveToFirst() || query.isNull(0)) {
                                        displayName = null;
                                    } else {
                                        displayName = query.getString(0);
                                    }
                                } catch (Throwable th) {
                                    // On a failure while reading, the cursor is closed with the
                                    // error attached and the error is rethrown; the outer catch
                                    // turns any Exception into null.
                                    CloseableKt.closeFinally(query, th);
                                    throw th;
                                }
                                query.close();
                                return displayName;
                            } catch (Exception unused) {
                                return null;
                            }
                        }
                    }
                }
                return null;
            }
            default: {
                ((Object[]) obj).getClass();
                // Without a React context the package manager stays null and is still passed to
                // queryIntents.
                Context context = shareIntentHost.getAppContext().getReactContext();
                PackageManager packageManager = null;
                if (context != null) {
                    packageManager = context.getPackageManager();
                }
                Set set = IntentQueryUtil.excluded;
                Intent openIntent = new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("*/*");
                openIntent.getClass();
                Pair pair = new Pair("open", IntentQueryUtil.isNotEmpty(shareIntentHost.queryIntents(packageManager, openIntent)));
                Pair pair2 = new Pair("tree", IntentQueryUtil.isNotEmpty(shareIntentHost.queryIntents(packageManager, new Intent("android.intent.action.OPEN_DOCUMENT_TREE"))));
                Intent sendIntent = new Intent("android.intent.action.SEND").setType("text/plain");
                sendIntent.getClass();
                List queryIntents = shareIntentHost.queryIntents(packageManager, sendIntent);
                boolean share = false;
                if (!queryIntents.isEmpty()) {
                    // A share target counts unless its package is excluded or it is the Bluetooth sender.
                    for (ShareActivityInfo shareActivityInfo : (List<ShareActivityInfo>) queryIntents) {
                        Set<String> excludedPackages = IntentQueryUtil.excluded;
                        String packageName = shareActivityInfo.packageName;
                        if (packageName != null && !excludedPackages.contains(packageName)) {
                            String activityName = shareActivityInfo.activityName;
                            if (activityName != null && StringsKt.startsWith(activityName, "com.android.bluetooth.opp.", false)) {
                                continue;
                            }
                            share = true;
                            break;
                        }
                    }
                }
                // The map keys are open, tree and share, each with a Boolean value.
                Pair[] pairs = new Pair[]{pair, pair2, new Pair("share", Boolean.valueOf(share))};
                return MapsKt.mapOf(pairs);
            }
        }
    }
}
