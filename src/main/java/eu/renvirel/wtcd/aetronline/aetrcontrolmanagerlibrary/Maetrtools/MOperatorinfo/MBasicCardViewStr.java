/*
 * Byte-level card record: a type, header and footer text ids, month and day, three two-byte times
 * and a fine byte, with trailing comments giving each field's size in bytes. IsNull tells whether
 * the data part is all zero. The enums list card types and header texts by ordinal, matching the
 * numbers in their comments.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo;

public class MBasicCardViewStr {
    public byte CardType = 0;                                             // 1
    public byte HeaderTextId = 0;                                         // 1
    public byte HeaderAddedTextId = 0;                                    // 1

    public byte month = 0;                               // 1
    public byte day = 0;                                 // 1

    /**
     * Each time holds two bytes, and IsNull reads exactly indices 0 and 1.
     */
    public byte[] Time = new byte[2];                              // 2
    public byte[] PerTime = new byte[2];                              // 2
    public byte[] SuggestionTime = new byte[2];

    public byte FooterTextId = 0;                                         // 1

    public byte fine = 0;                                         // 1

    /**
     * True when month, day, the three times, the footer id and fine are all zero. CardType and
     * both header ids are ignored, so a record with only these set still counts as empty. A null
     * time array counts as zero, and a non-null one shorter than two bytes throws.
     */
    public Boolean IsNull(){
        if (month!=0 )return false;
        if (day!=0 )return false;
        if (Time!=null) {
            if (Time[0] != 0) return false;
            if (Time[1] != 0) return false;
        }
        if (PerTime!=null) {
            if (PerTime[0] != 0) return false;
            if (PerTime[1] != 0) return false;
        }
        if (SuggestionTime!=null) {
            if (SuggestionTime[0] != 0) return false;
            if (SuggestionTime[1] != 0) return false;
        }
        if (FooterTextId!=0 )return false;
        if (fine!=0 )return false;

    return true;
    }

    /**
     * Null sits at ordinal 0, so each later constant's ordinal equals the number in its comment;
     * for example, RestButtons is 11.
     */
    public enum CardTypeStr {
        Null,
        ContinouslyDriving, //01
        DailyDriving, //02
        StartRest, //3
        RemainedRest,  //4
        StartWorking, //5
        StartWeeklyRest, //6
        DrivingToWeeklyRest, //7
        DrivingToNextMonday, // 8
        DrivingToSecondMonday, // 9
        NoExtendedDrivingTime_NoReducedDailyRest, //10
        RestButtons, //11
        Compensation; //12
    }
    public enum HeaderTextStr {
        Null,//0
        Limited_by_start_rest, //1
        Limited_by_end_of_week, //2
        Limited_by_start_pressured_weekly_rest, //3
        Limited_by_weekly_rest, //4
        Limited_by_start_weekly_rest, //5
        Limited_by_fortnight_driving, //6
        Limited_by_Weekly_driving, //7
        Limited_by_compensation; //8
    }

    public enum HeaderStandardTexts {
        Null,//0
        CONTINOUSLY_DRIVING,        //1
        DAILY_DRIVING,              //2
        WEEKLY_DRIVING,             //3
        FORTNIGHT_DRIVING,          //4
        START_REST,                 //5
        SUGGESTED_REST,             //6
        REMAINED_REST,              //7
        REST_TIME,                  //8
        START_WORKING,              //9
        COMPENSATION,               //10
        WEEKLY_PLANNING,            //11
        START_NEXT_WEEKLY_REST,     //12
        DRIVING_AS_LONG_AS_NEXT_WEEKLY_REST, //13
        DRIVING_AS_LONG_AS_NEXT_MONDAY,      //14
        DRIVING_AS_LONG_AS_NEXT_SECOND_MONDAY //15
    }
}
