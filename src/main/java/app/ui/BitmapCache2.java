/*
 * LRU cache of bitmaps limited by total bytes: 29360128 is 28 × 1024 × 1024, and sizeOf counts
 * each Bitmap's byte count, so together the entries stay within 28 MiB.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache2 extends LruCache {

    public BitmapCache2() {
        super(29360128);
    }

    @Override
    public final int sizeOf(Object key, Object bitmap) {
        return ((Bitmap) bitmap).getByteCount();
    }
}
