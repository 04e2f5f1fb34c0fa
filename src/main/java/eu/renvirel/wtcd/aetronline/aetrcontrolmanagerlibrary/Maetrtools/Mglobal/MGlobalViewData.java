/*
 * Holds layout fractions and sample format strings in public static fields, and turns fractions
 * into sizes from the display dimensions kept in MToolSystem. PadSIZE and HeaderHEIGHT read
 * DisplayWidth and DisplayHeight at call time, choose a side and scale it through PERCENT.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolSystem;

public class MGlobalViewData {


    private static double PercentHeaderHEIGHT = 0.06;
    private static double PercentPadSIZE = 0.05;
    /**
     * The three card fractions sum to 1.0 (0.31 + 0.52 + 0.17), and the action bar and page viewer
     * fractions also sum to 1.0 (0.07 + 0.93); these fields are public and not final, so changing
     * one alone breaks its sum.
     */
    public static double PercentBaseCardHeaderHEIGHT=0.31;
    public static double PercentBaseCardBodyHEIGHT=0.52;
    public static double PercentBaseCardFooterHEIGHT=0.17;

    public static double PercentActionBarTall=0.07;
    public static double PercentPageViewerTall=0.93;

    public static String lengthformat_date="00.00.";
    public static String lengthformat_time="00:00";
    public static String lengthformat_clock="00.00. 00:00";
    public static String lengthformat_per="/00m";
    public static String lengthformat_pertime="/00:00";
    public static String lengthformat_suggest="00";



    public static String showformat_clock="MM.dd. HH:mm";

    /**
     * Scales the shorter side, then halves it: for a 1080 by 1920 display, 1080 * 0.05 = 54,
     * halved to 27; equal sides take the width branch.
     */
    public static int PadSIZE() {
        if (MToolSystem.DisplayWidth <= MToolSystem.DisplayHeight) {
            return (PERCENT(MToolSystem.DisplayWidth, PercentPadSIZE)) / 2;
        } else
            return (PERCENT(MToolSystem.DisplayHeight, PercentPadSIZE)) / 2;
    }

    /**
     * Scales the longer side: 1920 * 0.06 = 115.2, truncated to 115.
     */
    public static int HeaderHEIGHT() {
        if (MToolSystem.DisplayWidth <= MToolSystem.DisplayHeight) {
            return PERCENT(MToolSystem.DisplayHeight, PercentHeaderHEIGHT);
        } else
            return PERCENT(MToolSystem.DisplayWidth, PercentHeaderHEIGHT);
    }

    /**
     * The int cast truncates toward zero, so anything under one unit is lost; for example
     * PERCENT(10, 0.05) gives 0.
     */
    public static int PERCENT(int baseSize, double percent) {
        return ((int) (baseSize * percent));
    }

}
