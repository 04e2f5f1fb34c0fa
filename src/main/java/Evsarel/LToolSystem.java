/*
 * Gathers device facts into static fields when an instance is constructed: API level, memory
 * classes in megabytes and default display size. An inner helper reads these and writes the outer
 * statics. From the large memory class per screen pixel it then picks SuggestMinInSampleSize, the
 * minimum downsampling factor LToolImage.ScaledLoad uses. Until a constructor runs, that value
 * stays 8 and the other fields stay 0.
 */
package Evsarel;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class LToolSystem {
    public static int ApiLevel;
    public static int SuggestMinInSampleSize = 8;
    public static int DisplayWidth;
    public static int DisplayHeight;
    public static int MemoryClass;
    public static int LargeMemoryClass;

    public LToolSystem(Context appContext) {

        ApiLevel = Build.VERSION.SDK_INT;
        // The helper is an inner class, so it is created here with this instance as its outer
        // object. It must run first because the ratio below reads the display size it sets.
        new ToolSystem_SDK13(appContext);
        // The more memory is available per screen pixel, the less downsampling is needed
        int Screensize = DisplayWidth * DisplayHeight;
        // Megabytes times 1,048,576, divided by pixels. For example, 512 MB on a 1080x1920 screen
        // gives 258, which passes the 200 test and sets 2, while 256 MB gives 129 and keeps 8. The
        // int product wraps from 2048 MB.
        int bytesPerPixel = LargeMemoryClass * 1024 * 1024 / Screensize;
        // The tests go upward, so the last threshold passed wins.
        if (bytesPerPixel>160) {
            SuggestMinInSampleSize = 4;
        }
        if (bytesPerPixel>200) {
            SuggestMinInSampleSize = 2;
        }
        if (bytesPerPixel>320) {
            SuggestMinInSampleSize = 1;
        }

    }



    class ToolSystem_SDK9 {

        public ToolSystem_SDK9(Context appContext) {
            ActivityManager AcMan = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            MemoryClass = AcMan.getMemoryClass();
            // Only the standard memory class is read here, and it doubles as the large one.
            LargeMemoryClass = MemoryClass;
            WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayWidth = display.getWidth();
            DisplayHeight = display.getHeight();
        }
    }

    class ToolSystem_SDK11 {
        public ToolSystem_SDK11(Context appContext) {
            ActivityManager AcMan = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            MemoryClass = AcMan.getMemoryClass();
            LargeMemoryClass = AcMan.getLargeMemoryClass();
            WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayWidth = display.getWidth();
            DisplayHeight = display.getHeight();
        }
    }

    class ToolSystem_SDK13 {
        public ToolSystem_SDK13(Context appContext) {
            ActivityManager AcMan = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            MemoryClass = AcMan.getMemoryClass();
            LargeMemoryClass = AcMan.getLargeMemoryClass();
            WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            DisplayWidth = size.x;
            DisplayHeight = size.y;
        }


    }

}
