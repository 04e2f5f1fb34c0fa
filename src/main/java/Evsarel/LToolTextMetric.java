/*
 * Measures text through a TextView's Paint. It covers font heights from font metrics, string
 * width, glyph-bounds height, offsets between two fonts, and the largest text size at which a
 * string fits a box. The TextView overloads only pick the paint and text and delegate to
 * Paint-based private helpers.
 */
package Evsarel;

import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

public class LToolTextMetric {


    public static int FontHeight(TextView tv) {
        Paint.FontMetricsInt fmic = tv.getPaint().getFontMetricsInt();
        // top is negative, so this is the full distance from top to bottom in pixels.
        int fontheight = -fmic.top + fmic.bottom;
        return fontheight;
    }

    @SuppressWarnings("unused")
    public static float TextWidth(TextView tv) {
        return TextWidth(tv.getPaint(), tv.getText().toString());
    }

    @SuppressWarnings("unused")
    public static float TextWidth(TextView tv, String txt) {
        return TextWidth(tv.getPaint(), txt);
    }

    @SuppressWarnings("unused")
    private static int TextWidth(Paint paint, String text) {
        // Truncates the measured float width toward zero.
        int width = (int) (paint.measureText(text));
        return width;
    }

    @SuppressWarnings("unused")
    public static float TextHeight(TextView tv) {
        return TextHeight(tv.getPaint(), tv.getText().toString());
    }

    @SuppressWarnings("unused")
    public static float TextHeight(TextView tv, String txt) {
        return TextHeight(tv.getPaint(), txt);
    }

    private static float TextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        // These are the tight bounds of the drawn glyphs, so the height depends on the characters,
        // not on the font's line height.
        paint.getTextBounds(text,0, text.length(), bounds);
        return bounds.height();
    }

    @SuppressWarnings("unused")
    public static float CalcMaxFontSize(TextView tv, float maxwidth, float maxheight, float lineSize) {
        return CalcMaxFontSize(tv, tv.getText().toString(), maxwidth, maxheight, lineSize);
    }

    @SuppressWarnings("unused")
    public static float CalcMaxFontSize(TextView tv, String txt, float maxwidth, float maxheight, float lineSize) {
        Paint paint = tv.getPaint();
        float hig = maxheight;
        float low = 2;
        float psize;
        // Bisects between 2 and maxheight until the range is at most 0.5 wide, keeping in low the
        // last size that fit; if none fits, 2 is returned. It sets the TextView's own paint, which
        // keeps the last probed size rather than the result.
        while (hig-low>0.5) {
            psize = (low+hig)/2;
            paint.setTextSize(psize);
            int width = TextWidth(paint, txt);
            if ((width>maxwidth)) {
                hig = psize;
                continue;
            }
            // Estimates a line's height as the height of a capital A, scaled by top-to-bottom over
            // ascent and divided by lineSize. A lineSize of 0 makes the estimate infinite, so
            // every probe fails.
            float height = TextHeight(paint, "A")*TopPerAscent(paint)*(1/lineSize);
            if ((height>maxheight)) {
                hig = psize;
                continue;
            }
            low = psize;
        }

        return low;
    }

    @SuppressWarnings("unused")
    public static int TopDiff(TextView tv1, TextView tv2) {
        Paint.FontMetricsInt fmic1 = tv1.getPaint().getFontMetricsInt();
        Paint.FontMetricsInt fmic2 = tv2.getPaint().getFontMetricsInt();
        // Equals tv2.top minus tv1.top: with tv1 at -30 and tv2 at -20 it gives 10, so the result
        // is positive when tv1's top sits higher.
        int tdiff = -(fmic1.top - fmic2.top);
        return tdiff;
    }

    @SuppressWarnings("unused")
    public static int AccentSpace(TextView tv) {
        Paint.FontMetricsInt fmic = tv.getPaint().getFontMetricsInt();
        // Ascent minus top: the room above the ascent line, 0 when the two match.
        int atspace = -(fmic.top - fmic.ascent);
        return atspace;
    }


    private static float TopPerAscent(Paint paint)     {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float fullHeight = (-fm.top)+fm.bottom;
        float topaccent = (-fm.ascent);
        // For example, top -30, bottom 8 and ascent -25 give 38 / 25 = 1.52.
        return fullHeight/topaccent;
    }

}
