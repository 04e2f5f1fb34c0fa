package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.Prg_closed_Str;
import eu.renvirel.stygy.commonlibrary.Ctools.type_of_rest;
import eu.renvirel.stygy.commonlibrary.Ctools.type_of_used_law;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MBasicCardViewStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MCompensationViewStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MNoExtendedDrivingTime_NoReducedDailyRestStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MRestButtonsStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MConcurrentArrayList;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class MManageDDDDataBase {

    static Boolean ManageDDDDataBase_Is_Destroyed;
    Boolean debug;
    String group;
    Semaphore Waitfornewdata;
    Semaphore Waitfree;
    SQLiteDatabase db = null;
    static ConcurrentLinkedQueue SQLQUEUE;
    static Boolean IsDBBusy;


    public void Save_prg_closeds(Prg_closed_Str data, String driver_id) {
        if(data == null ) return;

        String sqlinsert = "INSERT INTO Prg_closed_@Driverid".replace("@Driverid",driver_id.trim())
                + " (type_of_res_of_day, start_work, stop_work, end_of_workday, end_rest, actual_dt, rest_last, number_of_reduced_daily_rest_of_week, number_of_reduced_weekly_rest_of_fortnight, number_of_weekly_rest_of_fortnight, no_week_start, no_week_start2, no_week_stop, compensated_week, staff, divided, driverhostcountry, vehicleHostCountry, startrestcountry, international_transport_driver, Used_law, LeaveResidenceOrOperationsCentre, no_reducedweeklyrest_in_abroad, EndofWatching4WeeksBlock)";

        sqlinsert = sqlinsert + " VALUES";

        sqlinsert = sqlinsert +" ('@type_of_res_of_day', '@start_work', '@stop_work', '@end_of_workday', '@end_rest', @actual_dt, @rest_last, @number_of_reduced_daily_rest_of_week, @number_of_reduced_weekly_rest_of_fortnight, @number_of_weekly_rest_of_fortnight, @no_week_start, @no_week_start2, @no_week_stop, @compensated_week, @staff, @divided, @driverhostcountry, @vehicleHostCountry, @startrestcountry, @international_transport_driver, '@Used_law', '@LeaveResidenceOrOperationsCentre', @no_reducedweeklyrest_in_abroad, '@EndofWatching4WeeksBlock');";

        if(data.type_of_res_of_day == null){
            sqlinsert = sqlinsert.replace("'@type_of_res_of_day'","NULL");
        }else
            sqlinsert = sqlinsert.replace("@type_of_res_of_day",data.type_of_res_of_day.name());

        if(data.start_work == null){
            sqlinsert = sqlinsert.replace("'@start_work'","NULL");
        }else
            sqlinsert = sqlinsert.replace("@start_work",CAccessories.DatetoyyyyMMddHHmmsstoDatabase(data.start_work));

        if(data.stop_work == null){
            sqlinsert = sqlinsert.replace("'@stop_work'","NULL");
        }else
            sqlinsert = sqlinsert.replace("@stop_work",CAccessories.DatetoyyyyMMddHHmmsstoDatabase(data.stop_work));

        if(data.end_of_workday == null){
            sqlinsert = sqlinsert.replace("'@end_of_workday'","NULL");
        }else
            sqlinsert = sqlinsert.replace("@end_of_workday",CAccessories.DatetoyyyyMMddHHmmsstoDatabase(data.end_of_workday));

        if(data.end_rest == null){
            sqlinsert = sqlinsert.replace("'@end_rest'","NULL");
        }else
            sqlinsert = sqlinsert.replace("@end_rest",CAccessories.DatetoyyyyMMddHHmmsstoDatabase(data.end_rest));

        sqlinsert = sqlinsert.replace("@actual_dt", Integer.toString(data.actual_dt));

        sqlinsert = sqlinsert.replace("@rest_last", Integer.toString(data.rest_last));

        sqlinsert = sqlinsert.replace("@number_of_reduced_daily_rest_of_week", Integer.toString(data.number_of_reduced_daily_rest_of_week));

        sqlinsert = sqlinsert.replace("@number_of_reduced_weekly_rest_of_fortnight", Integer.toString(data.number_of_reduced_weekly_rest_of_fortnight));

        sqlinsert = sqlinsert.replace("@number_of_weekly_rest_of_fortnight", Integer.toString(data.number_of_weekly_rest_of_fortnight));

        // "@no_week_start2" has to be replaced before its prefix "@no_week_start"
        sqlinsert = sqlinsert.replace("@no_week_start2", Integer.toString(data.no_week_start2));
        sqlinsert = sqlinsert.replace("@no_week_start", Integer.toString(data.no_week_start));
        sqlinsert = sqlinsert.replace("@no_week_stop",Integer.toString(data.no_week_stop));
        sqlinsert = sqlinsert.replace("@compensated_week",Integer.toString(data.compensated_week));
        sqlinsert = sqlinsert.replace("@staff",data.staff?"1":"0");
        sqlinsert = sqlinsert.replace("@divided",data.divided?"1":"0");
        sqlinsert = sqlinsert.replace("@driverhostcountry",Integer.toString(data.driverhostcountry));
        sqlinsert = sqlinsert.replace("@vehicleHostCountry",Integer.toString(data.vehicleHostCountry));
        sqlinsert = sqlinsert.replace("@startrestcountry",Integer.toString(data.startrestcountry));
        sqlinsert = sqlinsert.replace("@international_transport_driver",data.international_transport_driver?"1":"0");

        if(data.Used_law == null){
            sqlinsert = sqlinsert.replace("'@Used_law'","NULL");
        }else
            sqlinsert = sqlinsert.replace("@Used_law",data.Used_law.name());

        if(data.LeaveResidenceOrOperationsCentre == null){
            sqlinsert = sqlinsert.replace("'@LeaveResidenceOrOperationsCentre'","NULL");
        }else
            sqlinsert = sqlinsert.replace("@LeaveResidenceOrOperationsCentre",CAccessories.DatetoyyyyMMddHHmmsstoDatabase(data.LeaveResidenceOrOperationsCentre));

        sqlinsert = sqlinsert.replace("@no_reducedweeklyrest_in_abroad",Integer.toString(data.no_reducedweeklyrest_in_abroad));

        if(data.EndofWatching4WeeksBlock == null){
            sqlinsert = sqlinsert.replace("'@EndofWatching4WeeksBlock'","NULL");
        }else
            sqlinsert = sqlinsert.replace("@EndofWatching4WeeksBlock",CAccessories.DatetoyyyyMMddHHmmsstoDatabase(data.EndofWatching4WeeksBlock));

        SQLQUEUE_add(sqlinsert);
    }

    public Boolean Get_closed_days_information(String driver_id, int no_days, Calendar inside_calendar) {

        String sqlinsert = "SELECT CASE WHEN";

        sqlinsert = sqlinsert + " MAX(end_rest) > datetime('@calendar')"
                .replace("@calendar",CAccessories.DatetoyyyyMMddToDatabase(inside_calendar));

        sqlinsert = sqlinsert + " AND";

        sqlinsert = sqlinsert + " julianday(datetime('@calendar')) - julianday(MIN(start_work)) > @nodays"
                .replace("@nodays", Integer.toString(no_days))
                .replace("@calendar",CAccessories.DatetoyyyyMMddToDatabase(inside_calendar));


        sqlinsert =sqlinsert + " THEN 1";

        sqlinsert =sqlinsert + " ELSE 0";

        sqlinsert =sqlinsert + " END as result";

        sqlinsert =sqlinsert + " FROM `Prg_closed_@Driverid`".replace("@Driverid",driver_id.trim());

        myLog("Prg_closed_data","Get_closed_days_information Sql:"+sqlinsert);

        // wait a limited time while the queue writer thread is busy
        int no = 20;
        while(IsDBBusy && no>0) {
            try {
                Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            no--;
        }

        IsDBBusy = true;

        Boolean prg_closed = false;
        try
        {
            Cursor c = db.rawQuery(sqlinsert, null);
            if (c.moveToFirst()) {

                do {
                    try {
                        int result_ = c.getInt(c.getColumnIndex("result"));
                        if (result_ == 1) prg_closed = true;
                        else prg_closed = false;
                        myLog("Prg_closed_data","Get_closed_days_information Result:"+prg_closed+" Sql:"+sqlinsert);
                    } catch (Exception ex) {
                        MAccessories.myLogError("Prg_closed_data","Get_closed_days_information Exception = "+ex.getLocalizedMessage());
                    }


                } while (c.moveToNext());
            }
        }
        catch (Exception e) { myLog("Get_nation_holidays", "Get_nation_holidays exception:" + e.getMessage()); }

        myLog("Prg_closed_data","Prg_closed_data finish Result:"+prg_closed);

        IsDBBusy = false;
        Waitfornewdata.release();
        Waitfree.release();

        return prg_closed;
    }

    public ArrayList<Prg_closed_Str> Get_closed_days(String driver_id) {

        String sqlinsert = "SELECT * FROM `Prg_closed_@Driverid`";

        sqlinsert = sqlinsert.replace("@Driverid",driver_id.trim());

        myLog("Prg_closed_data","Get_closed_days Sql:"+sqlinsert);

        // wait a limited time while the queue writer thread is busy
        int no = 20;
        while(IsDBBusy && no>0) {
            try {
                Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            no--;
        }

        IsDBBusy = true;

        ArrayList<Prg_closed_Str> prg_closeds = null;
        try
        {
            Cursor c = db.rawQuery(sqlinsert, null);
            if (c.moveToFirst()) {

                do {
                    Prg_closed_Str prg_closed = new Prg_closed_Str();

                    try{
                        prg_closed.type_of_res_of_day = type_of_rest.valueOf(c.getString(c.getColumnIndex("type_of_res_of_day")));
                    }catch (Exception ex){
                        MAccessories.myLogError("Prg_closed_data","Get_closed_days type_of_res_of_day  Exception = "+ex.getLocalizedMessage());
                    }

                    prg_closed.start_work = CAccessories.StringToUTCCalendar(c.getString(c.getColumnIndex("start_work")));
                    prg_closed.stop_work = CAccessories.StringToUTCCalendar(c.getString(c.getColumnIndex("stop_work")));
                    prg_closed.end_of_workday = CAccessories.StringToUTCCalendar(c.getString(c.getColumnIndex("end_of_workday")));
                    prg_closed.end_rest = CAccessories.StringToUTCCalendar(c.getString(c.getColumnIndex("end_rest")));
                    prg_closed.actual_dt = c.getInt(c.getColumnIndex("actual_dt"));
                    prg_closed.rest_last = c.getInt(c.getColumnIndex("rest_last"));
                    prg_closed.number_of_reduced_daily_rest_of_week = c.getInt(c.getColumnIndex("number_of_reduced_daily_rest_of_week"));
                    prg_closed.number_of_reduced_weekly_rest_of_fortnight = c.getInt(c.getColumnIndex("number_of_reduced_weekly_rest_of_fortnight"));
                    prg_closed.number_of_weekly_rest_of_fortnight = c.getInt(c.getColumnIndex("number_of_weekly_rest_of_fortnight"));
                    prg_closed.no_week_start = c.getInt(c.getColumnIndex("no_week_start"));
                    prg_closed.no_week_start2 = c.getInt(c.getColumnIndex("no_week_start2"));
                    prg_closed.no_week_stop =  c.getInt(c.getColumnIndex("no_week_stop"));
                    prg_closed.compensated_week =  c.getInt(c.getColumnIndex("compensated_week"));
                    prg_closed.staff =  c.getInt(c.getColumnIndex("staff")) > 0;
                    prg_closed.divided =  c.getInt(c.getColumnIndex("divided")) > 0;
                    prg_closed.driverhostcountry =  c.getInt(c.getColumnIndex("driverhostcountry"));
                    prg_closed.vehicleHostCountry =  c.getInt(c.getColumnIndex("vehicleHostCountry"));
                    prg_closed.startrestcountry =  c.getInt(c.getColumnIndex("startrestcountry"));
                    prg_closed.international_transport_driver =  c.getInt(c.getColumnIndex("international_transport_driver")) > 0;


                    try{
                        prg_closed.Used_law = type_of_used_law.valueOf(c.getString(c.getColumnIndex("Used_law")));
                    }catch (Exception ex){
                        MAccessories.myLogError("Prg_closed_data","Get_closed_days_information Used_law Exception = "+ex.getLocalizedMessage());
                    }
                    prg_closed.LeaveResidenceOrOperationsCentre = CAccessories.StringToUTCCalendar(c.getString(c.getColumnIndex("LeaveResidenceOrOperationsCentre")));
                    prg_closed.no_reducedweeklyrest_in_abroad =  c.getInt(c.getColumnIndex("no_reducedweeklyrest_in_abroad"));
                    prg_closed.EndofWatching4WeeksBlock = CAccessories.StringToUTCCalendar(c.getString(c.getColumnIndex("EndofWatching4WeeksBlock")));


                    if(prg_closeds == null) prg_closeds = new ArrayList<>();
                    prg_closeds.add(prg_closed);

                } while (c.moveToNext());

            }
        }
        catch (Exception e) { myLog("Get_nation_holidays", "Get_nation_holidays exception:" + e.getMessage()); }

        myLog("Prg_closed_data","Prg_closed_data finish Result:"+prg_closeds);

        IsDBBusy = false;
        Waitfornewdata.release();
        Waitfree.release();

        return prg_closeds;
    }
    private void SQLQUEUE_add(String sql) {
        if(sql == null || !CGlobalDatas.Database_is_ready) return;
        SQLQUEUE.add(sql);
        Waitfornewdata.release();
    }

    private void myLoge(String text) { if(debug) myLoge(group,text); }
    private void myLoge(String group, String text) { if(debug) Log.e(group,text);}
    private void myLog(String text) { if(debug) myLog(group,text); }
    private void myLog(String text1, String text2) { if(debug) { Log.e(text1, text2); CAccessories.myLog(text1, text2); }}
    private void myLogAlways(String text) { Log.e(group,text); CAccessories.myLog(group, text);}
    private void myLogDynamicEvents(String text, MConcurrentArrayList pMDynamicEvents) { if(debug) {if(pMDynamicEvents==null || pMDynamicEvents.size()==0 ) myLog(text+" üres"); else { myLog("Start to write dynamicevents"); for (int i=0; i<pMDynamicEvents.size(); i++) myLog(text,i, (MDynamicEventStr) pMDynamicEvents.get(i)); }}}
    private void myLogDynamicEvents(String text, ArrayList pMDynamicEvents) { if(debug) {if(pMDynamicEvents==null || pMDynamicEvents.size()==0 ) myLog(text+" üres"); else { myLog("Start to write dynamicevents"); for (int i=0; i<pMDynamicEvents.size(); i++) myLog(text,i, (MDynamicEventStr) pMDynamicEvents.get(i)); }}}
    private void myLog(String text, int i, MDynamicEventStr pMDynamicEvents){ if(debug) myLog(text+" + index = "+i+"\";\" "+
            " time ="+ CAccessories.DatetoyyyyMMddHHmmss(pMDynamicEvents.tachograph_time)+"\";\" "+
            " card_statement = "+pMDynamicEvents.card_statement.name()+"\";\" "+
            " type = "+pMDynamicEvents.driver_type+"\";\" "+
            " staff = "+pMDynamicEvents.staff.toString()+"\";\" "+
            " driver_activity = "+pMDynamicEvents.driver_activity.name()+"\";\" "+
            " slot_number = "+pMDynamicEvents.slot_number+"\";\" "+
            " driver_id = "+pMDynamicEvents.driver_id+"\";\" "+
            " Odometer = "+pMDynamicEvents.Odometer+"\";\" "+
            " Numberplate = "+pMDynamicEvents.Numberplate+"\";\""+
            " Source = "+pMDynamicEvents.Source
    );}

    private int SaveOperatorView(long Time, Mtype_of_event_code type_of_action) { return 0;}
    private void Save_Location(int ID, Location location) { }
    private void SaveBasicCardView(MBasicCardViewStr MBasicCardViews, int ID) { }
    private void SaveCompensationView(int pID, MCompensationViewStr CompensationViewStr) { }
    private void Save_Location_Provider_Statement(int ID, long Tachograph_time, Boolean  Statement) {    }
    private void Insert_RestButtons(int pID, MRestButtonsStr pRestButtons) { }
    private void Insert_NoExtendedDrivingTime_NoReducedDailyRest(int pID, MNoExtendedDrivingTime_NoReducedDailyRestStr NoExtendedDrivingTime_NoReducedDailyRests) { }
    private void insert_HeaderStandardTexts() {    }
    private void insert_HeaderStandardTexts(int ID, String text) {    }
    private void insert_Staff_Statement_Type() {    }
    private void insert_Staff_Statement_Type(int ID, String text) {    }
    private void insert_CardType() {    }
    private void insert_CardType(int ID, String text) {    }
    private void insert_HeaderText() {    }
    private void insert_HeaderText(int ID, String text) {    }
    private void insert_ButtonStatements() {    }
    private void insert_ButtonStatements(int ID, String text) {    }
    private void insert_type_of_event_code() {    }
    private void insert_type_of_event_code(int ID, String text) {    }

    class DbInsertUpdate extends Thread{
        Boolean DbInsertUpdateIsWorking = true;

        @Override
        public void interrupt() {
            DbInsertUpdateIsWorking = false;
            super.interrupt();
        }

        @Override
        public void run() {
            String sql;

            while(DbInsertUpdateIsWorking)
            {
                if(ManageDDDDataBase_Is_Destroyed) return;
                if(SQLQUEUE == null || IsDBBusy ) {
                    try {
                        Waitfornewdata.tryAcquire(100, TimeUnit.SECONDS);
                    } catch (InterruptedException e) { DbInsertUpdateIsWorking = false;}
                    continue;
                }
                int Lenght = SQLQUEUE.size();
                if(Lenght > 0) {
                    IsDBBusy = true;
                    do {
                        if(ManageDDDDataBase_Is_Destroyed) return;
                        sql = "";
                        try {
                            if (SQLQUEUE.size() > 0) sql = sql + ((String) SQLQUEUE.poll()) + "; ";
                        } catch (Exception ex) {
                            MAccessories.myLogError(group, "DbInsertUpdateIsWorking 1. exception = "+ex.getMessage()+" SQLQUEUE.size = "+SQLQUEUE.size());
                        }
                        try {
                                    db.execSQL(sql);
                        } catch (Exception e) {
                            MAccessories.myLogError(group, "DbInsertUpdate 2. exception = " + e.getMessage() + " Sql = " + sql);
                        }

                    } while(SQLQUEUE.size()>0);
                    IsDBBusy = false;
                    Waitfree.release();
                    continue;
                }
                try {

                        if (IsDBBusy) myLog("IsDBBusy = " + IsDBBusy.toString());
                        Waitfornewdata.tryAcquire(100, TimeUnit.SECONDS);

                } catch (InterruptedException e) {
                    DbInsertUpdateIsWorking = false;
                }
            }
        }
    }
}
