package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Payment_methods;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Payment_types;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.WebShopUserStr;
import eu.renvirel.stygy.commonlibrary.Database.RowDataStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MBasicCardViewStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MOperatoViewQueue;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MOperatorViewStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalMessages;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds the local SQLite database for stored row data, operator views and the web shop user.
 * Access is coordinated by the static IsDBBusy flag and the SQLQUEUE queue, which every instance
 * shares.
 */
public class MManageDDDDataBase {

    String group;
    private final BroadcastReceiver SaveEvent;

    static ConcurrentLinkedQueue SQLQUEUE;
    /**
     * Boxed Boolean: it must hold a value before any method here reads it, or unboxing throws
     * NullPointerException.
     */
    static Boolean IsDBBusy;
    /**
     * Once true, the wait loops and the operator view drain below stop early.
     */
    static Boolean ManageDDDDataBase_Is_Destroyed;

    static Intent intent;

    SQLiteDatabase db = null;
    Context context = null;

    long lastBaseTime;

    /**
     * Drains MOperatoViewQueue one entry at a time until it is null or empty, or the instance is
     * destroyed. A destroyed exit returns without the upload broadcast.
     */
    private void SaveOperatorView() {
        do {
            if(ManageDDDDataBase_Is_Destroyed){
                return;
            }
            if (MOperatoViewQueue.myQueue == null) {
                break;
            }
            if (MOperatoViewQueue.myQueue.size() == 0) {
                break;
            }
            // peek, then poll only after saving, so the entry stays at the head while it is being
            // saved. If saving throws, the entry is not lost.
            MOperatorViewStr OperatorView = (MOperatorViewStr) MOperatoViewQueue.myQueue.peek();
            SaveOperatorView(OperatorView);
            MOperatoViewQueue.myQueue.poll();
        } while (true);
        Intent intent = new Intent(MGlobalMessages.UPLOAD_OPERATORVIEW);
        // The broadcast is sent only when UploadmyQueue has entries.
        if(MOperatoViewQueue.UploadmyQueue.size()>0) {
            MSettings.context.sendBroadcast(intent);
        }
        System.gc();
        myLog("Finish save MOperatorViewStr MOperatoViewQueue.UploadmyQueue.size = " + MOperatoViewQueue.UploadmyQueue.size());
    }

    /**
     * A null or empty list does nothing. Otherwise each card is saved in list order under the same
     * PersonNo.
     */
    private void SaveBasicCardView(int PersonNo, ArrayList<MBasicCardViewStr> Bcards){
        if(Bcards == null){
            return;
        }
        if(Bcards.size()==0){
            return;
        }
        for(int i=0; i<Bcards.size(); i++){
            MBasicCardViewStr BasicCardViewStr = Bcards.get(i);
            SaveBasicCardView(BasicCardViewStr, PersonNo);
        }

    }

    /**
     * A null view, or a view whose BaseTime equals lastBaseTime, is skipped.
     */
    private void SaveOperatorView(MOperatorViewStr operatorView) {
        if(operatorView == null){
            return;
        }
        if(lastBaseTime == operatorView.BaseTime){
            return;
        }

        ArrayList<MBasicCardViewStr> list ;
        list = operatorView.BasicCards;
    }

    /**
     * An operation of 0 or a blank operationString is ignored.
     */
    private void Save_Staff_Statement(int PersonNo, int operation, String operationString){
        if(operation == 0){
            return;
        }
        if(operationString.trim().equals("")){
            return;
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * Close must run only once per registration. db is closed only while it is still open.
     */
    public void Close(){
        context.unregisterReceiver(SaveEvent);
        if (db != null) {
            if(db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Stores one blob and returns its row id. Returns -1 when data is null or when the destroyed
     * flag is set while waiting for the database.
     */
    public int SaveRowData(byte[] data, Calendar calendar){
        int Id = -1;
        do{
            if(data == null){
                break;
            }
            String sql;
            myLog("SaveRowData");
            // Only ddd_time is spliced into the SQL text, inside quotes; the blob is bound as
            // parameter 1. The spliced string therefore must not contain a single quote.
            sql = "INSERT INTO \'rowdata\'" +
                    " (ddd_time, file) VALUES(\'@ddd_time\',?)";

            sql = sql.replace("@ddd_time", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(calendar));
            myLog("sql = "+sql);
            // The statement is compiled before waiting for the busy flag, so compiling does not
            // hold up other users of the flag.
            SQLiteStatement statement = db.compileStatement(sql);
            statement.clearBindings();
            statement.bindBlob(1, data);
            // Wait until the database is free
            do{
                // Polls every 100 ms until the flag is clear. It gives up without inserting if the
                // instance is destroyed meanwhile.
                if(!IsDBBusy){
                    break;
                }
                if(ManageDDDDataBase_Is_Destroyed){
                    return Id;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }while(true);
            IsDBBusy = true;
            statement.executeInsert();
            // last_insert_rowid() belongs to the connection, so it must be read right after this
            // insert and before any other insert on db. That is why the busy flag is held across
            // both steps.
            Cursor cursor = db.rawQuery("select last_insert_rowid() as id", null);
            if (cursor.moveToFirst()) {
                Id = cursor.getInt(0);
            }
            myLog("Id = " + Id);
            cursor.close();
            IsDBBusy = false;
            // Every successful call takes at least 100 ms more after the flag is released.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }while (false);
        return Id;
    }

    /**
     * Returns the newest row that is not soft-deleted (the highest id), or null when there is
     * none, when the instance is destroyed, or when the query fails.
     */
    public RowDataStr GetRowData(){
        myLog("GetRowData");
        RowDataStr rowData = null;
        String sql = "";
        do{

            do{
                if(!IsDBBusy){
                    break;
                }
                if(ManageDDDDataBase_Is_Destroyed){
                    return null;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }while(true);
            IsDBBusy = true;
            try {
                // Checked again after the flag is claimed because destruction may have happened
                // during the wait. The flag is cleared before returning so waiting threads do not
                // spin forever.
                if(ManageDDDDataBase_Is_Destroyed){
                    IsDBBusy = false;
                    return null;
                }
                // Rows with deleted_at set count as removed even before the monthly purge. Limit 1
                // means the loop below runs at most once.
                sql = "select id,ddd_time,file from `rowdata` where deleted_at is null order by id desc limit 1";

                Cursor cursor = db.rawQuery(sql, null);

                if (cursor.moveToFirst()) {
                    do{
                        rowData=new RowDataStr();
                        // Each column is read in its own try, so a bad value leaves only that
                        // field at its default. A failed Ddd_time parse leaves Ddd_time unset but
                        // keeps id and data.
                        try{
                            rowData.id = cursor.getInt(0);
                        }catch(Exception ex){
                        }
                        try{
                            rowData.Ddd_time= CAccessories.StringToUTCCalendar(cursor.getString(1));
                        }catch(Exception ex){
                        }
                        try {
                            rowData.data = cursor.getBlob(2);
                        }catch(Exception ex){
                        }
                    }while (cursor.moveToNext());
                    cursor.close();
                }
            }catch (Exception ex){
                CAccessories.myLogError(group ,"GetRowData Exception = " + ex.getMessage()+" Sql ="+sql);
            }
            // Reached after the catch as well, so the flag is released even when the query throws.
            IsDBBusy = false;
            if(rowData!=null){
                if(rowData.data!=null) {
                    myLog("rowData data.length = " + rowData.data.length);
                }
            }
        }while(false);
        return rowData;
    }

    /**
     * Soft-deletes the row with this Id, then purges rows that were soft-deleted more than a month
     * ago. The caller is blocked until SQLQUEUE is empty, polling every 100 ms. Other threads'
     * entries count too.
     */
    public void DeleteRowData(int Id){
        String sql;
        myLog("DeleteRowData id = "+Id);
        sql = "Update  rowdata set deleted_at=datetime('now') where id=@id";
        sql = sql.replace("@id", String.valueOf(Id));
        SQLQUEUE_add(sql);
        // deleted_at holds SQLite datetime('now') text in UTC as YYYY-MM-DD HH:MM:SS. That format
        // sorts as plain text, so the less-than comparison orders times correctly. The "is not
        // null" part keeps rows that are still live out of the purge.
        sql = "delete from rowdata where deleted_at<datetime('now','-1 month') and deleted_at is not null";
        SQLQUEUE_add(sql);
        do{
            if(SQLQUEUE.isEmpty()){
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }while (true);

    }
    /**
     * Marks every live row as deleted, applies the same one-month purge, and then blocks until
     * SQLQUEUE is empty.
     */
    public void DeleteRowData(){
        String sql = "";
        sql = "Update  rowdata set deleted_at=datetime('now') where deleted_at is null";
        SQLQUEUE_add(sql);
        sql = "delete from rowdata where deleted_at<datetime('now','-1 month') and deleted_at is not null";
        SQLQUEUE_add(sql);
        do{
            if(SQLQUEUE.isEmpty()){
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }while (true);
    }

    /**
     * Returns at once; the table is rebuilt on a new thread. A Get_WebShopUser call made right
     * after this may still see the previous rows or an empty table. Fields of WebShopUser are read
     * on that thread, so changes the caller makes after this call may or may not be stored.
     */
    public void Save_WebShopUser(WebShopUserStr WebShopUser) {
        do {
            if (WebShopUser == null) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {

                    String sql = "";
                    // The drop, the create and the inserts are queued in this order. The result is
                    // only correct if SQLQUEUE entries run in the order they were added. Dropping
                    // first keeps fields from the previous user from surviving.
                    sql = "DROP TABLE IF EXISTS \'webshopuser\'";
                    SQLQUEUE_add(sql);
                    sql = "CREATE TABLE if not exists `webshopuser` (" +
                            "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "Name CHAR (45) NOT NULL DEFAULT (''), " +
                            "Content VARCHAR (120) NOT NULL DEFAULT (''), " +
                            "Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                            "Deleted TINYINT (1) NOT NULL DEFAULT (0) " +
                            ");";
                    SQLQUEUE_add(sql);

                    // Contents are quoted as SQL literals, so single quotes are doubled
                    if(!(WebShopUser.terminal_id == null)) {
                        if (!WebShopUser.terminal_id.trim().equals("")) {
                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            // Each Name string here must match a case label in Get_WebShopUser, or
                            // the stored value is skipped when read back.
                            sql = sql.replace("@Name", "terminal_id");
                            sql = sql.replace("@Content", WebShopUser.terminal_id.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.email == null)) {
                        if (!WebShopUser.email.trim().equals("")) {
                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "email");
                            sql = sql.replace("@Content", WebShopUser.email.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.created_at == null)) {
                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "created_at");
                            sql = sql.replace("@Content", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(WebShopUser.created_at));
                            SQLQUEUE_add(sql);
                    }

                    if(!(WebShopUser.first_name == null)) {
                        if (!WebShopUser.first_name.trim().equals("")) {
                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "first_name");
                            sql = sql.replace("@Content", WebShopUser.first_name.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.last_name == null)) {
                        if (!WebShopUser.last_name.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "last_name");
                            sql = sql.replace("@Content", WebShopUser.last_name.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.company == null)) {
                        if (!WebShopUser.company.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "company");
                            sql = sql.replace("@Content", WebShopUser.company.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.country == null)) {
                        if (!WebShopUser.country.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "country");
                            sql = sql.replace("@Content", WebShopUser.country.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.street_address == null)) {
                        if (!WebShopUser.street_address.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "street_address");
                            sql = sql.replace("@Content", WebShopUser.street_address.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.apartment_suite_unit == null)) {
                        if (!WebShopUser.apartment_suite_unit.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "apartment_suite_unit");
                            sql = sql.replace("@Content", WebShopUser.apartment_suite_unit.replace("'", "''"));
                            myLog("apartment_suite_unit Sql= " + sql);
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.town == null)) {
                        if (!WebShopUser.town.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "town");
                            sql = sql.replace("@Content", WebShopUser.town.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.county == null)) {
                        if (!WebShopUser.county.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "county");
                            sql = sql.replace("@Content", WebShopUser.county.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.zip_code == null)) {
                        if (!WebShopUser.zip_code.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "zip_code");
                            sql = sql.replace("@Content", WebShopUser.zip_code.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.phone_number == null)) {
                        if (!WebShopUser.phone_number.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "phone_number");
                            sql = sql.replace("@Content", WebShopUser.phone_number.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.community_tax_number == null)) {
                        if (!WebShopUser.community_tax_number.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "community_tax_number");
                            sql = sql.replace("@Content", WebShopUser.community_tax_number.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.shipping_first_name == null)) {
                        if (!WebShopUser.shipping_first_name.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_first_name");
                            sql = sql.replace("@Content", WebShopUser.shipping_first_name.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.shipping_last_name == null)) {
                        if (!WebShopUser.shipping_last_name.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_last_name");
                            sql = sql.replace("@Content", WebShopUser.shipping_last_name.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.shipping_company == null)) {
                        if (!WebShopUser.shipping_company.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_company");
                            sql = sql.replace("@Content", WebShopUser.shipping_company.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.shipping_country == null)) {
                        if (!WebShopUser.shipping_country.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_country");
                            sql = sql.replace("@Content", WebShopUser.shipping_country.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.shipping_street_address == null)) {
                        if (!WebShopUser.shipping_street_address.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_street_address");
                            sql = sql.replace("@Content", WebShopUser.shipping_street_address.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.shipping_apartment_suite_unit == null)) {
                        if (!WebShopUser.shipping_apartment_suite_unit.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_apartment_suite_unit");
                            sql = sql.replace("@Content", WebShopUser.shipping_apartment_suite_unit.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.shipping_town == null)) {
                        if (!(WebShopUser.shipping_town == null) && !WebShopUser.shipping_town.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_town");
                            sql = sql.replace("@Content", WebShopUser.shipping_town.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.shipping_county == null)) {
                        if (!(WebShopUser.shipping_county == null) && !WebShopUser.shipping_county.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_county");
                            sql = sql.replace("@Content", WebShopUser.shipping_county.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.shipping_zip_code == null)) {
                        if (!WebShopUser.shipping_zip_code.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_zip_code");
                            sql = sql.replace("@Content", WebShopUser.shipping_zip_code.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.shipping_order_notes == null)) {
                        if (!WebShopUser.shipping_order_notes.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_order_notes");
                            sql = sql.replace("@Content", WebShopUser.shipping_order_notes.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    // The enum is stored by its constant name so that Get_WebShopUser can restore
                    // it with valueOf. Renaming a constant makes rows already stored unreadable.
                    if(!(WebShopUser.payment_type == null)) {
                        sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                        sql = sql.replace("@Name", "payment_type");
                        sql = sql.replace("@Content", WebShopUser.payment_type.name());
                        SQLQUEUE_add(sql);
                    }
                    if(!(WebShopUser.payment_method == null)) {
                        sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                        sql = sql.replace("@Name", "payment_method");
                        sql = sql.replace("@Content", WebShopUser.payment_method.name());
                        SQLQUEUE_add(sql);
                    }

                }
            }).start();
        }while (false);

    }

    /**
     * Returns null when db is null, when the table has no rows, or when an exception comes before
     * the first row. An exception after that returns the partly filled object.
     */
    public WebShopUserStr Get_WebShopUser(){
        WebShopUserStr webshopUser = null;
        String sql = "";
        do {
            myLog("Get_WebShopUser");
            if (db == null) {
                myLog("db == null");
                break;
            }
            // Polls every 50 ms until the busy flag is clear.
            do{
                if(!IsDBBusy){
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            }while(true);
            IsDBBusy = true;
            try {
                sql = "select Name, Content from `webshopuser`;";

                Cursor cursor = db.rawQuery(sql, null);

                if (cursor.moveToFirst()) {
                    do {
                        String fieldName;
                        String fieldContent;
                        // The object is created on the first row only. Its email always comes from
                        // MSettings.EmailAddress, and there is no case for terminal_id, email or
                        // created_at, so those stored rows are ignored.
                        if(webshopUser==null){
                            webshopUser = new WebShopUserStr(CGlobalDatas.LocalCountry);
                            webshopUser.email = MSettings.EmailAddress;
                        }
                        fieldName = cursor.getString(0);
                        fieldContent = cursor.getString(1);
                        myLog("Name = "+fieldName+" Content = "+fieldContent);
                        // If a Name appears more than once, the later row in cursor order
                        // overwrites the earlier one.
                        switch(fieldName){
                            case "first_name":
                                webshopUser.first_name= fieldContent;
                                break;
                            case "last_name":
                                webshopUser.last_name= fieldContent;
                                break;
                            case "company":
                                webshopUser.company= fieldContent;
                                break;
                            case "country":
                                webshopUser.country= fieldContent;
                                break;
                            case "street_address":
                                webshopUser.street_address= fieldContent;
                                break;
                            case "apartment_suite_unit":
                                webshopUser.apartment_suite_unit= fieldContent;
                                break;
                            case "town":
                                webshopUser.town= fieldContent;
                                break;
                            case "county":
                                webshopUser.county= fieldContent;
                                break;
                            case "zip_code":
                                webshopUser.zip_code= fieldContent;
                                break;
                            case "phone_number":
                                webshopUser.phone_number= fieldContent;
                                break;
                            case "community_tax_number":
                                webshopUser.community_tax_number= fieldContent;
                                break;
                            case "shipping_first_name":
                                webshopUser.shipping_first_name= fieldContent;
                                break;
                            case "shipping_last_name":
                                webshopUser.shipping_last_name= fieldContent;
                                break;
                            case "shipping_company":
                                webshopUser.shipping_company= fieldContent;
                                break;
                            case "shipping_country":
                                webshopUser.shipping_country= fieldContent;
                                break;
                            case "shipping_street_address":
                                webshopUser.shipping_street_address= fieldContent;
                                break;
                            case "shipping_apartment_suite_unit":
                                webshopUser.shipping_apartment_suite_unit= fieldContent;
                                break;
                            case "shipping_town":
                                webshopUser.shipping_town= fieldContent;
                                break;
                            case "shipping_county":
                                webshopUser.shipping_county= fieldContent;
                                break;
                            case "shipping_zip_code":
                                webshopUser.shipping_zip_code= fieldContent;
                                break;
                            case "shipping_order_notes":
                                webshopUser.shipping_order_notes= fieldContent;
                                break;
                            case "payment_type":
                                // valueOf throws IllegalArgumentException for a name that is no
                                // longer a constant. The catch below then ends the read, and the
                                // remaining rows are not applied.
                                webshopUser.payment_type= Payment_types.valueOf(fieldContent);
                                break;
                            case "payment_method":
                                webshopUser.payment_method= Payment_methods.valueOf(fieldContent);
                                break;
                            default:
                                break;

                        }

                    } while (cursor.moveToNext());
                    // The upload message is sent only when at least one webshopuser row was read
                    // and UploadDddQueue is not empty.
                    if (MGlobalDriverData.UploadDddQueue.size() > 0 ) {
                        myLog("UploaddddFile send message UploadDddQueue.size() = "+MGlobalDriverData.UploadDddQueue.size());
                        sendmessagetoservice(CGlobalHandlerTypes.ShouldUploaddddFile);
                    }
                }
            } catch (Exception ex) {
                CAccessories.myLogError("UploadDdd","db Exception=" + ex.getLocalizedMessage());
                myLog("db Exception=" + ex.getLocalizedMessage());
            }
            // Reached after the catch as well, so the flag is released even when the query fails.
            IsDBBusy = false;
            if(webshopUser!=null){
                myLog("WebShopUserStr = "+webshopUser.first_name);
            }else{
                myLog("WebShopUserStr == null");
            }
        }while(false);
        return webshopUser;
    }

}
