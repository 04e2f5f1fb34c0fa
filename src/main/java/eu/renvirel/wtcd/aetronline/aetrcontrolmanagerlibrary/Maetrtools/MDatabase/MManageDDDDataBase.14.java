package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.JoinToCompanyStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MManageDDDDataBase {




    /**
     * This queue is static, so all instances share it. recreate_warning waits on it to empty.
     */
    static ConcurrentLinkedQueue SQLQUEUE ;

    static Boolean ManageDDDDataBase_Is_Destroyed;
    String group;


    SQLiteDatabase db = null;


    /**
     * This guards only the direct db writes in SAVE_LocalLanguage; queued statements do not check
     * it.
     */
    static Boolean IsDBBusy;


    public void SAVE_LocalLanguage(Boolean isWaitforexecute) {
        try {

            // First of all delete local if configured wait for the end of saving
            while(IsDBBusy){
                // IsDBBusy is a static flag, so this busy-wait is shared by every instance. It
                // polls every 200 ms until the flag clears, then claims it for the direct writes
                // below.
                Thread.sleep(200);
            }

            IsDBBusy = true;
            // Unlike the other savers, this one writes straight through db rather than through
            // SQLQUEUE, so the delete and insert run on the calling thread in this order.
            final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","local");
            db.execSQL(CSV_1);

            myLog("Delete old local");

            final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                    replace("@Name", "local").
                    replace("@Content",MSettings.LocalLanguage.replace("'", "''"));


            db.execSQL(CSV_2);


            myLog("SAVE_LocalLanguage is succeess SAVE_LocalLanguage = " + MSettings.LocalLanguage) ;


        }catch (Exception ex){
            MAccessories.myLogError(group, "1.SAVE_LocalLanguage Exception = " +  ex.getLocalizedMessage());
        }
        // The flag is cleared after the catch, so it is released whether the delete and insert
        // succeeded or threw.
        IsDBBusy = false;
    }

    public void SAVE_Application_has_been_introduced(){
        try {
            // Runs only until the flag is set, and only for a user with a license number or a
            // registered user. It inserts without deleting, so each call that passes the checks
            // adds another row.
            if(CGlobalDatas.Application_has_been_introduced == true)
                return;

            if(MSettings.driver_s_license_number.trim().equals("") && CGlobalDatas.RegisteredUser == false)
                return;

            String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                    replace("@Name", "Application_has_been_introduced").
                    replace("@Content","YES");




            SQLQUEUE_add(CSV_2);
            myLog("SAVE_Application_has_been_introduced is succeess "  );
        }catch (Exception ex){
            MAccessories.myLogError(group, "SAVE_Application_has_been_introduced Exception = " +  ex.getLocalizedMessage());
        }
    }



    // SAVE to the local database

    public void SAVE_EmailAddress(){
        try {

            // First of all delete local
            final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","EmailAddress");
            // Every config key follows the same pattern: delete its rows, then insert one. The
            // delete-insert pair keeps a single row per Name. GetContentOfConfig returns the last
            // row it reads, so duplicates would make the result depend on row order.
            SQLQUEUE_add(CSV_1);
            myLog("Delete old EmailAddress");
            if(MSettings.EmailAddress == null)
                return;
            if(MSettings.EmailAddress.trim().equals(""))
                return;
            final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                    replace("@Name", "EmailAddress").
                    replace("@Content",MSettings.EmailAddress.replace("'", "''"));


            SQLQUEUE_add(CSV_2);


            myLog("SAVE_EmailAddress is succeess SAVE_EmailAddress = " + MSettings.EmailAddress) ;


        }catch (Exception ex){
            MAccessories.myLogError(group, "1.SAVE_EmailAddress Exception = " +  ex.getLocalizedMessage());
        }
    }



    public void SAVE_driver_s_license_number(){
        try {

            // Here the checks come before the delete, so an empty number leaves the previously
            // stored row untouched.
            if(MSettings.driver_s_license_number == null)
                return;


            if(MSettings.driver_s_license_number.trim().equals("")){
               return;
            };

            // First of all delete local
            final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","driver_s_license_number");
            SQLQUEUE_add(CSV_1);
            myLog("Delete old driver_s_license_number");

            final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                    replace("@Name", "driver_s_license_number").
                    replace("@Content",MSettings.driver_s_license_number.replace("'", "''"));


            SQLQUEUE_add(CSV_2);


            myLog("SAVE_driver_s_license_number is succeess SAVE_driver_s_license_number = " + MSettings.driver_s_license_number) ;


        }catch (Exception ex){
            MAccessories.myLogError(group, "1.SAVE_driver_s_license_number Exception = " +  ex.getLocalizedMessage());
        }
    }


    public void SAVE_Name(){

        if(!(MSettings.DriverFirstName == null))
            if(!MSettings.DriverFirstName.trim().equals(""))
                if(!GetActualDriverContentFromConfing("DriverFirstName").equals(MSettings.DriverFirstName)) {
                    try {

                        // First of all delete local
                        final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name", "DriverFirstName");
                        SQLQUEUE_add(CSV_1);

                        final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                                replace("@Name", "DriverFirstName").
                                replace("@Content", MSettings.DriverFirstName.replace("'", "''"));


                        SQLQUEUE_add(CSV_2);

                    } catch (Exception ex) {
                        MAccessories.myLogError(group, "1.SAVE_Name Exception = " + ex.getLocalizedMessage());
                    }
                }

        if(!(MSettings.DriverLastName == null))
            if(!MSettings.DriverLastName.trim().equals(""))
                if(!GetActualDriverContentFromConfing("DriverLastName").equals(MSettings.DriverLastName))
                try {

                    // First of all delete local
                    final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","DriverLastName");
                    SQLQUEUE_add(CSV_1);

                    final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                            replace("@Name", "DriverLastName").
                            replace("@Content",MSettings.DriverLastName.replace("'", "''"));


                    SQLQUEUE_add(CSV_2);


                }catch (Exception ex){
                    MAccessories.myLogError(group, "2.SAVE_Name Exception = " +  ex.getLocalizedMessage());
                }


    }





    private void SAVE_StopWarningTime1() {



        if (!(MSettings.DriverBirthday == null))
            if (!GetActualDriverContentFromConfing("StopWarningTime1").equals(String.valueOf(MSettings.StopWarningTime1))) {


                try {
                    // First of all delete local
                    final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name", "StopWarningTime1");
                    SQLQUEUE_add(CSV_1);

                    final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                            replace("@Name", "StopWarningTime1").
                            replace("@Content", String.valueOf( MSettings.StopWarningTime1));


                    SQLQUEUE_add(CSV_2);


                }catch (Exception ex){
                    MAccessories.myLogError(group, "SAVE_StopWarningTime1 Exception = " +  ex.getLocalizedMessage());
                }
            }
    }

    public void recreate_warning(){
        myLog("recreate_warning");

        // The table is dropped first because CREATE TABLE IF NOT EXISTS alone would keep an
        // existing table with its old rows and columns.
        SQLQUEUE_add("DROP TABLE IF EXISTS 'warning'");
        SQLQUEUE_add("CREATE TABLE IF NOT EXISTS `warning`( Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name_of_case CHAR (45) NOT NULL DEFAULT (''), priority TINYINT (2) NOT NULL DEFAULT (0),warningtime DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), deadline DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), frequency_day INTEGER NOT NULL DEFAULT (1), no_remained_warning TINYINT (2) NOT NULL DEFAULT (10), Created_at  DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted_at DATETIME DEFAULT (null));");

        if(MSettings.DriverBirthday != null)
             SQLQUEUE_add("insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('birthday','@deadline','@deadline',1)".replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.NextBirthday(MSettings.DriverBirthday))));

        if(MSettings.DriverCardValidityStop != null)
            SQLQUEUE_add("insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('driverCardValidityStop','@warningtime','@deadline',10)".replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(MSettings.DriverCardValidityStop)).
                    replace("@warningtime", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(MSettings.DriverCardValidityStop, -31))));

        // The card-read warning is derived from the last tachograph read. A read on day 0 gives a
        // warning on day 21 and a deadline on day 28.
        if(MSettings.LastJsontachographTime != null)
            SQLQUEUE_add("insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('readdrivercard','@warningtime','@deadline',10)".
                    replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(MSettings.LastJsontachographTime, 28))).
                    replace("@warningtime", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(MSettings.LastJsontachographTime, 21))));
        else
            SQLQUEUE_add("insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('readdrivercard','@warningtime','@deadline',10)".
                    replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.CalendarNowUTC())).
                    replace("@warningtime", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.CalendarNowUTC())));

        // Blocks the caller, polling every 200 ms, until the shared queue is empty. On return the
        // drop, create and inserts above have left the queue. An interrupt is only printed and the
        // wait continues.
        while(SQLQUEUE.size() != 0){
            myLog("SQLQUEUE.size() = " + SQLQUEUE.size());
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        myLog("SQLQUEUE.size() = " + SQLQUEUE.size());


    }

    public void SAVE_Join_To_Company(JoinToCompanyStr joinToCompany) {
        // Nothing in MSettings is touched unless a response exists and its errorcode is 0.
        if(joinToCompany == null)
            return;
        if(joinToCompany.errorcode != 0)
            return;
        MSettings.device = CDevice_types.join_to_company;
        SAVE_device();

        // Each MSettings field is assigned before its SAVE call, because the SAVE methods read
        // their value from MSettings, not from joinToCompany.
        MSettings.DriverId = joinToCompany.card_id;
        SAVE_DriverId();
        MSettings.DriverCardValidityStop = joinToCompany.card_expires_at;
        Save_DriverCardValidityStop();

        MSettings.Company_name = joinToCompany.company_name;
        SAVE_Company_name();

        MSettings.Company_id = joinToCompany.company_id;
        SAVE_Company_id();

    }

    public void SAVE_Birthday() {

        if(MSettings.DriverBirthday != null) {
            myLog("1. DriverBirthday = " + CAccessories.DatetoyyyyMMddToDatabase_UTC(MSettings.DriverBirthday));
            // The birthday is stored and compared as a UTC date-only string, so a change of time
            // within the same day does not trigger a save.
            if(!GetActualDriverContentFromConfing("Birthday").equals(CAccessories.DatetoyyyyMMddToDatabase_UTC(MSettings.DriverBirthday)))
            try {
                // First of all delete local
                final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name", "Birthday");
                SQLQUEUE_add(CSV_1);

                final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                        replace("@Name", "Birthday").
                        replace("@Content", CAccessories.DatetoyyyyMMddToDatabase_UTC(MSettings.DriverBirthday));
                myLog("DriverBirthday = " + CAccessories.DatetoyyyyMMddHHmmss(MSettings.DriverBirthday) + " ..: " + CAccessories.DatetoyyyyMMddToDatabase_UTC(MSettings.DriverBirthday));


                SQLQUEUE_add(CSV_2);

                // The old birthday row is soft-deleted by stamping Deleted_at before the new one
                // is queued. If the update ran after the insert, it would match the new 'birthday'
                // row as well.
                SQLQUEUE_add("update `warning` set Deleted_at=date('now') where name_of_case='birthday'");
                // The birthday warning fires on its deadline day (warningtime equals deadline),
                // and no_remained_warning is 1, so it repeats once.
                SQLQUEUE_add("insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('birthday','@deadline','@deadline',1)".replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.NextBirthday(MSettings.DriverBirthday))));

                // The service is told after both warning statements are queued, so it can re-read
                // the warning table.
                sendmessagetoservice( CGlobalHandlerTypes.warningwaschanged);



            }catch (Exception ex){
                MAccessories.myLogError(group, "1.SAVE_Birthday Exception = " +  ex.getLocalizedMessage());
            }

        }

    }

    public void Save_DriverCardValidityStop() {
        myLog (  "Card_info Save Save_DriverCardValidityStop");
        if(!(MSettings.DriverCardValidityStop == null)){
            // The config value uses the date-time format from DatetoyyyyMMddHHmmsstoDatabase,
            // while the warning rows below use the UTC date-only format.
            if(!GetActualDriverContentFromConfing("DriverCardValidityStop").equals(MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.DriverCardValidityStop))){
                try {
                    // First of all delete local
                    final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","DriverCardValidityStop" );
                    SQLQUEUE_add(CSV_1);

                    final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                            replace("@Name", "DriverCardValidityStop").
                            replace("@Content", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.DriverCardValidityStop));

                    SQLQUEUE_add(CSV_2);

                    SQLQUEUE_add("update `warning` set Deleted_at=date('now') where name_of_case='DriverCardValidityStop'");
                    // Same layout as the other expiry warnings: the deadline is the stop date and
                    // warnings begin 31 days earlier, up to 10 times.
                    SQLQUEUE_add("insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('DriverCardValidityStop','@warningtime','@deadline',10)".replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(MSettings.DriverCardValidityStop)).replace("@warningtime", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(MSettings.DriverCardValidityStop, -31))));

                    sendmessagetoservice( CGlobalHandlerTypes.warningwaschanged);

                }catch (Exception ex){
                    MAccessories.myLogError(group, "1.Save_DriverCardValidityStop Exception = " +  ex.getLocalizedMessage());
                }

            }
        }
    }
    public void Save_CardCertificateEOV() {
        myLog (  "Card_info Save Save_CardCertificateEOV");
        if(!(MSettings.cardCertificateEOV == null)){
            // Same steps as Save_DriverCardValidityStop: compare, replace the config row,
            // soft-delete the old warning, insert the new one, notify.
            if((!GetActualDriverContentFromConfing("CardCertificateEOV").equals(MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.cardCertificateEOV))) ){
                try {
                    // First of all delete local
                    final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","CardCertificateEOV");
                    SQLQUEUE_add(CSV_1);

                    final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                            replace("@Name", "CardCertificateEOV").
                            replace("@Content",MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.cardCertificateEOV));

                    SQLQUEUE_add(CSV_2);

                    SQLQUEUE_add("update `warning` set Deleted_at=date('now') where name_of_case='CardCertificateEOV'");
                    SQLQUEUE_add("insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('CardCertificateEOV','@warningtime','@deadline',10)".replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(MSettings.cardCertificateEOV)).replace("@warningtime", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(MSettings.cardCertificateEOV, -31))));

                    sendmessagetoservice( CGlobalHandlerTypes.warningwaschanged);

                }catch (Exception ex){
                    MAccessories.myLogError(group, "1.Save_CardCertificateEOV Exception = " +  ex.getLocalizedMessage());
                }

            }
        }
    }
    public void Save_MemberStateCertificateEOV() {
        myLog (  "Card_info Save Save_MemberStateCertificateEOV");
        if(!(MSettings.memberStateCertificateEOV == null)){
            // Same steps as Save_CardCertificateEOV, keyed on MemberStateCertificateEOV.
            if((!GetActualDriverContentFromConfing("MemberStateCertificateEOV").equals(MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.memberStateCertificateEOV))) ){
                try {
                    // First of all delete local
                    final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","MemberStateCertificateEOV");
                    SQLQUEUE_add(CSV_1);

                    final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                            replace("@Name", "MemberStateCertificateEOV").
                            replace("@Content",MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.memberStateCertificateEOV));

                    SQLQUEUE_add(CSV_2);

                    SQLQUEUE_add("update `warning` set Deleted_at=date('now') where name_of_case='MemberStateCertificateEOV'");
                    SQLQUEUE_add("insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('MemberStateCertificateEOV','@warningtime','@deadline',10)".replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(MSettings.memberStateCertificateEOV)).replace("@warningtime", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(MSettings.memberStateCertificateEOV, -31))));

                    sendmessagetoservice( CGlobalHandlerTypes.warningwaschanged);

                }catch (Exception ex){
                    MAccessories.myLogError(group, "1.Save_MemberStateCertificateEOV Exception = " +  ex.getLocalizedMessage());
                }

            }
        }
    }
    public void SAVE_Company_id() {

        // A Company_id of 0 is treated as unset and is not written.
        if(MSettings.Company_id == 0)
            return;

        if(GetActualDriverContentFromConfing("Company_id").equals(MSettings.DriverId))
            return;
        try {
            // First of all delete local
            final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name", ".Company_id");
            // Rows under both ".Company_id" and "Company_id" are deleted, so only the plain key
            // remains after the insert.
            SQLQUEUE_add(CSV_1);


            final String CSV_1_2 = "Delete from 'config' where Name='@Name'".replace("@Name", "Company_id");
            SQLQUEUE_add(CSV_1_2);




            final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                    replace("@Name", "Company_id").
                    replace("@Content", String.valueOf(MSettings.Company_id));


            SQLQUEUE_add(CSV_2);



        }catch (Exception ex){
            MAccessories.myLogError(group, "SAVE_Company_id Exception = " +  ex.getLocalizedMessage());
        }

    }

    public void SAVE_Company_name() {
        if(MSettings.Company_name == null)
            return;
        if(MSettings.Company_name.trim().equals(""))
            return;

        if(GetActualDriverContentFromConfing("Company_name").equals(MSettings.DriverId))
            return;
        try {
            // First of all delete local
            final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","Company_name");
            SQLQUEUE_add(CSV_1);

            final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                    replace("@Name", "Company_name").
                    replace("@Content",MSettings.Company_name.replace("'", "''"));


            SQLQUEUE_add(CSV_2);

        }catch (Exception ex){
            MAccessories.myLogError(group, "SAVE_Company_name Exception = " +  ex.getLocalizedMessage());
        }

    }

    public void SAVE_company_group() {
        // The value is read from CGlobalDatas, not MSettings. Null or blank values leave any
        // stored row in place.
        if(CGlobalDatas.company_group == null)
            return;
        if(CGlobalDatas.company_group.trim().equals(""))
            return;

        try {
            // First of all delete local
            final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","company_group");
            SQLQUEUE_add(CSV_1);

            final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                    replace("@Name", "company_group").
                    replace("@Content",CGlobalDatas.company_group.replace("'", "''"));


            SQLQUEUE_add(CSV_2);

        }catch (Exception ex){
            MAccessories.myLogError(group, "SAVE_Company_name Exception = " +  ex.getLocalizedMessage());
        }

    }


    public void SAVE_DriverId(){
        // A blank DriverId is never written, and an unchanged one is skipped before anything is
        // queued.
        if(MSettings.DriverId.trim().equals("")) return;
        if(GetActualDriverContentFromConfing("DriverId").equals(MSettings.DriverId)) return;

        try {
            // First of all delete local
            final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","DriverId");
             SQLQUEUE_add(CSV_1);

            final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                    replace("@Name", "DriverId").
                    replace("@Content",MSettings.DriverId.replace("'", "''"));

             SQLQUEUE_add(CSV_2);
        }catch (Exception ex){
            MAccessories.myLogError(group, "SAVE_DriverId Exception = " +  ex.getLocalizedMessage());
        }

    }

    private void SaveDriversData(final String Company_id, final String DriverId, final String DriverFirstName, final String DriverLastName, final String DriverBirthday) {
        // Runs the same four saves on a new thread and returns at once; the caller does not wait
        // for them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SAVE_DriverId();
                SAVE_Name();
                SAVE_Birthday();
                Save_DriverCardValidityStop();
            }
        }).start();

    }



    public void SaveDriversData() {
        // The same four saves on the calling thread. Each returns once its statements are queued.
        SAVE_DriverId();
        SAVE_Name();
        SAVE_Birthday();
        Save_DriverCardValidityStop();


    }




    private Boolean IsConfigExsisted(String Name, String Content){
        Boolean result = false;

        // Blank content counts as already existing, so callers treat it as nothing to save.
        if(Content.trim().equals(""))
            return true;


        // The values are bound through ? placeholders, so no quote doubling is needed here.
        // count(*)>0 yields 0 or 1, and result is true only for 1.
        Cursor c = db.rawQuery("SELECT count(*)>0 as result FROM 'config' where Name=? and Content=? and deleted=0", new String[]{Name, Content}) ;

        if (c.moveToFirst()) {
            do {
                // While rows are being read, the destroyed flag makes this return false.
                if(ManageDDDDataBase_Is_Destroyed){
                    return false;
                }
                try{
                    result = (Integer.valueOf(c.getString(0).trim())==1);
                }
                catch (Exception ex ) {
                }

            } while (c.moveToNext());
        }
        c.close();
        myLog("IsConfigExsisted = " + result.toString());

        return result;

    }

    /**
     * Returns "" for a blank name or when no undeleted row exists, and null if destroyed while
     * reading. With several rows, the last one read wins.
     */
    private String GetContentOfConfig(String Name){
        String result = "";

        if(Name.trim().equals(""))
            return "";


        Cursor c = db.rawQuery("SELECT Content FROM 'config' where Name=? and deleted=0", new String[]{Name}) ;

        if (c.moveToFirst()) {
            do {
                if(ManageDDDDataBase_Is_Destroyed){
                    return null;
                }
                try{
                    result = c.getString(0).trim();
                }
                catch (Exception ex ) {
                }

            } while (c.moveToNext());
        }
        c.close();
        myLog("GetContentOfConfig = " + result);

        return result;

    }



}
