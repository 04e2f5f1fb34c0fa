/*
 * Manages eight rest-planning buttons (three breaks, five rests) whose visible states live in
 * static fields of MGlobalPageData, and turns the selected button into a planned end time and
 * duration stored in MGlobalDriverData. While no button is selected, setButtonbyevent enables a
 * default set chosen from the current event's next_minbreak. changedStatement handles a press: it
 * either selects a button, saving all states first and disabling the others, or deselects it,
 * restoring the saved states and re-applying the defaults. setevent then recomputes the plan from
 * event.start_main plus the button's duration and any toggled compensation times. A selection only
 * holds while the current event code is d_break or rest; otherwise the states are restored or all
 * disabled.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MGlobalPageData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;

import java.util.Calendar;

/**
 * Selection, snapshot and compensation state are kept per instance, but the button states are
 * written to shared MGlobalPageData statics, so any code reading those statics sees every change
 * made here.
 */
public class ManageRestPlaninningButton {
    /**
     * RestPlanningButtons.Null means nothing is selected, and setButtonbyevent only applies its
     * defaults while this holds. It is briefly Java null inside changedStatement, and setevent
     * returns early on either value.
     */
    public RestPlanningButtons lastSelectedButton = RestPlanningButtons.Null;
    /**
     * Planned end of the selected break or rest and its length in seconds. setevent writes both
     * together with the same-named MGlobalDriverData fields, deselecting clears them, and rest
     * durations include the selected compensation times.
     */
    public Calendar suspected_break_rest_stop_time = null;
    public int suspected_break_rest_time = 0;
    /**
     * Snapshot of the eight global button states, taken by saveButtonstatements when a button
     * becomes Selected and copied back by resetButtonstatements. Each holds Null until the first
     * snapshot, so a reset before any selection sets the globals to Null.
     */
    MCardRestInfoHandler.ButtonStateType PageRestPlanning_RestInfoCard_ButtonStateType_Break15 = MCardRestInfoHandler.ButtonStateType.Null;
    MCardRestInfoHandler.ButtonStateType PageRestPlanning_RestInfoCard_ButtonStateType_Break30 = MCardRestInfoHandler.ButtonStateType.Null;
    MCardRestInfoHandler.ButtonStateType PageRestPlanning_RestInfoCard_ButtonStateType_Break45 = MCardRestInfoHandler.ButtonStateType.Null;
    MCardRestInfoHandler.ButtonStateType PageRestPlanning_RestInfoCard_ButtonStateType_Rest9 = MCardRestInfoHandler.ButtonStateType.Null;
    MCardRestInfoHandler.ButtonStateType PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3 = MCardRestInfoHandler.ButtonStateType.Null;
    MCardRestInfoHandler.ButtonStateType PageRestPlanning_RestInfoCard_ButtonStateType_Rest11 = MCardRestInfoHandler.ButtonStateType.Null;
    MCardRestInfoHandler.ButtonStateType PageRestPlanning_RestInfoCard_ButtonStateType_Rest24 = MCardRestInfoHandler.ButtonStateType.Null;
    MCardRestInfoHandler.ButtonStateType PageRestPlanning_RestInfoCard_ButtonStateType_Rest45 = MCardRestInfoHandler.ButtonStateType.Null;
    /**
     * Toggled by the Select_Compensation_ methods. Each true flag adds the matching
     * event.CompensationTime value to rest buttons only, never to breaks. All three are cleared
     * whenever a button is selected or deselected.
     */
    Boolean CompensationOne_Selected = false;
    Boolean CompensationTwo_Selected = false;
    Boolean CompensationThree_Selected = false;
    
    
    /**
     * Read once when the instance is built, so later changes to CGlobalDatas.Debug_version do not
     * change logging for this instance.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Log tag used by the one-argument logging helpers; the two-argument overloads take a
     * caller-chosen group instead.
     */
    String group = "ManageRestPlaninningButton";
    
    //- Constructor
    public ManageRestPlaninningButton(){
        myLog("new ManageRestPlaninningButton");
        // Applies default states at once: with lastSelectedButton at Null this enables buttons for
        // the current event, or does nothing if the event data is incomplete.
        setButtonbyevent();
    }
    
    /**
     * ButtonStateType is the pressed button's state before the press. Example: pressing an Enabled
     * Rest11 saves all states, stores Selected for Rest11, disables the other seven and computes
     * the plan; pressing the now Selected Rest11 restores the saved states and re-applies the
     * defaults. A Disabled or Null state skips both branches, so the button keeps that state,
     * becomes lastSelectedButton, and the others are still disabled.
     */
    public void changedStatement(RestPlanningButtons SelectedButton, MCardRestInfoHandler.ButtonStateType ButtonStateType){
        myLog("changedStatement SelectedButton = ".concat(SelectedButton.name()).concat(" ButtonStateType = ").concat(ButtonStateType.name()));
        switch (ButtonStateType){
            
            // Deselect path: restores the states saved at selection time and clears the plan and
            // compensations. setButtonbyevent, now seeing Null, then adds the default buttons on
            // top of the restored states.
            case Selected: ButtonStateType = MCardRestInfoHandler.ButtonStateType.Enabled;
                resetButtonstatements();
                lastSelectedButton = RestPlanningButtons.Null;
                suspected_break_rest_stop_time = null;
                suspected_break_rest_time = 0;
                clear_Selected_compensation();
                setButtonbyevent();
                return;
                
            // Select path: Selected becomes the value stored for the pressed button below. The
            // snapshot must be taken before those writes so the deselect path can restore the
            // states from just before this selection. With no break, control falls out of the
            // switch into the shared code.
            case Enabled: ButtonStateType = MCardRestInfoHandler.ButtonStateType.Selected;
                clear_Selected_compensation();
                saveButtonstatements();
                lastSelectedButton = null;
            
        }
        
        // Reached after the select path or for any other state, and replaces the transient null
        // set just above.
        lastSelectedButton = SelectedButton;
        
        myLog("new ButtonStatement = ".concat(ButtonStateType.name()).concat(" lastSelectedButton = ").concat(lastSelectedButton.name()));
        
        // Stores the new state for the pressed button only; a value with no case here, such as
        // Null, writes nothing.
        switch (SelectedButton){
            
            case Break15: MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15 = ButtonStateType;
                break;
            
            case Break30: MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30 = ButtonStateType;
                break;
            
            case Break45: MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45 = ButtonStateType;
                break;
            
            case Rest9: MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9 = ButtonStateType;
                break;
            
            case Rest3_9: MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3 = ButtonStateType;
                break;
            
            case Rest11: MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11 = ButtonStateType;
                break;
            
            case Rest24: MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24 = ButtonStateType;
                break;
            
            case Rest45: MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45 = ButtonStateType;
                break;
        
        }
        
        
        
        // Runs after the pressed button's state is stored, so only that button can remain Selected
        // and every other button ends Disabled.
        disablebuttons(SelectedButton);
        
        myLog("MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9  = ".concat(MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9.name()));
        
        // Computes the plan for the new selection, with compensations already cleared by the
        // select path.
        setevent();
    }
    
    /**
     * Recomputes the planned stop time and duration for lastSelectedButton and writes them both
     * here and to MGlobalDriverData. It reads MGlobalDriverData.event without a null check, so
     * that event must exist whenever a button is selected or a compensation is toggled.
     */
    public void setevent(){
        
        
        if (lastSelectedButton == null) return;
        
        myLog("setevent lastSelectedButton = ".concat(lastSelectedButton.name()));
        
        if(lastSelectedButton.equals(RestPlanningButtons.Null)) return;
    
        // Outside a break or rest the selection is dropped: pre-selection states are restored and
        // compensations cleared, while the planned time fields keep their last values.
        if(!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) && !MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest)) {
            
            resetButtonstatements();
            lastSelectedButton = RestPlanningButtons.Null;
            return;
        }
        
        
        
        
        
        
        // Durations in seconds
        switch (lastSelectedButton){
            // Rest buttons go through the count_ helpers, so selected compensations lengthen them,
            // and Rest3_9 uses the same 32400 s as Rest9. Example: Rest11 with only compensation
            // one selected and CompensationTime1 = 3600 gives a stop time of start_main + 43200 s
            // and a duration of 43200.
            case Rest24:
                suspected_break_rest_stop_time = MGlobalDriverData.suspected_break_rest_stop_time = count_suspected_break_rest_stop_time(86400);
                suspected_break_rest_time = MGlobalDriverData.suspected_break_rest_time = count_suspected_break_rest_time(86400);
                break;
            case Rest45:
                suspected_break_rest_stop_time = MGlobalDriverData.suspected_break_rest_stop_time = count_suspected_break_rest_stop_time(162000);
                suspected_break_rest_time = MGlobalDriverData.suspected_break_rest_time = count_suspected_break_rest_time(162000);
                break;
            case Rest11:
                suspected_break_rest_stop_time = MGlobalDriverData.suspected_break_rest_stop_time = count_suspected_break_rest_stop_time(39600);
                suspected_break_rest_time = MGlobalDriverData.suspected_break_rest_time = count_suspected_break_rest_time(39600);
                break;
            case Rest9:
                suspected_break_rest_stop_time = MGlobalDriverData.suspected_break_rest_stop_time = count_suspected_break_rest_stop_time(32400);
                suspected_break_rest_time = MGlobalDriverData.suspected_break_rest_time = count_suspected_break_rest_time(32400);
                break;
            case Rest3_9:
                suspected_break_rest_stop_time = MGlobalDriverData.suspected_break_rest_stop_time = count_suspected_break_rest_stop_time(32400);
                suspected_break_rest_time = MGlobalDriverData.suspected_break_rest_time = count_suspected_break_rest_time(32400);
                break;
            // Breaks add a fixed 2700, 1800 or 900 s to event.start_main, ignore the compensation
            // flags, and set the duration to that same number.
            case Break45:
                suspected_break_rest_stop_time = MGlobalDriverData.suspected_break_rest_stop_time = CAccessories.DatesAddSec(MGlobalDriverData.event.start_main,2700);
                MGlobalDriverData.suspected_break_rest_time = 2700;
                suspected_break_rest_time = 2700;
                break;
            case Break30:
                suspected_break_rest_stop_time = MGlobalDriverData.suspected_break_rest_stop_time = CAccessories.DatesAddSec(MGlobalDriverData.event.start_main,1800);
                MGlobalDriverData.suspected_break_rest_time = 1800;
                suspected_break_rest_time = 1800;
                break;
            case Break15:
                suspected_break_rest_stop_time = MGlobalDriverData.suspected_break_rest_stop_time = CAccessories.DatesAddSec(MGlobalDriverData.event.start_main,900);
                MGlobalDriverData.suspected_break_rest_time = 900;
                suspected_break_rest_time = 900;
                break;
        }
        // Logs the MGlobalDriverData copies, which the switch set to the same values as the local
        // fields.
        myLog("lastSelectedButton = " + lastSelectedButton.name() + " suspected_break_rest_stop_time = " + CAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.suspected_break_rest_stop_time) + " suspected_break_rest_time = " + MAccessories.SecToSec(MGlobalDriverData.suspected_break_rest_time));
    
    }
    
    /**
     * Moves event.start_main forward by sec, then by each selected compensation time in turn, one
     * DatesAddSec call per step. It must add the same terms as count_suspected_break_rest_time so
     * that the end time and duration agree.
     */
    private Calendar count_suspected_break_rest_stop_time(int sec){
    
        Calendar time = CAccessories.DatesAddSec(MGlobalDriverData.event.start_main,sec);
    
        if(CompensationOne_Selected){
            time = CAccessories.DatesAddSec(time,MGlobalDriverData.event.CompensationTime1);
        }
        if(CompensationTwo_Selected){
            time = CAccessories.DatesAddSec(time,MGlobalDriverData.event.CompensationTime2);
        }
        if(CompensationThree_Selected) {
            time = CAccessories.DatesAddSec(time, MGlobalDriverData.event.CompensationTime3);
        }
    
        return time;
    }
    
    /**
     * Adds the selected compensation times to sec as plain ints. Example: sec 32400 with
     * compensations two and three selected at 1800 and 900 gives 35100.
     */
    private int count_suspected_break_rest_time(int sec){
        
        int time = sec;
    
        if(CompensationOne_Selected){
            time += MGlobalDriverData.event.CompensationTime1;
        }
        if(CompensationTwo_Selected){
            time += MGlobalDriverData.event.CompensationTime2;
        }
        if(CompensationThree_Selected) {
            time += MGlobalDriverData.event.CompensationTime3;
        }
    
        return time;
    }
    
    /**
     * Sets default states for the current event while nothing is selected. Apart from the
     * disable-all case it only raises buttons to Enabled and never lowers any, so states set
     * earlier remain unless a listed button is enabled over them.
     */
    public void setButtonbyevent(){
        
        if(lastSelectedButton != null) myLog("setButtonbyevent lastSelectedButton = ".concat(lastSelectedButton.name()));
        
        // If any link from event down to next_minbreak is missing, every button state stays as it
        // is.
        if(MGlobalDriverData.event == null) return;
        
        if(MGlobalDriverData.event.event_code == null) return;
    
        if(MGlobalDriverData.event.break_history == null) return;
    
        if(MGlobalDriverData.event.break_history.next_minbreak == null) return;
        
        
        
        // Outside a break or rest, all eight buttons are disabled and the selection is dropped,
        // without restoring the snapshot.
        if(!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) && !MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest)) {
            
            disablebuttons(RestPlanningButtons.Null);
            lastSelectedButton = RestPlanningButtons.Null;
            return;
        }
        
        //-If button is selected or suspected_break_rest_stop_time selected
        if(!lastSelectedButton.equals(RestPlanningButtons.Null)) return;
    
        myLog("next_minbreak = ".concat(MGlobalDriverData.event.break_history.next_minbreak.name()));
    
        //-If button is not selected, default showing correct buttons
        switch (MGlobalDriverData.event.break_history.next_minbreak){
            
            // Each case requests the buttons allowed for that next_minbreak, subject to
            // enablebutton's driver checks; no case enables Break15 or Break30, and an unlisted
            // value enables nothing. Example: min15 requests Break45 and all five rests, but Rest9
            // only turns Enabled if event.staff is true or no_reduced_daily_rest is above zero.
            case weeklyrest24:
                enablebutton(RestPlanningButtons.Rest45);
                break;
            case rest11:
                enablebutton(RestPlanningButtons.Rest24);
                enablebutton(RestPlanningButtons.Rest45);
                break;
            // rest and rest9 share one branch; rest93 requests the same three buttons in a branch
            // of its own.
            case rest:
            case rest9:
                enablebutton(RestPlanningButtons.Rest11);
                enablebutton(RestPlanningButtons.Rest24);
                enablebutton(RestPlanningButtons.Rest45);
                break;
            case rest93:
                enablebutton(RestPlanningButtons.Rest11);
                enablebutton(RestPlanningButtons.Rest24);
                enablebutton(RestPlanningButtons.Rest45);
                break;
            // min45 and min30 request the same five rest buttons and no break.
            case min45:
                enablebutton(RestPlanningButtons.Rest3_9);
                enablebutton(RestPlanningButtons.Rest9);
                enablebutton(RestPlanningButtons.Rest11);
                enablebutton(RestPlanningButtons.Rest24);
                enablebutton(RestPlanningButtons.Rest45);
                break;
            case min30:
                enablebutton(RestPlanningButtons.Rest3_9);
                enablebutton(RestPlanningButtons.Rest9);
                enablebutton(RestPlanningButtons.Rest11);
                enablebutton(RestPlanningButtons.Rest24);
                enablebutton(RestPlanningButtons.Rest45);
                break;
            case min15:
                enablebutton(RestPlanningButtons.Break45);
                enablebutton(RestPlanningButtons.Rest3_9);
                enablebutton(RestPlanningButtons.Rest9);
                enablebutton(RestPlanningButtons.Rest11);
                enablebutton(RestPlanningButtons.Rest24);
                enablebutton(RestPlanningButtons.Rest45);
                break;
        }
    }
    
    /**
     * Copies the snapshot back into MGlobalPageData and clears the compensation flags. It leaves
     * lastSelectedButton and the planned time fields alone, so each caller resets those itself
     * where needed.
     */
    private void resetButtonstatements(){
    
        myLog("resetButtonstatements");
        
    
        MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15 = PageRestPlanning_RestInfoCard_ButtonStateType_Break15;
        MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30 = PageRestPlanning_RestInfoCard_ButtonStateType_Break30;
        MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45 = PageRestPlanning_RestInfoCard_ButtonStateType_Break45;
        MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9 = PageRestPlanning_RestInfoCard_ButtonStateType_Rest9;
        MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3 = PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3;
        MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11 = PageRestPlanning_RestInfoCard_ButtonStateType_Rest11;
        MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24 = PageRestPlanning_RestInfoCard_ButtonStateType_Rest24;
        MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45 = PageRestPlanning_RestInfoCard_ButtonStateType_Rest45;
        clear_Selected_compensation();
        
        
    }
    
    private void clear_Selected_compensation(){
    
        CompensationOne_Selected = CompensationTwo_Selected = CompensationThree_Selected = false;
    }
    
    /**
     * Each toggle recomputes the plan at once. With nothing selected, setevent returns early and
     * only the flag changes, and the next select or deselect clears it again.
     */
    public void Select_Compensation_One() {
        CompensationOne_Selected = !CompensationOne_Selected;
        setevent();
    }
    
    public void Select_Compensation_Two() {
        CompensationTwo_Selected = !CompensationTwo_Selected;
        setevent();
    }
    
    public void Select_Compensation_Three() {
        CompensationThree_Selected = !CompensationThree_Selected;
        setevent();
    }
    
    /**
     * Called from the select path before the pressed button's state changes, so the snapshot holds
     * the states from just before the selection.
     */
    private void saveButtonstatements(){
        myLog("saveButtonstatements");
        
        
        PageRestPlanning_RestInfoCard_ButtonStateType_Break15 = MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15;
        PageRestPlanning_RestInfoCard_ButtonStateType_Break30 = MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30;
        PageRestPlanning_RestInfoCard_ButtonStateType_Break45 = MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45;
        PageRestPlanning_RestInfoCard_ButtonStateType_Rest9 = MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9;
        PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3 = MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3;
        PageRestPlanning_RestInfoCard_ButtonStateType_Rest11 = MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11;
        PageRestPlanning_RestInfoCard_ButtonStateType_Rest24 = MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24;
        PageRestPlanning_RestInfoCard_ButtonStateType_Rest45 = MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45;
        
    }
    
    /**
     * Most buttons are set to Enabled unconditionally, but three rests depend on the event: Rest9
     * needs event.staff or a positive no_reduced_daily_rest, Rest3_9 needs divided_daily_rest_b,
     * and Rest11 needs neither staff nor divided_daily_rest_b. When a check fails, the state is
     * left as it was rather than disabled.
     */
    private void enablebutton(RestPlanningButtons restPlanningButtons){
    
        if(restPlanningButtons.equals(RestPlanningButtons.Break15)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15 = MCardRestInfoHandler.ButtonStateType.Enabled;
        }
        if(restPlanningButtons.equals(RestPlanningButtons.Break30)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30 = MCardRestInfoHandler.ButtonStateType.Enabled;
        }
        if(restPlanningButtons.equals(RestPlanningButtons.Break45)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45 = MCardRestInfoHandler.ButtonStateType.Enabled;
        }
        if(restPlanningButtons.equals(RestPlanningButtons.Rest9)) {
            if(MGlobalDriverData.event.staff || MGlobalDriverData.event.no_reduced_daily_rest > 0)MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9 = MCardRestInfoHandler.ButtonStateType.Enabled;
        }
        if(restPlanningButtons.equals(RestPlanningButtons.Rest3_9)) {
            if(MGlobalDriverData.event.divided_daily_rest_b)MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3 = MCardRestInfoHandler.ButtonStateType.Enabled;
        }
        if(restPlanningButtons.equals(RestPlanningButtons.Rest11)) {
            if(!MGlobalDriverData.event.staff && !MGlobalDriverData.event.divided_daily_rest_b) MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11 = MCardRestInfoHandler.ButtonStateType.Enabled;
        }
        if(restPlanningButtons.equals(RestPlanningButtons.Rest24)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24 = MCardRestInfoHandler.ButtonStateType.Enabled;
        }
        if(restPlanningButtons.equals(RestPlanningButtons.Rest45)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45 = MCardRestInfoHandler.ButtonStateType.Enabled;
        }
        
    }
    
    /**
     * Takes the span in seconds between event.date and event.start_main from
     * DatesSubtructInRealSec and disables each button whose duration that span exceeds. Example: a
     * span of 2000 s disables Break15 and Break30 only.
     */
    private void disablebuttonbydt() {
    
        
        int disdt = CAccessories.DatesSubtructInRealSec(MGlobalDriverData.event.date,MGlobalDriverData.event.start_main);
        
        if(disdt > 900) disablebutton(RestPlanningButtons.Break15);
        if(disdt > 1800) disablebutton(RestPlanningButtons.Break30);
        if(disdt > 2700) disablebutton(RestPlanningButtons.Break45);
        // From 10800 s, Rest3_9 is requested as Enabled, subject to the divided_daily_rest_b
        // check. The test below runs after it, so above 32400 s Rest3_9 ends Disabled.
        if(disdt >= 10800) enablebutton(RestPlanningButtons.Rest3_9);
        if(disdt > 32400){
            disablebutton(RestPlanningButtons.Rest9);
            disablebutton(RestPlanningButtons.Rest3_9);
        }
        if(disdt > 39600) disablebutton(RestPlanningButtons.Rest11);
        if(disdt > 86400) disablebutton(RestPlanningButtons.Rest24);
        if(disdt > 162000) disablebutton(RestPlanningButtons.Rest45);
    
    }
    
    /**
     * Sets one button to Disabled with no conditions; Null matches no branch and changes nothing.
     */
    private void disablebutton(RestPlanningButtons restPlanningButtons){
    
        if(restPlanningButtons.equals(RestPlanningButtons.Break15)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15 = MCardRestInfoHandler.ButtonStateType.Disabled;
        }
        if(restPlanningButtons.equals(RestPlanningButtons.Break30)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30 = MCardRestInfoHandler.ButtonStateType.Disabled;
        }
        if(restPlanningButtons.equals(RestPlanningButtons.Break45)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45 = MCardRestInfoHandler.ButtonStateType.Disabled;
        }
        if(restPlanningButtons.equals(RestPlanningButtons.Rest9)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9 = MCardRestInfoHandler.ButtonStateType.Disabled;
        }
        if(restPlanningButtons.equals(RestPlanningButtons.Rest3_9)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3 = MCardRestInfoHandler.ButtonStateType.Disabled;
        }
        if(restPlanningButtons.equals(RestPlanningButtons.Rest11)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11 = MCardRestInfoHandler.ButtonStateType.Disabled;
        }
        if(restPlanningButtons.equals(RestPlanningButtons.Rest24)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24 = MCardRestInfoHandler.ButtonStateType.Disabled;
        }
        if(restPlanningButtons.equals(RestPlanningButtons.Rest45)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45 = MCardRestInfoHandler.ButtonStateType.Disabled;
        }
        
    }
    
    /**
     * Disables every button except the one passed, so passing RestPlanningButtons.Null disables
     * all eight.
     */
    private void disablebuttons(RestPlanningButtons restPlanningButtons){
        
        myLog("disablebuttons = ".concat(restPlanningButtons.name()));
        if(!restPlanningButtons.equals(RestPlanningButtons.Break15))MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if(!restPlanningButtons.equals(RestPlanningButtons.Break30))MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if(!restPlanningButtons.equals(RestPlanningButtons.Break45))MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if(!restPlanningButtons.equals(RestPlanningButtons.Rest9))MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if(!restPlanningButtons.equals(RestPlanningButtons.Rest3_9))MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if(!restPlanningButtons.equals(RestPlanningButtons.Rest11))MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if(!restPlanningButtons.equals(RestPlanningButtons.Rest24))MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if(!restPlanningButtons.equals(RestPlanningButtons.Rest45))MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45 = MCardRestInfoHandler.ButtonStateType.Disabled;
        
    }
    
    private void showbuttonsbyevent(){
    }
    
    
    //- Function->private void myLoge(String strlog)
    private void myLoge(String strlog){
        // Prints to Android's error log through the two-argument overload, which also stays silent
        // when CGlobalDatas.Endversion is set.
        if(!debug) return;
        myLoge(group,strlog);
    }
    
    //- Function->private void myLog(String strlog)
    private void myLog(String strlog){
        // Sends the message to Log.e through myLoge, which Endversion silences, and also to
        // MAccessories.myLog, which here is gated only by debug.
        if(!debug) return;
        myLoge(group,strlog);
        MAccessories.myLog(group, strlog);
        
    }
    
    //- Function->private void myLoge(String group, String strlog)
    private void myLoge(String group, String strlog){
        
        if(!debug) return;
        if(CGlobalDatas.Endversion) return;
        
        Log.e(group,strlog);
        
    }
    
    //- Function->private void myLog(String group, String strlog)
    private void myLog(String group, String strlog){
        
        // Unlike the one-argument form, Endversion here suppresses both the Log.e line and the
        // MAccessories.myLog call.
        if(!debug) return;
        if(CGlobalDatas.Endversion) return;
        
        Log.e(group,strlog);
        MAccessories.myLog(group, strlog);
        
    }
    
    private void myLog(String group, MDynamicEventStr myDynamicEvent){
        
        if(!debug) return;
        
        // Joins the event's fields into one message that starts with the group text and logs it
        // under this class's tag through the one-argument myLog.
        myLog(group.concat(" time =").concat(MAccessories.DatetoyyyyMMddHHmmss(myDynamicEvent.tachograph_time)).concat(" card_statement = ").concat(myDynamicEvent.card_statement.name()).concat(" type = ").concat(String.valueOf(myDynamicEvent.driver_type)).concat(" staff = ").concat(myDynamicEvent.staff.toString()).concat(" driver_activity = ").concat(myDynamicEvent.driver_activity.name()).concat(" slot_number = ").concat(String.valueOf(myDynamicEvent.slot_number)).concat(" driver_id = ").concat(String.valueOf(myDynamicEvent.driver_id)).concat(" Odometer = ").concat(String.valueOf(myDynamicEvent.Odometer)).concat(" Numberplate = ").concat(String.valueOf(myDynamicEvent.Numberplate)));
        
    }
    
    private void myLog(String group, TachographTimeEventStr myEvent){
        
        if(!debug) return;
    
        // A null event logs only the group text.
        if(myEvent == null){
            myLog(group);
            return;
        }
    
        myLog(group.concat(" driver_id = ").concat(String.valueOf(myEvent.DriverId)).concat(" tachographtime =").concat(CAccessories.DatetoyyyyMMddHHmmss(myEvent.tachographtime)).concat(" card_statement = ").concat(myEvent.cardStatements.name()).concat(" driverEventType = ").concat(String.valueOf(myEvent.driverEventType.name())).concat(" duration = ").concat(String.valueOf(myEvent.duration)));
    
    }
    
    private void myLog(MAETRstr strAETR){
    
        if(!debug) return;
        // Passes the class tag as the group, so MAccessories.myLog receives the same tag twice.
        myLog(group,strAETR);
    }
    
    private void myLog(String group, MAETRstr strAETR){
        
        if(!debug) return;
        
        // The parameter group shadows the field, so this.group is the class tag and group is the
        // caller's value; MAccessories.myLog receives both along with the structure.
        MAccessories.myLog(this.group, group, strAETR);
    
    
    }
    
}
