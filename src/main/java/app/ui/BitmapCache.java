/*
 * Bounds an in-memory bitmap cache by total pixel bytes rather than by entry count, capping it at
 * 2 MiB.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache {
    public BitmapCache() {
        super(2 * 1024 * 1024);
    }

    @Override
    public final int sizeOf(Object key, Object value) {
        Bitmap bitmap = (Bitmap) value;
        return bitmap.getByteCount();
    }
}
