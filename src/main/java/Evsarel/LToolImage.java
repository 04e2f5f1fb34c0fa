/*
 * Loads drawable resources into ImageViews. ScaledLoad first reads only the resource's pixel size,
 * derives a downsampling factor from the view's layout size and
 * LToolSystem.SuggestMinInSampleSize, then decodes a reduced bitmap; it returns false when a size
 * is unusable or memory runs out. ScaledLoadX sets the resource at full size and always reports
 * true.
 */
package Evsarel;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LToolImage {
    public static boolean ScaledLoadX(Resources res, int id, ImageView iv) {
        iv.setImageResource(id);
        return true;
    }

    private static void myLoge(String msg) {
        myLoge("MToolImage", msg);
    }

    private static void myLoge(String tag, String msg) {
        Log.e(tag, msg);
    }


    public static boolean ScaledLoad(Resources res, int id, ImageView iv) {
        Bitmap bmp = null;
        try {
            // The view must carry RelativeLayout params, or the cast throws. MATCH_PARENT or
            // WRAP_CONTENT give negative sizes, which make the ratios below negative, so the floor
            // decides.
            RelativeLayout.LayoutParams ivParm = (RelativeLayout.LayoutParams) iv.getLayoutParams();
            int ivWidth = ivParm.width;
            int ivHeight = ivParm.height;
            if (ivWidth == 0)
                return false;
            if (ivHeight == 0)
                return false;

            // Get the dimensions of the bitmap
            BitmapFactory.Options opb = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; a size
            // of 0 or less means the resource could not be decoded.
            opb.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, id, opb);
            int bmpWidth = opb.outWidth;
            int bmpHeight = opb.outHeight;

            if (bmpWidth <= 0)
                return false;
            if (bmpHeight <= 0)
                return false;

            // Doubling and then halving cancel out, so the factor is max(ratio, floor). For
            // example, a 2000x1500 bitmap in a 500x500 view gives max(4, 3) = 4, which is raised
            // to 8 while the floor is 8.
            int scaleFactor = Math.max(bmpWidth / ivWidth, bmpHeight / ivHeight);
            scaleFactor = Math.max(scaleFactor * 2, LToolSystem.SuggestMinInSampleSize * 2);
            scaleFactor = scaleFactor / 2;

            // Decode the resource downsampled by the computed factor
            opb = new BitmapFactory.Options();
            // The decoder rounds this down to a power of two, so a factor of 6 samples every 4th
            // pixel.
            opb.inSampleSize = scaleFactor;
            iv.getImageMatrix();

            bmp = BitmapFactory.decodeResource(res, id, opb);

            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

            iv.setImageBitmap(bmp);

        } catch (OutOfMemoryError e) {
            return false;
        }

        return true;
    }

}
