/*
 * Builds one outgoing operator-view record for a base time, staff selection and event code, and
 * queues it for upload. Callers construct it and add whichever card sections apply. They then call
 * GetoperatorView, which attaches GPS and provider changes, puts the record on
 * MOperatoViewQueue.UploadmyQueue and broadcasts UPLOAD_OPERATORVIEW. Each section is compared
 * against the last values kept in the static MOperatorStaticData, and a section equal to the last
 * recorded one is left out of the record. Display text is turned into compact values: header ids
 * from enum ordinals, day and month as bytes, and times as minute counts packed by
 * MAccessories.inttobytearray.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo;

import android.content.Intent;
import android.location.Location;
import android.util.Log;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MLocationManagerUtils.MLocationManagerUtility;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalMessages;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MAetrActionBar;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardRestInfoHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Each instance fills one record. State that must carry over from one record to the next lives in
 * MOperatorStaticData, not in instance fields.
 */
public class MOperatorView {
    /**
     * The record being filled. Card methods add to its lists, and GetoperatorView hands this
     * object to the upload queue.
     */
    MOperatorViewStr operatorView=new MOperatorViewStr();
    /**
     * Kept alongside the seconds value written into operatorView; the constructor also reads Year
     * from it.
     */
    Calendar BaseTime = null;
    /**
     * BaseTime must be non-null. MOperatorStaticData.LastDriverId must also be non-null, because
     * equals is called on it below.
     */
    public MOperatorView(Calendar BaseTime, MAetrActionBar.ButtonStaffType staff, Mtype_of_event_code event_code){

        // Epoch milliseconds are divided by 1000 with integer division, so 90500 ms becomes 90 s
        // and the fraction of a second is dropped.
        operatorView.BaseTime = BaseTime.getTimeInMillis() / 1000;
        // Multiplying back by 1000 shows the truncated value that is sent, not the caller's
        // original milliseconds.
        myLoge("MOperatorView BaseTime=" + MAccessories.DatetoyyyyMMddHHmmss(MAccessories.calendarUTC(operatorView.BaseTime * 1000)));

        this.BaseTime = BaseTime;
        this.event_code = event_code;

        operatorView.event_code = event_code;
        Year = BaseTime.get(Calendar.YEAR);
        // Staff is written only when its ordinal differs from the last one seen. Repeated records
        // with the same staff leave operatorView.staff at its default.
        if (staff.ordinal() != MOperatorStaticData.LastStaff)
            operatorView.staff = staff.ordinal();

        // Recorded unconditionally, so the next instance compares against this call's staff
        // whether or not it was sent.
        MOperatorStaticData.LastStaff = staff.ordinal();

        // Same change-only rule for the driver id: it goes into the record only when it differs
        // from the id remembered by the previous instance.
        if (!MOperatorStaticData.LastDriverId.equals(MGlobalDriverData.DriverId))
            operatorView.DriverId = MGlobalDriverData.DriverId;

        MOperatorStaticData.LastDriverId = MGlobalDriverData.DriverId;
    }


    Mtype_of_event_code event_code = null;
    int Year = 0;
    /**
     * Gates the private log helpers together with MSettings.debug; both must be true for any
     * output.
     */
    Boolean debug = false;



        public void AddContinouslyDrivingCards(String HeadLine, String date, String time, String per, String SuggestTime,
                                               String Footer, int fine){



            // All string arguments must be non-null, since equals and replace are called on each.
            // When all seven values match the last continuous-driving card, no card is added. The
            // per value is compared after stripping spaces and slashes, because that stripped form
            // is what gets stored.
            if (HeadLine.equals(MOperatorStaticData.LastHeadLine) &&
                    date.equals(MOperatorStaticData.LastDate) &&
                    time.equals(MOperatorStaticData.LastTime) &&
                    per.replace(" ","").replace("/","").equals(MOperatorStaticData.Lastper) &&
                    SuggestTime.equals(MOperatorStaticData.LastSuggestTime) &&
                    Footer.equals(MOperatorStaticData.LastFooter) &&
                    fine == MOperatorStaticData.Lastfine)
                return;

            // The list is created lazily, so a record with no basic cards keeps BasicCards null.
            if (operatorView.BasicCards == null)
                operatorView.BasicCards = new ArrayList<MBasicCardViewStr>();

            MBasicCardViewStr card = new MBasicCardViewStr();

            // A one-element array lets GetHeaderStandard strip the standard header text and hand
            // the remainder to getHeaderTextStr, so the two calls must stay in this order. For
            // DAILY DRIVING (Limited by weekly rest), the first call yields DAILY_DRIVING and
            // leaves (Limited by weekly rest) behind. The second call turns that remainder into
            // Limited_by_weekly_rest.
            String[] headLineArr = {HeadLine};
            card.HeaderTextId = (byte) GetHeaderStandard(headLineArr);
            card.HeaderAddedTextId = (byte) getHeaderTextStr(headLineArr).ordinal();
            card.CardType = (byte) MBasicCardViewStr.CardTypeStr.ContinouslyDriving.ordinal();
            // The cast keeps only the low 8 bits, so a fine of 200 is stored as -56.
            card.fine = (byte) fine;
            // A blank date leaves month and day at their defaults. Otherwise 05/17 gives month 5
            // and day 17.
            if (!date.trim().equals("")) {
                card.month = monthfromDate(date);
                card.day = dayfromDate(date);
            }

            // A per such as 24 h / becomes 24h before pertotime, which gives 1440 minutes. A value
            // that is blank after stripping leaves PerTime unset.
            String tmpstr=per.replace(" ","").replace("/","");
            if (!tmpstr.trim().equals(""))
                card.PerTime = pertotime(tmpstr);
            // SuggestTime and time are always converted; either result can be null when its text
            // does not parse.
            card.SuggestionTime = InterpretingSuggestion(SuggestTime);
            card.Time = gettime(time);

            // The last values are updated only after the card is built. They are static and shared
            // by all instances, so the next record's duplicate check sees this card.
            MOperatorStaticData.LastHeadLine=HeadLine;
            MOperatorStaticData.LastDate=date;
            MOperatorStaticData.LastTime=time;
            MOperatorStaticData.Lastper=tmpstr;
            MOperatorStaticData.LastSuggestTime=SuggestTime;
            MOperatorStaticData.LastFooter=Footer;
            MOperatorStaticData.Lastfine=fine;

            operatorView.BasicCards.add(card);
        }
    /**
     * Same steps as the continuous-driving card, but with its own DailyDriving set of last values,
     * so the two card types deduplicate independently.
     */
    public void AddDailyDrivingCards(String HeadLine, String date, String time, String per, String SuggestTime,
                                     String Footer, int fine){



        if (HeadLine.equals(MOperatorStaticData.DailyDrivingLastHeadLine) &&
                date.equals(MOperatorStaticData.DailyDrivingLastDate) &&
                time.equals(MOperatorStaticData.DailyDrivingLastTime) &&
                per.replace(" ","").replace("/","").equals(MOperatorStaticData.DailyDrivingLastper) &&
                SuggestTime.equals(MOperatorStaticData.DailyDrivingLastSuggestTime) &&
                Footer.equals(MOperatorStaticData.DailyDrivingLastFooter) &&
                fine == MOperatorStaticData.DailyDrivingLastfine)
            return;

        if (operatorView.BasicCards == null)
            operatorView.BasicCards = new ArrayList<MBasicCardViewStr>();

        MBasicCardViewStr card = new MBasicCardViewStr();

        String[] headLineArr = {HeadLine};
        card.HeaderTextId = (byte) GetHeaderStandard(headLineArr);
        card.HeaderAddedTextId = (byte) getHeaderTextStr(headLineArr).ordinal();
        card.CardType = (byte) MBasicCardViewStr.CardTypeStr.DailyDriving.ordinal();
        card.fine = (byte) fine;
        if (!date.trim().equals("")) {
            card.month = monthfromDate(date);
            card.day = dayfromDate(date);
        }

        String tmpstr=per.replace(" ","").replace("/","");
        if (!tmpstr.trim().equals(""))
            card.PerTime = pertotime(tmpstr);

        card.SuggestionTime = InterpretingSuggestion(SuggestTime);
        card.Time = gettime(time);

        MOperatorStaticData.DailyDrivingLastHeadLine=HeadLine;
        MOperatorStaticData.DailyDrivingLastDate=date;
        MOperatorStaticData.DailyDrivingLastTime=time;
        MOperatorStaticData.DailyDrivingLastper=tmpstr;
        MOperatorStaticData.DailyDrivingLastSuggestTime=SuggestTime;
        MOperatorStaticData.DailyDrivingLastFooter=Footer;
        MOperatorStaticData.DailyDrivingLastfine=fine;

        operatorView.BasicCards.add(card);
    }

        /**
         * Unlike the driving cards, per is neither compared nor converted here. A start-rest card
         * never carries PerTime, and a change in per alone adds no card.
         */
        public void StartRestCards(String HeadLine, String date, String time, String per, String SuggestTime,
                               String Footer, int fine){

            if (HeadLine.equals(MOperatorStaticData.StartRestLastHeadLine) &&
                    date.equals(MOperatorStaticData.StartRestLastDate) &&
                    time.equals(MOperatorStaticData.StartRestLastTime) &&
                    SuggestTime.equals(MOperatorStaticData.StartRestLastSuggestTime) &&
                    Footer.equals(MOperatorStaticData.StartRestLastFooter) &&
                    fine == MOperatorStaticData.StartRestLastfine)
                return;

            if (operatorView.BasicCards == null)
                operatorView.BasicCards = new ArrayList<MBasicCardViewStr>();

            MBasicCardViewStr card = new MBasicCardViewStr();

            String[] HeadLineArr = {HeadLine};
            // Logging the headline before and after GetHeaderStandard shows the standard text
            // removed from the array element.
            myLoge("1. headLine="+HeadLineArr[0]);
            card.HeaderTextId = (byte) GetHeaderStandard(HeadLineArr);
            myLoge("2. headLine="+HeadLineArr[0]);
            card.HeaderAddedTextId = (byte) getHeaderTextStr(HeadLineArr).ordinal();
            card.CardType = (byte) MBasicCardViewStr.CardTypeStr.StartRest.ordinal();
            card.fine = (byte) fine;
            if (!date.trim().equals("")) {
                card.month = monthfromDate(date);
                card.day = dayfromDate(date);
            }

            card.SuggestionTime = InterpretingSuggestion(SuggestTime);
            card.Time = gettime(time);

            MOperatorStaticData.StartRestLastHeadLine=HeadLine;
            MOperatorStaticData.StartRestLastDate=date;
            MOperatorStaticData.StartRestLastTime=time;
            // Stored as passed, without stripping; the duplicate check above does not read it.
            MOperatorStaticData.StartRestLastper=per;
            MOperatorStaticData.StartRestLastSuggestTime=SuggestTime;
            MOperatorStaticData.StartRestLastFooter=Footer;
            MOperatorStaticData.StartRestLastfine=fine;

           operatorView.BasicCards.add(card);
        }
    /**
     * fine takes no part in the duplicate check and is not stored, so a change in fine alone adds
     * no card. A card that is added still carries the current fine.
     */
    public void RemainedRestCards(String HeadLine, String date, String time, String per, String SuggestTime,
                                  String Footer, int fine){


        if (HeadLine.equals(MOperatorStaticData.RemainedRestLastHeadLine) &&
                date.equals(MOperatorStaticData.RemainedRestLastDate) &&
                time.equals(MOperatorStaticData.RemainedRestLastTime) &&
                per.replace(" ","").replace("/","").equals(MOperatorStaticData.RemainedRestLastper) &&
                SuggestTime.equals(MOperatorStaticData.RemainedRestLastSuggestTime) &&
                Footer.equals(MOperatorStaticData.RemainedRestLastFooter))
            return;

        if (operatorView.BasicCards == null)
            operatorView.BasicCards = new ArrayList<MBasicCardViewStr>();

        MBasicCardViewStr card = new MBasicCardViewStr();

        String[] headLineArr = {HeadLine};
        card.HeaderTextId = (byte) GetHeaderStandard(headLineArr);
        card.HeaderAddedTextId = (byte) getHeaderTextStr(headLineArr).ordinal();
        card.CardType = (byte) MBasicCardViewStr.CardTypeStr.RemainedRest.ordinal();
        card.fine = (byte) fine;
        if (!date.trim().equals("")) {
            card.month = monthfromDate(date);
            card.day = dayfromDate(date);
        }

        String tmpstr=per.replace(" ","").replace("/","");
        if (!tmpstr.trim().equals(""))
            card.PerTime = pertotime(tmpstr);

        card.SuggestionTime = InterpretingSuggestion(SuggestTime);
        card.Time = gettime(time);

        MOperatorStaticData.RemainedRestLastHeadLine=HeadLine;
        MOperatorStaticData.RemainedRestLastDate=date;
        MOperatorStaticData.RemainedRestLastTime=time;
        MOperatorStaticData.RemainedRestLastper=tmpstr;
        MOperatorStaticData.RemainedRestLastSuggestTime=SuggestTime;
        MOperatorStaticData.RemainedRestLastFooter=Footer;

        operatorView.BasicCards.add(card);
    }

    /**
     * Returns false when the card matches the last start-working card and nothing was added, and
     * true when a card was appended. As with remained rest, fine does not take part in the
     * duplicate check.
     */
    public Boolean StartWorkingCards(String HeadLine, String date, String time, String per, String SuggestTime,
                                     String Footer, int fine){


        if (HeadLine.equals(MOperatorStaticData.StartWorkingLastHeadLine) &&
                date.equals(MOperatorStaticData.StartWorkingLastDate) &&
                time.equals(MOperatorStaticData.StartWorkingLastTime) &&
                per.replace(" ","").replace("/","").equals(MOperatorStaticData.StartWorkingLastper) &&
                SuggestTime.equals(MOperatorStaticData.StartWorkingLastSuggestTime) &&
                Footer.equals(MOperatorStaticData.StartWorkingLastFooter))
            return false;

        if (operatorView.BasicCards == null)
            operatorView.BasicCards = new ArrayList<MBasicCardViewStr>();

        MBasicCardViewStr card = new MBasicCardViewStr();

        String[] headLineArr = {HeadLine};
        card.HeaderTextId = (byte) GetHeaderStandard(headLineArr);
        card.HeaderAddedTextId = (byte) getHeaderTextStr(headLineArr).ordinal();
        card.CardType = (byte) MBasicCardViewStr.CardTypeStr.StartWorking.ordinal();
        card.fine = (byte) fine;
        if (!date.trim().equals("")) {
            card.month = monthfromDate(date);
            card.day = dayfromDate(date);
        }


        String tmpstr=per.replace(" ","").replace("/","");
        if (!tmpstr.trim().equals(""))
            card.PerTime = pertotime(tmpstr);


        card.SuggestionTime = InterpretingSuggestion(SuggestTime);
        card.Time = gettime(time);

        MOperatorStaticData.StartWorkingLastHeadLine=HeadLine;
        MOperatorStaticData.StartWorkingLastDate=date;
        MOperatorStaticData.StartWorkingLastTime=time;
        MOperatorStaticData.StartWorkingLastper=tmpstr;
        MOperatorStaticData.StartWorkingLastSuggestTime=SuggestTime;
        MOperatorStaticData.StartWorkingLastFooter=Footer;

        operatorView.BasicCards.add(card);
        return true;
    }


    /**
     * Same build steps as the other card methods, with a separate StartWeeklyRest set of last
     * values; fine is neither compared nor stored.
     */
    public void StartWeeklyRestCards(String HeadLine, String date, String time, String per, String SuggestTime,
                                     String Footer, int fine){


        if (HeadLine.equals(MOperatorStaticData.StartWeeklyRestLastHeadLine) &&
                date.equals(MOperatorStaticData.StartWeeklyRestLastDate) &&
                time.equals(MOperatorStaticData.StartWeeklyRestLastTime) &&
                per.equals(MOperatorStaticData.StartWeeklyRestLastper) &&
                SuggestTime.equals(MOperatorStaticData.StartWeeklyRestLastSuggestTime) &&
                Footer.equals(MOperatorStaticData.StartWeeklyRestLastFooter))
            return;

        if (operatorView.BasicCards == null)
            operatorView.BasicCards = new ArrayList<MBasicCardViewStr>();

        MBasicCardViewStr card = new MBasicCardViewStr();

        String[] headLineArr = {HeadLine};
        card.HeaderTextId = (byte) GetHeaderStandard(headLineArr);
        card.HeaderAddedTextId = (byte) getHeaderTextStr(headLineArr).ordinal();
        card.CardType = (byte) MBasicCardViewStr.CardTypeStr.StartWeeklyRest.ordinal();
        card.fine = (byte) fine;
        if (!date.trim().equals("")) {
            card.month = monthfromDate(date);
            card.day = dayfromDate(date);
        }

        String tmpstr=per.replace(" ","").replace("/","");
        if (!tmpstr.trim().equals(""))
            card.PerTime = pertotime(tmpstr);

        card.SuggestionTime = InterpretingSuggestion(SuggestTime);
        card.Time = gettime(time);

        MOperatorStaticData.StartWeeklyRestLastHeadLine=HeadLine;
        MOperatorStaticData.StartWeeklyRestLastDate=date;
        MOperatorStaticData.StartWeeklyRestLastTime=time;
        MOperatorStaticData.StartWeeklyRestLastper=tmpstr;
        MOperatorStaticData.StartWeeklyRestLastSuggestTime=SuggestTime;
        MOperatorStaticData.StartWeeklyRestLastFooter=Footer;

        operatorView.BasicCards.add(card);
    }

    /**
     * Uses its own DrivingToWeeklyRest set of last values; fine is neither compared nor stored.
     */
    public void DrivingToWeeklyRestCards(String HeadLine, String date, String time, String per, String SuggestTime,
                                         String Footer, int fine){

        if (HeadLine.equals(MOperatorStaticData.DrivingToWeeklyRestLastHeadLine) &&
                date.equals(MOperatorStaticData.DrivingToWeeklyRestLastDate) &&
                time.equals(MOperatorStaticData.DrivingToWeeklyRestLastTime) &&
                per.equals(MOperatorStaticData.DrivingToWeeklyRestLastper) &&
                SuggestTime.equals(MOperatorStaticData.DrivingToWeeklyRestLastSuggestTime) &&
                Footer.equals(MOperatorStaticData.DrivingToWeeklyRestLastFooter))
            return;

        if (operatorView.BasicCards == null)
            operatorView.BasicCards = new ArrayList<MBasicCardViewStr>();

        MBasicCardViewStr card = new MBasicCardViewStr();

        String[] headLineArr = {HeadLine};
        card.HeaderTextId = (byte) GetHeaderStandard(headLineArr);
        card.HeaderAddedTextId = (byte) getHeaderTextStr(headLineArr).ordinal();
        card.CardType = (byte) MBasicCardViewStr.CardTypeStr.DrivingToWeeklyRest.ordinal();
        card.fine = (byte) fine;
        if (!date.trim().equals("")) {
            card.month = monthfromDate(date);
            card.day = dayfromDate(date);
        }

        String tmpstr=per.replace(" ","").replace("/","");
        if (!tmpstr.trim().equals(""))
            card.PerTime = pertotime(tmpstr);

        card.SuggestionTime = InterpretingSuggestion(SuggestTime);
        card.Time = gettime(time);

        MOperatorStaticData.DrivingToWeeklyRestLastHeadLine=HeadLine;
        MOperatorStaticData.DrivingToWeeklyRestLastDate=date;
        MOperatorStaticData.DrivingToWeeklyRestLastTime=time;
        MOperatorStaticData.DrivingToWeeklyRestLastper=tmpstr;
        MOperatorStaticData.DrivingToWeeklyRestLastSuggestTime=SuggestTime;
        MOperatorStaticData.DrivingToWeeklyRestLastFooter=Footer;

        operatorView.BasicCards.add(card);
    }

    /**
     * Uses its own DrivingToNextMonday set of last values; fine is neither compared nor stored.
     */
    public void DrivingToNextMondayCards(String HeadLine, String date, String time, String per, String SuggestTime,
                                         String Footer, int fine){

        if (HeadLine.equals(MOperatorStaticData.DrivingToNextMondayLastHeadLine) &&
                date.equals(MOperatorStaticData.DrivingToNextMondayLastDate) &&
                time.equals(MOperatorStaticData.DrivingToNextMondayLastTime) &&
                per.equals(MOperatorStaticData.DrivingToNextMondayLastper) &&
                SuggestTime.equals(MOperatorStaticData.DrivingToNextMondayLastSuggestTime) &&
                Footer.equals(MOperatorStaticData.DrivingToNextMondayLastFooter))
            return;

        if (operatorView.BasicCards == null)
            operatorView.BasicCards = new ArrayList<MBasicCardViewStr>();

        MBasicCardViewStr card = new MBasicCardViewStr();

        String[] headLineArr = {HeadLine};
        card.HeaderTextId = (byte) GetHeaderStandard(headLineArr);
        card.HeaderAddedTextId = (byte) getHeaderTextStr(headLineArr).ordinal();
        card.CardType = (byte) MBasicCardViewStr.CardTypeStr.DrivingToNextMonday.ordinal();
        card.fine = (byte) fine;
        if (!date.trim().equals("")) {
            card.month = monthfromDate(date);
            card.day = dayfromDate(date);
        }

        String tmpstr=per.replace(" ","").replace("/","");
        if (!tmpstr.trim().equals(""))
            card.PerTime = pertotime(tmpstr);

        card.SuggestionTime = InterpretingSuggestion(SuggestTime);
        card.Time = gettime(time);

        MOperatorStaticData.DrivingToNextMondayLastHeadLine=HeadLine;
        MOperatorStaticData.DrivingToNextMondayLastDate=date;
        MOperatorStaticData.DrivingToNextMondayLastTime=time;
        MOperatorStaticData.DrivingToNextMondayLastper=tmpstr;
        MOperatorStaticData.DrivingToNextMondayLastSuggestTime=SuggestTime;
        MOperatorStaticData.DrivingToNextMondayLastFooter=Footer;

        operatorView.BasicCards.add(card);
    }

    /**
     * Uses its own DrivingToSecondMonday set of last values; fine is neither compared nor stored.
     */
    public void DrivingToSecondMondayCards(String HeadLine, String date, String time, String per, String SuggestTime,
                                           String Footer, int fine){

        if (HeadLine.equals(MOperatorStaticData.DrivingToSecondMondayLastHeadLine) &&
                date.equals(MOperatorStaticData.DrivingToSecondMondayLastDate) &&
                time.equals(MOperatorStaticData.DrivingToSecondMondayLastTime) &&
                per.equals(MOperatorStaticData.DrivingToSecondMondayLastper) &&
                SuggestTime.equals(MOperatorStaticData.DrivingToSecondMondayLastSuggestTime) &&
                Footer.equals(MOperatorStaticData.DrivingToSecondMondayLastFooter))
            return;

        if (operatorView.BasicCards == null)
            operatorView.BasicCards = new ArrayList<MBasicCardViewStr>();

        MBasicCardViewStr card = new MBasicCardViewStr();

        String[] headLineArr = {HeadLine};
        card.HeaderTextId = (byte) GetHeaderStandard(headLineArr);
        card.HeaderAddedTextId = (byte) getHeaderTextStr(headLineArr).ordinal();
        card.CardType = (byte) MBasicCardViewStr.CardTypeStr.DrivingToSecondMonday.ordinal();
        card.fine = (byte) fine;
        if (!date.trim().equals("")) {
            card.month = monthfromDate(date);
            card.day = dayfromDate(date);
        }

        String tmpstr=per.replace(" ","").replace("/","");
        if (!tmpstr.trim().equals(""))
            card.PerTime = pertotime(tmpstr);

        card.SuggestionTime = InterpretingSuggestion(SuggestTime);
        card.Time = gettime(time);

        MOperatorStaticData.DrivingToSecondMondayLastHeadLine=HeadLine;
        MOperatorStaticData.DrivingToSecondMondayLastDate=date;
        MOperatorStaticData.DrivingToSecondMondayLastTime=time;
        MOperatorStaticData.DrivingToSecondMondayLastper=tmpstr;
        MOperatorStaticData.DrivingToSecondMondayLastSuggestTime=SuggestTime;
        MOperatorStaticData.DrivingToSecondMondayLastFooter=Footer;

        operatorView.BasicCards.add(card);
    }


    /**
     * The summary section is created only when either count differs from the last recorded pair;
     * otherwise this call leaves the field untouched.
     */
    public void NoExtendedDrivingTime_NoReducedDailyRest(int lastNoExtendedDrivingTime,int lastNoReducedDailyRest){
        if (MOperatorStaticData.lastNoExtendedDrivingTime == lastNoExtendedDrivingTime && MOperatorStaticData.lastNoReducedDailyRest == lastNoReducedDailyRest)
            return;

        operatorView.NoExtendedDrivingTime_NoReducedDailyRest=new MNoExtendedDrivingTime_NoReducedDailyRestStr();
        operatorView.NoExtendedDrivingTime_NoReducedDailyRest.CardType=(byte)MBasicCardViewStr.CardTypeStr.NoExtendedDrivingTime_NoReducedDailyRest.ordinal();
        // Each count is cast to a byte, keeping its low 8 bits.
        operatorView.NoExtendedDrivingTime_NoReducedDailyRest.NoExtendedDrivingTime = (byte) lastNoExtendedDrivingTime;
        operatorView.NoExtendedDrivingTime_NoReducedDailyRest.NoReducedDailyRest = (byte) lastNoReducedDailyRest;

        MOperatorStaticData.lastNoExtendedDrivingTime = lastNoExtendedDrivingTime;
        MOperatorStaticData.lastNoReducedDailyRest = lastNoReducedDailyRest;
    }

    /**
     * Builds the eight-button section first and then compares it with the last one through Eguals.
     * A match clears RestButtons, so the record omits it; otherwise its clone becomes the value
     * that later calls compare against.
     */
    public void Rest_Buttons(MCardRestInfoHandler.ButtonStateType Button1,MCardRestInfoHandler.ButtonStateType Button2,MCardRestInfoHandler.ButtonStateType Button3
            ,MCardRestInfoHandler.ButtonStateType Button4,MCardRestInfoHandler.ButtonStateType Button5,MCardRestInfoHandler.ButtonStateType Button6
            ,MCardRestInfoHandler.ButtonStateType Button7,MCardRestInfoHandler.ButtonStateType Button8,String Time){

        operatorView.RestButtons=new MRestButtonsStr(Button1,Button2,Button3,Button4,Button5,Button6,Button7,Button8,Time);
        operatorView.RestButtons.CardType=(byte)MBasicCardViewStr.CardTypeStr.RestButtons.ordinal();

        if (operatorView.RestButtons.Eguals(MOperatorStaticData.LastRestButtons)){
            operatorView.RestButtons=null;
            return;
        }

        MOperatorStaticData.LastRestButtons=(MRestButtonsStr)operatorView.RestButtons.clone();

    }

    /**
     * The six strings must be non-null. When all of them, trimmed, match the last recorded values,
     * CompensationView is set to null and the record carries no compensation section. The three
     * button flags are not part of that check, so toggling a button alone sends nothing.
     */
    public void Compensations(boolean ButtonIsActiveCompensation1,boolean ButtonIsActiveCompensation2,boolean ButtonIsActiveCompensation3,
                              String Compensation1,String Compensation2,String Compensation3,
                              String TimeCompensation1,String TimeCompensation2,String TimeCompensation3){

        if (Compensation1.trim().equals(MOperatorStaticData.LastPageRestPlanning_CompensationCard_CompensationOne_Time) &&
                Compensation2.trim().equals(MOperatorStaticData.LastPageRestPlanning_CompensationCard_CompensationTwo_Time) &&
                Compensation3.trim().equals(MOperatorStaticData.LastPageRestPlanning_CompensationCard_CompensationThree_Time) &&
                TimeCompensation1.trim().equals(MOperatorStaticData.LastPageRestPlanning_CompensationCard_CompensationOne_Day) &&
                TimeCompensation2.trim().equals(MOperatorStaticData.LastPageRestPlanning_CompensationCard_CompensationTwo_Day) &&
                TimeCompensation3.trim().equals(MOperatorStaticData.LastPageRestPlanning_CompensationCard_CompensationThree_Day)){
            operatorView.CompensationView =null;
            return;
        }

        // Each of the three cards is added only when its constructor produced a non-null
        // Compensationtime.
        operatorView.CompensationView = new ArrayList<MCompensationViewStr>();
        MCompensationViewStr card1=new MCompensationViewStr(ButtonIsActiveCompensation1,  TimeCompensation1,Compensation1);
        if (card1.Compensationtime!=null)
            operatorView.CompensationView.add(card1);
            MCompensationViewStr card2=new MCompensationViewStr(ButtonIsActiveCompensation2,  TimeCompensation2,Compensation2);
        if (card2.Compensationtime!=null)
            operatorView.CompensationView.add(card2);
            MCompensationViewStr card3=new MCompensationViewStr(ButtonIsActiveCompensation3,  TimeCompensation3,Compensation3);
        if (card3.Compensationtime!=null)
            operatorView.CompensationView.add(card3);

        // An empty result is turned back into null, so this method never leaves an empty list in
        // the record.
        if (operatorView.CompensationView.size() == 0)
            operatorView.CompensationView =null;

        // The trimmed inputs are remembered even when every card was dropped, so the next
        // identical call stops at the duplicate check.
        MOperatorStaticData.LastPageRestPlanning_CompensationCard_CompensationOne_Time = Compensation1.trim();
        MOperatorStaticData.LastPageRestPlanning_CompensationCard_CompensationTwo_Time = Compensation2.trim();
        MOperatorStaticData.LastPageRestPlanning_CompensationCard_CompensationThree_Time = Compensation3.trim();
        MOperatorStaticData.LastPageRestPlanning_CompensationCard_CompensationOne_Day = TimeCompensation1.trim();
        MOperatorStaticData.LastPageRestPlanning_CompensationCard_CompensationTwo_Day = TimeCompensation2.trim();
        MOperatorStaticData.LastPageRestPlanning_CompensationCard_CompensationThree_Day = TimeCompensation3.trim();
    }

    /**
     * Call this after the card methods, because it queues the record. A null
     * locationManagerUtility skips all location handling, but the record is still queued.
     */
    public void GetoperatorView(MLocationManagerUtility locationManagerUtility){
        try{
            myLoge("GetoperatorView");

            if (locationManagerUtility!=null) {
                // Location work runs only when a fix exists and differs from the last remembered
                // one, as judged by locationManagerUtility.Equal.
                if (locationManagerUtility.LastlocFromGps != null && (MOperatorStaticData.LastLocationFromGps == null || !locationManagerUtility.Equal(MOperatorStaticData.LastLocationFromGps))) {

                    myLoge("!locationManagerUtility.LastlocFromGps.equals(MOperatorStaticData.LastLocationFromGps = " + MOperatorStaticData.LastLocationFromGps);

                    // The first fix is always included. Later fixes are included only when
                    // Distance has reached MSettings.GpsStorageRange.
                    if (MOperatorStaticData.LastLocationFromGps == null || locationManagerUtility.Distance >= MSettings.GpsStorageRange) {
                        myLoge("locationManagerUtility.Distance = " + locationManagerUtility.Distance);
                        operatorView.LocationFromGps = new Location(locationManagerUtility.LastlocFromGps);
                    }

                    // On the first fix, the provider state is sent and recorded as the baseline
                    // for the change check below.
                    if (MOperatorStaticData.LastLocationFromGps == null) {
                        myLoge("LastLocationFromGps == null");
                        operatorView.ProviderEnabledWasChanged = locationManagerUtility.ProviderEnabledWasChanged;
                        operatorView.ProviderEnabled = locationManagerUtility.GPSProviderEnabled;
                        MOperatorStaticData.LastProviderEnabledWasChanged = locationManagerUtility.ProviderEnabledWasChanged;
                        MOperatorStaticData.LastProviderProviderEnabled = locationManagerUtility.GPSProviderEnabled;
                    }

                    // The remembered fix is replaced on every differing fix, including ones too
                    // close to be sent. A new Location is built from the utility's fix rather than
                    // keeping that object.
                    MOperatorStaticData.LastLocationFromGps = new Location(locationManagerUtility.LastlocFromGps);
                }
                // Fires whenever the change flag differs from the last recorded one, whether or
                // not a new fix arrived. After a first fix, the block above has already made the
                // two equal, so the state is not sent twice.
                if ( locationManagerUtility.ProviderEnabledWasChanged != MOperatorStaticData.LastProviderEnabledWasChanged){
                    MAccessories.myLog("locationManagerUtility.ProviderEnabledWasChanged != MOperatorStaticData.LastProviderEnabledWasChanged=" +
                            locationManagerUtility.ProviderEnabledWasChanged + " ProviderEnabled="+locationManagerUtility.GPSProviderEnabled);
                    operatorView.ProviderEnabledWasChanged = locationManagerUtility.ProviderEnabledWasChanged;
                    operatorView.ProviderEnabled = locationManagerUtility.GPSProviderEnabled;
                    MOperatorStaticData.LastProviderEnabledWasChanged = locationManagerUtility.ProviderEnabledWasChanged;
                    MOperatorStaticData.LastProviderProviderEnabled=locationManagerUtility.GPSProviderEnabled;
                }
            }

            // The broadcast tells the upload side that a record is waiting. MSettings.context must
            // be set, or the exception is caught below after the record has already been queued.
            MOperatoViewQueue.UploadmyQueue.add(operatorView);
            Intent intent = new Intent(MGlobalMessages.UPLOAD_OPERATORVIEW);
            MSettings.context.sendBroadcast(intent);
            System.gc();
        }catch (Exception ex){
            // Exceptions are logged under group and swallowed. A failure before the queue add
            // means this record is not uploaded.
            MAccessories.myLogError(group, "GetoperatorView Exception = " + ex.getLocalizedMessage());

        }
    }



    /**
     * Expects per with spaces and slashes already removed. A lowercase h after the first character
     * marks hours, so 24h gives 1440; anything else is minutes, so 45 gives 45. If parsing fails,
     * the value is retried as HH:MM through gettime, so 09:30 gives 570, and other text ends as
     * null.
     */
    private byte[] pertotime(String Value){
            try {
                if (Value.indexOf("h") > 0) {
                    Value=Value.replace("h","");
                    int min = Integer.valueOf(Value)*60;
                    return MAccessories.inttobytearray(min);
                } else
                    return MAccessories.inttobytearray(Integer.valueOf(Value));
                }
            catch (Exception ex) {
                MAccessories.myLogError(group, "pertotime Exception = " + ex.getLocalizedMessage());
                return gettime(Value);
            }
        }


        /**
         * Month is the first two characters, so 05/17 gives 5. Non-digits give 0 through
         * getintfromstring. A string shorter than two characters logs the error and also gives 0.
         */
        private byte monthfromDate(String Value){
            try {
                return inttobyte (getintfromstring(Value.substring(0, 2)));
            }
            catch (Exception ex) {
                MAccessories.myLogError(group, "monthfromDate fault="+ex.getMessage());
                return 0;
            }
        }
        /**
         * Day is everything from index 3 on, so 05/17 gives 17 and a three-character string gives
         * 0. A shorter string throws inside and returns 0 without logging.
         */
        private byte dayfromDate(String Value){
            try {
                return inttobyte(getintfromstring(Value.substring(3,Value.length())));
            }
            catch (Exception ex) {
                return 0;
            }
        }
        /**
         * Hours come from characters 0 to 1 and minutes from 3 to 4, skipping the separator, so
         * 07:45 gives 7*60+45 = 465 minutes. Text shorter than five characters, or with non-digits
         * there, returns null and leaves the card field null.
         */
        private byte[] gettime(String Value){
            try {
                int hours=Integer.valueOf(Value.substring(0,2));
                int minut=Integer.valueOf(Value.substring(3,5));
                return MAccessories.inttobytearray(hours*60+minut);
            }catch (Exception e){
                return null;
            }
        }

        /**
         * Returns 0 for anything Integer.valueOf rejects, which makes 0 the fallback for an
         * unreadable day or month.
         */
        private int getintfromstring(String Value){
            try {
                return Integer.valueOf(Value);
            }catch (Exception e){
                return 0;
            }
        }



        /**
         * Expects the headline already stripped by GetHeaderStandard. Parentheses and the spaces
         * touching them are removed, the rest is uppercased and spaces become underscores. The
         * result is then matched exactly against the eight known qualifiers; blank or unmatched
         * text gives Null.
         */
        private MBasicCardViewStr.HeaderTextStr getHeaderTextStr(String[] HeadLineArr)
        {
            String HeadLine=HeadLineArr[0];

            if (HeadLine.trim().equals(""))
                return MBasicCardViewStr.HeaderTextStr.Null;

            // A space left outside the parentheses becomes an underscore and prevents a match. For
            // example, (Limited by compensation) followed by a space ends as
            // LIMITED_BY_COMPENSATION_ and gives Null.
            String tmpstr=HeadLine.replace(" (","").replace("( ","").replace("(","").replace(" )", "").replace(")","")
                    .toUpperCase().replace(" ","_");

            // Each literal is uppercased before comparing, so mixed case in the literals, such as
            // Weekly, still matches.
            if (tmpstr.equals("Limited_by_start_rest".toUpperCase()))
            {
                return MBasicCardViewStr.HeaderTextStr.Limited_by_start_rest;
            }
            else if (tmpstr.equals("Limited_by_end_of_week".toUpperCase()))
            {
                return MBasicCardViewStr.HeaderTextStr.Limited_by_end_of_week;
            }
            else if (tmpstr.equals("Limited_by_weekly_rest".toUpperCase()))
            {
                return MBasicCardViewStr.HeaderTextStr.Limited_by_weekly_rest;
            }
            else if (tmpstr.equals("Limited_by_start_pressured_weekly_rest".toUpperCase()))
            {
                return MBasicCardViewStr.HeaderTextStr.Limited_by_start_pressured_weekly_rest;
            }
            else if (tmpstr.equals("Limited_by_start_weekly_rest".toUpperCase()))
            {
                return MBasicCardViewStr.HeaderTextStr.Limited_by_start_weekly_rest;
            }
            else if (tmpstr.equals("Limited_by_fortnight_driving".toUpperCase()))
            {
                return MBasicCardViewStr.HeaderTextStr.Limited_by_fortnight_driving;
            }
            else if (tmpstr.equals("Limited_by_Weekly_driving".toUpperCase()))
            {
                return MBasicCardViewStr.HeaderTextStr.Limited_by_Weekly_driving;
            }
            else if (tmpstr.equals("Limited_by_compensation".toUpperCase()))
            {
                return MBasicCardViewStr.HeaderTextStr.Limited_by_compensation;
            }
            else
                return MBasicCardViewStr.HeaderTextStr.Null;
        }

        /**
         * The argument must be non-null. With no pipe, the uppercased text is read as hours when
         * an H follows the first character, so 2h gives 120; otherwise it is minutes. With pipes,
         * only the last part is read as HH:MM, so 10|08:30 gives 510. A trailing pipe, as in 45|,
         * leaves one part, so the whole text including the pipe is parsed and the result is null.
         */
        private byte[] InterpretingSuggestion(String InterpretingSuggestion_CrewCard){
            String InterpretingSuggestion_CrewCard1=InterpretingSuggestion_CrewCard.toUpperCase();
            String[] ParseInterpretingSuggestion_CrewRecord=InterpretingSuggestion_CrewCard1.split("\\|");;

            if (ParseInterpretingSuggestion_CrewRecord.length==1){
                if (InterpretingSuggestion_CrewCard1.indexOf("H",0)>0 )
                    return GetHour(InterpretingSuggestion_CrewCard1.replace("H",""));
                else
                    return GetMinute(InterpretingSuggestion_CrewCard1);
            }
             else
                return gettime(ParseInterpretingSuggestion_CrewRecord[ParseInterpretingSuggestion_CrewRecord.length - 1]);
        }

    /**
     * Whole hours to minutes, so 3 gives 180. Unparsable text, including spaces around the number,
     * returns null.
     */
    private byte[] GetHour(String Hour){
        try
        {
            return MAccessories.inttobytearray(Integer.valueOf(Hour)*60);
        }
        catch (Exception e){
            return null;
        }
    }
    /**
     * The value is already minutes and is packed unchanged; unparsable or empty text returns null.
     */
    private byte[] GetMinute(String Hour){
        try
        {
            return MAccessories.inttobytearray(Integer.valueOf(Hour));
        }
        catch (Exception e){
            return null;
        }
    }

    /**
     * Tag passed to the error logger and to the one-argument myLoge.
     */
    String group="MOperatorView";

    /**
     * Calling this changes HeadLineArr[0] as a side effect, and getHeaderTextStr depends on that
     * stripped text.
     */
    private int GetHeaderStandard(String[] HeadLineArr){
        return GetHeaderStandardText(HeadLineArr).ordinal();
    }

// Matches the first known standard header and removes that text from HeadLineArr[0].
private MBasicCardViewStr.HeaderStandardTexts GetHeaderStandardText(String[] HeadLineArr){
    // Stays Null when no known text is found, and the headline is then left unchanged.
    MBasicCardViewStr.HeaderStandardTexts value=MBasicCardViewStr.HeaderStandardTexts.Null;

    // Matching is case-sensitive and the first branch that fits wins. replace removes every
    // occurrence of the matched text, not just the first.
    if (HeadLineArr[0].indexOf("CONTINOUSLY DRIVING")>=0) {
        value = MBasicCardViewStr.HeaderStandardTexts.CONTINOUSLY_DRIVING;
        HeadLineArr[0] =HeadLineArr[0].replace("CONTINOUSLY DRIVING","");
    }
    else if (HeadLineArr[0].indexOf("DAILY DRIVING")>=0) {
        value = MBasicCardViewStr.HeaderStandardTexts.DAILY_DRIVING;
        HeadLineArr[0] =HeadLineArr[0].replace("DAILY DRIVING","");
    }

    else if (HeadLineArr[0].indexOf("WEEKLY DRIVING")>=0) {
        value = MBasicCardViewStr.HeaderStandardTexts.WEEKLY_DRIVING;
        HeadLineArr[0] =HeadLineArr[0].replace("WEEKLY DRIVING","");
    }

    else if (HeadLineArr[0].indexOf("FORTNIGHT DRIVING")>=0) {
        value = MBasicCardViewStr.HeaderStandardTexts.FORTNIGHT_DRIVING;
        HeadLineArr[0] =HeadLineArr[0].replace("FORTNIGHT DRIVING","");
    }

    else if (HeadLineArr[0].indexOf("START REST")>=0){
        value = MBasicCardViewStr.HeaderStandardTexts.START_REST;
        HeadLineArr[0] =HeadLineArr[0].replace("START REST","");
    }

    else if (HeadLineArr[0].indexOf("SUGGESTED REST")>=0){
        value = MBasicCardViewStr.HeaderStandardTexts.SUGGESTED_REST;
        HeadLineArr[0] =HeadLineArr[0].replace("SUGGESTED REST","");
    }

    else if (HeadLineArr[0].indexOf("REMAINED REST")>=0){
        value = MBasicCardViewStr.HeaderStandardTexts.REMAINED_REST;
        HeadLineArr[0] =HeadLineArr[0].replace("REMAINED REST","");
    }

    else if (HeadLineArr[0].indexOf("REST TIME")>=0){
        value = MBasicCardViewStr.HeaderStandardTexts.REST_TIME;
        HeadLineArr[0] =HeadLineArr[0].replace("REST TIME","");
    }

    else if (HeadLineArr[0].indexOf("START WORKING")>=0)
    {
        value = MBasicCardViewStr.HeaderStandardTexts.START_WORKING;
        HeadLineArr[0] =HeadLineArr[0].replace("START WORKING","");
    }

    else if (HeadLineArr[0].indexOf("COMPENSATION")>=0)
    {
        value = MBasicCardViewStr.HeaderStandardTexts.COMPENSATION;
        HeadLineArr[0] =HeadLineArr[0].replace("COMPENSATION","");
    }

    else if (HeadLineArr[0].indexOf("WEEKLY PLANNING")>=0)
    {
        value = MBasicCardViewStr.HeaderStandardTexts.WEEKLY_PLANNING;
        HeadLineArr[0] =HeadLineArr[0].replace("WEEKLY PLANNING","");
    }

    else if (HeadLineArr[0].indexOf("START NEXT WEEKLY REST")>=0)
    {
        value = MBasicCardViewStr.HeaderStandardTexts.START_NEXT_WEEKLY_REST;
        HeadLineArr[0] =HeadLineArr[0].replace("START NEXT WEEKLY REST","");
    }

    else if (HeadLineArr[0].indexOf("DRIVING AS LONG AS NEXT WEEKLY REST")>=0)
    {
        value = MBasicCardViewStr.HeaderStandardTexts.DRIVING_AS_LONG_AS_NEXT_WEEKLY_REST;
        HeadLineArr[0] =HeadLineArr[0].replace("DRIVING AS LONG AS NEXT WEEKLY REST","");
    }

    else if (HeadLineArr[0].indexOf("DRIVING AS LONG AS NEXT MONDAY")>=0)
    {
        // The three DRIVING AS LONG AS variants end differently, so testing NEXT MONDAY before
        // NEXT SECOND MONDAY does not capture the longer text.
        value=MBasicCardViewStr.HeaderStandardTexts.DRIVING_AS_LONG_AS_NEXT_MONDAY;
        HeadLineArr[0] =HeadLineArr[0].replace("DRIVING AS LONG AS NEXT MONDAY","");
    }
    else if (HeadLineArr[0].indexOf("DRIVING AS LONG AS NEXT SECOND MONDAY")>=0)
    {
        value = MBasicCardViewStr.HeaderStandardTexts.DRIVING_AS_LONG_AS_NEXT_SECOND_MONDAY;
        HeadLineArr[0] =HeadLineArr[0].replace("DRIVING AS LONG AS NEXT SECOND MONDAY","");
    }

    // Callers use only the ordinal of this value, cast to a byte.
    return value;
}

    /**
     * Uses group as the tag and forwards to the two-argument form, so both debug flags must be
     * true for output.
     */
    private void myLoge(String TAG) {
        if (debug)
            myLoge(group, TAG);
    }

    private void myLoge(String TAG, String text) {
        if (debug) {
            if (MSettings.debug)
                Log.e(TAG, text);
        }
    }

    /**
     * Uses the literal class name as the tag instead of group.
     */
    private void myLog(String TAG) {
        if (debug)
            myLog("MOperatorView", TAG);
    }

    private void myLog(String TAG, String text) {
        if (debug) {
            // When both flags are set, the text goes to Logcat at error level and also to
            // MAccessories.myLog.
            if (MSettings.debug) Log.e(TAG, text);
            if (MSettings.debug) MAccessories.myLog(TAG, text);
        }
    }


    /**
     * Keeps the low 8 bits: 17 stays 17, 300 becomes 44, and values from 128 to 255 read back as
     * negative bytes.
     */
    private byte inttobyte(int Value){
        return (byte)(Value  & 0x0ff);
    }
    /**
     * Same low-8-bit mask for a long value.
     */
    private byte inttobyte(long Value){
        return (byte)(  Value  & 0x0ff);
    }

}
