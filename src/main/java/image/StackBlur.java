package image;

import android.graphics.Bitmap;

public class StackBlur {
    /**
     * Two-pass stack blur over RGB: rows first, then columns. Alpha is copied unchanged.
     */
    public static Bitmap stackBlur(Bitmap bitmap, int radius, boolean canReuseInBitmap, Bitmap.Config config) {
        Bitmap bitmap2;
        // With canReuseInBitmap the input bitmap is overwritten, so it must be mutable.
        if (canReuseInBitmap) {
            bitmap2 = bitmap;
        } else {
            bitmap2 = bitmap.copy(config, true);
        }
        // A radius below 1 returns null, after any copy has already been made.
        if (radius < 1) {
            return null;
        }
        int w = bitmap2.getWidth();
        int h = bitmap2.getHeight();
        int wh = w * h;
        int[] pix = new int[wh];
        bitmap2.getPixels(pix, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        int div = radius + radius + 1;
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int[] vmin = new int[Math.max(w, h)];
        // divsum is radius+1, and divsum squared is the total triangular weight. Radius 2 gives
        // weights 1,2,3,2,1 summing to 9.
        int divsum = (div + 1) >> 1;
        int dv_len = divsum * divsum * 256;
        int[] dv = new int[dv_len];
        // Lookup table for sum / weight. Radius 2 gives length 9*256 = 2304, while the largest sum
        // is 255*9 = 2295.
        for (int i = 0; i < dv_len; i++) {
            dv[i] = i / (divsum * divsum);
        }
        // Ring buffer of div RGB entries. stackpointer marks the centre, and the slot radius
        // behind it is the oldest.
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
                // Out-of-row positions are clamped, so edge pixels repeat. This also makes width 1
                // work.
                int p = pix[yi + Math.min(wm, Math.max(x, 0))];
                int[] sir = stack[x + radius];
                sir[0] = (0xff0000 & p) >> 16;
                sir[1] = (0xff00 & p) >> 8;
                sir[2] = p & 0xff;
                int rbs = r1 - Math.abs(x);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                // Entries right of centre go into the in-sums; the centre and the left side go
                // into the out-sums.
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
                int rsum2 = rsum - routsum;
                int gsum2 = gsum - goutsum;
                int bsum2 = bsum - boutsum;
                // The oldest slot leaves the window and is refilled with the pixel radius+1 to the
                // right.
                int[] sir2 = stack[((stackpointer - radius) + div) % div];
                int routsum2 = routsum - sir2[0];
                int goutsum2 = goutsum - sir2[1];
                int boutsum2 = boutsum - sir2[2];
                // Right-edge indices are computed on the first row only and reused for every row.
                if (y == 0) {
                    vmin[x2] = Math.min(x2 + radius + 1, wm);
                }
                int p2 = pix[yw + vmin[x2]];
                sir2[0] = (0xff0000 & p2) >> 16;
                sir2[1] = (0xff00 & p2) >> 8;
                sir2[2] = p2 & 0xff;
                int rinsum2 = rinsum + sir2[0];
                int ginsum2 = ginsum + sir2[1];
                int binsum2 = binsum + sir2[2];
                rsum = rsum2 + rinsum2;
                gsum = gsum2 + ginsum2;
                bsum = bsum2 + binsum2;
                stackpointer = (stackpointer + 1) % div;
                int[] sir3 = stack[stackpointer % div];
                routsum = routsum2 + sir3[0];
                goutsum = goutsum2 + sir3[1];
                boutsum = boutsum2 + sir3[2];
                rinsum = rinsum2 - sir3[0];
                ginsum = ginsum2 - sir3[1];
                binsum = binsum2 - sir3[2];
                yi++;
            }
            yw += w;
        }
        for (int x3 = 0; x3 < w; x3++) {
            int rsum3 = 0;
            int gsum3 = 0;
            int bsum3 = 0;
            int rinsum3 = 0;
            int ginsum3 = 0;
            int binsum3 = 0;
            int routsum3 = 0;
            int goutsum3 = 0;
            int boutsum3 = 0;
            // Column setup clamps at the top with max(0, yp). It stops advancing past the last
            // row, so short images repeat their bottom row.
            int yp = (-radius) * w;
            for (int i = -radius; i <= radius; i++) {
                int yi2 = Math.max(0, yp) + x3;
                int[] sir4 = stack[i + radius];
                sir4[0] = r[yi2];
                sir4[1] = g[yi2];
                sir4[2] = b[yi2];
                int rbs2 = r1 - Math.abs(i);
                rsum3 += r[yi2] * rbs2;
                gsum3 += g[yi2] * rbs2;
                bsum3 += b[yi2] * rbs2;
                if (i > 0) {
                    rinsum3 += sir4[0];
                    ginsum3 += sir4[1];
                    binsum3 += sir4[2];
                } else {
                    routsum3 += sir4[0];
                    goutsum3 += sir4[1];
                    boutsum3 += sir4[2];
                }
                if (i < hm) {
                    yp += w;
                }
            }
            int stackpointer2 = radius;
            int yi3 = x3;
            for (int y2 = 0; y2 < h; y2++) {
                // The alpha byte is kept from the original pixel.
                pix[yi3] = (pix[yi3] & 0xff000000) | (dv[rsum3] << 16) | (dv[gsum3] << 8) | dv[bsum3];
                int rsum4 = rsum3 - routsum3;
                int gsum4 = gsum3 - goutsum3;
                int bsum4 = bsum3 - boutsum3;
                int[] sir5 = stack[((stackpointer2 - radius) + div) % div];
                int routsum4 = routsum3 - sir5[0];
                int goutsum4 = goutsum3 - sir5[1];
                int boutsum4 = boutsum3 - sir5[2];
                if (x3 == 0) {
                    // vmin is reused here as clamped row offsets, which is why it holds max(w, h)
                    // entries.
                    vmin[y2] = Math.min(y2 + r1, hm) * w;
                }
                int p3 = x3 + vmin[y2];
                sir5[0] = r[p3];
                sir5[1] = g[p3];
                sir5[2] = b[p3];
                int rinsum4 = rinsum3 + sir5[0];
                int ginsum4 = ginsum3 + sir5[1];
                int binsum4 = binsum3 + sir5[2];
                rsum3 = rsum4 + rinsum4;
                gsum3 = gsum4 + ginsum4;
                bsum3 = bsum4 + binsum4;
                stackpointer2 = (stackpointer2 + 1) % div;
                int[] sir6 = stack[stackpointer2];
                routsum3 = routsum4 + sir6[0];
                goutsum3 = goutsum4 + sir6[1];
                boutsum3 = boutsum4 + sir6[2];
                rinsum3 = rinsum4 - sir6[0];
                ginsum3 = ginsum4 - sir6[1];
                binsum3 = binsum4 - sir6[2];
                yi3 += w;
            }
        }
        bitmap2.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap2;
    }
}
