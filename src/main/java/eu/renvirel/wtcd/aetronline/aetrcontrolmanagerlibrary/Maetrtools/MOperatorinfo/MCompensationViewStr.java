/*
 * Compensation card record with type marker -125: a deadline in days and a compensation time in
 * minutes packed into two bytes, both filled from strings.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

public class MCompensationViewStr {
    public byte CardType  = -125;                  // 1
    public byte DeadlineInDays = 0 ;                          //  1
    public byte[] Compensationtime = new byte[2];       //  2


    public MCompensationViewStr(boolean isRegistered_As_Driver,String DeadlineInDaysStr, String Compensationtime)
    {
            // For a non-driver the deadline is 0 and the time is null.
            if (!isRegistered_As_Driver) {
                this.DeadlineInDays = 0;
                this.Compensationtime = null;
            }else{
                // The int is narrowed to a byte, so values above 127 wrap; for example, 200
                // becomes -56.
                this.DeadlineInDays = (byte)MAccessories.StringToInt(DeadlineInDaysStr);
                this.Compensationtime= gettime(Compensationtime);
            }
    }
    private byte[] gettime(String str)
    {
        try {
            // Expects "HH:MM", so "02:30" gives 2*60+30 = 150 minutes. The separator is not
            // checked, and a null, short or non-numeric string returns null.
            int minute = Integer.valueOf(str.substring(0, 2));
            minute = minute * 60 + Integer.valueOf(str.substring(3, 5));
            return MAccessories.inttobytearray(minute);
        } catch (Exception ex) {
            return null;
        }

    }

}
