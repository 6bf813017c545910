/*
 * Plain holder for an image's pixel bytes, size and row stride.
 */
package app.ui;

public final class RawImage {
     public int width, height;
     public byte[] pixels;
     public int stride;
}
