/*
 * Makes the pictures the stand-ins serve in place of the outside servers' images (news photos,
 * the payment-QR image, TV channel logos): a PNG of the asked size whose colours come from a
 * seed text, written with java.util.zip alone.
 */
package app.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
    private Png() {}

    /** A diagonal two-colour gradient with a lighter band, colours picked from the seed. */
    static byte[] picture(String seed, int width, int height) {
        int h = seed.hashCode();
        int[] a = {(h >>> 16) & 0xff, (h >>> 8) & 0xff, h & 0xff};
        int[] b = {255 - a[1], 255 - a[2], 255 - a[0]};
        byte[] raw = new byte[(width * 3 + 1) * height];
        int i = 0;
        for (int y = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                double t = (x + y) / (double) Math.max(1, width + height - 2);
                boolean band = Math.abs(y - height * 0.62) < height * 0.06;
                for (int c = 0; c < 3; c++) {
                    int v = (int) (a[c] * (1 - t) + b[c] * t);
                    raw[i++] = (byte) (band ? (v + 255) / 2 : v);
                }
            }
        }
        return encode(width, height, raw);
    }

    /** Black-and-white squares from the seed's bits (a plain image, not a readable code). */
    static byte[] squares(String seed, int cells, int cellSize) {
        int size = cells * cellSize;
        byte[] raw = new byte[(size * 3 + 1) * size];
        long bits = seed.hashCode() * 0x9E3779B97F4A7C15L;
        int i = 0;
        for (int y = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                int cell = (y / cellSize) * cells + x / cellSize;
                boolean dark = ((bits >>> (cell % 64)) & 1) == 1 ^ (cell / 64) % 2 == 1;
                for (int c = 0; c < 3; c++) raw[i++] = (byte) (dark ? 20 : 245);
            }
        }
        return encode(size, size, raw);
    }

    private static byte[] encode(int width, int height, byte[] raw) {
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(header);
            d.writeInt(width);
            d.writeInt(height);
            d.write(new byte[] {8, 2, 0, 0, 0});
            chunk(png, "IHDR", header.toByteArray());
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(data)) {
                z.write(raw);
            }
            chunk(png, "IDAT", data.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
