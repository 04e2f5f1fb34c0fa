package eu.renvirel.testsupport;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reads what a screen shows, for the start commands and the tests. */
public final class Screen {
    private Screen() {
    }

    /** The texts of every shown TextView (buttons included) under the activity's window, one a line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Draws the activity's window into a PNG file (needs @GraphicsMode(NATIVE) to show real pixels). */
    public static File png(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }

    /**
     * The controls (clickable views and texts) that a window shows but a finger can't use on this screen size: 0 px
     * wide or high, or with their middle outside the window where nothing scrolls them in. Empty lists are left out.
     */
    public static List<String> unusable(View window) {
        List<String> faults = new ArrayList<>();
        unusable(window, window, faults);
        return faults;
    }

    private static void unusable(View window, View view, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE || folded(view)) return;
        boolean control = view.isClickable() && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)
                || view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (view instanceof AbsListView && ((AbsListView) view).getCount() == 0) control = false;
        if (control) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            int x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2;
            if (view.getWidth() == 0 || view.getHeight() == 0)
                faults.add(name(view) + " is " + view.getWidth() + "x" + view.getHeight() + " px");
            else if ((x < 0 || x > window.getWidth()) && !scrolledIn(view, true) || (y < 0 || y > window.getHeight()) && !scrolledIn(view, false))
                faults.add(name(view) + " lies off the screen at " + at[0] + "," + at[1]);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) unusable(window, group.getChildAt(i), faults);
        }
    }

    /** Whether the view is folded to 0 px on purpose (as code hides a row): asked for 0 px with no weight to grow by. */
    private static boolean folded(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params != null && (params.width == 0 || params.height == 0)
                && !(params instanceof LinearLayout.LayoutParams && ((LinearLayout.LayoutParams) params).weight > 0);
    }

    /** Whether a view that scrolls in that direction holds the view. */
    private static boolean scrolledIn(View view, boolean sideways) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            View scroller = (View) parent;
            if (sideways ? scroller instanceof HorizontalScrollView || scroller.canScrollHorizontally(1) || scroller.canScrollHorizontally(-1)
                    : scroller instanceof ScrollView || scroller instanceof AbsListView || scroller.canScrollVertically(1) || scroller.canScrollVertically(-1))
                return true;
        }
        return false;
    }

    /**
     * Touches the middle of the view as a finger does (down, then up after a tap) through its window, and checks
     * that the touch reached it: the view, or the list that holds it, took it and shows it pressed.
     */
    public static void touch(View view) {
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        assertTrue(name(view) + " lies on the screen: " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight(),
                view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && x < window.getWidth() && y < window.getHeight());
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 1));
        boolean reached = view.isPressed();
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a touch on " + name(view) + " reaches it", reached);
    }

    private static String name(View view) {
        String id = view.getId() > 0 && view.getId() >>> 24 != 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        return view instanceof TextView ? id + " \"" + ((TextView) view).getText() + "\"" : id;
    }
}
