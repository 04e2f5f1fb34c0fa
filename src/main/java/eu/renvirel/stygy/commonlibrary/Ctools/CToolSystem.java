/*
 * Constructing CToolSystem fills process-wide static fields with the API level, memory class and
 * display size. It then lowers SuggestMinInSampleSize, which CToolImage uses as its sample-size
 * floor, when there is plenty of memory per display pixel. The inner ToolSystem_SDK13 class does
 * the gathering as a side effect of its constructor. The SDK9 and SDK11 variants fill the same
 * fields through other calls, and the constructor does not use them. Until a CToolSystem is built,
 * the floor stays at 8.
 */
package eu.renvirel.stygy.commonlibrary.Ctools;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;

public class CToolSystem {
    /**
     * Only ever lowered by the constructor, so building a second instance never raises it again.
     */
    public static int SuggestMinInSampleSize = 8;

    public static int ApiLevel;
    public static int MemoryClass;
    public static int LargeMemoryClass;
    public static int DisplayWidth;
    public static int DisplayHeight;


    public CToolSystem(Context context) {
        ApiLevel = android.os.Build.VERSION.SDK_INT;
        // ephemeral constructor
        ToolSystem_SDK13 temp13 = new ToolSystem_SDK13(context);
        int Display = DisplayWidth*DisplayHeight;
        // available memory bytes per display pixel
        int DisplayperMemMB = LargeMemoryClass * 1024 * 1024 / Display;
        // Checked in rising order so the highest threshold passed wins: above 480 gives 1, above
        // 320 gives 2, above 160 gives 4.
        if(DisplayperMemMB > 160) {
            SuggestMinInSampleSize = 4;
        }
        if(DisplayperMemMB > 320) {
            SuggestMinInSampleSize = 2;
        }
        if(DisplayperMemMB > 480) {
            SuggestMinInSampleSize = 1;
        }
    }

    class ToolSystem_SDK9 {
        public ToolSystem_SDK9(Context context) {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            MemoryClass = am.getMemoryClass();
            // This variant has no large memory class, so the normal one stands in for it.
            LargeMemoryClass = MemoryClass;

            android.view.Display display = ((android.view.WindowManager)context.getSystemService("window")).getDefaultDisplay();
            DisplayWidth = display.getWidth();
            DisplayHeight = display.getHeight();
        }
    }

    class ToolSystem_SDK11 {
        public ToolSystem_SDK11(Context context) {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            MemoryClass = am.getMemoryClass();
            LargeMemoryClass = am.getLargeMemoryClass();

            android.view.Display display = ((android.view.WindowManager)context.getSystemService("window")).getDefaultDisplay();
            DisplayWidth = display.getWidth();
            DisplayHeight = display.getHeight();
        }
    }

    class ToolSystem_SDK13 {
        public ToolSystem_SDK13(Context context) {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            MemoryClass = am.getMemoryClass();
            LargeMemoryClass = am.getLargeMemoryClass();

            android.view.Display display = ((android.view.WindowManager)context.getSystemService("window")).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            DisplayWidth = size.x;
            DisplayHeight = size.y;
        }
    }
}
