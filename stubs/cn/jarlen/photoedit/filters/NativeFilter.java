package cn.jarlen.photoedit.filters;

/**
 * Stands in for jarlen photoedit's NativeFilter (a JNI library, not served by any registry): the
 * same filters computed in Java on ARGB pixel arrays. Each returns a new array; degree 0..1 blends
 * from the original to the full effect.
 */
public class NativeFilter {

    private static int a(int p) { return p >>> 24; }
    private static int r(int p) { return (p >> 16) & 0xff; }
    private static int g(int p) { return (p >> 8) & 0xff; }
    private static int b(int p) { return p & 0xff; }

    private static int clamp(double v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    private static int luma(int p) {
        return (r(p) * 299 + g(p) * 587 + b(p) * 114) / 1000;
    }

    /** The pixel's alpha with (r, g, b) blended into its colour by degree. */
    private static int blend(int p, double nr, double ng, double nb, float degree) {
        double d = Math.max(0f, Math.min(1f, degree));
        return a(p) << 24 | clamp(r(p) + (nr - r(p)) * d) << 16 | clamp(g(p) + (ng - g(p)) * d) << 8
                | clamp(b(p) + (nb - b(p)) * d);
    }

    public int[] gray(int[] pixels, int width, int height, float degree) {
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            int y = luma(pixels[i]);
            out[i] = blend(pixels[i], y, y, y, degree);
        }
        return out;
    }

    /** Squares of size pixels filled with their average colour. */
    public int[] mosatic(int[] pixels, int width, int height, int size) {
        int[] out = new int[width * height];
        int s = Math.max(1, size);
        for (int by = 0; by < height; by += s) {
            for (int bx = 0; bx < width; bx += s) {
                long sa = 0, sr = 0, sg = 0, sb = 0, n = 0;
                for (int y = by; y < Math.min(height, by + s); y++) {
                    for (int x = bx; x < Math.min(width, bx + s); x++) {
                        int p = pixels[y * width + x];
                        sa += a(p); sr += r(p); sg += g(p); sb += b(p); n++;
                    }
                }
                int avg = (int) (sa / n) << 24 | (int) (sr / n) << 16 | (int) (sg / n) << 8 | (int) (sb / n);
                for (int y = by; y < Math.min(height, by + s); y++) {
                    for (int x = bx; x < Math.min(width, bx + s); x++) {
                        out[y * width + x] = avg;
                    }
                }
            }
        }
        return out;
    }

    /** Sepia toned, as an old print. */
    public int[] nostalgic(int[] pixels, int width, int height, float degree) {
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            int p = pixels[i];
            out[i] = blend(p, 0.393 * r(p) + 0.769 * g(p) + 0.189 * b(p),
                    0.349 * r(p) + 0.686 * g(p) + 0.168 * b(p),
                    0.272 * r(p) + 0.534 * g(p) + 0.131 * b(p), degree);
        }
        return out;
    }

    /** Stronger contrast and darkened corners. */
    public int[] lomo(int[] pixels, int width, int height, float degree) {
        int[] out = new int[width * height];
        double cx = width / 2.0, cy = height / 2.0, max = Math.sqrt(cx * cx + cy * cy);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                double dist = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
                double dark = 1 - 0.7 * dist * dist;
                out[y * width + x] = blend(p, ((r(p) - 128) * 1.3 + 128) * dark,
                        ((g(p) - 128) * 1.3 + 128) * dark, ((b(p) - 128) * 1.3 + 128) * dark, degree);
            }
        }
        return out;
    }

    /** A comic print: grey in four flat tones, with black outlines where the brightness changes sharply. */
    public int[] comics(int[] pixels, int width, int height, float degree) {
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int l = luma(pixels[i]);
                int dx = x + 1 < width ? Math.abs(luma(pixels[i + 1]) - l) : 0;
                int dy = y + 1 < height ? Math.abs(luma(pixels[i + width]) - l) : 0;
                int tone = dx + dy > 48 ? 0 : Math.min(255, (l / 64) * 85);
                out[i] = blend(pixels[i], tone, tone, tone, degree);
            }
        }
        return out;
    }

    /** Brown monochrome: the grey value tinted brown. */
    public int[] brown(int[] pixels, int width, int height, float degree) {
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            int l = luma(pixels[i]);
            out[i] = blend(pixels[i], l * 0.95 + 30, l * 0.75 + 15, l * 0.5, degree);
        }
        return out;
    }

    /** A pencil drawing: the grey picture colour-dodged with its blurred negative. */
    public int[] sketchPencil(int[] pixels, int width, int height, float degree) {
        int[] grey = new int[width * height];
        for (int i = 0; i < grey.length; i++) grey[i] = luma(pixels[i]);
        int radius = 3;
        int[] rows = new int[grey.length];
        int[] blurred = new int[grey.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sum = 0, n = 0;
                for (int k = Math.max(0, x - radius); k <= Math.min(width - 1, x + radius); k++, n++) sum += 255 - grey[y * width + k];
                rows[y * width + x] = sum / n;
            }
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sum = 0, n = 0;
                for (int k = Math.max(0, y - radius); k <= Math.min(height - 1, y + radius); k++, n++) sum += rows[k * width + x];
                blurred[y * width + x] = sum / n;
            }
        }
        int[] out = new int[grey.length];
        for (int i = 0; i < out.length; i++) {
            int v = blurred[i] >= 255 ? 255 : Math.min(255, grey[i] * 255 / (255 - blurred[i]));
            out[i] = blend(pixels[i], v, v, v, degree);
        }
        return out;
    }
}
