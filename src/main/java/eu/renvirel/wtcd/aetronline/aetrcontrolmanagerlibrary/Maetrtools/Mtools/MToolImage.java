package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class MToolImage
// images eszközei osztály
{
	// ===================================================================
	// ImageViewek

    public static boolean ScaledLoadX(Resources resources, int Id, ImageView view){
        // Sets the resource at full size with no sampling.
        view.setImageResource(Id);
        return true;
    }

	public static boolean ScaledLoad(Resources resources, int Id, ImageView view)
	// ImageViewba úgy tölt, hogy nem foglalja el túl sok memóriát kitöltésnél
	{
		return ScaledLoad(resources, Id, view, ImageView.ScaleType.FIT_XY);
	}

    public static boolean ScaledLoad(Resources resources, int Id, ImageView view, ImageView.ScaleType scaletype)
    // ImageViewba úgy tölt, hogy nem foglalja el túl sok memóriát kitöltésnél
    {
        try
        {
            // Only zero sizes are rejected. MATCH_PARENT or WRAP_CONTENT give negative ratios, so
            // the SuggestMinInSampleSize floor decides the sample size.
            int ViewWidth = view.getLayoutParams().width;
            int ViewHeight = view.getLayoutParams().height;
            if (ViewWidth == 0) return false;
            if (ViewHeight == 0) return false;

            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Bounds-only pass that reads the image size without allocating pixels.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, Id, bmOptions);
            int ImageWidth = bmOptions.outWidth;
            int ImageHeight = bmOptions.outHeight;
            if (ImageWidth <= 0) return false;
            if (ImageHeight <= 0) return false;

            // Determine how much to scale down the image
            int scaleFactor = Math.max( Math.max(ImageWidth / ViewWidth, ImageHeight / ViewHeight ), 2*MToolSystem.SuggestMinInSampleSize ) / 2;

            // Decode the image file into a Bitmap sized to fill the view
            bmOptions = new BitmapFactory.Options();
            // A fresh Options resets inJustDecodeBounds so this pass decodes pixels. The sample
            // size is half the larger image/view ratio, never below SuggestMinInSampleSize. For
            // example, 2000x1000 into 500x500 with a floor of 1 gives max(4, 2, 2) / 2 = 2.
            bmOptions.inSampleSize = scaleFactor;
            Bitmap b = BitmapFactory.decodeResource(resources, Id, bmOptions);

            view.setScaleType(scaletype);
            view.setImageBitmap(b);
            return true;
        }catch(OutOfMemoryError ex) {
            return false;
	    }
    }

    /**
     * Same sampling, measured against the given size instead of the layout params. A zero _width
     * or _height throws ArithmeticException, which is not caught here. The scale type is left as
     * it is.
     */
    public static boolean ScaledLoad(Resources resources, int Id, ImageView view, int _width, int _height)
    // ImageViewba úgy tölt, hogy nem foglalja el túl sok memóriát kitöltésnél
    {
        try
        {
            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, Id, bmOptions);
            int ImageWidth = bmOptions.outWidth;
            int ImageHeight = bmOptions.outHeight;
            if (ImageWidth <= 0) return false;
            if (ImageHeight <= 0) return false;

            // Determine how much to scale down the image
            int scaleFactor = Math.max( Math.max(ImageWidth / _width, ImageHeight / _height), 2*MToolSystem.SuggestMinInSampleSize ) / 2;

            bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = scaleFactor;
            Bitmap b = BitmapFactory.decodeResource(resources, Id, bmOptions);
            view.setImageBitmap(b);
            return true;
        }catch(OutOfMemoryError ex) {
            return false;
        }

    }

}
