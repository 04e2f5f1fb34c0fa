/*
 * Holds one process-wide set of display state for the planning pages: fixed page keys, visibility
 * and background flags, action-bar options, and the labels, values, colors and button states of
 * each page's cards. Field initializers read localized labels through MSettings.context, so that
 * context must be non-null when this class is first initialized; otherwise static initialization
 * throws and the class cannot be used. Nothing here computes card values: the fields start with
 * defaults for other code to read and overwrite. RefreshMGlobalPageData later re-reads only the
 * resource-backed labels from a given Context and leaves every other field as it is.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools;

import android.content.Context;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MAetrActionBar;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardBaseHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardEventInfoHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardFerryButtonHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardRestInfoHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

/**
 * Every member is static, so all readers and writers share one set of values for the life of the
 * process, and an instance of this class would hold nothing of its own.
 */
public class MGlobalPageData {
    //region Parameters
    //region Visible
    public static final String DailyPlanning_Page = "dailyplanning";
    /**
     * These page keys, like DailyPlanning_Page above, are fixed strings that are not read from
     * resources, so the refresh method never changes them.
     */
    public static final String RestPlanning_Page = "restplanning";
    public static final String WeeklyPlanning_Page = "weeklyplanning";
    public static final String WeeklyThreePlanning_Page = "weeklythreeplanning";
    public static final String FerryPlanning_Page = "ferryplanning";
    /**
     * Starts as "0", which equals none of the five page keys, so a comparison of Actual_Page
     * against any key is false until a key is stored here.
     */
    public static String Actual_Page = "0";
    public static boolean DailyPlanning_Visible = true;
    public static boolean RestPlanning_Visible = true;
    public static boolean WeeklyPlanning_Visible = true;
    public static boolean WeeklyThreePlanning_Visible = true;
    /**
     * The ferry page is the only one that starts hidden; the other four visibility flags start
     * true.
     */
    public static boolean FerryPlanning_Visible = false;
    /**
     * Every page starts with the Default background type; Future and Error are the other two
     * values of the enum at the end of the class, and nothing in this class assigns them.
     */
    public static PageBckgColorType DailyPlanning_PageBckgColorType = PageBckgColorType.Default;
    public static PageBckgColorType RestPlanning_PageBckgColorType = PageBckgColorType.Default;
    public static PageBckgColorType WeeklyPlanning_PageBckgColorType = PageBckgColorType.Default;
    public static PageBckgColorType WeeklyThreePlanning_PageBckgColorType = PageBckgColorType.Default;
    public static PageBckgColorType FerryPlanning_PageBckgColorType = PageBckgColorType.Default;
    //endregion

    //region ActionBar
    public static boolean ActionBar_Menu = true;
    /**
     * The action bar starts with the menu flag above set to true, this flag false, and the staff
     * button type Null.
     */
    public static boolean ActionBar_Fine = false;
    public static MAetrActionBar.ButtonStaffType ActionBar_Staff = MAetrActionBar.ButtonStaffType.Null;
    //endregion

    //region Daily
    public static String PageDailyPlanning_Header = MSettings.context.getString(R.string.MDAILY_PLANNING);
    //Base Card1
    public static String PageDailyPlanning_BaseCard1_Header = MSettings.context.getString(R.string.MCONTINOUSLY_DRIVING);
    /**
     * Each base card is kept as the same group of fields: a header, a footer, an int Fine starting
     * at 0, empty Date, Time, Per and Suggest strings, and a body color. On daily card 1 both
     * header and footer come from resources, so the refresh reloads both. The empty strings and
     * the int are not touched by the refresh, so values stored in them survive a language reload.
     */
    public static String PageDailyPlanning_BaseCard1_Footer = MSettings.context.getString(R.string.MSUGGESTED_BREAK);
    public static int PageDailyPlanning_BaseCard1_Fine = 0;
    public static String PageDailyPlanning_BaseCard1_Date = "";
    public static String PageDailyPlanning_BaseCard1_Time = "";
    public static String PageDailyPlanning_BaseCard1_Per = "";
    public static MCardBaseHandler.ColorTypeBody PageDailyPlanning_BaseCard1_BodyColor = MCardBaseHandler.ColorTypeBody.Cyan;
    public static String PageDailyPlanning_BaseCard1_Suggest = "";
    /**
     * Daily card 1 is the only card in this class with an image-header field, and it starts as
     * Driving.
     */
    public static MCardBaseHandler.ImageHeaderType PageDailyPlanning_BaseCard1_ImageHeader = MCardBaseHandler.ImageHeaderType.Driving;
    //Base Card2
    public static String PageDailyPlanning_BaseCard2_Header = MSettings.context.getString(R.string.MDAILY_DRIVING);
    /**
     * Daily card 2 has no resource footer: it starts empty and the refresh does not assign it, so
     * it keeps whatever was last stored.
     */
    public static String PageDailyPlanning_BaseCard2_Footer = "";
    public static int PageDailyPlanning_BaseCard2_Fine = 0;
    public static String PageDailyPlanning_BaseCard2_Date = "";
    public static String PageDailyPlanning_BaseCard2_Time = "";
    public static String PageDailyPlanning_BaseCard2_Per = "";
    public static MCardBaseHandler.ColorTypeBody PageDailyPlanning_BaseCard2_BodyColor = MCardBaseHandler.ColorTypeBody.Cyan;
    public static String PageDailyPlanning_BaseCard2_Suggest = "";
    //Base Card3
    public static String PageDailyPlanning_BaseCard3_Header = MSettings.context.getString(R.string.MSTART_REST);
    /**
     * On daily card 3 both the header and the footer come from resources, and the refresh reloads
     * both.
     */
    public static String PageDailyPlanning_BaseCard3_Footer = MSettings.context.getString(R.string.MSUGGESTED_REST);
    public static int PageDailyPlanning_BaseCard3_Fine = 0;
    public static String PageDailyPlanning_BaseCard3_Date = "";
    public static String PageDailyPlanning_BaseCard3_Time = "";
    public static String PageDailyPlanning_BaseCard3_Per = "";
    public static MCardBaseHandler.ColorTypeBody PageDailyPlanning_BaseCard3_BodyColor = MCardBaseHandler.ColorTypeBody.Cyan;
    public static String PageDailyPlanning_BaseCard3_Suggest = "";
    //Daily Info Card
    public static int PageDailyPlanning_DailyInfoCard_NumDriving10 = 0;
    /**
     * Both daily info counts start at 0, and RefreshMGlobalPageData does not reset them.
     */
    public static int PageDailyPlanning_DailyInfoCard_NumRest9 = 0;
    /**
     * The four toast texts are fixed literals, not resource lookups, so they do not follow the
     * device language and the refresh leaves them unchanged.
     */
    public static String PageDailyPlannin_Button_Driving_Toast = "Driving";
    public static String PageDailyPlannin_Button_Working_Toast = "Working";
    public static String PageDailyPlannin_Button_Availability_Toast = "Availability";
    public static String PageDailyPlannin_Button_Rest_Toast = "Resting";
    //Event Info Card
    public static MCardEventInfoHandler.EventType PageDailyPlanning_EventInfoCard_EventType = MCardEventInfoHandler.EventType.Null;
    //endregion

    //region Rest
    public static String PageRestPlanning_Header = MSettings.context.getString(R.string.MREST_PLANNING);
    //Base Card1
    public static String PageRestPlanning_BaseCard1_Header = MSettings.context.getString(R.string.MREMAINED_REST);
    /**
     * Rest card 1 reads only its header from resources; its footer starts empty and the refresh
     * never assigns it.
     */
    public static String PageRestPlanning_BaseCard1_Footer = "";
    public static int PageRestPlanning_BaseCard1_Fine = 0;
    public static String PageRestPlanning_BaseCard1_Date = "";
    public static String PageRestPlanning_BaseCard1_Time = "";
    public static String PageRestPlanning_BaseCard1_Per = "";
    /**
     * Rest card 1 starts with an Orange body while rest card 2 starts Cyan. Orange is used by only
     * one other card, weekly-three card 3.
     */
    public static MCardBaseHandler.ColorTypeBody PageRestPlanning_BaseCard1_BodyColor = MCardBaseHandler.ColorTypeBody.Orange;
    public static String PageRestPlanning_BaseCard1_Suggest = "";
    //Base Card2
    public static String PageRestPlanning_BaseCard2_Header = MSettings.context.getString(R.string.MSTART_WORKING);
    public static String PageRestPlanning_BaseCard2_Footer = "";
    public static int PageRestPlanning_BaseCard2_Fine = 0;
    public static String PageRestPlanning_BaseCard2_Date = "";
    public static String PageRestPlanning_BaseCard2_Time = "";
    public static String PageRestPlanning_BaseCard2_Per = "";
    public static MCardBaseHandler.ColorTypeBody PageRestPlanning_BaseCard2_BodyColor = MCardBaseHandler.ColorTypeBody.Cyan;
    public static String PageRestPlanning_BaseCard2_Suggest = "";
    //Rest Info Card
    public static MCardRestInfoHandler.ButtonType PageRestPlanning_RestInfoCard_SelectedButton = MCardRestInfoHandler.ButtonType.Null;
    /**
     * No rest-info button starts selected (Null above). Only the Break15 and Break30 buttons start
     * Disabled; Break45 and all the rest buttons down to Rest45 start Enabled.
     */
    public static MCardRestInfoHandler.ButtonStateType PageRestPlanning_RestInfoCard_ButtonStateType_Break15 = MCardRestInfoHandler.ButtonStateType.Disabled;
    public static MCardRestInfoHandler.ButtonStateType PageRestPlanning_RestInfoCard_ButtonStateType_Break30 = MCardRestInfoHandler.ButtonStateType.Disabled;
    public static MCardRestInfoHandler.ButtonStateType PageRestPlanning_RestInfoCard_ButtonStateType_Break45 = MCardRestInfoHandler.ButtonStateType.Enabled;
    public static MCardRestInfoHandler.ButtonStateType PageRestPlanning_RestInfoCard_ButtonStateType_Rest9 = MCardRestInfoHandler.ButtonStateType.Enabled;
    public static MCardRestInfoHandler.ButtonStateType PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3 = MCardRestInfoHandler.ButtonStateType.Enabled;
    public static MCardRestInfoHandler.ButtonStateType PageRestPlanning_RestInfoCard_ButtonStateType_Rest11 = MCardRestInfoHandler.ButtonStateType.Enabled;
    public static MCardRestInfoHandler.ButtonStateType PageRestPlanning_RestInfoCard_ButtonStateType_Rest24 = MCardRestInfoHandler.ButtonStateType.Enabled;
    public static MCardRestInfoHandler.ButtonStateType PageRestPlanning_RestInfoCard_ButtonStateType_Rest45 = MCardRestInfoHandler.ButtonStateType.Enabled;
    /**
     * The Rest45 button's label is a plain literal rather than a resource string, so it is kept
     * apart from the localized labels and the refresh does not change it.
     */
    public static String PageRestPlanning_RestInfoCard_ButtonText_Rest45 = "45";
    //endregion

    //region Weekly
    public static String PageWeeklyPlanning_Header = MSettings.context.getString(R.string.MWEEKLY_PLANNING);
    //Base Card1
    public static String PageWeeklyPlanning_BaseCard1_Header = MSettings.context.getString(R.string.MSTART_NEXT_WEEKLY_REST);
    /**
     * Weekly card 1 uses the same MSUGGESTED_REST resource for its footer as daily card 3, so both
     * show the same localized text, and the refresh reloads both.
     */
    public static String PageWeeklyPlanning_BaseCard1_Footer = MSettings.context.getString(R.string.MSUGGESTED_REST);
    public static int PageWeeklyPlanning_BaseCard1_Fine = 0;
    public static String PageWeeklyPlanning_BaseCard1_Date = "";
    public static String PageWeeklyPlanning_BaseCard1_Time = "";
    public static String PageWeeklyPlanning_BaseCard1_Per = "";
    public static MCardBaseHandler.ColorTypeBody PageWeeklyPlanning_BaseCard1_BodyColor = MCardBaseHandler.ColorTypeBody.Cyan;
    public static String PageWeeklyPlanning_BaseCard1_Suggest = "";
    //Base Card2
    public static String PageWeeklyPlanning_BaseCard2_Header = MSettings.context.getString(R.string.MDRIVING_AS_LONG_AS_NEXT_WEEKLY_REST);
    /**
     * Weekly cards 2, 3 and 4 read only their headers from resources; their footers start empty
     * and the refresh never assigns them.
     */
    public static String PageWeeklyPlanning_BaseCard2_Footer = "";
    public static int PageWeeklyPlanning_BaseCard2_Fine = 0;
    public static String PageWeeklyPlanning_BaseCard2_Date = "";
    public static String PageWeeklyPlanning_BaseCard2_Time = "";
    public static String PageWeeklyPlanning_BaseCard2_Per = "";
    public static MCardBaseHandler.ColorTypeBody PageWeeklyPlanning_BaseCard2_BodyColor = MCardBaseHandler.ColorTypeBody.Cyan;
    public static String PageWeeklyPlanning_BaseCard2_Suggest = "";
    //Base Card3
    public static String PageWeeklyPlanning_BaseCard3_Header = MSettings.context.getString(R.string.MDRIVING_AS_LONG_AS_NEXT_MONDAY);
    /**
     * The header of weekly card 3 is refreshed together with those of cards 2 and 4, so all weekly
     * headers follow the Context passed to RefreshMGlobalPageData.
     */
    public static String PageWeeklyPlanning_BaseCard3_Footer = "";
    public static int PageWeeklyPlanning_BaseCard3_Fine = 0;
    public static String PageWeeklyPlanning_BaseCard3_Date = "";
    public static String PageWeeklyPlanning_BaseCard3_Time = "";
    public static String PageWeeklyPlanning_BaseCard3_Per = "";
    public static MCardBaseHandler.ColorTypeBody PageWeeklyPlanning_BaseCard3_BodyColor = MCardBaseHandler.ColorTypeBody.Cyan;
    public static String PageWeeklyPlanning_BaseCard3_Suggest = "";
    //Base Card4
    public static String PageWeeklyPlanning_BaseCard4_Header = MSettings.context.getString(R.string.MDRIVING_AS_LONG_AS_NEXT_SECOND_MONDAY);
    public static String PageWeeklyPlanning_BaseCard4_Footer = "";
    public static int PageWeeklyPlanning_BaseCard4_Fine = 0;
    public static String PageWeeklyPlanning_BaseCard4_Date = "";
    public static String PageWeeklyPlanning_BaseCard4_Time = "";
    public static String PageWeeklyPlanning_BaseCard4_Per = "";
    public static MCardBaseHandler.ColorTypeBody PageWeeklyPlanning_BaseCard4_BodyColor = MCardBaseHandler.ColorTypeBody.Cyan;
    public static String PageWeeklyPlanning_BaseCard4_Suggest = "";
    //endregion

    //region WeeklyThree
    public static String PageWeeklyThreePlanning_Header = MSettings.context.getString(R.string.MWEEKLYTHREE_PLANNING);
    //Base Card1
    public static String PageWeeklyThreePlanning_BaseCard1_Header = "";
    /**
     * The headers and footers of all three weekly-three cards start empty, and no code here loads
     * them from resources or refreshes them. On this page only the page header is localized.
     */
    public static String PageWeeklyThreePlanning_BaseCard1_Footer = "";
    public static int PageWeeklyThreePlanning_BaseCard1_Fine = 0;
    public static String PageWeeklyThreePlanning_BaseCard1_Date = "";
    public static String PageWeeklyThreePlanning_BaseCard1_Time = "";
    public static String PageWeeklyThreePlanning_BaseCard1_Per = "";
    public static MCardBaseHandler.ColorTypeBody PageWeeklyThreePlanning_BaseCard1_BodyColor = MCardBaseHandler.ColorTypeBody.Cyan;
    public static String PageWeeklyThreePlanning_BaseCard1_Suggest = "";
    //Base Card2
    public static String PageWeeklyThreePlanning_BaseCard2_Header = "";
    public static String PageWeeklyThreePlanning_BaseCard2_Footer = "";
    public static int PageWeeklyThreePlanning_BaseCard2_Fine = 0;
    public static String PageWeeklyThreePlanning_BaseCard2_Date = "";
    public static String PageWeeklyThreePlanning_BaseCard2_Time = "";
    public static String PageWeeklyThreePlanning_BaseCard2_Per = "";
    public static MCardBaseHandler.ColorTypeBody PageWeeklyThreePlanning_BaseCard2_BodyColor = MCardBaseHandler.ColorTypeBody.Cyan;
    public static String PageWeeklyThreePlanning_BaseCard2_Suggest = "";
    //Base Card3
    public static String PageWeeklyThreePlanning_BaseCard3_Header = "";
    public static String PageWeeklyThreePlanning_BaseCard3_Footer = "";
    public static int PageWeeklyThreePlanning_BaseCard3_Fine = 0;
    public static String PageWeeklyThreePlanning_BaseCard3_Date = "";
    public static String PageWeeklyThreePlanning_BaseCard3_Time = "";
    public static String PageWeeklyThreePlanning_BaseCard3_Per = "";
    /**
     * Weekly-three card 3 is the only card of this page that starts Orange; cards 1 and 2 start
     * Cyan.
     */
    public static MCardBaseHandler.ColorTypeBody PageWeeklyThreePlanning_BaseCard3_BodyColor = MCardBaseHandler.ColorTypeBody.Orange;
    public static String PageWeeklyThreePlanning_BaseCard3_Suggest = "";
    //endregion

    //region Planning
    public static String Planning_CompensationCard_Header = MSettings.context.getString(R.string.MCOMPENSATION);
    /**
     * Three compensation slots, each made of a flag that starts false and Time and Day strings
     * that start empty. Only the compensation card header above is localized, and the refresh
     * touches nothing else in this group.
     */
    public static boolean Planning_CompensationCard_CompensationOne = false;
    public static boolean Planning_CompensationCard_CompensationTwo = false;
    public static boolean Planning_CompensationCard_CompensationThree = false;
    public static String Planning_CompensationCard_CompensationOne_Time = "";
    public static String Planning_CompensationCard_CompensationTwo_Time = "";
    public static String Planning_CompensationCard_CompensationThree_Time = "";
    public static String Planning_CompensationCard_CompensationOne_Day = "";
    public static String Planning_CompensationCard_CompensationTwo_Day = "";
    public static String Planning_CompensationCard_CompensationThree_Day = "";
    //endregion

    //region Ferry
    public static String PageFerryPlanning_Header = MSettings.context.getString(R.string.MFERRY_PLANING);
    //Base Card1
    public static String PageFerryPlanning_BaseCard1_Header = MSettings.context.getString(R.string.MREMAIND_REST);
    /**
     * The ferry card 1 footer is a fixed literal, not a resource lookup, so it keeps the same text
     * in every language and RefreshMGlobalPageData leaves it unchanged, while the card 1 header
     * beside it is reloaded.
     */
    public static String PageFerryPlanning_BaseCard1_Footer = "SUGGESTED BREAK";
    public static int PageFerryPlanning_BaseCard1_Fine = 0;
    public static String PageFerryPlanning_BaseCard1_Date = "";
    public static String PageFerryPlanning_BaseCard1_Time = "";
    public static String PageFerryPlanning_BaseCard1_Per = "";
    public static MCardBaseHandler.ColorTypeBody PageFerryPlanning_BaseCard1_BodyColor = MCardBaseHandler.ColorTypeBody.Cyan;
    public static String PageFerryPlanning_BaseCard1_Suggest = "";
    //Base Card2
    public static String PageFerryPlanning_BaseCard2_Header = MSettings.context.getString(R.string.MREMAIND_INTERRUPT_TIME);
    /**
     * Ferry card 2 is the only ferry card whose footer comes from resources, so the refresh
     * reloads both its header and footer.
     */
    public static String PageFerryPlanning_BaseCard2_Footer = MSettings.context.getString(R.string.MNO_INTERRUPT);
    public static int PageFerryPlanning_BaseCard2_Fine = 0;
    public static String PageFerryPlanning_BaseCard2_Date = "";
    public static String PageFerryPlanning_BaseCard2_Time = "";
    public static String PageFerryPlanning_BaseCard2_Per = "";
    public static MCardBaseHandler.ColorTypeBody PageFerryPlanning_BaseCard2_BodyColor = MCardBaseHandler.ColorTypeBody.Cyan;
    public static String PageFerryPlanning_BaseCard2_Suggest = "";
    //Event Info Card
    public static MCardEventInfoHandler.EventType PageFerryPlanning_EventInfoCard_EventType = MCardEventInfoHandler.EventType.Null;
    //Ferry Button Card
    public static MCardFerryButtonHandler.ButtonFerryType PageFerryPlanning_FerryButtonCard_ButtonFerryType_Ferry = MCardFerryButtonHandler.ButtonFerryType.Enabled;
    //endregion

    //region Fines
    public static String Fines_Header = MSettings.context.getString(R.string.TYPE_OF_INFRINGEMENT);
    //endregion
    //endregion

    //region RefreshMGlobalPageData
    public static void RefreshMGlobalPageData(Context context) {
        //Global
        PageDailyPlanning_Header = context.getString(R.string.MDAILY_PLANNING);
        // Each assignment repeats the lookup made by the matching field initializer, but against
        // the Context argument instead of MSettings.context, so the labels take whatever strings
        // that context resolves. A null context throws on the first lookup, before any field
        // changes. Only labels that were read from resources are reassigned. Dates, times, counts,
        // colors, flags and button states keep their current values.
        PageDailyPlanning_BaseCard1_Header = context.getString(R.string.MCONTINOUSLY_DRIVING);
        PageDailyPlanning_BaseCard1_Footer = context.getString(R.string.MSUGGESTED_BREAK);
        PageDailyPlanning_BaseCard2_Header = context.getString(R.string.MDAILY_DRIVING);
        PageDailyPlanning_BaseCard3_Header = context.getString(R.string.MSTART_REST);
        PageDailyPlanning_BaseCard3_Footer = context.getString(R.string.MSUGGESTED_REST);

        // The rest page has no resource footers, so its header and its two card headers are the
        // only labels reloaded for it.
        PageRestPlanning_Header = context.getString(R.string.MREST_PLANNING);
        PageRestPlanning_BaseCard1_Header = context.getString(R.string.MREMAINED_REST);
        PageRestPlanning_BaseCard2_Header = context.getString(R.string.MSTART_WORKING);

        // The weekly page reloads its page header, the header and footer of card 1, and the
        // headers of cards 2 to 4, matching the resource lookups in the weekly field initializers.
        PageWeeklyPlanning_Header = context.getString(R.string.MWEEKLY_PLANNING);
        PageWeeklyPlanning_BaseCard1_Header = context.getString(R.string.MSTART_NEXT_WEEKLY_REST);
        PageWeeklyPlanning_BaseCard1_Footer = context.getString(R.string.MSUGGESTED_REST);
        PageWeeklyPlanning_BaseCard2_Header = context.getString(R.string.MDRIVING_AS_LONG_AS_NEXT_WEEKLY_REST);
        PageWeeklyPlanning_BaseCard3_Header = context.getString(R.string.MDRIVING_AS_LONG_AS_NEXT_MONDAY);
        PageWeeklyPlanning_BaseCard4_Header = context.getString(R.string.MDRIVING_AS_LONG_AS_NEXT_SECOND_MONDAY);

        // For the weekly-three page only the page header is reloaded, because its card labels have
        // no resource lookup in this class.
        PageWeeklyThreePlanning_Header = context.getString(R.string.MWEEKLYTHREE_PLANNING);

        // The compensation card header is shared by the planning pages rather than tied to one
        // page, and it is the only compensation field that depends on resources.
        Planning_CompensationCard_Header = context.getString(R.string.MCOMPENSATION);

        // The ferry card 1 footer is not among these assignments because it was never read from
        // resources.
        PageFerryPlanning_Header = context.getString(R.string.MFERRY_PLANING);
        PageFerryPlanning_BaseCard1_Header = context.getString(R.string.MREMAIND_REST);
        PageFerryPlanning_BaseCard2_Header = context.getString(R.string.MREMAIND_INTERRUPT_TIME);
        PageFerryPlanning_BaseCard2_Footer = context.getString(R.string.MNO_INTERRUPT);
        //Daily
        PageDailyPlanning_Header = context.getString(R.string.MDAILY_PLANNING);
        PageDailyPlanning_BaseCard1_Header = context.getString(R.string.MCONTINOUSLY_DRIVING);
        PageDailyPlanning_BaseCard1_Footer = context.getString(R.string.MSUGGESTED_BREAK);
        PageDailyPlanning_BaseCard2_Header = context.getString(R.string.MDAILY_DRIVING);
        PageDailyPlanning_BaseCard3_Header = context.getString(R.string.MSTART_REST);
        PageDailyPlanning_BaseCard3_Footer = context.getString(R.string.MSUGGESTED_REST);
        //Rest
        PageRestPlanning_Header = context.getString(R.string.MREST_PLANNING);
        PageRestPlanning_BaseCard1_Header = context.getString(R.string.MREMAINED_REST);
        PageRestPlanning_BaseCard2_Header = context.getString(R.string.MSTART_WORKING);
        //Weekly
        PageWeeklyPlanning_Header = context.getString(R.string.MWEEKLY_PLANNING);
        PageWeeklyPlanning_BaseCard1_Header = context.getString(R.string.MSTART_NEXT_WEEKLY_REST);
        PageWeeklyPlanning_BaseCard1_Footer = context.getString(R.string.MSUGGESTED_REST);
        PageWeeklyPlanning_BaseCard2_Header = context.getString(R.string.MDRIVING_AS_LONG_AS_NEXT_WEEKLY_REST);
        PageWeeklyPlanning_BaseCard3_Header = context.getString(R.string.MDRIVING_AS_LONG_AS_NEXT_MONDAY);
        PageWeeklyPlanning_BaseCard4_Header = context.getString(R.string.MDRIVING_AS_LONG_AS_NEXT_SECOND_MONDAY);
        //WeeklyThree
        PageWeeklyThreePlanning_Header = context.getString(R.string.MWEEKLYTHREE_PLANNING);
        //Planning
        Planning_CompensationCard_Header = context.getString(R.string.MCOMPENSATION);
        //Ferry
        PageFerryPlanning_Header = context.getString(R.string.MFERRY_PLANING);
        // Fines_Header, reloaded just after this group, is assigned only in this second set of
        // assignments; the first set above does not include it.
        PageFerryPlanning_BaseCard1_Header = context.getString(R.string.MREMAIND_REST);
        PageFerryPlanning_BaseCard2_Header = context.getString(R.string.MREMAIND_INTERRUPT_TIME);
        PageFerryPlanning_BaseCard2_Footer = context.getString(R.string.MNO_INTERRUPT);
        //Fines
        Fines_Header = context.getString(R.string.TYPE_OF_INFRINGEMENT);
    }
    //endregion

    //region PageBckgColorType
    public enum PageBckgColorType {
        /**
         * Default is the starting value of every page background field above, so code that never
         * assigns another value shows every page in its default state.
         */
        Default,
        Future,
        Error
    }
    //endregion
}
