/*
 * Record with card type marker -128 and one byte for each of the two flags.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo;

public class MNoExtendedDrivingTime_NoReducedDailyRestStr {
    public byte CardType  = -128;    // 1
    public byte NoExtendedDrivingTime=0;
    public byte NoReducedDailyRest=0;
}
