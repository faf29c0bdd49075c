package unnamed;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * Calls session.c() on each content change delivered on the given handler; the resolver and uri
 * are only stored.
 */
public final class UriObserver extends ContentObserver {
    public final RouteSession session;
    public final ContentResolver resolver;
    public final Uri uri;

    public UriObserver(RouteSession thisRef, Handler handler, ContentResolver contentResolver, Uri uri) {
        super(handler);
        this.session = thisRef;
        this.resolver = contentResolver;
        this.uri = uri;
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean selfChange) {
        // Runs whether or not the change is self-made.
        this.session.c();
    }
}
