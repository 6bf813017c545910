/*
 * Creates an ExifInterface that reads image metadata directly from an input stream.
 */
package app.ui;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public abstract class ExifFactory {
    public static ExifInterface create(InputStream stream) throws IOException {
        return new ExifInterface(stream);
    }
}
