/*
 * Fills the static fields of MGlobalPageData with fixed sample values for the action bar and the
 * daily, rest, weekly and ferry planning pages. The values are chosen by a command string from "1"
 * to "4". Interpreter maps the command to ViewId and then writes every field directly, with no
 * other state and no return value. Many values step with ViewId: times go down by one minute per
 * view, counts come from integer arithmetic on ViewId, and event types cycle through four
 * activities. Any other command leaves ViewId at 0. Fields set only under a ViewId condition then
 * keep their previous values, while fields set without a condition are still overwritten.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtest;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MAetrActionBar;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardEventInfoHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MGlobalPageData;

public class MToolTest {

    /**
     * The command must match exactly, with no trimming. A null command throws NullPointerException
     * at the first equals call.
     */
    public static void Interpreter (String command){
        int ViewId=0;
        if (command.equals ("1")) ViewId=1;
        if (command.equals ("2")) ViewId=2;
        if (command.equals ("3")) ViewId=3;
        if (command.equals ("4")) ViewId=4;

        MGlobalPageData.ActionBar_Menu=true;
            // Fine is true for views 1 and 3. Staff is NoStaff for views 1 and 2 and Staff for
            // views 3 and 4. With ViewId 0, Fine becomes false and Staff is left unchanged.
            MGlobalPageData.ActionBar_Fine = (ViewId==1 || ViewId==3);
            if (ViewId==1 || ViewId==2) MGlobalPageData.ActionBar_Staff=MAetrActionBar.ButtonStaffType.NoStaff;
            if (ViewId==3 || ViewId==4) MGlobalPageData.ActionBar_Staff=MAetrActionBar.ButtonStaffType.Staff;

        MGlobalPageData.PageDailyPlanning_BaseCard1_Fine=0;
        MGlobalPageData.PageDailyPlanning_BaseCard1_Date="";
        // The time goes down one minute per view, from "03:36" for view 1 to "03:33" for view 4.
        if (ViewId==1) MGlobalPageData.PageDailyPlanning_BaseCard1_Time="03:36";
        if (ViewId==2) MGlobalPageData.PageDailyPlanning_BaseCard1_Time="03:35";
        if (ViewId==3) MGlobalPageData.PageDailyPlanning_BaseCard1_Time="03:34";
        if (ViewId==4) MGlobalPageData.PageDailyPlanning_BaseCard1_Time="03:33";
        MGlobalPageData.PageDailyPlanning_BaseCard1_Per="";
        // The suggestion is empty for view 1, "15" for view 2, and "45" for views 3 and 4.
        if (ViewId==1) MGlobalPageData.PageDailyPlanning_BaseCard1_Suggest="";
        if (ViewId==2) MGlobalPageData.PageDailyPlanning_BaseCard1_Suggest="15";
        if (ViewId==3 || ViewId==4) MGlobalPageData.PageDailyPlanning_BaseCard1_Suggest="45";
        MGlobalPageData.PageDailyPlanning_BaseCard2_Fine=0;
        MGlobalPageData.PageDailyPlanning_BaseCard2_Date="";
        MGlobalPageData.PageDailyPlanning_BaseCard2_Time="02:12";
        MGlobalPageData.PageDailyPlanning_BaseCard2_Per="";
        MGlobalPageData.PageDailyPlanning_BaseCard2_Suggest="";
        MGlobalPageData.PageDailyPlanning_BaseCard3_Header="START REST " + Integer.toString(ViewId);
        // The header ends with the view number, so view 3 gives "SUGGESTED REST 3", and ViewId 0
        // gives "SUGGESTED REST 0".
        MGlobalPageData.PageDailyPlanning_BaseCard3_Header="SUGGESTED REST " + Integer.toString(ViewId);
        MGlobalPageData.PageDailyPlanning_BaseCard3_Fine=0;
        MGlobalPageData.PageDailyPlanning_BaseCard3_Date="06.17.";
        MGlobalPageData.PageDailyPlanning_BaseCard3_Time="18:05";
        MGlobalPageData.PageDailyPlanning_BaseCard3_Per="";
        // The suggestion is empty for view 1, "9" for view 4, and "45" for views 2 and 3.
        if (ViewId==1) MGlobalPageData.PageDailyPlanning_BaseCard3_Suggest="";
        if (ViewId==4) MGlobalPageData.PageDailyPlanning_BaseCard3_Suggest="9";
        if (ViewId==2 || ViewId==3) MGlobalPageData.PageDailyPlanning_BaseCard3_Suggest="45";

        // This uses integer division: NumDriving10 = 2 - ViewId/2 gives 2, 1, 1, 0 for views 1 to
        // 4. NumRest9 = ViewId - 1 gives 0, 1, 2, 3. ViewId 0 would give 2 and -1.
        int foo=ViewId / 2;
        MGlobalPageData.PageDailyPlanning_DailyInfoCard_NumDriving10=2-foo;
        foo=ViewId-1;
        MGlobalPageData.PageDailyPlanning_DailyInfoCard_NumRest9=foo;

        // The event type cycles Rest, Availability, Work, Driving for views 1 to 4.
        if (ViewId==1) MGlobalPageData.PageDailyPlanning_EventInfoCard_EventType=MCardEventInfoHandler.EventType.Rest;
        if (ViewId==2) MGlobalPageData.PageDailyPlanning_EventInfoCard_EventType=MCardEventInfoHandler.EventType.Availability;
        if (ViewId==3) MGlobalPageData.PageDailyPlanning_EventInfoCard_EventType=MCardEventInfoHandler.EventType.Work;
        if (ViewId==4) MGlobalPageData.PageDailyPlanning_EventInfoCard_EventType=MCardEventInfoHandler.EventType.Driving;

        MGlobalPageData.PageRestPlanning_BaseCard1_Fine=0;
        MGlobalPageData.PageRestPlanning_BaseCard1_Date="";
        MGlobalPageData.PageRestPlanning_BaseCard1_Time="08:40";
        // The period label is "/45h" for views 1 and 2 and "/30m" for views 3 and 4.
        if (ViewId==1 || ViewId==2) MGlobalPageData.PageRestPlanning_BaseCard1_Per="/45h";
        if (ViewId==3 || ViewId==4) MGlobalPageData.PageRestPlanning_BaseCard1_Per="/30m";
        MGlobalPageData.PageRestPlanning_BaseCard1_Suggest="";
        MGlobalPageData.PageRestPlanning_BaseCard2_Fine=0;
        MGlobalPageData.PageRestPlanning_BaseCard2_Date="";
        // The time goes down one minute per view, from "03:12" to "03:09".
        if (ViewId==1) MGlobalPageData.PageRestPlanning_BaseCard2_Time="03:12";
        if (ViewId==2) MGlobalPageData.PageRestPlanning_BaseCard2_Time="03:11";
        if (ViewId==3) MGlobalPageData.PageRestPlanning_BaseCard2_Time="03:10";
        if (ViewId==4) MGlobalPageData.PageRestPlanning_BaseCard2_Time="03:09";
        MGlobalPageData.PageRestPlanning_BaseCard2_Per="";
        MGlobalPageData.PageRestPlanning_BaseCard2_Suggest="";

        // The number of flags set falls with the view: view 1 sets all three, view 2 the first
        // two, view 3 only the first, and view 4 none. ViewId 0 clears all three, while the times
        // and days stay fixed.
        MGlobalPageData.Planning_CompensationCard_CompensationOne= (ViewId==1 || ViewId==2 || ViewId==3) ? true:false;
        MGlobalPageData.Planning_CompensationCard_CompensationTwo= (ViewId==1 || ViewId==2) ? true:false;
        MGlobalPageData.Planning_CompensationCard_CompensationThree= (ViewId==1) ? true:false;
        MGlobalPageData.Planning_CompensationCard_CompensationOne_Time="15:52";
        MGlobalPageData.Planning_CompensationCard_CompensationTwo_Time="07:12";
        MGlobalPageData.Planning_CompensationCard_CompensationThree_Time="20:06";
        MGlobalPageData.Planning_CompensationCard_CompensationOne_Day="3";
        MGlobalPageData.Planning_CompensationCard_CompensationTwo_Day="9";
        MGlobalPageData.Planning_CompensationCard_CompensationThree_Day="20";

        MGlobalPageData.PageWeeklyPlanning_BaseCard1_Fine=0;
        MGlobalPageData.PageWeeklyPlanning_BaseCard1_Date="06.17.";
        MGlobalPageData.PageWeeklyPlanning_BaseCard1_Time="18:05";
        MGlobalPageData.PageWeeklyPlanning_BaseCard1_Per="";
        // The suggestion is "24" for views 1 and 4 and "45" for views 2 and 3.
        if (ViewId==1 || ViewId==4) MGlobalPageData.PageWeeklyPlanning_BaseCard1_Suggest="24";
        if (ViewId==2 || ViewId==3) MGlobalPageData.PageWeeklyPlanning_BaseCard1_Suggest="45";
        // Fine = ViewId/2 gives 0, 1, 1, 2 for views 1 to 4. The date is empty when Fine is 0 and
        // "-" otherwise.
        foo=ViewId / 2;
        MGlobalPageData.PageWeeklyPlanning_BaseCard2_Fine=foo;
        if (foo==0) MGlobalPageData.PageWeeklyPlanning_BaseCard2_Date="";
        if (foo!=0) MGlobalPageData.PageWeeklyPlanning_BaseCard2_Date="-";
        if (ViewId==1) MGlobalPageData.PageWeeklyPlanning_BaseCard2_Time="20:23";
        if (ViewId==2) MGlobalPageData.PageWeeklyPlanning_BaseCard2_Time="20:22";
        if (ViewId==3) MGlobalPageData.PageWeeklyPlanning_BaseCard2_Time="20:21";
        if (ViewId==4) MGlobalPageData.PageWeeklyPlanning_BaseCard2_Time="20:20";
        MGlobalPageData.PageWeeklyPlanning_BaseCard2_Per="";
        MGlobalPageData.PageWeeklyPlanning_BaseCard2_Suggest="";
        MGlobalPageData.PageWeeklyPlanning_BaseCard3_Fine=0;
        MGlobalPageData.PageWeeklyPlanning_BaseCard3_Date="";
        // The time goes down one minute per view, from "11:23" to "11:20".
        if (ViewId==1) MGlobalPageData.PageWeeklyPlanning_BaseCard3_Time="11:23";
        if (ViewId==2) MGlobalPageData.PageWeeklyPlanning_BaseCard3_Time="11:22";
        if (ViewId==3) MGlobalPageData.PageWeeklyPlanning_BaseCard3_Time="11:21";
        if (ViewId==4) MGlobalPageData.PageWeeklyPlanning_BaseCard3_Time="11:20";
        MGlobalPageData.PageWeeklyPlanning_BaseCard3_Per="";
        MGlobalPageData.PageWeeklyPlanning_BaseCard3_Suggest="";
        // Fine = 2*(ViewId - 1) gives 0, 2, 4, 6 for views 1 to 4, so only view 1 shows the date
        // "07.16.". ViewId 0 gives -2, which is non-zero, so the date is "-".
        foo=ViewId - 1;
        MGlobalPageData.PageWeeklyPlanning_BaseCard4_Fine=foo*2;
        if (foo*2==0) MGlobalPageData.PageWeeklyPlanning_BaseCard4_Date="07.16.";
        if (foo*2!=0) MGlobalPageData.PageWeeklyPlanning_BaseCard4_Date="-";
        MGlobalPageData.PageWeeklyPlanning_BaseCard4_Time="32:23";
        MGlobalPageData.PageWeeklyPlanning_BaseCard4_Per="";
        MGlobalPageData.PageWeeklyPlanning_BaseCard4_Suggest="";

        MGlobalPageData.Planning_CompensationCard_CompensationOne= (ViewId==1 || ViewId==2 || ViewId==3) ? true:false;
        MGlobalPageData.Planning_CompensationCard_CompensationTwo= (ViewId==1 || ViewId==2) ? true:false;
        MGlobalPageData.Planning_CompensationCard_CompensationThree= (ViewId==1) ? true:false;
        MGlobalPageData.Planning_CompensationCard_CompensationOne_Time="15:52";
        MGlobalPageData.Planning_CompensationCard_CompensationTwo_Time="07:12";
        MGlobalPageData.Planning_CompensationCard_CompensationThree_Time="20:06";
        MGlobalPageData.Planning_CompensationCard_CompensationOne_Day="3";
        MGlobalPageData.Planning_CompensationCard_CompensationTwo_Day="9";
        MGlobalPageData.Planning_CompensationCard_CompensationThree_Day="20";

        // The ferry page cards get fixed values; only the event type below depends on the view.
        MGlobalPageData.PageFerryPlanning_BaseCard1_Fine=0;
        MGlobalPageData.PageFerryPlanning_BaseCard1_Date="";
        MGlobalPageData.PageFerryPlanning_BaseCard1_Time="11:11";
        MGlobalPageData.PageFerryPlanning_BaseCard1_Per="";
        MGlobalPageData.PageFerryPlanning_BaseCard1_Suggest="";
        MGlobalPageData.PageFerryPlanning_BaseCard2_Fine=0;
        MGlobalPageData.PageFerryPlanning_BaseCard2_Date="";
        MGlobalPageData.PageFerryPlanning_BaseCard2_Time="22:22";
        MGlobalPageData.PageFerryPlanning_BaseCard2_Per="";
        MGlobalPageData.PageFerryPlanning_BaseCard2_Suggest="2";
        // This uses the same view-to-activity mapping as the daily planning event card: Rest,
        // Availability, Work, Driving.
        if (ViewId==1) MGlobalPageData.PageFerryPlanning_EventInfoCard_EventType=MCardEventInfoHandler.EventType.Rest;
        if (ViewId==2) MGlobalPageData.PageFerryPlanning_EventInfoCard_EventType=MCardEventInfoHandler.EventType.Availability;
        if (ViewId==3) MGlobalPageData.PageFerryPlanning_EventInfoCard_EventType=MCardEventInfoHandler.EventType.Work;
        if (ViewId==4) MGlobalPageData.PageFerryPlanning_EventInfoCard_EventType=MCardEventInfoHandler.EventType.Driving;
    }

}
