package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.WarningStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.WarningType;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Database manager: reads warning and configuration rows from the database
 * and queues SQL commands that write the settings back to the 'config' table.
 */
public class MManageDDDDataBase{
    /**
     * Log tag passed to the myLogError calls in this class.
     */
    String group;
	
	/**
	 * Every read goes through this connection; while it is null a read throws inside its try and
	 * returns its error value.
	 */
	SQLiteDatabase db = null;
    
					
	/**
	 * Returns the newest Json_response date as a UTC calendar, or null when the table is empty,
	 * the value fails to parse, the query fails or the manager is destroyed. Descending order with
	 * limit 1 means the loop sees at most one row.
	 */
	private Calendar Get_Last_Stored_tachograph_time (){
		try {
            myLog("Get_Last_Stored_tachograph_time");
            String Sql = "Select date as time from Json_response order by date desc limit 1" ;
            myLog("Sql = " + Sql);
			Cursor cursor = db.rawQuery(Sql, null);
			Calendar xxxx = null;
			if (cursor.moveToFirst()) {
                do {
                    if (ManageDDDDataBase_Is_Destroyed) return null;
                    try {
                        // A parse failure is logged and leaves xxxx null, so the caller gets null
                        // just as for an empty table.
                        xxxx = MAccessories.StringToUTCCalendar(cursor.getString( 0 ).trim());
                    } catch (Exception e) {
                        MAccessories.myLogError(group, "1.Get_Last_Stored_tachograph_time Exception = " + e.getLocalizedMessage());
                    }
    	        } while (cursor.moveToNext());
			}
			cursor.close();
			return xxxx;
		} catch (Exception e){ 
			 MAccessories.myLogError(group, "2.Get_Last_Stored_tachograph_time Exception = " + e.getLocalizedMessage());
			 return null;
		}
   }

    /**
     * Static, so one destroyed flag is shared by every instance; the read loops test it on each
     * row and leave early with null, "" or 0.
     */
    static Boolean ManageDDDDataBase_Is_Destroyed;
    /**
     * Static busy flag shared by every instance. Get_Warnings and Get_No_Warning wait on it before
     * querying and clear it after closing the cursor; Get_Last_Stored_tachograph_time and
     * GetActualDriverContentFromConfing query without waiting on it.
     */
    static Boolean IsDBBusy;

    /**
     * Returns warnings that are not soft-deleted and whose deadline is at most ten days past,
     * ordered by deadline; null when there are none, on error, or once the manager is destroyed.
     */
    public ArrayList<WarningStr> Get_Warnings (){
        ArrayList<WarningStr>  warnings = new ArrayList<>();
        try {
            myLog("Get_Warnings");
            // date('now','-10 day') gives the UTC date ten days back, so warnings whose deadline
            // passed up to ten days ago are still listed: a deadline nine days past is kept, one
            // eleven days past is dropped. The earliest deadline comes first.
            String Sql = "select * from `warning` where deleted_at is null and deadline>date('now','-10 day') order by deadline" ;
            myLog("Sql = " + Sql);
            // wait until no other query uses the database
            while(IsDBBusy) Thread.sleep(200);
            // Set before the query and cleared only after the cursor is closed, so a waiting
            // caller starts once this read has finished.
            IsDBBusy = true;
            Cursor cursor = db.rawQuery(Sql, null);

            if (cursor.moveToFirst()) {
                do {
                    if (ManageDDDDataBase_Is_Destroyed) return null;
                    try {

                        WarningStr warning = new WarningStr();
                        // valueOf throws when the stored name matches no WarningType constant; the
                        // catch below skips only that row and keeps the rest.
                        warning.name_of_case = WarningType.valueOf(cursor.getString(cursor.getColumnIndex("name_of_case")));
                        // A time that fails to parse also drops just this row.
                        warning.warningtime = CAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("warningtime")).trim());
                        warning.deadline = CAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("deadline")).trim());
                        warning.frequency_day = cursor.getInt( cursor.getColumnIndex("frequency_day" ));
                        warning.no_remained_warning = cursor.getInt( cursor.getColumnIndex("no_remained_warning" ));;
                        warnings.add(warning);
                    } catch (Exception e) {
                        MAccessories.myLogError(group, "1.Get_Last_Stored_tachograph_time Exception = " + e.getLocalizedMessage());
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
            IsDBBusy = false;
            // An empty result returns null rather than an empty list, the same as an error or the
            // destroyed flag, so callers test for null and never see a list of size zero.
            if (warnings.size() == 0) return null;
        } catch (Exception e){
            MAccessories.myLogError(group, "2.Get_Last_Stored_tachograph_time Exception = " + e.getLocalizedMessage());
            return null;
        }
        return warnings;
    }

    /**
     * Returns how many warnings are not soft-deleted, or 0 on error or once the manager is
     * destroyed, so 0 alone does not mean there are none.
     */
    public int Get_No_Warning (){
        int theNumber = 0;
        try {
            myLog("Get_No_Warning");
            String Sql = "select count(*) as counted from `warning` where deleted_at is null";
            myLog("Sql = " + Sql);
            // wait until no other query uses the database
            while(IsDBBusy){
                if(ManageDDDDataBase_Is_Destroyed) return 0;
                try { Thread.sleep( 100 ); } catch (InterruptedException ignored) { }
            }
            IsDBBusy = true;
            Cursor cursor = db.rawQuery(Sql, null);

            if (cursor.moveToFirst()) {
                do {
                    if (ManageDDDDataBase_Is_Destroyed) return 0;
                    try {
                        // count(*) yields one row; its value is read as text and parsed, and a
                        // parse failure leaves theNumber at 0.
                        String X = cursor.getString(0);
                        theNumber = Integer.valueOf(X.trim());
                    } catch (Exception e) {
                        MAccessories.myLogError(group, "Get_No_Warning Exception = " + e.getLocalizedMessage());
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
            IsDBBusy = false;
            myLog("Get_No_Warning = " + theNumber);
        } catch (Exception e){
            MAccessories.myLogError(group, "Get_No_Warning Exception = " + e.getLocalizedMessage());
            return 0;
        }
        return theNumber;
    }

    /**
     * Returns the Content of the last row for Name among rows with deleted=0, "" when none match
     * or the query fails, and null when the manager is destroyed.
     */
    private String GetActualDriverContentFromConfing (String Name){
				try {
	    	    	String Sql_command = "Select Content from  'config' where Name=? and deleted=0";
	    	    	// Name is bound through the ? placeholder, so it never becomes part of the SQL
	    	    	// text.
	    	    	Cursor cursor = db.rawQuery(Sql_command, new String[]{Name});
					String theContent = "";
					if (cursor.moveToFirst()) {
	    		        do {
                            if (ManageDDDDataBase_Is_Destroyed) return null;
                            // Each row overwrites theContent, so with duplicate rows for one name
                            // the last one returned wins.
                            try { theContent = cursor.getString(0); } catch (Exception ignored) {}
	    		        } while (cursor.moveToNext());
	    			}
					cursor.close();
					return theContent;
				} catch (Exception e) { 
					 MAccessories.myLogError(group, "GetActualDriverContentFromConfing Exception = " + e.getLocalizedMessage());
					 return "";
				}
		    } //-- END GetActualDriverContentFromConfing -----------------------------------------------------------------
			
		
		/**
		 * Each save method queues the delete of the old row before the insert of the new one; when
		 * the queue runs commands in that order, one row per name remains. If building the insert
		 * throws, for example on a null Boolean flag, the delete is already queued and the name is
		 * left with no row.
		 */
		private void Save_EnableVoiceAutomaticManage(){
			try {
	    		//============================================================ Delete old setting ==========================================
				String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "EnableVoiceAutomaticManage");
				this.SQLQUEUE_add(SQL_Command);
				
				//============================================================ Save new setting ==========================================
				SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "EnableVoiceAutomaticManage");
				if (MSettings.EnableVoiceAutomaticManage) 	SQL_Command = SQL_Command.replace("@Content", "YES");
				else SQL_Command = SQL_Command.replace("@Content", "NO");
				this.SQLQUEUE_add(SQL_Command);
	    		
	    	} catch (Exception e) {
	    		MAccessories.myLogError(group, "Save_EnableVoiceAutomaticManage Exception = " + e.getLocalizedMessage());
	          }
		  } //-- END Save_EnableVoiceAutomaticManage -----------------------------------------------------------------

    public void SAVE_CheckNightWorking (){
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "CheckNightWorking");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "CheckNightWorking");
            if (MSettings.CheckNightWorking)    SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_CheckNightWorking Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_CheckNightWorking -----------------------------------------------------------------

    public void SAVE_reduced_rest_strict(){
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "reduced_rest_strict");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "reduced_rest_strict");
            // This flag is read from CGlobalDatas, not MSettings.
            if (CGlobalDatas.reduced_rest_strict)    SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_reduced_rest_strict Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_reduced_rest_strict -----------------------------------------------------------------
    public void SAVE_RegisteredUser(){
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "RegisteredUser");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "RegisteredUser");
            if (CGlobalDatas.RegisteredUser)    SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_CheckNightWorking Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_RegisteredUser -----------------------------------------------------------------

    /**
     * Writes the device row in one statement, unlike SAVE_device, which deletes first and writes
     * nothing for CDevice_types.NULL.
     */
    public void Save_Front005_device(CDevice_types value){
			try {
				//============================================================ Save new device, replacing the old one ==========================================

				String Sql_statement = "Replace into 'config' (Name,Content, Deleted) values ('device','CcCc',0)".replace("CcCc", value.name().trim());
				this.SQLQUEUE_add(Sql_statement);
	    		
	    	} catch (Exception e) {
        CAccessories.myLogError("ManageSettings", "addBluetoothDevice Exception=" + e.getLocalizedMessage());
        myLoge( "addBluetoothDevice Exception=" + e.getLocalizedMessage());
    }
		  } //-- END Save_Front005_device -----------------------------------------------------------------


    public void SAVE_WaitForAcceptdeviceWasChanged(){
        try {
            //============================================================ Delete old Setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "WaitForAcceptdeviceWasChanged");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save setting ==========================================
            if (! CGlobalDatas.WaitForAcceptdeviceWasChanged) return;
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "WaitForAcceptdeviceWasChanged");
            if (CGlobalDatas.WaitForAcceptdeviceWasChanged)     SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_WaitForAcceptdeviceWasChanged Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_WaitForAcceptdeviceWasChanged -----------------------------------------------------------------





public void SAVE_CheckBaseOfWorkingTime (){
    try {
        //============================================================ Delete old setting ==========================================
        String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "CheckBaseOfWorkingTime");
        this.SQLQUEUE_add(SQL_Command);

        //============================================================ Save new setting ==========================================
        SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "CheckBaseOfWorkingTime");
        if (MSettings.CheckBaseOfWorkingTime)    SQL_Command = SQL_Command.replace("@Content", "YES");
        else SQL_Command = SQL_Command.replace("@Content", "NO");
        this.SQLQUEUE_add(SQL_Command);

    } catch (Exception e) {
        MAccessories.myLogError(group, "SAVE_CheckBaseOfWorkingTime Exception = " + e.getLocalizedMessage());
    }
} //-- END SAVE_CheckBaseOfWorkingTime -----------------------------------------------------------------


    public void SAVE_AcceptGDPR (){
        // This log line is outside the try; a null AcceptGDPR throws to the caller before any
        // command is queued.
        myLog("SAVESAVE_AcceptGDPR start SAVE_AcceptGDPR = " + MSettings.AcceptGDPR.toString());
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "AcceptGDPR");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "AcceptGDPR");
            if (MSettings.AcceptGDPR)    SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_AcceptGDPR Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_AcceptGDPR -----------------------------------------------------------------









    public void SAVE_IsEndOfBetaTest (){
        // Outside the try; a null IsEndOfBetaTest throws to the caller before anything is queued.
        myLog("SAVE_IsEndOfBetaTest start SAVE_IsEndOfBetaTest = " + MSettings.IsEndOfBetaTest.toString());
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "IsEndOfBetaTest");
            this.SQLQUEUE_add(SQL_Command);
            myLog("Delete old driver firstname SQL_Command =" + SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "IsEndOfBetaTest");
            if (MSettings.IsEndOfBetaTest)    SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);
            myLog("SQL_Insert_Settings SQL_Command =" + SQL_Command);


        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_IsEndOfBetaTest Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_IsEndOfBetaTest -----------------------------------------------------------------
    public void SAVE_crossborder_enter_automatically (){
        // Outside the try; a null flag throws to the caller before anything is queued.
        myLog("SAVE_ crossborder_enter_automatically start SAVE_IsEndOfBetaTest = " + CGlobalDatas.crossborder_enter_automatically.toString());
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "crossborder_enter_automatically");
            this.SQLQUEUE_add(SQL_Command);
            myLog("Delete old driver firstname SQL_Command =" + SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "crossborder_enter_automatically");
            if (CGlobalDatas.crossborder_enter_automatically)    SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);


        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_crossborder_enter_automatically Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_crossborder_enter_automatically -----------------------------------------------------------------
    public void SAVE_dafni_introduced (){
        // Outside the try; a null dafni_introduced throws to the caller before anything is queued.
        myLog("SAVE_ SAVE_crossborder_enter_automatically start SAVE_crossborder_enter_automatically = " + CGlobalDatas.dafni_introduced.toString());
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "dafni_introduced");
            this.SQLQUEUE_add(SQL_Command);
            myLog("Delete old driver firstname SQL_Command =" + SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "dafni_introduced");
            if (CGlobalDatas.dafni_introduced)    SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);


        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_dafni_introduced Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_dafni_introduced -----------------------------------------------------------------
    public void SAVE_get_crossborder_signal (){
        // Outside the try; a null get_crossborder_signal throws to the caller before anything is
        // queued.
        myLog("SAVE_ get_crossborder_signal start SAVE_get_crossborder_signal = " + CGlobalDatas.get_crossborder_signal.toString());
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "get_crossborder_signal");
            this.SQLQUEUE_add(SQL_Command);
            myLog("Delete old driver firstname SQL_Command =" + SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "get_crossborder_signal");
            if (CGlobalDatas.get_crossborder_signal)    SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);


        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_get_crossborder_signal Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_get_crossborder_signal -----------------------------------------------------------------

    public void SAVE_speaker_on (){
        // Outside the try; a null speaker_on throws to the caller before anything is queued.
        myLog("SAVE_ speaker_on start speaker_on = " + CGlobalDatas.speaker_on.toString());
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "speaker_on");
            this.SQLQUEUE_add(SQL_Command);
            myLog("Delete speaker_on SQL_Command =" + SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "speaker_on");
            // This name stores TRUE, not YES, when the speaker is on, and NO when it is off, so a
            // reader of the speaker_on row sees TRUE or NO.
            if (CGlobalDatas.speaker_on)    SQL_Command = SQL_Command.replace("@Content", "TRUE");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);


        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_get_crossborder_signal Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_speaker_on -----------------------------------------------------------------
    public void SAVE_AcceptNewsLetters (){
        // This log line reads MSettings.AcceptGDPR outside the try, so a null there throws to the
        // caller before anything is queued.
        myLog("SAVESAVE_AcceptGDPR start SAVE_AcceptGDPR = " + MSettings.AcceptGDPR.toString());
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "AcceptNewsLetters");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "AcceptNewsLetters");
            if (MSettings.AcceptNewsLetters)    SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_AcceptNewsLetters Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_AcceptNewsLetters -----------------------------------------------------------------
public void SAVE_AcceptNewsLetters (Boolean value){

        // Both settings holders get the value before saving, and the save reads
        // MSettings.AcceptNewsLetters. A null value throws when unboxed inside the save, after the
        // delete is queued.
        MSettings.AcceptNewsLetters = value;
        CGlobalDatas.AcceptNewsLetters = value;

        SAVE_AcceptNewsLetters();
        }

		public void SAVE_Law_night_start (){
			try {

	    		//============================================================ Delete old setting ==========================================
				String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "Law_night_start");
				this.SQLQUEUE_add(SQL_Command);
				
				//============================================================ Save new setting ==========================================
				SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "Law_night_start");
				// String.valueOf stores the field's text form as Content.
				SQL_Command = SQL_Command.replace("@Content", String.valueOf(CGlobalDatas.Law_night_start));
				this.SQLQUEUE_add(SQL_Command);
	    		
	    	} catch (Exception e) {
        MAccessories.myLogError(group, "SAVE_Law_night_start Exception = " + e.getLocalizedMessage());
    }
		  } //-- END SAVE_Law_night_start -----------------------------------------------------------------

    public void SAVE_Shift_night_start (){
        try {

            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "Shift_night_start");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "Shift_night_start");
            // The Shift_night_start row holds CGlobalDatas.StartNight22 in its String.valueOf
            // form.
            SQL_Command = SQL_Command.replace("@Content", String.valueOf(CGlobalDatas.StartNight22));
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_Law_night_start Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_Shift_night_start -----------------------------------------------------------------
    public void SAVE_Shift_night_stop (){
        try {

            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "Shift_night_stop");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "Shift_night_stop");
            // The Shift_night_stop row holds CGlobalDatas.StopNinght06 in its String.valueOf form.
            SQL_Command = SQL_Command.replace("@Content", String.valueOf(CGlobalDatas.StopNinght06));
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_Law_night_stop Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_Shift_night_stop -----------------------------------------------------------------


    public void SAVE_worktimeset (){
        try {
            // The in-memory flag is set true before queueing, and the stored Content is always
            // YES; this method never records false.
            MSettings.worktimeset = true;
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "worktimeset");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "worktimeset");
            SQL_Command = SQL_Command.replace("@Content", "YES");
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_worktimeset Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_worktimeset -----------------------------------------------------------------

    public void SAVE_Law_night_stop (){
        try {
            // Marked modified before anything is queued, so it stays true even when queueing
            // throws; SAVE_Law_night_start does not set it.
            CGlobalDatas.WorkTimeSettingModified = true;

            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "Law_night_stop");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "Law_night_stop");
            SQL_Command = SQL_Command.replace("@Content", String.valueOf(CGlobalDatas.Law_night_stop));
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_Law_night_stop Exception = " + e.getLocalizedMessage());
        }

    } //-- END SAVE_Law_night_stop -----------------------------------------------------------------

    public void SAVE_IMEI (){
            try {
                //============================================================ Delete old setting ==========================================
                String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "IMEI");
                this.SQLQUEUE_add(SQL_Command);
                myLog("Delete old IMEI");
                // A null or blank IMEI leaves no IMEI row, since the delete is already queued.
                if (MSettings.IMEI == null) return;
                if (MSettings.IMEI.trim().equals("" )) return;

                //============================================================ Save new setting ==========================================
                SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "IMEI");
                // quotes are doubled so the value stays inside the SQL string literal
                SQL_Command =SQL_Command.replace("@Content", MSettings.IMEI.replace("'", "''"));
                this.SQLQUEUE_add(SQL_Command);
                myLoge("SAVE_IMEI is succeess SAVE_IMEI = " + MSettings.IMEI);

            } catch (Exception e) {
                MAccessories.myLogError(group, "1.SAVE_Name Exception = " + e.getLocalizedMessage());
            }
    } //-- END SAVE_IMEI -----------------------------------------------------------------



    public void SAVE_device (){
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "device");
            this.SQLQUEUE_add(SQL_Command);
            myLog("Delete old device");
            // A device of NULL leaves no row after the delete; a null device field throws, is
            // logged, and also leaves the delete without an insert.
            if (MSettings.device.equals(CDevice_types.NULL)) return;
            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "device");
            // name() yields a Java identifier, so no quote doubling is needed here.
            SQL_Command =SQL_Command.replace("@Content", MSettings.device.name());
            this.SQLQUEUE_add(SQL_Command);
            myLoge("SAVE_device is succeess SAVE_device = " + MSettings.device.name());

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_device Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_device -----------------------------------------------------------------

    /**
     * The row name is "local". A null LocalLanguage throws after the delete is queued, so the old
     * row is removed and no new one is written.
     */
    public void SAVE_LocalLanguage (){
			try {             
	    		//============================================================ Delete old setting ==========================================
				String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "local");
				this.SQLQUEUE_add(SQL_Command);
				myLog("Delete old local");
				
				//============================================================ Save new setting ==========================================
				SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "local");
				// quotes are doubled so the value stays inside the SQL string literal
				SQL_Command =SQL_Command.replace("@Content", MSettings.LocalLanguage.replace("'", "''"));
				this.SQLQUEUE_add(SQL_Command);
				myLog("SAVE_LocalLanguage is succeess SAVE_LocalLanguage = " + MSettings.LocalLanguage);
	    		
	    	} catch (Exception e) {
        MAccessories.myLogError(group, "1.SAVE_LocalLanguage Exception = " + e.getLocalizedMessage());
    }
		  } //-- END SAVE_LocalLanguage -----------------------------------------------------------------
			
	} //-- END MManageDDDDataBase -----------------------------------------------------------------
