/*
 * Loads a drawable resource into an ImageView as a downsampled bitmap, so large images use less
 * memory. Each ScaledLoad first reads only the image bounds. It then derives a sample size from
 * the ratio of image size to target size, with CToolSystem.SuggestMinInSampleSize as a floor, and
 * decodes again with that sample size. A missing target size, unreadable bounds or an
 * OutOfMemoryError give false instead of an exception. ScaledLoadX sets the resource with no
 * scaling.
 */
package eu.renvirel.stygy.commonlibrary.Ctools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class CToolImage {
    /**
     * res is unused here and the result is always true.
     */
    public static boolean ScaledLoadX(Resources res, int  resId, ImageView imageView ) {

        imageView.setImageResource(resId);
        return true;
    }

    public static boolean ScaledLoad(Resources res, int resId, ImageView imageView ) {
        try {
            // The target comes from the layout parameters, not the measured size, so it is known
            // only when the layout gives sizes in pixels.
            int width = imageView.getLayoutParams().width ;
            int height = imageView.getLayoutParams().height ;

            if(width == 0) {
                //early call
                return false;
            }
            if(height == 0) {
                //early call
                return false;
            }

            BitmapFactory.Options Options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the decode only fills outWidth and outHeight and
            // allocates no pixels.
            Options.inJustDecodeBounds = true;

            BitmapFactory.decodeResource(res, resId, Options);

            int originalHeight = Options.outHeight;
            int originalWidth = Options.outWidth;

            // outWidth and outHeight are not positive when the resource cannot be decoded.
            if(originalWidth <= 0) {
                return false;
            }
            if(originalHeight <= 0) {
                return false;
            }

            int scaleFactorWidth = originalWidth/width;
            int scaleFactorHeight = originalHeight/height;
            int maxScaleFactor = Math.max(scaleFactorWidth, scaleFactorHeight);
            // never sample less than the suggested minimum
            maxScaleFactor = Math.max(maxScaleFactor,CToolSystem.SuggestMinInSampleSize*2);
            // The integer ratios are halved. A 2000 x 1500 image for a 250 x 250 view gives ratios
            // 8 and 6, so the larger ratio is 8. With the default minimum of 8 the floor is 16,
            // which gives an inSampleSize of 8. A minimum of 1 gives a floor of 2 and an
            // inSampleSize of 4.
            int inSampleSize = maxScaleFactor/2;

            // Decode bitmap with inSampleSize set
            BitmapFactory.Options Options2 = new BitmapFactory.Options();

            Options2.inSampleSize = inSampleSize;
            Bitmap adjusted = BitmapFactory.decodeResource(res, resId, Options2);
            // FIT_XY stretches the bitmap to the view's bounds without keeping the aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(adjusted);
            return true;
        }
        catch (java.lang.OutOfMemoryError outerr) {
            return false;
        }
    }

    /**
     * Works like the overload above but takes the target size as parameters. width and height must
     * be non-zero because they are divisors, and the view's scale type is left as it is.
     */
    public static boolean ScaledLoad(Resources res, int resId, ImageView imageView, int width, int height ) {
        try {
            BitmapFactory.Options Options = new BitmapFactory.Options();
            Options.inJustDecodeBounds = true;

            BitmapFactory.decodeResource(res, resId, Options);

            int originalHeight = Options.outHeight;
            int originalWidth = Options.outWidth;

            if(originalWidth <= 0) {
                return false;
            }
            if(originalHeight <= 0) {
                return false;
            }

            int scaleFactorWidth = originalWidth/width;
            int scaleFactorHeight = originalHeight/height;
            int maxScaleFactor = Math.max(scaleFactorWidth, scaleFactorHeight);
            // never sample less than the suggested minimum
            maxScaleFactor = Math.max(maxScaleFactor,CToolSystem.SuggestMinInSampleSize*2);
            int inSampleSize = maxScaleFactor/2;

            // Decode bitmap with inSampleSize set
            BitmapFactory.Options Options2 = new BitmapFactory.Options();

            Options2.inSampleSize = inSampleSize;
            Bitmap adjusted = BitmapFactory.decodeResource(res, resId, Options2);
            imageView.setImageBitmap(adjusted);
            return true;
        }
        catch (java.lang.OutOfMemoryError outerr) {
            return false;
        }
    }
}
