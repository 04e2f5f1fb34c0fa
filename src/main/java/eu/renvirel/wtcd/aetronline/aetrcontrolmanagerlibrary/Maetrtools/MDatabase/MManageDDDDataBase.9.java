package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.FilesStatementStr;
import eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors;
import eu.renvirel.stygy.commonlibrary.IMI.Driver_TokenStr;
import eu.renvirel.stygy.commonlibrary.IMI.Posting_ConfirmationStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDynamicEvents.MThrowOutCardremoving;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MConcurrentArrayList;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import java.util.ArrayList;
import java.util.Calendar;

public class MManageDDDDataBase {
    SQLiteDatabase db = null;

    public void SAVE_Posting_Confirmation(Posting_ConfirmationStr  posting_confirmationStr)
    {
        try {

            String sql;

            // Deleting before inserting keeps one row per Name. The delete must be queued first,
            // or it would remove the new row. Doubling single quotes escapes them in the literal,
            // so ab'c becomes ab''c.
            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_licence_number");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name", "Posting_licence_number").
                    replace("@Content", String.valueOf(posting_confirmationStr.licence_number).replace("'", "''"));
            SQLQUEUE_add(sql);

            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_birthday");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name", "Posting_birthday").
                    replace("@Content", String.valueOf(posting_confirmationStr.birthday).replace("'", "''"));
            SQLQUEUE_add(sql);

            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_Numberplate");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name", "Posting_Numberplate").
                    replace("@Content", String.valueOf(posting_confirmationStr.Numberplate).replace("'", "''"));
            SQLQUEUE_add(sql);
        }
        catch (Exception e)
        {
            MAccessories.myLogError(this.group, "SAVE_Posting_Confirmation Exception = " + e.getLocalizedMessage());
        }


    }

    public  void SAVE_Driver_Token(Driver_TokenStr driver_token)
    {
        try {
            String sql;

            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_company_id");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name",  "Posting_company_id" ).
                    replace("@Content", String.valueOf(driver_token.company_id).replace("'", "''") );
            SQLQUEUE_add(sql);

            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_company_name");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name",  "Posting_company_name" ).
                    replace("@Content", driver_token.company_name.replace("'", "''") );
            SQLQUEUE_add(sql);

            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_driver_card_id");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name",  "Posting_driver_card_id" ).
                    replace("@Content", driver_token.driver_card_id.replace("'", "''") );
            SQLQUEUE_add(sql);

            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_driver_first_name");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name",  "Posting_driver_first_name" ).
                    replace("@Content", driver_token.driver_first_name.replace("'", "''") );
            SQLQUEUE_add(sql);

            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_driver_last_name");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name",  "Posting_driver_last_name" ).
                    replace("@Content", driver_token.driver_last_name.replace("'", "''") );
            SQLQUEUE_add(sql);
            
            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_native_language_code");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name",  "Posting_native_language_code" ).
                    replace("@Content", driver_token.native_language_code.replace("'", "''") );
            SQLQUEUE_add(sql);
            
            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_token");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name",  "Posting_token" ).
                    replace("@Content", driver_token.token.replace("'", "''") );
            SQLQUEUE_add(sql);
            
            // The global token is replaced only after all seven pairs have been queued; any
            // exception skips this.
            CGlobalDatas.driver_token = driver_token;




        }
        catch (Exception e)
        {
            MAccessories.myLogError(this.group, "SAVE_Offset_time Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns null when db is null, when no rows are found, or on an exception; otherwise the list
     * is never empty. Rows are newest first by cardwasread.
     */
    public  ArrayList<FilesStatementStr>  GetStatement()
    {
        if (db == null) return null;


        // IsDBBusy is shared by all instances. Callers poll it every 50 ms until it clears.
        while( IsDBBusy )
        {
            try { Thread.sleep(50);} catch (InterruptedException E){}
        }

        // This is cleared after the cursor closes, or in the catch.
        IsDBBusy = true;
        ArrayList<FilesStatementStr> result = null;
        try
        {


            result = new  ArrayList<FilesStatementStr>();
            Cursor c;
            String Sql = "SELECT  DriverFirstName, DriverSureName, CardWasRead, UploadedTime, UploadWasSuccessful, UploadError, NoUploadAttemp, " +
                    "Generation, id FROM dddfile_info order by cardwasread desc";
            c = db.rawQuery(Sql, null);
            if (c == null) return null;
            if (c.moveToFirst())
            {
                do
                {

                    FilesStatementStr filesStatementStr =  new FilesStatementStr();

                    // Each column is read in its own try, so a bad value leaves only that field at
                    // its default and the row is still added.
                    try
                    {
                        filesStatementStr.DriverFirstName = c.getString(0);
                    }
                    catch (Exception Ex) {}
                    try
                    {
                        filesStatementStr.DriverSureName = c.getString(1);
                    }
                    catch (Exception Ex) {}
                    try
                    {
                        filesStatementStr.CardWasRead =
                                 MAccessories.UTCToLocal(
                                        CAccessories.StringToUTCCalendar(c.getString(2)));
                    }
                    catch (Exception Ex) {}
                    try
                    {
                        filesStatementStr.UploadedTime =
                                 MAccessories.UTCToLocal(
                                        CAccessories.StringToUTCCalendar(c.getString(3)));
                    }
                    catch (Exception Ex) {}
                    try
                    {
                        // Only 1 counts as success; any other integer is false.
                        filesStatementStr.UploadWasSuccessful = c.getInt(4) == 1;
                    }
                    catch (Exception Ex) {}
                     // Indexes follow the SELECT list. Column 5 (UploadError) is read separately
                     // below.
                     try
                         {
                             filesStatementStr.NoUploadAttemp = c.getInt(6);
                    }
                    catch (Exception Ex) {}
                    try
                    {
                        filesStatementStr.Generation = c.getInt(7);
                    }
                    catch (Exception Ex) {}
                    try
                    {
                        String fault = c.getString(5);

                        // A value holding a semicolon is kept raw in Fault. A single value is
                        // tried as a CJsonErrors name and falls back to Fault when that fails.
                        String[] arr = fault.split(";");
                        if (arr.length > 1)
                        {
                            filesStatementStr.Fault = fault;
                        }
                        else
                        {
                            
                            try
                            {
                                filesStatementStr.jsonErrors = CJsonErrors.valueOf(fault);

                            }
                            catch (Exception Ex) {
                                filesStatementStr.Fault = fault;
                            }


                        }
                        // When jsonErrors stays null, name() throws. The catch swallows it, and
                        // only this log line is lost.
                        myLog("filesStatement.jsonErrors = " + filesStatementStr.jsonErrors.name());
                    }
                    catch (Exception Ex) {}
                    try
                    {
                        filesStatementStr.datainfo_id = c.getInt(8);
                    }
                    catch (Exception Ex) {}


                    result.add(filesStatementStr);


                } while (c.moveToNext());

            }


            c.close();
            IsDBBusy = false;

            int l = result.size();
            if (l == 0)  return null;
            return  result;
        }
        catch (Exception e)
        {
            CAccessories.myLogError("GetReadFilesStatement", ".GetStatement() Exception=" + e.getLocalizedMessage() );
            IsDBBusy = false;
            return null;

        }
    }



    public void SAVE_BluetoothModuleSoftwareVersionNumber(String BluetoothModuleSoftwareVersionNumber)
    {
        try
        {

            // The write is skipped when the value equals the one cached in MSettings. A null cache
            // always writes.
            if (MSettings.BluetoothModuleSoftwareVersionNumber != null && MSettings.BluetoothModuleSoftwareVersionNumber.equals(BluetoothModuleSoftwareVersionNumber)) return;
            String sql;


            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "BluetoothModuleSoftwareVersionNumber");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name",  "BluetoothModuleSoftwareVersionNumber" ).
                    replace("@Content", String.valueOf(BluetoothModuleSoftwareVersionNumber).replace("'", "''") );
            SQLQUEUE_add(sql);

        }
        catch (Exception e)
        {
            MAccessories.myLogError(this.group, "SAVE_BluetoothModuleSoftwareVersionNumber Exception = " + e.getLocalizedMessage());
        }

    }

    public void SAVE_Actual_device_type(String Actual_device_type)
    {


        try
        {

            // Compared against MSettings.FirmwareType, not a field of the same name.
            if (MSettings.FirmwareType != null && MSettings.FirmwareType.equals(Actual_device_type)) return;

            String sql;
            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Actual_device_type");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name",  "Actual_device_type" ).
                    replace("@Content", String.valueOf(Actual_device_type).replace("'", "''") );
            SQLQUEUE_add(sql);

        }
        catch (Exception e)
        {
            MAccessories.myLogError(this.group, "SAVE_Actual_device_type Exception = " + e.getLocalizedMessage());
        }

    }
    /**
     * Static, so one flag guards reads across all instances.
     */
    static Boolean IsDBBusy;
    String group;



    // True when the longest rest reaches 7 hours; also flags lorry change and ferry events after the card reading time
    private Boolean AnalyseDynamicevents( Boolean IsRestException[] , Boolean IsFerryException[])
    {

        // The one-element array carries Get_Json_response's time back out.
        Calendar[] lasttimes = new Calendar[1];
        this.Get_Json_response(lasttimes, false);
        Calendar lasttime = lasttimes[0];
        Boolean res = false ;

        this.myLoge("AnalyseDynamicevents lastTime = " + MAccessories.DatetoyyyyMMddHHmmss(lasttime));
        ArrayList<MDynamicEventStr> Dynamicevents;
        Dynamicevents = getDynamicEvents(lasttime, MSettings.DriverId);
        this.myLoge("getDynamicEvents");
        if (Dynamicevents == null) return res;
        this.myLoge("Dynamicevents size = " + Dynamicevents.size());

        // At least two events are needed, since every duration is measured against the following
        // event.
        if (Dynamicevents.size() < 2) return res;

        MDriverEvent.DriverEventType previous_driver_activity = null;
        int maxrest = 0;
        int kinstantrest = 0;
        // The last event is never measured on its own, because each duration runs to the next
        // event's time.
        for (int a = 0; a < Dynamicevents.size() - 1; a++)
        {
            MDynamicEventStr de = Dynamicevents.get(a);

            MDynamicEventStr de_next = Dynamicevents.get(a + 1);
            int ss;
            // Rest time is the gap to the next event, added to the current run.
            if (de.driver_activity.equals(MDriverEvent.DriverEventType.Rest))
            {
                ss = MAccessories.DatesSubtructInSec( de_next.tachograph_time, de.tachograph_time);
                kinstantrest = kinstantrest + ss;
            }
            else
            {
                // A CardInsertation right after a Rest still counts toward the same rest run; any
                // other activity closes the run. For example, Rest 22:00, CardInsertation 03:00,
                // Rest 03:05, Driving 06:00 gives 5 h + 5 min + 2 h 55 min = 8 h, so the result is
                // true.
                if (de.driver_activity.equals(MDriverEvent.DriverEventType.CardInsertation) &&
                        previous_driver_activity != null && previous_driver_activity.equals(MDriverEvent.DriverEventType.Rest))
                {
                    ss = MAccessories.DatesSubtructInSec( de_next.tachograph_time, de.tachograph_time );
                    kinstantrest = kinstantrest + ss;

                }
                else
                {
                    if (maxrest < kinstantrest) {
                        maxrest = kinstantrest;
                    }

                    kinstantrest = 0;


                }

            }

            // The time checked is always that of the current event, even when the match is on the
            // next event's activity. These flags are only ever set to true here, so the caller
            // must reset them first.
            if ((de.tachograph_time.after( MSettings.CFile_ReadingTime  )
                    && de.driver_activity.equals(MDriverEvent.DriverEventType.PreviousDrivingWasInDifferentLorry))  ||
                    (de.tachograph_time.after( MSettings.CFile_ReadingTime  )
                            && de_next.driver_activity.equals(MDriverEvent.DriverEventType.PreviousDrivingWasInDifferentLorry)))
            {
                IsRestException[0] = true;
            }

            if ((de.tachograph_time.after( MSettings.CFile_ReadingTime  )
                    && de.driver_activity.equals(MDriverEvent.DriverEventType.Ferry)) ||
                    (de.tachograph_time.after( MSettings.CFile_ReadingTime  )
                            && de_next.driver_activity.equals(MDriverEvent.DriverEventType.Ferry)))
            {
                IsFerryException[0] = true;
            }

            previous_driver_activity = de.driver_activity;
        }

        // Closes the run still open after the loop, so a rest lasting to the last event is
        // counted.
        if (maxrest < kinstantrest) {
            maxrest = kinstantrest;
        }

        this.myLoge("maxrest =" + String.valueOf(maxrest / 3600));
        // The rest threshold is 7 * 3600 = 25200 seconds.
        if (maxrest >= (7 * 3600)) res = true;
        return res;

    }

    /**
     * A null driver_id throws at trim(). A blank one returns null.
     */
    private ArrayList<MDynamicEventStr> getDynamicEvents(Calendar lasttime, String driver_id)
    {

        if (driver_id.trim().equals("")) return null;

        ArrayList<MDynamicEventStr> result = new  ArrayList<MDynamicEventStr>();
        // Reads all 'M' events plus 'T' events after the newest 'M' event. Rows timed exactly
        // 23:59:59 are excluded from both parts.
        String sql = "select * from (SELECT * FROM 'dynamic_events' where source='M' and " +
                "driver_id='@driver_id' and time(tachograph_time)!='23:59:59' union SELECT * " +
                "FROM 'dynamic_events' where source='T' and driver_id='@driver_id' and " +
                " time(tachograph_time)!='23:59:59' and tachograph_time> (select tachograph_time from " +
                " 'dynamic_events' where source='M' and driver_id='@driver_id' order by " +
                " tachograph_time desc, id desc limit 1) ) result order by tachograph_time, id";

        sql = sql.replace("@driver_id", driver_id.replace("'", "''"));

        this.myLoge("Sql = " + sql);

        result = SqlGetDynamicEvents(sql);



        // With no rows, this falls back to 'T' events after lasttime only.
        if (result.size() == 0)  {
            sql = "SELECT * FROM 'dynamic_events' where source='T' and " +
                    "driver_id='@driver_id' and  time(tachograph_time)!='23:59:59' and " +
                    "tachograph_time>'@lasttime' order by tachograph_time, id";
            sql = sql.replace("@driver_id", driver_id.replace("'", "''")).
                    replace("@lasttime", MAccessories.DatetoyyyyMMddHHmmsstoDatabase( lasttime));
            this.myLoge("Sql = " + sql);
            result = SqlGetDynamicEvents(sql);
        }

        ArrayList<MDynamicEventStr> result1 = new  ArrayList<MDynamicEventStr>();;
        if ((result !=  null) && (result.size() > 0)) {
            if (result.size() > 1) {
                MDynamicEventStr de = null;
                MDynamicEventStr de2 = null;

                // Keep an event only when the next one starts later; the last event is always kept
                for (int a = 0; a < result.size() - 1; a++) {
                    de = result.get(a);

                    de2 = result.get(a + 1);
                    // Only events strictly earlier than their successor are kept. Among several
                    // rows with the same tachograph_time, only the last in id order survives.
                    int s = MAccessories.DatesSubtructInSec(de2.tachograph_time, de.tachograph_time);
                    if (s > 0) {
                        result1.add(de);
                    }
                }
                result1.add(de2);
            } else result1.add(result.get(0));
        }

        // An empty result is returned as null, never as an empty list.
        if (result1.size() == 0) return null;
        return  result1;



    }


    /**
     * Reads undeleted 'T' events for the DriverId stored in config, newer than the Json_response
     * date. Returns null when none are found.
     */
    public  ArrayList<DriverEvent> GetDynamicEvents()
    {

        ArrayList<DriverEvent> result = null;
        Cursor c;
        String Sql = "SELECT staff,tachograph_time,driver_activity FROM 'dynamic_events' where deleted=0 and source='T' and driver_id=(select content from config where Name='DriverId'  limit 1) and tachograph_time>(select date from Json_response desc limit 1) order by tachograph_time, id";
        c = db.rawQuery(Sql, null);

        result = new ArrayList<DriverEvent>();
        if (c.moveToFirst()) {
            do {
                DriverEvent driverEvent = new DriverEvent(0);
                try {
                    int staff = c.getInt(c.getColumnIndex("staff"));
                    // Staff values other than 0 or 1 leave staff unset.
                    switch (staff) {
                        case 0:
                            driverEvent.staff = DriverEvent.StaffType.Single;
                            break;
                        case 1:
                            driverEvent.staff = DriverEvent.StaffType.Crew;
                            break;
                    }
                } catch (Exception Ex) {
                    MAccessories.myLogError(this.group, "1. SqlGetDynamicEvents Exception = " + Ex.getLocalizedMessage());
                }

                try {
                    driverEvent.time = MAccessories.StringToUTCCalendar( c.getString(c.getColumnIndex("tachograph_time")));
                } catch (Exception Ex) {
                    MAccessories.myLogError(this.group, "9. SqlGetDynamicEvents Exception = " + Ex.getLocalizedMessage());
                }

                try {
                    driverEvent.type = DriverEvent.DriverEventType.valueOf(c.getString(c.getColumnIndex("driver_activity")));
                } catch (Exception Ex) {
                    MAccessories.myLogError(this.group, "10. SqlGetDynamicEvents Exception = " + Ex.getLocalizedMessage());
                }

                // Every event read here is marked as Inserted.
                driverEvent.card_statement = DriverEvent.CardStatementType.Inserted;
                result.add(driverEvent);
            }
            while (c.moveToNext()) ;
        }
        c.close();


        if (result.size() == 0)  return null;
        return  result;
    }



    private void GetDynamicEvents(Calendar lasttime, String driver_id)
    {

        // With no lasttime, this defaults to one hour before the current UTC time. The clone keeps
        // CalendarNowUTC's value untouched.
        if (lasttime == null) {
            lasttime = (Calendar) CAccessories.CalendarNowUTC().clone();
            lasttime.add(Calendar.HOUR,  -1);
        }
        this.myLoge("GetDynamicEvents lasttime = " + MAccessories.DatetoyyyyMMddHHmmss(lasttime) + " DriverId = " +  driver_id);

        // A null or blank driver returns before the global list is touched.
        if ((driver_id == null) || (driver_id.trim().equals(""))) return;

        // Runs before the select, which reads only rows with deleted = 0.
        SetDeletedSolicitousDynamicEvents();
        ArrayList<MDynamicEventStr> result = new  ArrayList<MDynamicEventStr>();
        String sql;
       // Reads all manual ('M') events plus tachograph ('T') events after the latest manual event
       // before now. Without such an event, the floor is 00:00:00 of the previous day. Placeinfo
       // and GNNS rows are always excluded.
       sql = "SELECT * FROM ( " +
                "SELECT * FROM 'dynamic_events' WHERE deleted = 0 AND source = 'M' AND " +
                "driver_id = '@driver_id' " +
                "UNION " +
                "SELECT * FROM 'dynamic_events' WHERE deleted = 0 AND source = 'T' AND " +
                "driver_id = '@driver_id' AND " +
                "tachograph_time > COALESCE( " +
                "( SELECT tachograph_time FROM 'dynamic_events' WHERE deleted = 0 AND " +
                "source = 'M' AND " +
                "driver_id = '@driver_id' AND tachograph_time<datetime('now') ORDER BY tachograph_time DESC, id DESC LIMIT 1 ), " +
                "datetime(date('now', '-1 day'), '00:00:00') " +
                ") " +
                ") result " +
                "WHERE driver_activity NOT IN ('Placeinfo', 'GNNS') " +
                "ORDER BY tachograph_time, id;";
        sql = sql.replace("@driver_id", driver_id.replace("'", "''"));
        myLog("Sql = " + sql);

        result = SqlGetDynamicEvents(sql);



        if (result.size() == 0) {

            sql = "SELECT * FROM 'dynamic_events' where deleted=0 and source='T' and driver_id='@driver_id' and tachograph_time>'@lasttime' order by tachograph_time, id";
            sql = sql.replace("@driver_id", driver_id.replace("'", "''")).replace("@lasttime", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(lasttime));
            this.myLog("Sql = " + sql);

            result = SqlGetDynamicEvents(sql);
        }

        ArrayList<MDynamicEventStr> result1;
        result1 = MThrowOutCardremoving.ThrowOutRemoveCard(result);
        // When ThrowOutRemoveCard yields null or nothing, the global list keeps its previous
        // contents.
        if ((result1 !=  null) && (result1.size() > 0)) {

            MConcurrentArrayList<MDynamicEventStr> arr = new MConcurrentArrayList<MDynamicEventStr>();
            for(int a=0; a < result1.size(); a++){
                MDynamicEventStr dynamicEvent = result1.get(a);

                // Keeps events at or after lasttime. Because the input is time-ordered, tachotime
                // ends as the last kept event's time.
                if (!dynamicEvent.tachograph_time.before(lasttime))
                {
                    myLog("GetDynamicEvents dynamicEvent", 0, dynamicEvent);
                    MSettings.tachotime = (Calendar) dynamicEvent.tachograph_time.clone();

                    arr.add(dynamicEvent);

                }
            }


            synchronized (MGlobalDriverData.DynamicEventsList) {
                // The whole list is replaced, possibly with an empty one when every event predates
                // lasttime.
                MGlobalDriverData.DynamicEventsList = arr;
            }

        }
        myLog(" MGlobalDriverData.DynamicEventsList = " + MGlobalDriverData.DynamicEventsList.size());
        myLogDynamicEvents("DynamicEventsList = ", MGlobalDriverData.DynamicEventsList);

    }




    /**
     * Removes every row older than the given time for all drivers and sources. It runs directly on
     * db, not through the queue. A null time does nothing.
     */
    private  void DeleteDynamicEvents(Calendar calendar)
    {
        if (calendar == null) return;
        String sql;
        sql = "delete from  'dynamic_events' where tachograph_time<'@tachograph_time'";
        sql = sql.replace("@tachograph_time", MAccessories.DatetoyyyyMMddHHmmsstoDatabase( calendar));
        db.execSQL(sql);





    }





}
