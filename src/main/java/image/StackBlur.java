/*
 * Blurs the RGB channels of a bitmap with a stack blur: a horizontal pass over each row into
 * separate r, g and b arrays, then a vertical pass over each column back into the pixel array.
 * Each pass keeps running weighted sums in a circular stack of 2*radius+1 samples, so the cost per
 * pixel does not grow with the radius. Alpha is kept from the original pixels.
 */
package image;

import android.graphics.Bitmap;

public class StackBlur {
    public static Bitmap stackBlur(Bitmap bitmap, int radius, boolean canReuseInBitmap, Bitmap.Config config) {
        Bitmap blurred;
        // With reuse the input bitmap is blurred in place and must be mutable. Otherwise a mutable
        // copy in config is blurred.
        if (canReuseInBitmap) {
            blurred = bitmap;
        } else {
            blurred = bitmap.copy(config, true);
        }
        // A radius below 1 returns null, even after a copy was made.
        if (radius < 1) {
            return null;
        }
        int w = blurred.getWidth();
        int h = blurred.getHeight();
        int wh = w * h;
        int[] pix = new int[wh];
        blurred.getPixels(pix, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        // Window length; radius 60 gives 121 samples.
        int div = radius + radius + 1;
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int[] vmin = new int[Math.max(w, h)];
        // divsum equals radius+1. The triangular weights 1..radius+1..1 sum to divsum squared, so
        // dv maps any weighted sum up to 255*divsum*divsum to its mean; for radius 60 that is
        // 3721*256 entries.
        int divsum = (div + 1) >> 1;
        int dv_len = divsum * divsum * 256;
        int[] dv = new int[dv_len];
        for (int i = 0; i < dv_len; i++) {
            dv[i] = i / (divsum * divsum);
        }
        int[][] stack = new int[div][3];
        int r1 = radius + 1;
        int yi = 0;
        int yw = 0;
        for (int y = 0; y < h; y++) {
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int x = -radius;
            while (x <= radius) {
                // Samples left of the row start repeat the first pixel, and those past the end
                // repeat the last.
                int p = pix[yi + Math.min(wm, Math.max(x, 0))];
                int[] sir = stack[x + radius];
                sir[0] = (0xff0000 & p) >> 16;
                sir[1] = (0xff00 & p) >> 8;
                sir[2] = p & 0xff;
                // Weight falls from radius+1 at the centre to 1 at the window edges.
                int rbs = r1 - Math.abs(x);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                // Out-sums hold the centre and left half, in-sums the right half. Each step moves
                // one sample between them so that the weighted sum shifts by one pixel.
                if (x > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                x++;
            }
            int stackpointer = radius;
            for (int x2 = 0; x2 < w; x2++) {
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                // This slot holds the sample leaving the window on the left. It is then refilled
                // with the pixel entering on the right.
                int[] sir2 = stack[((stackpointer - radius) + div) % div];
                routsum -= sir2[0];
                goutsum -= sir2[1];
                boutsum -= sir2[2];
                if (y == 0) {
                    // Right-edge indices are the same for every row, so they are computed on the
                    // first row only and clamped to the last column.
                    vmin[x2] = Math.min(x2 + radius + 1, wm);
                }
                int p = pix[yw + vmin[x2]];
                sir2[0] = (0xff0000 & p) >> 16;
                sir2[1] = (0xff00 & p) >> 8;
                sir2[2] = p & 0xff;
                rinsum += sir2[0];
                ginsum += sir2[1];
                binsum += sir2[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer = (stackpointer + 1) % div;
                int[] sir3 = stack[stackpointer % div];
                routsum += sir3[0];
                goutsum += sir3[1];
                boutsum += sir3[2];
                rinsum -= sir3[0];
                ginsum -= sir3[1];
                binsum -= sir3[2];
                yi++;
            }
            yw += w;
        }
        // Works on the r, g, b arrays from the horizontal pass, not on pix, so each output pixel
        // is blurred in both directions.
        for (int x = 0; x < w; x++) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            // yp starts radius rows above the top. Negative values are clamped to row 0, so the
            // top row is repeated.
            int yp = (-radius) * w;
            for (int i = -radius; i <= radius; i++) {
                int yi2 = Math.max(0, yp) + x;
                int[] sir = stack[i + radius];
                sir[0] = r[yi2];
                sir[1] = g[yi2];
                sir[2] = b[yi2];
                int rbs = r1 - Math.abs(i);
                rsum += r[yi2] * rbs;
                gsum += g[yi2] * rbs;
                bsum += b[yi2] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                // Stops advancing at the last row, so a short image repeats its bottom row.
                if (i < hm) {
                    yp += w;
                }
            }
            int stackpointer = radius;
            int yi3 = x;
            for (int y = 0; y < h; y++) {
                // The top byte of each original pixel is kept, so only colour is blurred.
                pix[yi3] = (pix[yi3] & 0xff000000) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] sir2 = stack[((stackpointer - radius) + div) % div];
                routsum -= sir2[0];
                goutsum -= sir2[1];
                boutsum -= sir2[2];
                if (x == 0) {
                    // Unlike the horizontal pass, vmin holds a row offset: the clamped next row
                    // times w.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                int p = x + vmin[y];
                sir2[0] = r[p];
                sir2[1] = g[p];
                sir2[2] = b[p];
                rinsum += sir2[0];
                ginsum += sir2[1];
                binsum += sir2[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer = (stackpointer + 1) % div;
                int[] sir3 = stack[stackpointer];
                routsum += sir3[0];
                goutsum += sir3[1];
                boutsum += sir3[2];
                rinsum -= sir3[0];
                ginsum -= sir3[1];
                binsum -= sir3[2];
                yi3 += w;
            }
        }
        // The blurred pixels are written back into the bitmap that is returned.
        blurred.setPixels(pix, 0, w, 0, 0, w, h);
        return blurred;
    }
}
