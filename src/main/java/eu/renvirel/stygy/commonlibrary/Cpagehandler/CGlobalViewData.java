/*
 * Holds static display formats and size fractions, and turns those fractions into pixel sizes
 * using the display dimensions from CToolSystem.
 */
package eu.renvirel.stygy.commonlibrary.Cpagehandler;

import eu.renvirel.stygy.commonlibrary.Ctools.CToolSystem;

public class CGlobalViewData {


    public static String
    showformat_clock    = "MM.dd. HH:mm";


    /**
     * Digit templates shaped like formatted values, measured to reserve a fixed text width.
     */
    public static String
            lengthformat_clock      = "00.00. 00:00",
            lengthformat_date       = "00.00.",
            lengthformat_time       = "00:00",
            lengthformat_pertime    = "/00:00",
            lengthformat_per        = "/00m",
            lengthformat_suggest    = "00";


    private static double PercentPadSIZE         = 0.05;
    private static double PercentHeaderHEIGHT    = 0.06;

    public static double  PercentActionBarTall    = 0.07;

    public static double PercentPageViewerTall    = 0.93;

    /**
     * Half of five percent of the shorter display side: on 1080 by 1920, 1080 * 0.05 = 54, so 27.
     */
    public static int PadSIZE() {
        if (CToolSystem.DisplayWidth <= CToolSystem.DisplayHeight) {
            return PERCENT(CToolSystem.DisplayWidth, PercentPadSIZE) / 2;

        }
      else {
            return PERCENT(CToolSystem.DisplayHeight, PercentPadSIZE) / 2;
        }
    }
    /**
     * Six percent of the longer display side: on 1080 by 1920, 1920 * 0.06 = 115.2, truncated to
     * 115.
     */
    public static int HeaderHEIGHT() {
        if (CToolSystem.DisplayWidth <= CToolSystem.DisplayHeight) {
            return PERCENT(CToolSystem.DisplayHeight, PercentHeaderHEIGHT) ;
        }
        else {
            return PERCENT(CToolSystem.DisplayWidth, PercentHeaderHEIGHT) ;
        }
    }

    /**
     * percent is a fraction, not a whole number; the product is truncated toward zero.
     */
    public static int PERCENT(int i, double percent) {
        return  (int)((double) i * percent);
    }

    /**
     * The three card fractions sum to 1.0.
     */
    public static double  PercentBaseCardHeaderHEIGHT    = 0.31;
    public static double  PercentBaseCardBodyHEIGHT      = 0.52;
    public static double  PercentBaseCardFooterHEIGHT    = 0.17;

}
