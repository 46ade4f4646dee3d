// Stand-in for picasso-transformations' BlurTransformation (no served package holds it): a box
// blur of the given radius, horizontal then vertical.
package jp.wasabeef.picasso.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class BlurTransformation implements Transformation {
    private final int radius;

    public BlurTransformation(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs the rows and writes them transposed, so two passes blur both ways.
        pass(pixels, tmp, w, h);
        pass(tmp, pixels, h, w);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        source.recycle();
        return out;
    }

    @Override
    public String key() {
        return "BlurTransformation(radius=" + radius + ")";
    }

    private void pass(int[] in, int[] out, int w, int h) {
        // A box blur of width 2*radius+1, while the library blurs with RenderScript's Gaussian
        // blur and falls back to a stack blur, so the output differs.
        int size = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[row + Math.max(0, Math.min(i, w - 1))];
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (sa / size) << 24 | (sr / size) << 16 | (sg / size) << 8 | (sb / size);
                int cOut = in[row + Math.max(0, x - radius)];
                int cIn = in[row + Math.min(w - 1, x + radius + 1)];
                sa += (cIn >>> 24) - (cOut >>> 24);
                sr += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
                sg += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
                sb += (cIn & 0xff) - (cOut & 0xff);
            }
        }
    }
}
