package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet.MToolJson;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MManageDDDDataBase {
    /**
     * Shared by all instances. Save methods queue their SQL here, and the save methods then wait
     * until it is empty before recounting events.
     */
    static ConcurrentLinkedQueue SQLQUEUE;
    static Boolean ManageDDDDataBase_Is_Destroyed;

    SQLiteDatabase db = null;
    String group ;
    Handler AETRService = null;

    /**
     * Synchronized so only one thread walks a cursor on db at a time through this method.
     */
    private synchronized ArrayList<MDynamicEventStr> SqlGetDynamicEvents(String sql)
    {
        myLog(" SqlGetDynamicEvents Sql = "+sql);
        Cursor cursor=db.rawQuery(sql,null);
        ArrayList<MDynamicEventStr> dynamicEvents=new ArrayList<MDynamicEventStr>();
        if(cursor.moveToFirst())
        {
            do {
                // Returns null instead of a partial list when destruction is flagged during
                // iteration.
                if(ManageDDDDataBase_Is_Destroyed)return null;

                MDynamicEventStr dynamicEvent=new MDynamicEventStr();
                // Each column is read in its own try, so one bad or missing column leaves that
                // field at its default. The row is still passed on for filtering.
                try {
                    dynamicEvent.Id = cursor.getInt(cursor.getColumnIndex("Id"));
                } catch (Exception e) {
                    MAccessories.myLogError(group,"1. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }
                try {
                    dynamicEvent.driver_id =  cursor.getString(cursor.getColumnIndex("driver_id")).trim();
                } catch (Exception e) {
                    MAccessories.myLogError(group,"2. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }
                try {
                    dynamicEvent.staff = cursor.getInt(cursor.getColumnIndex("staff")) == 1;
                } catch (Exception e) {
                    MAccessories.myLogError(group,"3. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }
                try {
                    dynamicEvent.driver_type = cursor.getInt(cursor.getColumnIndex("driver_type"));
                } catch (Exception e) {
                    MAccessories.myLogError(group,"4. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }
                try
                {
                    dynamicEvent.slot_number = cursor.getInt(cursor.getColumnIndex("slot_number"));
                } catch (Exception e)
                {
                    MAccessories.myLogError(group,"5. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }
                try
                {
                    int card_statement = cursor.getInt(cursor.getColumnIndex("card_statement"));
                    // 0 maps to NotInserted and 1 to Inserted. Any other stored value maps to
                    // Null.
                    switch (card_statement)
                    {
                        case 0: dynamicEvent.card_statement=MDriverEvent.CardStatementType.NotInserted;
                            break;
                        case 1: dynamicEvent.card_statement=MDriverEvent.CardStatementType.Inserted;
                            break;
                        default: dynamicEvent.card_statement=MDriverEvent.CardStatementType.Null;
                            break;
                    }
                } catch (Exception e) {
                    MAccessories.myLogError(group,"6. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }

                try {
                    dynamicEvent.Odometer = cursor.getInt(cursor.getColumnIndex("Odometer"));
                } catch (Exception e) {
                    MAccessories.myLogError(group,"7. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }

                try {
                    dynamicEvent.Numberplate = cursor.getString(cursor.getColumnIndex("Numberplate"));
                } catch (Exception e) {
                    MAccessories.myLogError(group,"8. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }

                try {
                    dynamicEvent.tachograph_time = MAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("tachograph_time")));
                    myLog("dynamicEvent.tachograph_time:"+ CAccessories.DatetoyyyyMMddHHmmss(dynamicEvent.tachograph_time));
                } catch (Exception e) {
                    MAccessories.myLogError(group,"9. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }

                try {
                    dynamicEvent.driver_activity = MDriverEvent.DriverEventType.valueOf(cursor.getString(cursor.getColumnIndex("driver_activity")));
                } catch (Exception e) {
                    MAccessories.myLogError(group,"10. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }
                try {
                    dynamicEvent.Source = cursor.getString(cursor.getColumnIndex("Source"));
                } catch (Exception e) {
                    MAccessories.myLogError(group,"11. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }

                // RemoveMidnightAction reads Source and driver_activity, so the row must have both
                // set for the filter to run.
                if(RemoveMidnightAction(dynamicEvent)==false)dynamicEvents.add(dynamicEvent);

            }while (cursor.moveToNext());
        }//if moveToFirst
        cursor.close();
        return dynamicEvents;
    }

    /**
     * Rows with Source "T" are always kept. A card insertion or removal stamped exactly at 0 s
     * (00:00:00) or 86399 s (24*3600-1, 23:59:59) into the day is dropped, so day-boundary card
     * events are left out of the returned list.
     */
    private Boolean RemoveMidnightAction(MDynamicEventStr dynamicEvent) {
        if(dynamicEvent.Source.equals("T"))return false;
        if(  dynamicEvent.driver_activity.equals(MDriverEvent.DriverEventType.CardRemoving)||
             dynamicEvent.driver_activity.equals(MDriverEvent.DriverEventType.CardInsertation)
          ) {
            if (MAccessories.TimeOfDayInSec(dynamicEvent.tachograph_time) == 0) return true;
            if (MAccessories.TimeOfDayInSec(dynamicEvent.tachograph_time) == 24 * 3600 - 1) return true;
        }

        return false;
    }


    public void SaveDynamicEventByTachograph(String DriverId, ArrayList<DriverEvent> tachographDynamicEvents, Calendar fromTime)
    {
        myLog("SaveDynamicEventByTachograph DriverId = "+DriverId);
        if(tachographDynamicEvents==null)return;
        myLog("dynamicevents size = "+tachographDynamicEvents.size());
        int numbers=tachographDynamicEvents.size();
        for(int i=0;i<numbers;i++)
        {
            if(fromTime==null)
            {
                SaveDynamicEventByTachograph(DriverId, tachographDynamicEvents.get(i));
            }
            else
            {
                // before() is strict, so an event stamped exactly at fromTime is skipped. A null
                // fromTime saves every event.
                if(fromTime.before(tachographDynamicEvents.get(i).time))
                {
                    myLog("From before = "+CAccessories.DatetoyyyyMMddHHmmss(fromTime));
                    SaveDynamicEventByTachograph(DriverId, tachographDynamicEvents.get(i));
                }
            }


        }

        if(MSettings.LastJsontachographTime!=null)
        {
            // Blocks the calling thread, polling every 200 ms with no time limit, until SQLQUEUE
            // is fully drained. The recount below then reads the rows just queued.
            while (SQLQUEUE.size()>0)
            {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            GetDynamicEvents(MSettings.LastJsontachographTime, MSettings.DriverId);
            myLog("Recount Events");

        }

    }

    private void SaveDynamicEventByTachograph(String DriverId, DriverEvent tachographDynamicEvent)
    {
        if(tachographDynamicEvent==null)return;
        try
        {
            if(tachographDynamicEvent.artificial_event)return;
            //If it is future > 10min then it is wrong data.
            {
                Calendar nowPlus10min = Calendar.getInstance();
                nowPlus10min.add(Calendar.MINUTE,10);
                // Events more than 10 minutes ahead of the device clock are discarded, e.g. at
                // 12:00 anything after 12:10 is dropped.
                if(tachographDynamicEvent.time.after(nowPlus10min))return;
            }
            // Every row written here gets driver_type 0 and Source 'M'. "replace into" makes
            // SQLite delete any existing row that conflicts on a unique key before inserting this
            // one.
            String insert = "replace into `dynamic_events` (driver_id,driver_type,slot_number,card_statement, Odometer, Numberplate, tachograph_time,driver_activity,Source) values ('@driver_id',0,@slot_number,@card_statement, @Odometer, '@Numberplate', '@tachograph_time','@driver_activity','M')";
            // Single quotes are doubled so the value stays inside its SQL string literal.
            // Numberplate gets the same treatment below.
            insert = insert.replace("@driver_id", DriverId.replace("'", "''"));
            insert = insert.replace("@slot_number", String.valueOf(tachographDynamicEvent.slot_number));

            // Only Inserted is stored as 1. Every other card state, including Null, is stored as
            // 0.
            switch (tachographDynamicEvent.card_statement) {
                case Inserted:
                    insert = insert.replace("@card_statement", "1");
                    break;
                case NotInserted:
                default:
                    insert = insert.replace("@card_statement", "0");
            }

            insert = insert.replace("@Odometer", String.valueOf(tachographDynamicEvent.Odometer));
            insert = insert.replace("@Numberplate", tachographDynamicEvent.Numberplate.replace("'", "''"));
            insert = insert.replace("@tachograph_time", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(tachographDynamicEvent.time));
            insert = insert.replace("@driver_activity", tachographDynamicEvent.type.name());

            myLog("SaveDynamicEventByTachograph Sql = "+insert);
            try {
                SQLQUEUE_add(insert);
            } catch (Exception e) {
                MAccessories.myLogError(group,"SaveDynamicEvent Exception = "+e.getLocalizedMessage() + " Sql=" + insert);
            }

        }
        catch (Exception e)
        {
            MAccessories.myLogError(group,"SaveDynamicEvent Exception = "+e.getLocalizedMessage());
        }
    }

    public void SaveDynamicEvent(MDynamicEventStr dynamicEvent)
    {
        myLog("dynamic event",0,dynamicEvent);
        if(dynamicEvent==null)return;
        String insert = "replace into 'dynamic_events' ('driver_id','staff','driver_type', 'slot_number', 'card_statement', 'tachograph_time', 'driver_activity','Odometer','Numberplate', 'Source') values ('driver_id_',staff_,driver_type_,slot_number_,card_statement_,'tachograph_time_', 'driver_activity_',Odometer_,'Numberplate_','@Source')";

        try
        {
            // Slot numbers other than 0 and 1 are stored as 0.
            switch (dynamicEvent.slot_number) {
                case 0:
                    insert = insert.replace("slot_number_", "0");
                    break;
                case 1:
                    insert = insert.replace("slot_number_", "1");
                    break;
                default:
                    insert = insert.replace("slot_number_", "0");
            }

            switch (dynamicEvent.card_statement) {
                case Inserted:
                    insert = insert.replace("card_statement_", "1");
                    break;
                case NotInserted:
                default:
                    insert = insert.replace("card_statement_", "0");
            }

            if (dynamicEvent.staff) insert = insert.replace("staff_", "1");
            else insert = insert.replace("staff_", "0");

            insert = insert.replace("driver_id_", dynamicEvent.driver_id.replace("'", "''"));
            insert = insert.replace("driver_type_", "0");

            insert = insert.replace("tachograph_time_", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(dynamicEvent.tachograph_time));
            insert = insert.replace("driver_activity_", dynamicEvent.driver_activity.name());
            insert = insert.replace("Odometer_", String.valueOf(dynamicEvent.Odometer));
            insert = insert.replace("Numberplate_", dynamicEvent.Numberplate.replace("'", "''"));
            insert = insert.replace("@Source", dynamicEvent.Source);

            myLog("SaveDynamicEvent dynamic event sql="+insert);
            // When the database is not ready, the statement is only logged and dropped. The
            // recount and the DynamicEventSaved message below still run.
            if(CGlobalDatas.Database_is_ready)
            {
                try {
                    SQLQUEUE_add(insert);
                } catch (Exception e) {
                    MAccessories.myLogError(group,"SaveDynamicEvent Exception = "+e.getLocalizedMessage() + " sql=" + insert);
                }
            }
            else MAccessories.myLogError(group,"Database connection is not ready.");
        }
        catch (Exception e)
        {
            MAccessories.myLogError(group,"SaveDynamicEvent Exception = "+e.getLocalizedMessage() + " sql=" + insert);
        }

        if(MSettings.LastJsontachographTime!=null)
        {
            while (SQLQUEUE.size()>0)
            {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            GetDynamicEvents(MSettings.LastJsontachographTime, MSettings.DriverId);
            myLog("Recount Events");

        }
        else
        {myLog("MSettings.LastJsontachographTime == null");
        }
        // Sent even when the event was null-free but not queued or its statement failed to build.
        sendmessagetoservice(CGlobalHandlerTypes.DynamicEventSaved);

    }

    /**
     * Marks as deleted the tachograph events that are later than the next tachograph event
     * with a different activity, when that next event is newer than the latest mobile event.
     */
    private void SetDeletedSolicitousDynamicEvents()
    {
        try
        {
            String sql = "update  'dynamic_events'  Set deleted=1 where id in";
            sql = sql.concat(" (select  id  from");
            // For each 'T' row, id2, tachograph_time2 and driver_activity2 all come from the first
            // 'T' row found with a larger id. A 'T' row with no later 'T' row gets null values
            // here and is excluded by the "is not null" test below.
            sql = sql.concat(" (select id, driver_activity, tachograph_time, (select id from  'dynamic_events'  dy2 where Source='T' and dy2.id>dy1.id limit 1) as id2, (select tachograph_time from  'dynamic_events'  dy2 where Source='T' and dy2.id>dy1.id limit 1) as tachograph_time2,");
            sql = sql.concat(" (select driver_activity from  'dynamic_events'  dy2 where Source='T' and dy2.id>dy1.id limit 1) as driver_activity2");
            sql = sql.concat(" from  'dynamic_events' dy1");
            sql = sql.concat(" where Source='T' order by id ) result");
            sql = sql.concat(" where  tachograph_time>tachograph_time2  and tachograph_time2 is not null and driver_activity!= driver_activity2");
            // If there are no 'M' rows, this subquery yields null, the comparison is never true,
            // and no row is marked deleted.
            sql = sql.concat(" and tachograph_time2>(select tachograph_time from  'dynamic_events'  dy2 where Source='M' order by tachograph_time desc limit 1) );");
            db.execSQL(sql);
        }
        catch (Exception e)
        {
            MAccessories.myLogError(group, "SetDeletedSolicitousDynamicEvents Exception = " + e.getLocalizedMessage() + " SQL = " + e);
        }
    }


    public void Get_Json_response()
    {Get_Json_response(new Calendar[1],false);
    }
    /**
     * Get json response from the database.
     * @param response it is the Calendar of json
     */
    public Calendar Get_Json_response(Calendar[] response,Boolean decoding)
    {
        myLog("Get_Json_response");
        // Up to 3 attempts, 1 s apart, but only when an exception escapes. A missing row or a
        // failed decompression returns null at once without retrying.
        int for_limit = 3;
        Calendar date=null;
        long originallength = 0;
        byte[] b_response=null;
        Calendar created_at=null;
        while(!ManageDDDDataBase_Is_Destroyed)
        {
            try
            {
                String sql = "SELECT date, originallength, response, created FROM  'Json_response'";
                Cursor cursor=db.rawQuery(sql,null);

                if(cursor.moveToFirst())
                {
                    try {
                        date =  MAccessories.StringToUTCCalendar(cursor.getString(0));
                        // Set as soon as the date is read, even if decompression below fails and
                        // the method returns null.
                        MSettings.LastJsontachographTime=date;
                    } catch (Exception e) {
                        MAccessories.myLogError(group,"1.Get_Json_response Exception = "+e.getLocalizedMessage());
                    }
                    try
                    {
                        originallength = cursor.getLong(1);
                    } catch (Exception e) {
                    }

                    try
                    {
                        // Decompression needs the stored original length. If that length could not
                        // be read, originallength stays 0.
                        b_response=CCompressData.DecompessData(cursor.getBlob(2), (int)originallength);
                    }
                    catch (Exception e)
                    {
                        MAccessories.myLogError(group,"2.Get_Json_response Exception = " + e.getLocalizedMessage());
                    }
                    try {
                        created_at =  MAccessories.StringToUTCCalendar(cursor.getString(3));
                        myLog("Get_Json_response created_at = "+ CAccessories.DatetoyyyyMMddHHmmss(created_at));
                    } catch (Exception e) {
                        MAccessories.myLogError(group,"1.Get_Json_response Exception = "+e.getLocalizedMessage());
                    }
                    cursor.close();

                }//end if moveToFirst
                if(b_response==null)
                {
                    MSettings.JsonIsexisted = false;
                    myLog("response==null");
                    return null;
                }

                myLog(" MSettings.LastJsontachographTime = "+CAccessories.DatetoyyyyMMddHHmmss(MSettings.LastJsontachographTime));
                MSettings.JsonIsexisted = true;

                MGlobalDriverData.JsonResponseDate = date;

                // The date is written back through response[0] only when the array is non-null and
                // has at least one slot.
                if(response!=null)
                    if(response.length>0)
                        response[0]=date;

                MGlobalDriverData.JsonResponseSaved=MGlobalDriverData.JsonResponse = new String(b_response);

                /*Decodes the json response when requested.*/
                if(decoding)
                {
                    myLog("Start decode Json = " + new String(b_response));
                    MToolJson.Decoder(new String(b_response),false);
                }
                // With a service handler present, the row's created time is preferred and date is
                // the fallback. Without one, date is always returned.
                if(this.AETRService!=null)
                    if(created_at==null)
                        return date;
                    else return created_at;
                else
                    return date;
            }
            catch (Exception e)
            {MAccessories.myLogError(group,"3.Get_Json_response Exception = "+e.getLocalizedMessage() + " Sql = "+"SELECT date, originallength, response FROM  'Json_response'");}
            try {Thread.sleep(1000);} catch (InterruptedException e) {}
            if(--for_limit>0)continue;
            else return null;
        }//while
        return null;
    }//Get_Json_response method

    public Calendar GetLastUploadedTime(String cardid)
    {
        // Bound as a parameter, so cardid needs no quoting. The chosen row is the latest
        // successful upload ordered by cardwasread.
        String sql = "select uploadedtime from dddfile_info where cardid=? and uploadwassuccessful order by cardwasread desc limit 1";
        int for_limit = 3;
        Calendar uploadedtime=null;
        while(!ManageDDDDataBase_Is_Destroyed)
        {
            try
            {
                Cursor cursor=db.rawQuery(sql,new String[]{cardid});

                if(cursor.moveToFirst())
                {

                    try {
                        uploadedtime =  MAccessories.StringToUTCCalendar(cursor.getString(0));
                    } catch (Exception e) {
                        MAccessories.myLogError(group,"1.Get_Json_response Exception = "+e.getLocalizedMessage());
                    }
                    cursor.close();

                }//end if moveToFirst
                // Null when no successful upload exists for the card. Only an exception leads to a
                // retry.
                return uploadedtime;

            }
            catch (Exception e)
            {MAccessories.myLogError(group,"3.Get_Json_response Exception = "+e.getLocalizedMessage() + " Sql = "+"SELECT date, originallength, response FROM  'Json_response'");}
            try {Thread.sleep(1000);} catch (InterruptedException e) {}
            if(--for_limit>0)continue;
            else return null;
        }//while
        return null;
    }

    /**
     * Returns true when at least one 'C' file is recorded. Returns false after 3 failed attempts
     * or once destruction is flagged.
     */
    private Boolean GetNo_C_dddfile()
    {
        int for_limit = 3;
        while (!ManageDDDDataBase_Is_Destroyed) {
            try {
                String sql = "SELECT count(*) Numbers FROM 'dddfile_info' where FileType='C'";


                Cursor cursor = db.rawQuery(sql, null);
                int Number_of_files = 0;
                if (cursor.moveToFirst()) {
                    try {
                        // count(*) always yields one row, so a normal run returns on the first
                        // attempt.
                        Number_of_files = Integer.valueOf(cursor.getString(0));
                    } catch (Exception e) {
                        MAccessories.myLogError(group, "1.Get_Json_response Exception = " + e.getLocalizedMessage());
                    }
                    cursor.close();
                    return Number_of_files>0;


                }
            } catch (Exception e) {
                MAccessories.myLogError(group, "3.Get_Json_response Exception = " + e.getLocalizedMessage() + " Sql = " + "SELECT date, originallength, response FROM  'Json_response'");
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            if (--for_limit > 0) continue;
            return false;
        }
        return false;
    }

    /**
     * Queues the mobile DDD files that should be uploaded but aren't uploaded yet.
     *
     */
    private void Get_UnuploadedMDdd()
    {
        myLog("Start Get_UnuploadedMDdd");
        try {
            if(ManageDDDDataBase_Is_Destroyed)return;
            // Waits 180000 ms (3 minutes) before the first query. The destroy flag is checked
            // again after the wait.
            Thread.sleep(180000L);
        } catch (InterruptedException e) {}
        int for_limit = 3;
        while(!ManageDDDDataBase_Is_Destroyed)
        {
            try
            {
                if(ManageDDDDataBase_Is_Destroyed)return;
                // Selects mobile ('M') files flagged for upload and not yet uploaded, oldest id
                // first.
                String sql = "SELECT info.id, CardId, FileName, Extension, FileType, OriginalFileSize, file FROM 'dddfile_info' info join 'dddfile' ddd on info.dddfileId=ddd.id where UploadWasSuccessful=0 and FileType='M' and ShouldUpload=1 order by info.id ";

                Cursor cursor=db.rawQuery(sql,null);

                // An empty result is logged and retried, giving at most 3 queries about 1 s apart.
                if(cursor.moveToFirst())
                {
                    do{
                        if(ManageDDDDataBase_Is_Destroyed)return;

                        if(ManageDDDDataBase_Is_Destroyed)return;

                        DDDDatabaseFileStr dddFile=new DDDDatabaseFileStr();
                        try {
                            dddFile.Id =  cursor.getInt(0);
                        } catch (Exception e) {
                        }
                        try {
                            dddFile.CardId =  cursor.getString(1);
                        } catch (Exception e) {
                        }

                        try {
                            dddFile.FileName =  cursor.getString(2);
                        } catch (Exception e) {
                        }
                        try {
                            dddFile.Extension =  cursor.getString(3);
                        } catch (Exception e) {
                        }
                        try {
                            dddFile.FileType =  cursor.getString(4);
                        } catch (Exception e) {
                        }
                        try {
                            dddFile.OriginalFileSize =  (int)cursor.getLong(5);
                        } catch (Exception e) {
                        }

                        // If decompression fails, ddd stays unset but the file is still queued
                        // with its compressed bytes.
                        try
                        {
                            dddFile.gzipddd=  cursor.getBlob(6);
                            //Decompress data
                            dddFile.ddd= CCompressData.DecompessData(dddFile.gzipddd, dddFile.OriginalFileSize);
                        } catch (Exception e)
                        {
                        }
                        dddFile.UploadDdd=true;

                        myLog("dddFile CardId = "+dddFile.CardId+" FileName = "+dddFile.FileName + "."+dddFile.Extension);

                        // The name check runs against the live queue, so a file name repeated
                        // within this result set is queued only once.
                        if(!WasUploaded(dddFile.FileName))MGlobalDriverData.UploadDddQueue.add(dddFile);
                    }while (cursor.moveToNext());
                    cursor.close();
                    // The upload is triggered once per batch, after all files have been queued.
                    UploadDddIntent();

                    return;
                }//if moveToFirst
                else
                    myLog("There isn't any should uploaded Mfile");
            }
            catch (Exception e)
            {MAccessories.myLogError(group,"Get_UnuploadedDdd Exception = "+e.getMessage() + " Sql = "+"SELECT date, originallength, response FROM  'Json_response'");}
            try {Thread.sleep(1000);} catch (InterruptedException e) {}
            if(--for_limit>0)continue;
            return;
        }//while
    }//Get_UnuploadedMDdd

    private Boolean WasUploaded(String fileName)
    {
        if(MGlobalDriverData.UploadDddQueue==null)return false;
        if(MGlobalDriverData.UploadDddQueue.size()==0)return false;
        // Works on a snapshot array, so entries added concurrently do not disturb the loop.
        // Matching is by FileName only, not by card or extension.
        Object objects[]=MGlobalDriverData.UploadDddQueue.toArray();
        for(Object object: objects)
        {
            DDDDatabaseFileStr fileStr=(DDDDatabaseFileStr)object;
            if(fileStr.FileName.equals(fileName))return true;
        }
        return false;
    }

  }
