/*
 * Measures text drawn with the Paint of a TextView, EditText, Button or CheckBox: full font
 * height, string width, glyph-bound height, gaps between font metrics, and the largest font size
 * that fits a box. Each view type has overloads that fetch its Paint and text and hand them to
 * private Paint-based helpers, so results follow the Paint's current size and typeface.
 * CalcMaxFontSize bisects the size, setting it on that Paint each step and checking the width
 * against the box width and a padded line height against the box height. The myLog helpers stay
 * silent while debug is false.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

// Szöveg eszközök osztály
public class MToolTextMetric
{
    // ----------------------------------------------------------------------------------
    // Log
    // ----------------------------------------------------------------------------------
    static Boolean debug = false;
    /**
     * Tag used by the single-argument log helpers.
     */
    static String group = "MToolTextMetric";

    /**
     * Writes through Log.e only when debug is true; the one-argument form below uses group as the
     * tag.
     */
    private static void myLoge(String what, String news)
    {
        if (debug) Log.e(what, news);
    }
    private static void myLoge(String news)
    {
        if (debug) myLoge(group, news);
    }

    /**
     * When debug is on, each message goes both to MAccessories.myLog and to Log.e.
     */
    private static void myLog(String what, String news)
    {
        if (debug)
        {
            MAccessories.myLog(what, news);
            myLoge(what, news);
        }
    }
    private static void myLog(String news)
    {
        if (debug) myLog(group, news);
    }

    // ----------------------------------------------------------------------------------
    // TextView
    // ----------------------------------------------------------------------------------
	public static int FontHeight( TextView textview )
	// Font magassága pixelekben
	{
		Paint paint = textview.getPaint();
		Paint.FontMetricsInt FMI = paint.getFontMetricsInt();
		// Metric top is negative above the baseline, so -top + bottom is the full extent: top -38
		// and bottom 10 give 48 pixels.
		return -FMI.top + FMI.bottom;
	}

	public static float TextWidth( TextView textview )
	// Text Szélessége
	{
		String text = textview.getText().toString();
		Paint paint = textview.getPaint();
		return TextWidth( paint , text ); 
	}

    public static float TextWidth(TextView textview, String text)
        // Text Szélessége
    {
        Paint paint = textview.getPaint();
        return TextWidth( paint , text );
    }

    private static int TextWidth( Paint paint, String text )
	// Text Szélessége
	{
        // measureText returns a float advance width; the cast drops the fraction, so the public
        // float overloads return whole pixels, e.g. 123.7 becomes 123.
        return (int) paint.measureText(text);
	}

	public static float TextHeight( TextView textview )
	// Text Magasság
	{
		String text = textview.getText().toString();
		Paint paint = textview.getPaint();
		return TextHeight( paint , text ); 
	}

    public static float TextHeight( TextView textview, String text )
        // Text Magasság
    {
        Paint paint = textview.getPaint();
        return TextHeight( paint , text );
    }

    private static float TextHeight( Paint paint , String text )   // Text Magasság
	{
		Rect textBounds = new Rect();
		// getTextBounds gives the tight box around the drawn glyphs, so the height depends on the
		// characters: lower-case letters without ascenders come out shorter than A.
		paint.getTextBounds(text, 0, text.length(), textBounds);
		return textBounds.height();
	}
	
	public static float CalcMaxFontSize( TextView textview, float width, float height, float topPerMax  )
	// Font méretezés
	{
		String text = textview.getText().toString();
		return CalcMaxFontSize( textview, text , width, height, topPerMax );
	}

    public static float CalcMaxFontSize( TextView textview, String text, float width, float height, float topPerMax  )
    // Font méretezés
    {
        // Bisection bounds: the box height is the largest size tried and 2 the smallest. The
        // result never goes below 2, and if height is 2.5 or less the loop does not run.
        float hiFontSize = height;
        float loFontSize = (float) 2;

        Paint localPaint = textview.getPaint();

        myLog("textview sample = " + text );

        // Stops once the interval is at most half a unit; with height 40 the interval shrinks 38,
        // 19, 9.5, 4.75, 2.375, 1.19, 0.59, 0.30, so seven probes run.
        while ( hiFontSize - loFontSize > 0.5 )
        {
            Float FontSize = (loFontSize + hiFontSize)/2 ;
            myLog("textview FontSize = " + FontSize );

            // Probes run on the view's own Paint, so the text size left on it afterwards is the
            // last midpoint tried, not the returned value.
            localPaint.setTextSize(FontSize);

            int TextWidth = TextWidth(localPaint, text)  ;
            // Capital A's glyph height stands in for the ascent, TopPerAscent stretches it to the
            // full top-to-bottom extent, and dividing by topPerMax lets that extent fill only that
            // share of the box. Example: A 30 high, top -40, bottom 10, ascent -35 and topPerMax
            // 0.8 give 30 * 50/35 / 0.8 ≈ 53.6. The height check ignores the actual text, so empty
            // text still gets a height limit.
            float TextHeight = TextHeight(localPaint, "A") * TopPerAscent(localPaint) * (1/topPerMax);

            // Nagyobb - e mint a lehetséges méretek
            if (TextWidth > width || TextHeight > height)
            {
                hiFontSize = FontSize;
            }
            else
            {
                loFontSize = FontSize;
            }
        }
        myLog("textview loFontSize = " + loFontSize );

        // Truncates the largest size found to fit to whole units, e.g. 23.8 returns 23.0, so the
        // result is at or below that size.
        return (int) loFontSize;
    }

	public static int TopDiff(TextView tv1 , TextView tv2)
	// Két textView közötti különség pixelben
	{
		Paint.FontMetricsInt tv1FM = tv1.getPaint().getFontMetricsInt();
		Paint.FontMetricsInt tv2FM = tv2.getPaint().getFontMetricsInt();
		// Difference of the two fonts' tops: tv1 top -40 and tv2 top -30 give 10, the extra pixels
		// tv1's font reaches above its baseline.
		return -(tv1FM.top - tv2FM.top);
	}

	public static int AccentSpace(TextView tv1 )
	// top és ascent közötti különbség pixelben
	{
		Paint.FontMetricsInt tv1FM = tv1.getPaint().getFontMetricsInt();
		// Ascent minus top, the room the font keeps above its ascent: top -40 and ascent -35 give
		// 5.
		return -(tv1FM.top - tv1FM.ascent);
	}
	
	private static float TopPerAscent( Paint paint )
	{
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Ascent is negative, so the ratio is positive: bottom 10, top -40 and ascent -35 give 50
		// / 35 ≈ 1.43.
		return (-fontMetrics.top+fontMetrics.bottom) / -fontMetrics.ascent;
	}

    // ----------------------------------------------------------------------------------
	// EditText-re
    // ----------------------------------------------------------------------------------
    public static int FontHeight( EditText editview )
	// Font magassága pixelekben
	{
		// EditText, Button and CheckBox extend TextView, so the declared type of the argument
		// picks the overload. An EditText held as a TextView goes to the TextView CalcMaxFontSize
		// and skips the short-text sample below.
		Paint paint = editview.getPaint();
		Paint.FontMetricsInt FMI = paint.getFontMetricsInt();
		return -FMI.top + FMI.bottom;
	}

	public static float TextWidth( EditText editview )
	// Text Szélessége
	{
		String text = editview.getText().toString();
		Paint paint = editview.getPaint();
		return TextWidth( paint , text ); 
	}

	public static float TextWidth( EditText editview , String text)
	// Text Szélessége
	{
		Paint paint = editview.getPaint();
		return TextWidth( paint , text ); 
	}
	
	public static float TextHeight( EditText editview )
	// Text Magasság
	{
		String text = editview.getText().toString();
		Paint paint = editview.getPaint();
		return TextHeight( paint , text ); 
	}

	public static float TextHeight( EditText editview , String text)
	// Text Magasság
	{
		Paint paint = editview.getPaint();
		return TextHeight( paint , text ); 
	}
	
	public static float CalcMaxFontSize( EditText editview, float width, float height, float topPerMax  )
	// Font méretezés
	{
		String text = editview.getText().toString();
		return CalcMaxFontSize( editview, text , width, height, topPerMax );
	}
	
	public static float CalcMaxFontSize( EditText editview, String text, float width, float height, float topPerMax  )
	// Font méretezés
	{
        // After logging, text shorter than 29 characters is swapped for a fixed 29-character
        // sample. An empty or short field is then sized by the sample's width rather than its
        // content, while longer text is measured as given.
        myLog("sample = " + text + " sample.length = " + text.length() );
        // rövid szövegnél egy 29 karakteres minta alapján méretez
        if ( text.length() < 29) text = "janet.doe@placeholder.example";

        float hiFontSize = height;
		float loFontSize = (float) 2;

		Paint localPaint = editview.getPaint();
		
		// Same bisection and limits as the TextView variant, applied to the EditText's own Paint.
		while ( hiFontSize - loFontSize > 0.5 )
		{
			Float FontSize = (loFontSize + hiFontSize)/2 ;
            myLog("FontSize = " + FontSize );

			localPaint.setTextSize(FontSize);
			
			int TextWidth =  TextWidth(localPaint, text)  ;
			float TextHeight = TextHeight(localPaint, "A") * TopPerAscent(localPaint) * (1/topPerMax) ;

			// Nagyobb - e mint a lehetséges méretek
			if (TextWidth > width || TextHeight > height )
			{
				hiFontSize = FontSize;
			}
			else
			{
				loFontSize = FontSize;
			}
		}
        myLog("loFontSize = " + loFontSize );
		return (int) loFontSize;
	}

    public static int TopDiff(EditText edit , TextView tv2)
    // Két view közötti különség pixelben
    {
        Paint.FontMetricsInt tv1FM = edit.getPaint().getFontMetricsInt();
        Paint.FontMetricsInt tv2FM = tv2.getPaint().getFontMetricsInt();
        return -(tv1FM.top - tv2FM.top);
    }

    public static int AccentSpace(EditText edit )
    // top és ascent közötti különbség pixelben
    {
        Paint.FontMetricsInt tv1FM = edit.getPaint().getFontMetricsInt();
        return -(tv1FM.top - tv1FM.ascent);
    }


    // ----------------------------------------------------------------------------------
	// Button
    // ----------------------------------------------------------------------------------
    public static int FontHeight( Button button )
	// Font magassága pixelekben
	{
		Paint paint = button.getPaint();
		Paint.FontMetricsInt FMI = paint.getFontMetricsInt();
		return -FMI.top + FMI.bottom;
	}

	public static float TextWidth( Button button )
	// Text Szélessége
	{
		String text = button.getText().toString();
		Paint paint = button.getPaint();
		return TextWidth( paint , text ); 
	}

	public static float TextWidth( Button button , String text)
	// Text Szélessége
	{
		Paint paint = button.getPaint();
		return TextWidth( paint , text ); 
	}
	
	public static float TextHeight( Button button )
	// Text Magasság
	{
		String text = button.getText().toString();
		Paint paint = button.getPaint();
		return TextHeight( paint , text ); 
	}

	public static float TextHeight( Button button , String text)
	// Text Magasság
	{
		Paint paint = button.getPaint();
		return TextHeight( paint , text ); 
	}
	
	public static float CalcMaxFontSize( Button button, float width, float height, float topPerMax  )
	// Font méretezés
	{
		String text = button.getText().toString();
		return CalcMaxFontSize( button, text , width, height, topPerMax );
	}
	
	public static float CalcMaxFontSize( Button button, String text, float width, float height, float topPerMax  )
	// Font méretezés
	{
		// Same bisection as the TextView variant on the Button's Paint, which keeps the last
		// probed size.
		float hiFontSize = height;
		float loFontSize = (float) 2;

		Paint localPaint = button.getPaint();
		
		myLog("Button sample = " + text );
		
		while ( hiFontSize - loFontSize > 0.5 )
		{
			Float FontSize = (loFontSize + hiFontSize)/2 ;
			myLog("Button FontSize = " + FontSize );

			localPaint.setTextSize(FontSize);
			
			int TextWidth =  TextWidth(localPaint, text)  ;
			float TextHeight = TextHeight(localPaint, "A") * TopPerAscent(localPaint) * (1/topPerMax) ;

			// Nagyobb - e mint a lehetséges méretek
			if (TextWidth > width || TextHeight > height )
			{
				hiFontSize = FontSize;
			}
			else
			{
				loFontSize = FontSize;
			}
		}
		myLog("Button loFontSize = " + loFontSize );
		return (int) loFontSize;
	}

	public static int TopDiff(Button edit , TextView tv2)
	// Két view közötti különség pixelben
	{
		Paint.FontMetricsInt tv1FM = edit.getPaint().getFontMetricsInt();
		Paint.FontMetricsInt tv2FM = tv2.getPaint().getFontMetricsInt();
		return -(tv1FM.top - tv2FM.top);
	}

	public static int AccentSpace(Button edit )
	// top és ascent közötti különbség pixelben
	{
		Paint.FontMetricsInt tv1FM = edit.getPaint().getFontMetricsInt();
		return -(tv1FM.top - tv1FM.ascent);
	}
	
    // ----------------------------------------------------------------------------------
	// CheckBox
    // ----------------------------------------------------------------------------------
    public static int FontHeight( CheckBox cb )
	// Font magassága pixelekben
	{
		Paint paint = cb.getPaint();
		Paint.FontMetricsInt FMI = paint.getFontMetricsInt();
		return -FMI.top + FMI.bottom;
	}

	public static float TextWidth( CheckBox cb )
	// Text Szélessége
	{
		String text = cb.getText().toString();
		Paint paint = cb.getPaint();
		return TextWidth( paint , text ); 
	}

	public static float TextWidth( CheckBox cb , String text)
	// Text Szélessége
	{
		Paint paint = cb.getPaint();
		return TextWidth( paint , text ); 
	}
	
	public static float TextHeight( CheckBox cb )
	// Text Magasság
	{
		String text = cb.getText().toString();
		Paint paint = cb.getPaint();
		return TextHeight( paint , text ); 
	}

	public static float TextHeight( CheckBox cb , String text)
	// Text Magasság
	{
		Paint paint = cb.getPaint();
		return TextHeight( paint , text ); 
	}
	
	public static float CalcMaxFontSize( CheckBox cb, float width, float height, float topPerMax  )
	// Font méretezés
	{
		String text = cb.getText().toString();
		return CalcMaxFontSize( cb, text , width, height, topPerMax );
	}
	
	public static float CalcMaxFontSize( CheckBox cb, String text, float width, float height, float topPerMax  )
	// Font méretezés
	{
		// Same bisection as the TextView variant on the CheckBox's Paint, without logging.
		float hiFontSize = height;
		float loFontSize = (float) 2;

		Paint localPaint = cb.getPaint();
		
		while ( hiFontSize - loFontSize > 0.5 )
		{
			Float FontSize = (loFontSize + hiFontSize)/2 ;

			localPaint.setTextSize(FontSize);
			
			int TextWidth =  TextWidth(localPaint, text)  ;
			float TextHeight = TextHeight(localPaint, "A") * TopPerAscent(localPaint) * (1/topPerMax) ;

			// Nagyobb - e mint a lehetséges méretek
			if (TextWidth > width || TextHeight > height )
			{
				hiFontSize = FontSize;
			}
			else
			{
				loFontSize = FontSize;
			}
		}
		return (int) loFontSize;
	}

	public static int TopDiff(CheckBox edit , TextView tv2)
	// Két view közötti különség pixelben
	{
		Paint.FontMetricsInt tv1FM = edit.getPaint().getFontMetricsInt();
		Paint.FontMetricsInt tv2FM = tv2.getPaint().getFontMetricsInt();
		// Mixed pairs work the same way: a positive result means the CheckBox font reaches further
		// above its baseline than tv2's.
		return -(tv1FM.top - tv2FM.top);
	}

	public static int AccentSpace(CheckBox edit )
	// top és ascent közötti különbség pixelben
	{
		Paint.FontMetricsInt tv1FM = edit.getPaint().getFontMetricsInt();
		return -(tv1FM.top - tv1FM.ascent);
	}
	
}//MToolTextMetric
