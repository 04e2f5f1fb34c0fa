/*
 * Collects device facts into shared static fields: the API level, per-app memory classes in
 * megabytes and the default display size in pixels. Constructing MToolSystem records the API
 * level, lets the SDK13 inner helper fill the memory and display fields, then derives
 * SuggestMinInSampleSize from memory bytes per display pixel. MToolImage reads
 * SuggestMinInSampleSize as the floor for its bitmap sampling. Until a constructor has run,
 * MToolImage sees 8 and the other fields stay 0.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class MToolSystem
// Rendszer elemek -> Képernyő méretek, memoria méretek, sdk verziói
{

    public static int MemoryClass = 0;
    public static int ApiLevel = 0;
    public static int DisplayWidth = 0;
    public static int DisplayHeight = 0;
    public static int LargeMemoryClass = 0;

    /**
     * Sampling floor of 8, kept when memory per pixel is low; the constructor lowers it to 4, 2 or
     * 1.
     */
    public static int SuggestMinInSampleSize = 8;

    class ToolSystem_SDK13
    {
        public ToolSystem_SDK13(Context context)
        {

            // Memory érték megállapítától
            ActivityManager activityManager = (ActivityManager) context.getSystemService( context.ACTIVITY_SERVICE );
            MemoryClass = activityManager.getMemoryClass();
            LargeMemoryClass = activityManager.getLargeMemoryClass();

            // Display méretének megállapítása
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            DisplayWidth = size.x;
            DisplayHeight = size.y;
        }
    }

    class ToolSystem_SDK11
    {
        public ToolSystem_SDK11(Context context)
        {

            // Memory érték megállapítától
            ActivityManager activityManager = (ActivityManager) context.getSystemService( context.ACTIVITY_SERVICE );
            MemoryClass = activityManager.getMemoryClass();
            LargeMemoryClass = activityManager.getLargeMemoryClass();

            // Display méretének megállapítása
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayWidth = display.getWidth();
            DisplayHeight = display.getHeight();
        }
    }

    class ToolSystem_SDK9
    {
        public ToolSystem_SDK9(Context context)
        {
            // Memory érték megállapítától
            ActivityManager activityManager = (ActivityManager) context.getSystemService( context.ACTIVITY_SERVICE );
            MemoryClass = activityManager.getMemoryClass();
            LargeMemoryClass = MemoryClass;

            // Display méretének megállapítása
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayWidth = display.getWidth();
            DisplayHeight = display.getHeight();
        }
    }

    public MToolSystem(Context context)
// Api Level, MemoryClass-level, Display méreteinek megállapítása
    {
        // SDK ELLENORZES ApiLevel
        ApiLevel = Build.VERSION.SDK_INT;

        // The inner classes are non-static, so they are created against this instance; the
        // helper's constructor writes the static fields that the step below reads.
        new ToolSystem_SDK13(context);

		// memória bájt / képpont alapján választott mintavételezés
		int avail = DisplayWidth * DisplayHeight;
		// Integer bytes per pixel: with LargeMemoryClass 512 and a 1080x1920 display, 536870912 /
		// 2073600 gives 258, so the checks below set 4.
		int MppD = LargeMemoryClass * 1024 * 1024 / avail;
		// Thresholds rise in order so the last match wins: a value of 400 first sets 4 and then 2.
		if ( MppD > 160) SuggestMinInSampleSize = 4;
		if ( MppD > 320) SuggestMinInSampleSize = 2;
		if ( MppD > 480) SuggestMinInSampleSize = 1;
    }

}
