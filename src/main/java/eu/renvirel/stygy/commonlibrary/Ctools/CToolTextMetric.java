/*
 * Measures text drawn by TextView, EditText, Button and CheckBox through each widget's Paint, and
 * finds the largest text size at which a sample fits a target box. The per-widget overloads read
 * the widget's Paint and text and pass them to the Paint-based TextWidth and TextHeight. Every
 * CalcMaxFontSize variant bisects a size between 2 and height_target. Each step checks the
 * sample's width and the height of "A", scaled by TopPerAscent and divided by squeeze. The search
 * calls setTextSize on the widget's own Paint, so the widget is left at the last size tried, which
 * may differ from the returned value. Sizes come back truncated to whole numbers.
 */
package eu.renvirel.stygy.commonlibrary.Ctools;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import eu.renvirel.stygy.commonlibrary.CAccessories;

public class CToolTextMetric {

    static Boolean debug = false;
    static String group = "CToolTextMetric";

    /**
     * Font metrics give top as a negative value above the baseline, so -top + bottom is the full
     * line extent; a top of -30 and a bottom of 8 give 38.
     */
    public static int FontHeight(TextView textviewthis) {
        Paint.FontMetricsInt fontMetrics = textviewthis.getPaint().getFontMetricsInt();
        int fontHeight = -fontMetrics.top + fontMetrics.bottom;
        return fontHeight;
    }

    public static float TextWidth(TextView textviewthis) {
        float textWidth = TextWidth(textviewthis.getPaint(), textviewthis.getText().toString());
        return textWidth;
    }

    public static float TextWidth(TextView textviewthis, String textviewsample) {
        float textWidth = TextWidth(textviewthis.getPaint(), textviewsample);
        return textWidth;
    }

    public static int TextWidth(Paint textviewpaint, String textviewsample){
        // measureText returns the advance width as a float, and the cast drops the fraction, so
        // 120.7 becomes 120.
        int textWidth = (int)textviewpaint.measureText(textviewsample);
        return textWidth;
    }

    /**
     * These overloads measure the widget's current text with getTextBounds, so the value is the
     * ink height of that text, not the line height from FontHeight.
     */
    public static float TextHeight(TextView textviewthis){
        float textHeight = TextHeight(textviewthis.getPaint(), textviewthis.getText().toString());
        return textHeight;
    }

    public static float TextHeight(TextView textviewthis, String textviewsample){
        float textHeight = TextHeight(textviewthis.getPaint(), textviewsample);
        return textHeight;
    }

    /**
     * getTextBounds gives the tight box around the drawn glyphs, so the result depends on the
     * characters: "A" yields about the cap height, a string with descenders is taller, and an
     * empty string gives 0.
     */
    public static float TextHeight(Paint textviewpaint, String textviewsample){
        Rect bounds = new Rect();
        textviewpaint.getTextBounds(textviewsample, 0, textviewsample.length(), bounds);
        float textHeight = bounds.height();
        return textHeight;
    }

    public static float CalcMaxFontSize(TextView textviewthis, float width_target, float height_target, float squeeze){
        // The initial 2 is overwritten by the delegated search.
        float loFontSize = 2;
        String textviewsample = textviewthis.getText().toString();
        loFontSize = CalcMaxFontSize(textviewthis, textviewsample, width_target, height_target, squeeze);
        return loFontSize;
    }

    public static float CalcMaxFontSize(TextView textviewthis, String textviewsample, float width_target, float height_target, float squeeze){
        float loFontSize = 2;
        Paint textviewpaint = textviewthis.getPaint();
        myLog("textview sample = " + textviewsample + " width_target = " + width_target + " height_target = " + height_target + " squeeze = " + squeeze);

        // The target height is taken as the largest size worth trying. If height_target is 2.5 or
        // less, the loop never runs and 2 is returned.
        float hiFontSize = height_target;

        loFontSize = 2;
        // Each pass halves the interval, and the loop stops once the interval is at most 0.5. For
        // a height_target of 100, the interval of 98 shrinks through 49, 24.5 and so on, ending
        // after 8 passes.
        while((hiFontSize - loFontSize) > 0.5) {
            Float midFontSize = (loFontSize + hiFontSize)/2;
            myLog("textview FontSize = " + midFontSize);

            // Changes the widget's own Paint, which stays at the last midpoint tried after the
            // loop.
            textviewpaint.setTextSize(midFontSize);

            int text_width = TextWidth(textviewpaint, textviewsample);
            // Height is measured on "A" rather than on the sample, so descenders in the sample do
            // not affect the vertical fit.
            float text_height = TextHeight(textviewpaint,"A");
            float text_top_max = TopPerAscent(textviewpaint);
            // Scales the cap height up to the full top-to-bottom extent and relaxes it by squeeze.
            // With a cap height of 20 and a TopPerAscent of 1.5, squeeze 1.5 gives a corrected
            // height of 20, while squeeze 1 gives 30.
            float text_height_corrected = text_height*text_top_max*(1.0f/squeeze);

            // A size that is too wide or too tall becomes the new upper bound; otherwise it
            // becomes the new lower bound. lo therefore only grows and always holds the last size
            // that fit, or the untested starting value of 2.
            if(text_width > width_target || text_height_corrected > height_target) {
                hiFontSize = midFontSize;
            } else {
                loFontSize = midFontSize;
            }
        }

        myLog("textview loFontSize = " + loFontSize);
        // The float result is truncated, so 37.8 returns 37.
        return (int)loFontSize;
    }

    /**
     * Equals that.top - this.top. With this top at -30 and that top at -20 the result is 10, the
     * amount this widget's text reaches higher above its baseline.
     */
    public static int TopDiff(TextView textview_this, TextView textview_that){
        Paint.FontMetricsInt thisFontMetrics = textview_this.getPaint().getFontMetricsInt();
        Paint.FontMetricsInt thatFontMetrics = textview_that.getPaint().getFontMetricsInt();

        int topDiff = -(thisFontMetrics.top - thatFontMetrics.top);
        return topDiff;
    }

    public static int AccentSpace(TextView textviewthis){
        Paint.FontMetricsInt fontMetrics = textviewthis.getPaint().getFontMetricsInt();
        // Gap between the top extent and the ascent, that is ascent - top; a top of -30 and an
        // ascent of -26 give 4.
        int topAccentSpace = -(fontMetrics.top - fontMetrics.ascent);
        return topAccentSpace;
    }

    /**
     * Ratio of the full top-to-bottom extent to the ascent, both taken from the float metrics: a
     * top of -28, a bottom of 8 and an ascent of -24 give 36 / 24 = 1.5.
     */
    private static float TopPerAscent(Paint textviewpaint){
        Paint.FontMetrics fontMetrics = textviewpaint.getFontMetrics();
        float heightaboveascentmargin = -fontMetrics.top + fontMetrics.bottom;
        float heightonlyasc = -fontMetrics.ascent;
        float textHeight = heightaboveascentmargin / heightonlyasc;         //we suppose at least the ascent is over exactly or above sample caps
        return textHeight;
    }

    /**
     * The EditText overloads from here on mirror the TextView ones; Java picks the overload from
     * the declared type of the argument, and the most specific type wins.
     */
    public static int FontHeight(EditText edittextthis) {
        Paint.FontMetricsInt fontMetrics = edittextthis.getPaint().getFontMetricsInt();
        int fontHeight = -fontMetrics.top + fontMetrics.bottom;
        return fontHeight;
    }

    public static float TextWidth(EditText edittextthis) {
        float textWidth = TextWidth(edittextthis.getPaint(), edittextthis.getText().toString());
        return textWidth;
    }

    public static float TextWidth(EditText edittextthis, String edittextsample) {
        float textWidth = TextWidth(edittextthis.getPaint(), edittextsample);
        return textWidth;
    }

    public static float TextHeight(EditText edittextthis){
        float textHeight = TextHeight(edittextthis.getPaint(), edittextthis.getText().toString());
        return textHeight;
    }

    public static float TextHeight(EditText edittextthis, String edittextsample){
        float textHeight = TextHeight(edittextthis.getPaint(), edittextsample);
        return textHeight;
    }

    /**
     * Same delegation as the TextView form, taking the field's current text as the sample.
     */
    public static float CalcMaxFontSize(EditText edittextthis, float width_target, float height_target, float squeeze){
        float loFontSize = 2;
        String edittextsample = edittextthis.getText().toString();
        loFontSize = CalcMaxFontSize(edittextthis, edittextsample, width_target, height_target, squeeze);
        return loFontSize;
    }

    public static float CalcMaxFontSize(EditText edittextthis, String edittextsample, float width_target, float height_target, float squeeze){
        float loFontSize = 2;
        myLog("sample = " + edittextsample + " sample.length = " + edittextsample.length());
        // Samples under 29 characters are swapped for a fixed 29-character one. An empty or short
        // field is therefore sized as if it held text of that length, and the width check never
        // works on fewer characters.
        if(edittextsample.length()<29){
            edittextsample = "jon.sample@samplehost.example";
        }
        Paint edittextpaint = edittextthis.getPaint();
        float hiFontSize = height_target;

        loFontSize = 2;
        while((hiFontSize - loFontSize) > 0.5) {
            Float midFontSize = (loFontSize + hiFontSize)/2;
            myLog("FontSize = " + midFontSize);

            edittextpaint.setTextSize(midFontSize);
            int text_width = TextWidth(edittextpaint, edittextsample);
            float text_height = TextHeight(edittextpaint,"A");
            float text_top_max = TopPerAscent(edittextpaint);
            float text_height_corrected = text_height*text_top_max*(1.0f/squeeze);

            if(text_width > width_target || text_height_corrected > height_target) {
                hiFontSize = midFontSize;
            } else {
                loFontSize = midFontSize;
            }
        }
        myLog("loFontSize = " + loFontSize);
        return (int)loFontSize;
    }

    /**
     * Same formula as the TextView pair, comparing this field's top with the given TextView's top.
     */
    public static int TopDiff(EditText edittextthis, TextView textviewthat){
        Paint.FontMetricsInt thisFontMetrics = edittextthis.getPaint().getFontMetricsInt();
        Paint.FontMetricsInt thatFontMetrics = textviewthat.getPaint().getFontMetricsInt();

        int topDiff = -(thisFontMetrics.top - thatFontMetrics.top);
        return topDiff;
    }

    public static int AccentSpace(EditText edittextthis){
        Paint.FontMetricsInt fontMetrics = edittextthis.getPaint().getFontMetricsInt();
        int topAccentSpace = -(fontMetrics.top - fontMetrics.ascent);
        return topAccentSpace;
    }

    public static int FontHeight(Button buttonthis) {
        Paint.FontMetricsInt fontMetrics = buttonthis.getPaint().getFontMetricsInt();
        int fontHeight = -fontMetrics.top + fontMetrics.bottom;
        return fontHeight;
    }

    public static float TextWidth(Button buttonthis) {
        float textWidth = TextWidth(buttonthis.getPaint(), buttonthis.getText().toString());
        return textWidth;
    }

    public static float TextWidth(Button buttonthis, String buttonsample) {
        float textWidth = TextWidth(buttonthis.getPaint(), buttonsample);
        return textWidth;
    }

    public static float TextHeight(Button buttonthis){
        float textHeight = TextHeight(buttonthis.getPaint(), buttonthis.getText().toString());
        return textHeight;
    }

    public static float TextHeight(Button buttonthis, String buttonsample){
        float textHeight = TextHeight(buttonthis.getPaint(), buttonsample);
        return textHeight;
    }

    public static float CalcMaxFontSize(Button buttonthis, float width_target, float height_target, float squeeze){
        float loFontSize = 2;
        String buttonsample = buttonthis.getText().toString();
        loFontSize = CalcMaxFontSize(buttonthis, buttonsample, width_target, height_target, squeeze);
        return loFontSize;
    }

    /**
     * Same bisection as the TextView variant, without logging; the sizes tried are left on the
     * button's Paint.
     */
    public static float CalcMaxFontSize(Button buttonthis, String buttonsample, float width_target, float height_target, float squeeze){
        float loFontSize = 2;
        Paint buttonpaint = buttonthis.getPaint();

        float hiFontSize = height_target;

        loFontSize = 2;
        while((hiFontSize - loFontSize) > 0.5) {
            Float midFontSize = (loFontSize + hiFontSize)/2;

            buttonpaint.setTextSize(midFontSize);
            int text_width = TextWidth(buttonpaint, buttonsample);
            float text_height = TextHeight(buttonpaint,"A");
            float text_top_max = TopPerAscent(buttonpaint);
            float text_height_corrected = text_height*text_top_max*(1.0f/squeeze);

            if(text_width > width_target || text_height_corrected > height_target) {
                hiFontSize = midFontSize;
            } else {
                loFontSize = midFontSize;
            }
        }
        return (int)loFontSize;
    }

    public static int TopDiff(Button buttonthis, TextView textviewthat){
        Paint.FontMetricsInt thisFontMetrics = buttonthis.getPaint().getFontMetricsInt();
        Paint.FontMetricsInt thatFontMetrics = textviewthat.getPaint().getFontMetricsInt();

        int topDiff = -(thisFontMetrics.top - thatFontMetrics.top);
        return topDiff;
    }

    public static int AccentSpace(Button buttonthis){
        Paint.FontMetricsInt fontMetrics = buttonthis.getPaint().getFontMetricsInt();
        int topAccentSpace = -(fontMetrics.top - fontMetrics.ascent);
        return topAccentSpace;
    }

    public static int FontHeight(CheckBox checkboxthis) {
        Paint.FontMetricsInt fontMetrics = checkboxthis.getPaint().getFontMetricsInt();
        int fontHeight = -fontMetrics.top + fontMetrics.bottom;
        return fontHeight;
    }

    public static float TextWidth(CheckBox checkboxthis) {
        float textWidth = TextWidth(checkboxthis.getPaint(), checkboxthis.getText().toString());
        return textWidth;
    }

    public static float TextWidth(CheckBox checkboxthis, String checkboxsample) {
        float textWidth = TextWidth(checkboxthis.getPaint(), checkboxsample);
        return textWidth;
    }

    public static float TextHeight(CheckBox checkboxthis){
        float textHeight = TextHeight(checkboxthis.getPaint(), checkboxthis.getText().toString());
        return textHeight;
    }

    public static float TextHeight(CheckBox checkboxthis, String checkboxsample){
        float textHeight = TextHeight(checkboxthis.getPaint(), checkboxsample);
        return textHeight;
    }

    public static float CalcMaxFontSize(CheckBox checkboxthis, float width_target, float height_target, float squeeze){
        float loFontSize = 2;
        String checkboxsample = checkboxthis.getText().toString();
        loFontSize = CalcMaxFontSize(checkboxthis, checkboxsample, width_target, height_target, squeeze);
        return loFontSize;
    }

    /**
     * Same bisection again for a CheckBox, leaving the last size tried on its Paint.
     */
    public static float CalcMaxFontSize(CheckBox checkboxthis, String checkboxsample, float width_target, float height_target, float squeeze){
        float loFontSize = 2;
        Paint checkboxpaint = checkboxthis.getPaint();

        float hiFontSize = height_target;

        loFontSize = 2;
        while((hiFontSize - loFontSize) > 0.5) {
            Float midFontSize = (loFontSize + hiFontSize)/2;

            checkboxpaint.setTextSize(midFontSize);

            int text_width = TextWidth(checkboxpaint, checkboxsample);
            float text_height = TextHeight(checkboxpaint,"A");
            float text_top_max = TopPerAscent(checkboxpaint);
            float text_height_corrected = text_height*text_top_max*(1.0f/squeeze);

            if(text_width > width_target || text_height_corrected > height_target) {
                hiFontSize = midFontSize;
            } else {
                loFontSize = midFontSize;
            }
        }

        return (int)loFontSize;
    }

    public static int TopDiff(CheckBox checkboxthis, TextView textviewthat){
        Paint.FontMetricsInt thisFontMetrics = checkboxthis.getPaint().getFontMetricsInt();
        Paint.FontMetricsInt thatFontMetrics = textviewthat.getPaint().getFontMetricsInt();

        int topDiff = -(thisFontMetrics.top - thatFontMetrics.top);
        return topDiff;
    }

    public static int AccentSpace(CheckBox checkboxthis){
        Paint.FontMetricsInt fontMetrics = checkboxthis.getPaint().getFontMetricsInt();
        int topAccentSpace = -(fontMetrics.top - fontMetrics.ascent);
        return topAccentSpace;
    }

    /**
     * Builds a throwaway TextView holding the sample, so the search alters only that view's Paint
     * and no widget on screen. The result follows the default text appearance of a new TextView
     * for this context.
     */
    public static float CalcMaxFontSize(Context context, String textviewsample, float width_target, float height_target, float squeeze) {
        TextView textViewthis = new TextView(context);
        textViewthis.setText(textviewsample);
        return CalcMaxFontSize(textViewthis, textviewsample, width_target, height_target, squeeze);
    }

    private static void myLoge(String tag, String message) {
        if(debug) {
            Log.e(tag, message);
        }
    }

    private static void myLoge(String message){
        if(debug) {
            myLoge(group,message);
        }
    }

    /**
     * All logging is skipped while debug is false; otherwise the message goes to
     * CAccessories.myLog and to Log.e under the given tag.
     */
    private static void myLog(String tag, String message){
        if(debug) {
            CAccessories.myLog(tag,message);
            myLoge(tag,message);
        }
    }

    private static void myLog(String message){
        if(debug) {
            myLog(group,message);
        }
    }


}
