package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.YoutubeSwitcherStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.ActivePaymentMethodSTR;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.ItemStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.ItemVariationStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Itemtypes;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.PaymentGroups;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Payment_methods;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalMessages;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Reads and writes the shop catalogue, the enabled payment methods and the YoutubeSwitcher list in
 * the SQLite database held in db, and sends the broadcasts that other components listen for.
 */
public class MManageDDDDataBase {

    static Boolean ManageDDDDataBase_Is_Destroyed;


    SQLiteDatabase db = null;
    Context context = null;
    String group;



    /**
     * Shared by every instance. Each reader waits while it is true, sets it for its query and
     * clears it afterwards. It must hold a value before the first reader runs, because unboxing a
     * null Boolean throws.
     */
    static Boolean IsDBBusy;
    /**
     * A null list leaves both tables as they are. Any other list, even an empty one, first drops
     * and recreates both tables directly on db, so the old rows are gone before the new inserts
     * are handed to SQLQUEUE_add.
     */
    public void Save_Products(ArrayList<ItemStr> list)
    {

        if (list == null) return;
        myLog("Save_Products");
        String sql = "";

            String tablename1 = "Products";
            sql = "DROP TABLE IF EXISTS '" + tablename1 + "'";
            db.execSQL(sql);
            sql = "CREATE TABLE If NOT EXISTS `" + tablename1 + "`(" +
                    "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "item_id INTEGER NOT NULL DEFAULT (0), " +
                    "itemtype VARCHAR (20) NOT NULL DEFAULT (''), " +
                    "paymentGroup VARCHAR (20) NOT NULL DEFAULT (''), " +
                    "item_name VARCHAR (100) NOT NULL DEFAULT (''), " +
                    "price_exclude_vat_huf Double NOT NULL DEFAULT (0), " +
                    "price_exclude_vat Double NOT NULL DEFAULT (0), " +
                    "no_month Intergher NOT NULL DEFAULT (0),  " +
                    "Quantity Intergher NOT NULL DEFAULT (0));";

            db.execSQL(sql);
            myLog("Save_Products");


        // Variations are kept in their own table. product_id holds the parent item_id, and item_id
        // holds the variation's own id.
        tablename1 = "Productvariations";
        sql = "DROP TABLE IF EXISTS '" + tablename1 + "'";
        db.execSQL(sql);
        sql = "CREATE TABLE If NOT EXISTS `" + tablename1 + "` (" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "product_id INTEGER NOT NULL DEFAULT (0), " +
                "item_id INTEGER NOT NULL DEFAULT (0), " +
                "price_exclude_vat_huf DOUBLE NOT NULL DEFAULT (0), " +
                "price_exclude_vat DOUBLE NOT NULL DEFAULT (0), " +
                "no_month INTERGHER NOT NULL DEFAULT (0));";
        db.execSQL(sql);

        // The tables are created above, before any insert is queued, so the queued inserts always
        // find them.
        for (int i = 0; i < list.size(); i++) {
            ItemStr item = list.get(i);
            Save_Products(item);
            Save_Productvariations(item);
        }


    }

    private void Save_Productvariations(ItemStr item) {
        myLog("Save_Productvariations");
        // A null variation list is skipped, which matches getproductvariations returning null when
        // a product has none.
        if (item.variations == null) {
            myLog("item.variations==null item_id = " + item.item_id);
            return;
        }

        for (int i = 0; i < item.variations.size(); i++) {
            ItemVariationStr itemVariation = item.variations.get(i);
            Save_Productvariations(item.item_id, itemVariation);


        }

    }

    private void Save_Productvariations(String product_id, ItemVariationStr itemVariation) {
        // A variation without a parent id is never stored, because it could not be found again by
        // product_id.
        if (product_id == null) return;
        myLog("Save_Productvariations product_id = " + product_id);
        if (itemVariation == null) return;
        String sql = "Insert into `" + "Productvariations" + "` (product_id, item_id,price_exclude_vat_huf,price_exclude_vat,no_month)" +
                " VALUES (" + DatabaseUtils.sqlEscapeString(product_id) + "," +
                (itemVariation.id == null ? "null" : DatabaseUtils.sqlEscapeString(itemVariation.id)) + "," +
                new Double(itemVariation.price_exclude_vat_huf).toString().replace(",", ".") + "," +
                new Double(itemVariation.price_exclude_vat).toString().replace(",", ".") + "," +
                Integer.toString(itemVariation.nomonth) + ")";
        myLog("Save_Productvariations = " + sql);
        SQLQUEUE_add(sql);

    }

    /**
     * item.itemtype and item.paymentGroup must not be null. Their enum names are stored so that
     * Get_Products can rebuild them with valueOf.
     */
    private void Save_Products(ItemStr item) {
        // item_name is NOT NULL in the table, so a missing name is stored as a single space.
        String item_name = (item.item_name == null) ? " " : item.item_name;

        // text values are written as quoted SQL string literals
        String sql = "Insert into `" + "Products" + "` (item_id,itemtype,paymentGroup, item_name,price_exclude_vat_huf,price_exclude_vat,no_month,Quantity) VALUES (" +
                DatabaseUtils.sqlEscapeString(item.item_id) + "," +
                DatabaseUtils.sqlEscapeString(item.itemtype.name()) + "," +
                DatabaseUtils.sqlEscapeString(item.paymentGroup.name()) + "," +
                DatabaseUtils.sqlEscapeString(item_name) + "," +
                new Double(item.price_exclude_vat_huf).toString().replace(",", ".") + "," +
                new Double(item.price_exclude_vat).toString().replace(",", ".") + "," +
                Integer.toString(item.no_month) + "," +
                Integer.toString(item.Quantity) + ")";

        myLog("Save_Products = " + sql);
        SQLQUEUE_add(sql);

    }



    /**
     * Returns an empty list when db is null, but null when the table has no rows. Each product
     * gets its variations from a separate query.
     */
    private ArrayList<ItemStr> Get_Products() {
        myLog("Get_Products");
        String tablename1 = "Products";
        ArrayList<ItemStr> Result = new ArrayList<ItemStr>();
        if (db == null) {
            myLog("db == null");
            return Result;
        }
        // The loop polls every 50 ms until no other reader holds the flag. An interrupt only ends
        // the current sleep, not the wait.
        while (IsDBBusy) {
            try {
                java.lang.Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }

        IsDBBusy = true;
        try {
            String Sql = "select item_id,itemtype, paymentGroup,item_name,price_exclude_vat_huf,price_exclude_vat,no_month,Quantity from `" + tablename1 + "`;";
            Cursor cur = db.rawQuery(Sql, null);
            if (cur.moveToFirst()) {
                do {
                    ItemStr item = new ItemStr() ;

                    item.item_id = cur.getString(cur.getColumnIndex("item_id"));

                    // An unknown enum name makes valueOf throw. The rows read before that point
                    // are still returned.
                    item.itemtype = Itemtypes.valueOf(cur.getString(cur.getColumnIndex("itemtype")));
                    item.paymentGroup = PaymentGroups.valueOf(cur.getString(cur.getColumnIndex("paymentGroup")));
                    item.item_name = (cur.getString(cur.getColumnIndex("item_name")));

                    item.price_exclude_vat_huf = Double.valueOf(cur.getString(cur.getColumnIndex("price_exclude_vat_huf")));
                    item.price_exclude_vat = Double.valueOf(cur.getString(cur.getColumnIndex("price_exclude_vat")));
                    item.no_month = Integer.valueOf(cur.getString(cur.getColumnIndex("no_month")));

                    item.Quantity = Integer.valueOf(cur.getString(cur.getColumnIndex("Quantity")));





                    Result.add(item);
                } while (cur.moveToNext());
            }

        } catch (Exception e) {
            CAccessories.myLogError("UploadDdd", "db Exception=" + e.getLocalizedMessage());
            myLog("db Exception=" + e.getLocalizedMessage());
            // the table is recreated when it cannot be read
            SQLQUEUE_add("DROP TABLE IF EXISTS '" + tablename1 + "'");
            SQLQUEUE_add("CREATE TABLE If NOT EXISTS `" + tablename1 + "`(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, item_id INTEGER NOT NULL DEFAULT (0), itemtype VARCHAR (20) NOT NULL DEFAULT (''), paymentGroup VARCHAR (20) NOT NULL DEFAULT (''), item_name VARCHAR (100) NOT NULL DEFAULT (''), price_exclude_vat_huf Double NOT NULL DEFAULT (0), price_exclude_vat Double NOT NULL DEFAULT (0), no_month Intergher NOT NULL DEFAULT (0),  Quantity Intergher NOT NULL DEFAULT (0));");

        }
        // The flag has to be cleared before getproductvariations is called below, because that
        // method waits on the same flag and would otherwise never return.
        IsDBBusy = false;
        myLog("Get_Products is ready");
        if (Result.size() == 0) return null;
        for(int i=0;i<Result.size();i++)
        {
            ItemStr item=Result.get(i);
            item.variations=getproductvariations(item);
        }
        return Result;
    }

    /**
     * Returns null when the table is missing, when it is empty, or when the first stored name
     * fails to parse. A name that fails later stops the read, and the methods collected up to then
     * are kept.
     */
    public  ActivePaymentMethodSTR Getbanksenabled()
    {
        myLog("Get_Products");
        String tablename1 = "banksenabled";
        ActivePaymentMethodSTR Result = null;
        if (db == null) {
            myLog("db == null");
            return Result;
        }
        while (IsDBBusy) {
            try {
                java.lang.Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }

        IsDBBusy = true;
        try {
            String Sql = "select ENABLEDBANK from `" + tablename1 + "`;";
            Cursor cur = db.rawQuery(Sql, null);
            if (cur.moveToFirst()) {
                do {
                    ItemStr item = new ItemStr() ;

                    String ENABLEDBANK = cur.getString(cur.getColumnIndex("ENABLEDBANK"));
                    if(Result==null)
                    Result=new ActivePaymentMethodSTR();
                    // Stored names must match Payment_methods constant names exactly. They are the
                    // literals written by Savebanksenabled.
                    Result.SetItem(Payment_methods.valueOf(ENABLEDBANK));

                } while (cur.moveToNext());
            }

        } catch (Exception e) {
            CAccessories.myLogError("UploadDdd", "db Exception=" + e.getLocalizedMessage());
            myLog("db Exception=" + e.getLocalizedMessage());

        }
        IsDBBusy = false;
        myLog("Getbanksenabled");
        return Result;
    }
    public void Savebanksenabled( ActivePaymentMethodSTR ENABLEDBANKs )
    {
        String tablename1 = "banksenabled";
        // The drop is queued before the null check, so passing null clears the stored methods, and
        // Getbanksenabled then returns null.
        String sql = "DROP TABLE IF EXISTS '" + tablename1 + "'";
        SQLQUEUE_add(sql);
        if(ENABLEDBANKs==null) return;

        sql = "CREATE TABLE IF NOT EXISTS `" + tablename1 + "`( Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ENABLEDBANK CHAR (45) NOT NULL DEFAULT (''));";
        SQLQUEUE_add(sql);
        // One row is written per enabled method. The literals must stay in step with the
        // Payment_methods constant names.
        if(ENABLEDBANKs.simple)
        {
            sql = "Insert into `"+tablename1+"` (ENABLEDBANK) values ('simple');" ;
            SQLQUEUE_add(sql);
        }

        if(ENABLEDBANKs.barion)
        {
            sql = "Insert into `"+tablename1+"` (ENABLEDBANK) values ('barion');" ;
            SQLQUEUE_add(sql);
        }
        if(ENABLEDBANKs.paypal)
        {
            sql = "Insert into `"+tablename1+"` (ENABLEDBANK) values ('paypal');" ;
            SQLQUEUE_add(sql);
        }
    }

    /**
     * Returns null when there are no matching rows, and also when a read fails.
     */
    private ArrayList<ItemVariationStr> getproductvariations(ItemStr item) {
        if(item==null)return null;
        ArrayList<ItemVariationStr> Result = new ArrayList<ItemVariationStr>();
        String tablename1 = "Productvariations";
        String Sql = "select * from  `" + tablename1 + "` where product_id=?";
        myLog("getproductvariations Sql = " + Sql + " product_id = " + item.item_id);
        if (db == null) {
            myLog("db == null");
            return Result;
        }
        while (IsDBBusy) {
            try {
                java.lang.Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        IsDBBusy = true;
        try {


            // item_id is bound as text. The INTEGER affinity of product_id converts it for the
            // comparison, so "42" matches a stored 42.
            Cursor cur = db.rawQuery(Sql, new String[]{item.item_id});
            if (cur.moveToFirst()) {
                do {
                    ItemVariationStr itemVariation = new ItemVariationStr();


                    itemVariation.id = cur.getString(cur.getColumnIndex("item_id"));
                    myLog("itemVariation.id = " + itemVariation.id);
                    itemVariation.price_exclude_vat_huf = Double.valueOf(cur.getString(cur.getColumnIndex("price_exclude_vat_huf")));
                    myLog("itemVariation.price_exclude_vat_huf = " + itemVariation.price_exclude_vat_huf);
                    itemVariation.price_exclude_vat = Double.valueOf(cur.getString(cur.getColumnIndex("price_exclude_vat")));
                    myLog("itemVariation.price_exclude_vat = " + itemVariation.price_exclude_vat);
                    itemVariation.nomonth = Integer.valueOf(cur.getString(cur.getColumnIndex("no_month")));
                    myLog("itemVariation.no_month = " + itemVariation.nomonth);

                    Result.add(itemVariation);
                } while (cur.moveToNext());
            }

        } catch (Exception e) {
            CAccessories.myLogError("getproductvariations", "db Exception=" + e.getLocalizedMessage());
            myLog("db Exception=" + e.getLocalizedMessage());

        }

        IsDBBusy = false;


        if (Result.size() == 0) return null;
        return Result;
    }



    private void MChangingFirmware() {
        myLog("MChangingFirmware");


        Intent intent = new Intent();
        intent.setAction("MChangingFirmware");
        context.sendBroadcast(intent);
    }

    private void DddFileHasBeenSavedIntent() {
        Intent intent = new Intent();
        intent.setAction("DddFileHasBeenSaved");
        context.sendBroadcast(intent);
    }
    static Intent intent;
    private void UploadDddIntent() {
        myLog("UploadDddIntent");
        Intent intent = new Intent();
        intent.setAction(MGlobalMessages.UPLOAD_Ddd);
        if(context ==null)
        {
            MAccessories.myLogError(this.group,"UploadDddIntent context==null");
        }
        context.sendBroadcast(intent);
        myLog("UploadDddIntent UPLOAD_Ddd was sent");

    }

    private void Subscription_Saved() {
        myLog("Subscription_Saved");
        Intent intent = new Intent();
        intent.setAction("Subscription_Saved");
        if(context ==null)
        {
            MAccessories.myLogError(this.group,"UploadDddIntent context==null");
        }

        context.sendBroadcast(intent);

    }




    private void GetFullMfileWasReadAndUploadedTimeIntent() {

        Intent intent = new Intent();
        intent.setAction("GetFullMfileWasReadAndUploadedTime");
        context.sendBroadcast(intent);

        Intent intent2 = new Intent();
        intent2.setAction("GetFullMfileWasReadAndUploadedTime_Ready");
        context.sendBroadcast(intent2);
    }


    private void ThereIsNotBluetoothMacAddress() {
        Intent intent = new Intent();
        intent.setAction("ThereIsNotBluetoothMacAddress");
        context.sendBroadcast(intent);
    }

    private void ThereIsNoJson_response(Calendar from) {
        // The broadcast is sent only when from is null.
        if(from!=null) return;
        myLog("ThereIsNoJson_response");
        Intent intent = new Intent();
        intent.setAction("ThereIsNoJson_response");
        context.sendBroadcast(intent);
    }

    private void ThereIsNotBluetoothMacAddressName() {
        Intent intent = new Intent();
        intent.setAction("ThereIsNotBluetoothMacAddressName");
        context.sendBroadcast(intent);
    }
    private void ThereIsNotDriverId() {
        Intent intent = new Intent();
        intent.setAction("ThereIsNotDriverId");
        context.sendBroadcast(intent);
    }


    private void ShouldRecountEvents() {
        myLog("ShouldRecountEvents");
        if(MGlobalDriverData.event==null) return;

        // Counting is stopped and the thread waits, polling every 500 ms, for LockIncrementEvents
        // to clear before recounting. The lock on the event object is held for the whole time.
        synchronized (MGlobalDriverData.event) {

            myLog("MSettings.StopAETRCounting = true MGlobalDriverData.LockIncrementEvents = " + MGlobalDriverData.LockIncrementEvents.toString());

            MSettings.StopAETRCounting=true;
            while (MGlobalDriverData.LockIncrementEvents) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {

                }
            }
            Calendar[] calendars=new Calendar[1];
            Get_Json_response(calendars,true);
            // This stays null unless Get_Json_response stores a time in it, and then no events are
            // recounted.
            Calendar last_tachotime=calendars[0];

            myLog("Start ShouldRecountEvents last_tachotime = "+MAccessories.DatetoyyyyMMddHHmmss(last_tachotime));
            if(last_tachotime!=null)
            {
                GetDynamicEvents(last_tachotime, MSettings.DriverId );
                SetLastTachtime(last_tachotime);
            }
            MSettings.StopAETRCounting=false;
            myLog(" MSettings.StopAETRCounting = false;");

        }
        myLog("ShouldRecountEvents end");


        // Both flags are set before the broadcast, so receivers already see them.
        MSettings.ReCounted=false;
        MGlobalDriverData.ReCountEvents=true;

        Intent intent = new Intent();
        intent.setAction("ShouldRecountEvents");
        context.sendBroadcast(intent);
    }


    private void DriverHasBeenDeleted() {
        Intent intent = new Intent();
        intent.setAction("DriverHasBeenDeleted");
        context.sendBroadcast(intent);
    }



    private void JsonResponseSaved(Calendar calendar) {
        myLog("JsonResponseSaved");
        Intent intent = new Intent();
        intent.setAction("Json_response_Saved");
        if(calendar!=null)
        intent.putExtra("Json_response_Saved_From",calendar.getTimeInMillis());
        context.sendBroadcast(intent);
    }
    private void Simulationdynamiceventhasbeenseved() {

        Intent intent = new Intent();
        intent.setAction("Simulationdynamiceventhasbeenseved");
        context.sendBroadcast(intent);
    }
    private void Subscription_check() {

        Intent intent = new Intent();
        intent.setAction("Subscription_check");
        context.sendBroadcast(intent);
    }
    private void SetLastTachtime(Calendar LastTachotime) {

        // Nothing is sent for a null time or in simulation mode. The extra is epoch milliseconds
        // as a Long.
        if(LastTachotime!=null)
        if(!MSettings.simulation) {
            Intent intent = new Intent();
            intent.setAction("SetLastTachtime");
            myLog("LastTachotime = "+MAccessories.DatetoyyyyMMddHHmmss(LastTachotime));
            intent.putExtra("SetLastTachtime", Long.valueOf(LastTachotime.getTimeInMillis()));
            context.sendBroadcast(intent);
        }
    }

    private void GetVehicleUnitLastReadData(String VehicleId) {
        myLog("GetVehicleUnitLastReadData VehicleId = "+VehicleId);
        // The old data is cleared before the request is broadcast, so a non-null value afterwards
        // has been set since this call.
        MSettings.VehicleUnitLastReadData=null;
        MSettings.VehicleId=VehicleId;
        Intent intent = new Intent();
        intent.putExtra("VehicleId",VehicleId);
        intent.setAction("GetVehicleUnitReadData");
        context.sendBroadcast(intent);
    }


    /**
     * The update time is reset first, so it ends up as the Created_at of the last row that parsed,
     * or null. Each column has its own try block, so one bad column still lets the row be added
     * with its other fields.
     */
    private ArrayList<YoutubeSwitcherStr>  getYoutubeSwitcher() {
        ArrayList<YoutubeSwitcherStr> Result=new ArrayList<>();
        MSettings.YoutubeSwitcher_Update_time=null;
        Cursor cur = null;
        try{

                cur = db.rawQuery("select name, link, language, `Created_at` from `YoutubeSwitcher` where deleted=0", null);
                if (cur.moveToFirst()) {
                    do {
                        // Reading stops with null as soon as the destroyed flag is set.
                        if(ManageDDDDataBase_Is_Destroyed)return null;
                        YoutubeSwitcherStr youtubeSwitcher = new YoutubeSwitcherStr();

                        try{
                            youtubeSwitcher.name = cur.getString(cur.getColumnIndex("name")).trim();
                        }catch (Exception e)
                        {
                            MAccessories.myLogError(group,"getYoutubeSwitcher Name Exception = "+e.getLocalizedMessage());
                        }
                        try{
                        youtubeSwitcher.link = cur.getString(cur.getColumnIndex("link")).trim();
                        }catch (Exception e)
                        {
                        MAccessories.myLogError(group,"getYoutubeSwitcher Name Exception = "+e.getLocalizedMessage());
                        }
                        try{
                            youtubeSwitcher.language = cur.getString(cur.getColumnIndex("language")).trim();
                            myLog(" youtubeSwitcher.language = "+youtubeSwitcher.language);
                        }catch (Exception e)
                        {
                            MAccessories.myLogError(group,"getYoutubeSwitcher Name Exception = "+e.getLocalizedMessage());
                        }
                        try{
                            // Created_at is filled by SQLite's CURRENT_TIMESTAMP default, which is
                            // UTC in the form "2024-01-31 08:15:00". That is why it is parsed as a
                            // UTC calendar.
                            MSettings.YoutubeSwitcher_Update_time=MAccessories.StringToUTCCalendar(cur.getString(cur.getColumnIndex("Created_at")).trim());
                            myLog("YoutubeSwitcher_Update_time = "+ MAccessories.DatetoyyyyMMddHHmmss(MSettings.YoutubeSwitcher_Update_time));
                        }catch (Exception e)
                        {
                            MAccessories.myLogError(group,"getYoutubeSwitcher YoutubeSwitcher_Update_time Exception = "+e.getLocalizedMessage());
                        }
                        Result.add(youtubeSwitcher);
                    } while (cur.moveToNext());
                }
            cur.close();
        } catch (Exception e) {
            MAccessories.myLogError(group,"getYoutubeSwitcher whole Exception = "+e.getLocalizedMessage());
            return null;
        }
        myLog("Result.size() = "+Result.size());
        if (Result.size()==0) return null;
        return Result;
    }

    public void SaveYoutubeSwitcher(String type)
    {
        // A null or empty list keeps the stored table unchanged instead of clearing it.
        if(MSettings.YoutubeSwitcher==null) return;
        if(MSettings.YoutubeSwitcher.size()==0) return;
        String tablename1 = "YoutubeSwitcher";

        String sql = "DROP TABLE IF EXISTS '" + tablename1 + "'";
        db.execSQL(sql);

        // deleted defaults to 0, so every row inserted here is returned by getYoutubeSwitcher's
        // deleted=0 filter.
        sql = "CREATE TABLE IF NOT EXISTS '" + tablename1  + "'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, `name` varchar(45) NOT NULL DEFAULT '', `link` varchar(45) NOT NULL DEFAULT '', `language` varchar(5) NOT NULL DEFAULT 'hu',  `voice` tinyint(1) NOT NULL DEFAULT '0',  `deleted` tinyint(1) NOT NULL DEFAULT '0','Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), `type` varchar(255) DEFAULT NULL)";
        db.execSQL(sql);


        for(int i=0;i<MSettings.YoutubeSwitcher.size();i++)
        {
            YoutubeSwitcherStr youtubeSwitcherStr=MSettings.YoutubeSwitcher.get(i);
            if(youtubeSwitcherStr==null)continue;
            myLog(".name = "+youtubeSwitcherStr.name+" .link = "+youtubeSwitcherStr.link+" .language = "+youtubeSwitcherStr.language);
            // the values are written as quoted SQL string literals
            sql = "insert into `" + tablename1 +
                    "` (name,link,language,type) " +
                    "values (" + DatabaseUtils.sqlEscapeString(youtubeSwitcherStr.name) + "," +
                    DatabaseUtils.sqlEscapeString(youtubeSwitcherStr.link) + "," +
                    DatabaseUtils.sqlEscapeString(youtubeSwitcherStr.language) + "," +
                    DatabaseUtils.sqlEscapeString(type) + ")";
            SQLQUEUE_add(sql);
            myLog("SaveYoutubeSwitcher Sql = "+sql);
        }
    }

}
