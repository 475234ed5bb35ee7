/*
 * Blurs a bitmap with a stack blur, where each colour channel becomes a triangle-weighted average
 * of the pixels within blurRadius. A horizontal pass writes into separate R, G and B arrays, and a
 * vertical pass reads those arrays and writes packed pixels back. Both passes slide a circular
 * buffer of 2*radius+1 samples along each row or column. They update running sums at constant cost
 * per pixel instead of re-adding the whole window. Alpha is kept from the source pixel; only the
 * colour channels are blurred.
 */
package com.valnorix.higirl.utils.blur;

import android.graphics.Bitmap;

public class StackBlur {

    /**
     * 利用模糊半径对图片进行模糊化处理
     * @param canReuseInBitmap 是否复用original
     */
    public static Bitmap blur(Bitmap original, int blurRadius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        // When canReuseInBitmap is true, the caller's bitmap is blurred in place and returned;
        // otherwise a mutable copy with the same config is made, and the original stays unchanged.
        if (canReuseInBitmap) {
            bitmap = original;
        } else {
            bitmap = original.copy(original.getConfig(), true);
        }

        // A radius below 1 returns null instead of a bitmap, and this check runs after any copy
        // has been made.
        if (blurRadius < 1) {
            return null;
        }
        int outerY;
        int wMinus1, hMinus1, wh, rplus2;

        int pix[];
        int wid = bitmap.getWidth();
        int hi = bitmap.getHeight();

        pix = new int[wid * hi];
        bitmap.getPixels(pix, 0, wid, 0, 0, wid, hi);

        // rplus2 is the window size: radius 2 gives 5 samples.
        rplus2 = blurRadius + blurRadius + 1;

        wMinus1 = wid - 1;
        hMinus1 = hi - 1;
        wh = wid * hi;
        int R[] = new int[wh];
        int G[] = new int[wh];
        int B[] = new int[wh];
        int x, y, p, yp, yi, yw;
        // vMin is shared by both passes: it first caches clamped column indices and then clamped
        // row offsets, so it needs max(width, height) slots.
        int vMin[] = new int[Math.max(wid, hi)];
        int rout[];
        int rin[];
        int divsum;
        int _temp = rplus2 + 1;
        // divsum is (radius+1)^2, the sum of the triangle weights; for radius 2 that is 1+2+3+2+1
        // = 9.
        divsum = (_temp >> 1) * (_temp >> 1);
        // dv turns a weighted channel sum into an average by table lookup. The largest sum is
        // 255*divsum, so 256*divsum entries cover every index; for radius 2, dv[2295] = 255.
        int dv[] = new int[256 * divsum];
        for (int i = 0; i < 256 * divsum; i++) {
            dv[i] = (i / divsum);
        }
        int w = wid;
        int h = hi;

        // r is the circular stack of window samples, holding one red, green, blue triple per slot
        // and reused for every row and column.
        int r[][] = new int[rplus2][3];

        yi = yw = 0;
        int Rr;
        int Rin;
        int Gin;
        int Bin;
        int Rsum;
        int Gsum;
        int Bsum;
        int Rout;
        int Gout;
        int Bout;
        int rbs;
        int stackpointer;
        // rr is the centre weight radius+1; a sample at distance d from the centre gets weight rr
        // - d.
        int rr = blurRadius + 1;
        // 水平方向模糊
        for (y = 0; y < h; y++) {
            Rin = Gin = Bin = Rout = Gout = Bout = outerY = 0;

            Rsum = Gsum = Bsum = 0;
            // Builds the starting window for the row, centred on column 0. Positions left of the
            // edge clamp to column 0 and positions past the right edge clamp to the last column,
            // so edge pixels are repeated.
            for (int v = -blurRadius; v <= blurRadius; v++) {
                p = pix[yi + Math.min(wMinus1, Math.max(v, outerY))];
                rout = r[v + blurRadius];
                rout[0] = (p & 0xff0000) >> 16;
                rout[1] = (p & 0xff00) >> 8;
                rout[2] = (p & 0xff);
                Rr = rr - Math.abs(v);
                Rsum += rout[0] * Rr;
                Gsum += rout[1] * Rr;
                Bsum += rout[2] * Rr;
                // Samples right of the centre go into the incoming sums. The centre and the
                // samples left of it go into the outgoing sums, which is how much the running sum
                // loses when the window moves one step.
                if (v > 0) {

                    Rin += rout[0];
                    Gin += rout[1];
                    Bin += rout[2];
                } else {

                    Rout += rout[0];
                    Gout += rout[1];
                    Bout += rout[2];

                }
            }
            // stackpointer marks the slot that holds the current centre sample.
            stackpointer = blurRadius;

            for (x = 0; x < w; x++) {
                R[yi] = dv[Rsum];
                G[yi] = dv[Gsum];
                B[yi] = dv[Bsum];
                Rsum -= Rout;
                Gsum -= Gout;
                Bsum -= Bout;

                // This slot holds the leftmost sample, which leaves the window; its values are
                // taken out of the outgoing sums, and the slot is then refilled with the entering
                // sample.
                rout = r[(stackpointer - blurRadius + rplus2) % rplus2];
                Rout -= rout[0];
                Gout -= rout[1];
                Bout -= rout[2];

                // The column of the entering pixel depends only on x, so it is computed on the
                // first row and reused for the others; with width 10 and radius 2, x=8 gives
                // min(11, 9) = 9.
                if (y == 0) {
                    vMin[x] = Math.min(x + blurRadius + 1, wMinus1);
                }
                p = pix[yw + vMin[x]];
                rout[0] = (p & 0xff0000) >> 16;
                rout[1] = (p & 0xff00) >> 8;
                rout[2] = (p & 0xff);
                Rin += rout[0];
                Bin += rout[2];
                Gin += rout[1];
                Rsum += Rin;
                Gsum += Gin;
                Bsum += Bin;
                // Advancing the pointer makes the next sample the centre, so its values move from
                // the incoming sums to the outgoing ones.
                stackpointer = (stackpointer + 1) % rplus2;
                rout = r[stackpointer % rplus2];

                Rout += rout[0];
                Gout += rout[1];
                Bout += rout[2];
                Rin -= rout[0];
                Gin -= rout[1];
                Bin -= rout[2];

                yi++;
            }
            yw += wid;
        }
        // 垂直方向模糊
        for (x = 0; x < w; x++) {
            Rin = Gin = Bin = Rout = Gout = Bout = outerY = 0;
            // yp is the offset of the window's top row, starting radius rows above the image;
            // Math.max(0, yp) clamps those rows to row 0.
            yp = -blurRadius * wid;
            Rsum = Gsum = Bsum = 0;
            for (int i = -blurRadius; i <= blurRadius; i++) {
                yi = Math.max(0, yp) + x;
                rin = r[i + blurRadius];
                rin[0] = R[yi];
                rin[1] = G[yi];
                rin[2] = B[yi];
                rbs = rr - Math.abs(i);
                Rsum += R[yi] * rbs;
                Gsum += G[yi] * rbs;
                Bsum += B[yi] * rbs;
                if (i > 0) {
                    Rin += rin[0];
                    Gin += rin[1];
                    Bin += rin[2];
                } else {
                    Rout += rin[0];
                    Gout += rin[1];
                    Bout += rin[2];

                }
                // yp stops advancing once i reaches the last row index, so on short images the
                // starting window repeats the bottom row instead of reading past the arrays.
                if (i < hMinus1) {
                    yp += wid;
                }
            }

            yi = x;
            stackpointer = blurRadius;
            for (y = 0; y < h; y++) {
                // Alpha comes from the source pixel, and each colour is its weighted sum divided
                // through the dv table.
                pix[yi] = (0xff000000 & pix[yi]) | (dv[Rsum] << 16) | (dv[Gsum] << 8) | dv[Bsum];
                Rsum -= Rout;
                Gsum -= Gout;
                Bsum -= Bout;
                rout = r[(stackpointer - blurRadius + rplus2) % rplus2];
                Rout -= rout[0];
                Gout -= rout[1];
                Bout -= rout[2];

                if (x == 0) {
                    // Row offset of the entering pixel, radius+1 rows below, clamped to the last
                    // row and cached while processing the first column.
                    vMin[y] = Math.min(y + rr, hMinus1) * wid;
                }
                p = x + vMin[y];
                rout[0] = R[p];
                rout[1] = G[p];
                rout[2] = B[p];
                Rin += rout[0];
                Gin += rout[1];
                Bin += rout[2];
                Rsum += Rin;
                Gsum += Gin;
                Bsum += Bin;
                stackpointer = (stackpointer + 1) % rplus2;
                rout = r[(stackpointer)];
                Rout += rout[0];
                Gout += rout[1];
                Bout += rout[2];
                Rin -= rout[0];
                Gin -= rout[1];
                Bin -= rout[2];
                yi += wid;
            }

        }

        // The blurred pixels are written back into the bitmap that is returned.
        bitmap.setPixels(pix, 0, wid, 0, 0, wid, hi);

        return bitmap;
    }
}
