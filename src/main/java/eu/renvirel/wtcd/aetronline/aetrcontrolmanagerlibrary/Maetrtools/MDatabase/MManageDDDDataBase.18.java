package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.android.billingclient.api.Purchase;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.PurchaseStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MCompensationViewStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MOperatoViewQueue;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication.MStaticVariables;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mddd_manages.MCreateDriverEventList;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Stores tachograph events, simulation events, locations and store purchases in a local SQLite
 * database. Writes go through SQLQUEUE_add. Work that may wait on the database runs on its own
 * thread.
 */
public class MManageDDDDataBase {
    /**
     * These flags are static, so every instance shares them. A worker loop that sees
     * ManageDDDDataBase_Is_Destroyed returns and leaves whatever is still queued.
     */
    static Boolean ManageDDDDataBase_Is_Destroyed;
    static ConcurrentLinkedQueue SQLQUEUE;
    static Boolean IsDBBusy;
    SQLiteDatabase db = null;
    Context context = null;
    String group;
    Semaphore Waitfree;
    Semaphore Waitfornewdata;

    /**
     * Rebuilds the schema on a background thread, so the method returns before any table is
     * dropped.
     */
    private void droptables() {
        myLog("Drop tables");
        Thread MAetrDownloadFileThread = new Thread(new Runnable() {
            public void run() {
                try {

                    // Polls every 100 ms until no other job holds the database. Returns without
                    // touching any table if the manager is destroyed while waiting.
                    if (IsDBBusy) {
                        do {
                            if (ManageDDDDataBase_Is_Destroyed)
                                return;
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ex) {
                                MAccessories.myLogError(group, "1. droptables Exception = " + ex.getLocalizedMessage());
                            }
                        } while (IsDBBusy);
                    }

                    // dynamic_events is recreated right after being dropped, so it exists again
                    // before the remaining tables go. Every other table here is dropped and not
                    // recreated.
                    db.execSQL("DROP TABLE IF EXISTS 'dynamic_events'");
                    db.execSQL("DROP TABLE IF EXISTS 'events'");
                    db.execSQL("CREATE TABLE IF NOT EXISTS 'dynamic_events'( " +
                            "'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
                            "'driver_id' CHAR(22) NOT NULL DEFAULT (''), " +//1
                            "'staff' TINYINT(1) NOT NULL DEFAULT (0)," +//2
                            "'driver_type' TINYINT(1) NOT NULL DEFAULT (0), " +//3
                            "'slot_number' TINYINT(1) NOT NULL DEFAULT (0)," +//4
                            "'card_statement' TINYINT(1) NOT NULL DEFAULT (0)," +//5
                            "'Odometer' INTEGER NOT NULL DEFAULT (0)," +//6
                            "'Numberplate'  CHAR(22) NOT NULL DEFAULT (''),'" +//7
                            "tachograph_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +//8
                            "'driver_activity' CHAR(20) NOT NULL DEFAULT (''),'" +//9
                            "Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +//10
                            "'Source' CHAR(1)NOT NULL DEFAULT ('T'), " +//11
                            "'WasUploaded' TINYINT(1) NOT NULL DEFAULT (0) ," +//12
                            "'SuccesfulUploaded' TINYINT(1) NOT NULL DEFAULT (0) ," +//13
                            "'UploadedTime' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +//14
                            "'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +//15
                            ");");
                    db.execSQL("DROP TABLE IF EXISTS 'start_events'");
                    db.execSQL("DROP TABLE IF EXISTS 'BasicCardView'");
                    db.execSQL("DROP TABLE IF EXISTS 'MOperatorView'");
                    db.execSQL("DROP TABLE IF EXISTS 'CardType'");
                    db.execSQL("DROP TABLE IF EXISTS 'HeaderStandardTexts'");
                    db.execSQL("DROP TABLE IF EXISTS 'HeaderText'");
                    db.execSQL("DROP TABLE IF EXISTS 'Mtype_of_event_code'");
                    db.execSQL("DROP TABLE IF EXISTS 'RestButtons'");
                    db.execSQL("DROP TABLE IF EXISTS 'ButtonStatements'");
                    db.execSQL("DROP TABLE IF EXISTS 'NoExtendedDrivingTime_NoReducedDailyRest'");
                    db.execSQL("DROP TABLE IF EXISTS 'CompensationView'");
                    db.execSQL("DROP TABLE IF EXISTS 'Staff_Statement_Type'");
                    db.execSQL("DROP TABLE IF EXISTS 'Staff_Statement'");
                    db.execSQL("DROP TABLE IF EXISTS 'Location'");
                    db.execSQL("DROP TABLE IF EXISTS 'Location_Provider_Statement'");
                    db.execSQL("Drop table IF EXISTS 'Json_response'");
                    db.execSQL("DROP TABLE IF EXISTS 'config'");
                    db.execSQL("DROP TABLE IF EXISTS 'dddfile'");
                    db.execSQL("DROP TABLE IF EXISTS 'dddfile_info'");
                    myLog("droptables");

                } catch (Exception ex) {
                    MAccessories.myLogError(group, "droptables Exception = " + ex.getLocalizedMessage());
                }
            }
        });
        MAetrDownloadFileThread.start();
    }

    /**
     * A null or empty list stores nothing. Otherwise every entry is stored with the same startid.
     */
    private void SaveCompensationView(int startid, ArrayList<MCompensationViewStr> CompensationViewlist) {

        if (CompensationViewlist == null)
            return;
        if (CompensationViewlist.size() == 0)
            return;
        for (int i = 0; i < CompensationViewlist.size(); i++) {
            SaveCompensationView(startid, CompensationViewlist.get(i));
        }
    }

    /**
     * The driver id comes from MSettings.DriverId, not from the event.
     */
    private void insertdynamicevent(MDriverEvent item, String Source) {

        insertdynamicevent(MSettings.DriverId, item.time, item.type, item.slot_number,
                item.card_statement, item.staff, item.Odometer, item.Numberplate, Source);

    }

    /**
     * Drains MGlobalDriverData.MdynamicEventsQueue on a background thread and stores events newer
     * than the last stored tachograph time.
     */
    private void SAVE_Mdynamic_events() {

        Thread MAetrDownloadFileThread = new Thread(new Runnable() {
            public void run() {
                myLog("action.equals(MGlobalMessages.SAVE_Mdynamic_events)");

                Calendar Start_time = Get_Last_Stored_tachograph_time();
                myLog("Start_time = " + MAccessories.DatetoyyyyMMddHHmmss(Start_time));
                // With nothing stored yet, the cut-off is 366 days before now in UTC. An event
                // from 400 days ago is skipped, and one from 10 days ago is stored.
                if (Start_time == null) {
                    Start_time = MAccessories.DatesAddDay(MAccessories.CalendarNowUTC(), -366);
                }

                boolean NeedRecountValues = false;
                do {

                    if (ManageDDDDataBase_Is_Destroyed)
                        return;

                    if (MGlobalDriverData.MdynamicEventsQueue == null) {
                        return;
                    }
                    if (MGlobalDriverData.MdynamicEventsQueue.size() == 0) {
                        return;
                    }

                    // The list is only peeked here and polled after its events are handled. This
                    // keeps it visible in the queue while it is being written.
                    final MCreateDriverEventList item = (MCreateDriverEventList) MGlobalDriverData.MdynamicEventsQueue.peek();

                    if (item != null) {
                        if (item.DynamicEvents != null) {
                            if (item.DynamicEvents.size() > 0) {
                                for (int i = 0; i < item.DynamicEvents.size(); i++) {
                                    MDriverEvent driverEvent = (MDriverEvent) item.DynamicEvents.get(i);

                                    // The comparison is strict, so an event with exactly the last
                                    // stored time is not inserted again. Start_time stays fixed
                                    // for the whole run.
                                    if (driverEvent.time.after(Start_time)) {

                                        myLog("insertdynamicevent driverEvent.time = " + MAccessories.DatetoyyyyMMddHHmmss(driverEvent.time) + " Start_time = " + MAccessories.DatetoyyyyMMddHHmmss(Start_time));
                                        insertdynamicevent(driverEvent, "M");
                                        NeedRecountValues = true;
                                    }


                                }
                            }
                        }
                    }
                    MGlobalDriverData.MdynamicEventsQueue.poll();


                } while (MGlobalDriverData.MdynamicEventsQueue.size() > 0);

                // Recounting happens only if at least one event was queued for insert in this run.
                if (NeedRecountValues) {
                    ShouldRecountEvents();
                }

            }
        });
        MAetrDownloadFileThread.start();
    }

    private void insertdynamicevent(String driver_id_,
                                    Calendar tachograph_time_,
                                    MDriverEvent.DriverEventType driver_activity_,
                                    int slot_number_,
                                    MDriverEvent.CardStatementType  card_statement_,
                                    MDriverEvent.StaffType  staff_,
                                    long Odometer_,
                                    String Numberplate_,
                                    String Source)
    {


        // Each placeholder ends in an underscore or starts with '@'. That keeps it from matching
        // the quoted column names, which end in a quote.
        String sql = "replace into 'dynamic_events' ('driver_id','staff','driver_type', 'slot_number', 'card_statement', 'tachograph_time', 'driver_activity','Odometer','Numberplate', 'Source') values ('driver_id_',staff_,driver_type_,slot_number_,card_statement_,'tachograph_time_', 'driver_activity_',Odometer_,'Numberplate_','@Source')";

        // Only slots 0 and 1 are kept. Any other slot number is stored as 0.
        switch (slot_number_)
        {
            case 0:
                sql = sql.replace("slot_number_", "0");
                break;
            case 1:
                sql = sql.replace("slot_number_", "1");
                break;
            default:
                sql = sql.replace("slot_number_", "0");
                break;
        }

        // Stored as 1 only for Inserted. Every other card statement is stored as 0.
        switch (card_statement_)
        {
            case Inserted:
                sql = sql.replace("card_statement_", "1");
                break;
            default:
                sql = sql.replace("card_statement_", "0");
                break;
        }

        // Single is stored as 0 and Crew as 1. Any other value falls back to 0.
        switch (staff_)
        {
            case Single:
                sql = sql.replace("staff_", "0");
                break;
            case Crew:
                sql = sql.replace("staff_", "1");
                break;
            default:
                sql = sql.replace("staff_", "0");
        }

        // single quotes are doubled so the values stay inside their SQL literals
        sql = sql.replace("driver_id_", driver_id_.replace("'", "''"));
        // driver_type is always written as 0 by this method.
        sql = sql.replace("driver_type_", "0");
        sql = sql.replace("tachograph_time_", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(tachograph_time_));
        sql = sql.replace("driver_activity_", driver_activity_.name());
        sql = sql.replace("Odometer_", String.valueOf(Odometer_));
        sql = sql.replace("Numberplate_", Numberplate_.replace("'", "''"));
        // Source is substituted without quote escaping. The callers in this class pass "M" or "C",
        // which fit the CHAR(1) column.
        sql = sql.replace("@Source", Source);


        myLog("insert dynamic event sql=" + sql);
        try {
            // The statement is only queued here. Execution and its errors happen wherever SQLQUEUE
            // is consumed, so this catch covers only queuing.
            SQLQUEUE_add(sql);

        } catch (Exception ex) {

            MAccessories.myLogError(group, "insertdynamicevent Exception = " + ex.getLocalizedMessage() + " sql=" + sql);
        }


    }

    private void insertSimulationdynamicevent(MDriverEvent item, String Source) {

        insertSimulationdynamicevent(
                MSettings.DriverId,
                item.time,
                item.type,
                item.slot_number,
                item.card_statement,
                item.staff,
                item.Odometer,
                item.Numberplate,
                Source);

    }

    /**
     * Writes the queued simulation event lists into the simulation table. It then blocks this
     * thread until the shared SQL queue is empty before signalling completion.
     */
    private void SaveSimulationDynamicEvent() {

        Thread MAetrDownloadFileThread = new Thread(new Runnable() {
            public void run() {
                myLog("action.equals(MGlobalMessages.SAVE_Mdynamic_events)");

                // A null queue counts as done and is signalled at once. An empty queue returns
                // without signalling.
                if (MStaticVariables.SaveSimulationDynamicEventsQueue == null) {

                    Simulationdynamiceventhasbeenseved();
                    return;
                }
                if (MStaticVariables.SaveSimulationDynamicEventsQueue.size() == 0)
                    return;

                myLog("SaveSimulationDynamicEventsQueue.size() = " + MStaticVariables.SaveSimulationDynamicEventsQueue.size());

                do {

                    if (ManageDDDDataBase_Is_Destroyed)
                        return;

                    if (MStaticVariables.SaveSimulationDynamicEventsQueue == null) {
                        return;
                    }
                    if (MStaticVariables.SaveSimulationDynamicEventsQueue.size() == 0) {
                        return;
                    }

                    final ArrayList<MDriverEvent> item = (ArrayList<MDriverEvent>) MStaticVariables.SaveSimulationDynamicEventsQueue.peek();

                    if (item != null) {
                        if (item.size() > 0) {
                            for (int i = 0; i < item.size(); i++) {
                                MDriverEvent driverEvent = (MDriverEvent) item.get(i);

                                // Every event in the list is written, with no time cut-off, unlike
                                // SAVE_Mdynamic_events.
                                insertSimulationdynamicevent(driverEvent, "C");

                            }
                        }
                    }
                    MStaticVariables.SaveSimulationDynamicEventsQueue.poll();


                } while (MStaticVariables.SaveSimulationDynamicEventsQueue.size() > 0);

                // wait until the queued SQL statements have been written
                int i = 1;
                // Checks the shared queue every 5 s and shows a toast with a rising counter. An
                // interrupted sleep is ignored and the wait goes on.
                do {
                    if (SQLQUEUE.size() == 0)
                        break;
                    try {
                        MAccessories.toast(MSettings.context, context.getString(R.string.MPlease_Wait) + i++);
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                } while (SQLQUEUE.size() != 0);

                myLog("Simulation dynamic event has been seved");

                Simulationdynamiceventhasbeenseved();
            }
        });
        MAetrDownloadFileThread.start();
    }

    private void insertSimulationdynamicevent(String driver_id_,
                                              Calendar tachograph_time_,
                                              MDriverEvent.DriverEventType driver_activity_,
                                              int slot_number_,
                                              MDriverEvent.CardStatementType  card_statement_,
                                              MDriverEvent.StaffType  staff_,
                                              long Odometer_,
                                              String Numberplate_,
                                              String Source)
    {


        // This uses the same template as insertdynamicevent, with the target table name swapped
        // afterwards.
        String sql = "replace into 'dynamic_events' ('driver_id','staff','driver_type', 'slot_number', 'card_statement', 'tachograph_time', 'driver_activity','Odometer','Numberplate', 'Source') values ('driver_id_',staff_,driver_type_,slot_number_,card_statement_,'tachograph_time_', 'driver_activity_',Odometer_,'Numberplate_','@Source')";
        sql = sql.replace("'dynamic_events'", "'simualtion_dynamic_events'");

        // This switch has no default branch. A slot other than 0 or 1 leaves the placeholder text
        // in the statement.
        switch (slot_number_)
        {
            case 0:
                sql = sql.replace("slot_number_", "0");
                break;
            case 1:
                sql = sql.replace("slot_number_", "1");
                break;
        }

        switch (card_statement_)
        {
            case Inserted:
                sql = sql.replace("card_statement_", "1");
                break;
            default:
                sql = sql.replace("card_statement_", "0");
                break;
        }

        switch (staff_)
        {
            case Single:
                sql = sql.replace("staff_", "0");
                break;
            case Crew:
                sql = sql.replace("staff_", "1");
                break;
            default:
                sql = sql.replace("staff_", "0");
        }

        // single quotes are doubled so the values stay inside their SQL literals
        sql = sql.replace("driver_id_", driver_id_.replace("'", "''"));
        sql = sql.replace("driver_type_", "0");
        sql = sql.replace("tachograph_time_", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(tachograph_time_));
        sql = sql.replace("driver_activity_", driver_activity_.name());
        sql = sql.replace("Odometer_", String.valueOf(Odometer_));
        sql = sql.replace("Numberplate_", Numberplate_.replace("'", "''"));
        sql = sql.replace("@Source", Source);


        try {
            SQLQUEUE_add(sql);

        } catch (Exception ex) {

            MAccessories.myLogError(group, "insertSimulationdynamicevent Exception = " + ex.getLocalizedMessage() + " sql=" + sql);
        }


    }

    /**
     * Drains MOperatoViewQueue.mylocationQueue on a background thread until it is empty or the
     * manager is destroyed.
     */
    private void SaveLocation() {
        Thread MAetrDownloadFileThread = new Thread(new Runnable() {
            public void run() {

                do {
                    if (ManageDDDDataBase_Is_Destroyed)
                        return;

                    if (MOperatoViewQueue.mylocationQueue == null)
                        return;


                    if (MOperatoViewQueue.mylocationQueue.peek() == null)
                        return;

                    // The location is removed from the queue only after Save_Location has been
                    // called for it.
                    final Location location = (Location) MOperatoViewQueue.mylocationQueue.peek();

                    SaveLocation(location);
                    MOperatoViewQueue.mylocationQueue.poll();

                } while (true);
            }
        });
        MAetrDownloadFileThread.start();
    }

    private void SaveLocation(Location location) {

        myLog("location = " + location.toString());
        myLog("time = " + location.getTime());


        // Every location is saved with 0 as the first argument.
        Save_Location(0, location);


    }



    /**
     * Queues one GooglePurchase row from the given purchase. A null purchase does nothing.
     */
    public void SaveSQL_GooglePurchase(Purchase purchase)
    {
        if (purchase == null)
            return;

        String  sql = "insert into `GooglePurchase` (orderId, packageName, productId, purchaseTime, purchaseState, purchaseToken, autoRenewing, acknowledged, Json)";
        sql += " Values ";
        sql += "('@orderId', '@packageName', '@productId', '@purchaseTime', @purchaseState, '@purchaseToken', @autoRenewing, @acknowledged,'@Json')";


        // single quotes are doubled so the values stay inside their SQL literals
        sql = sql.replace("@orderId", purchase.getOrderId().replace("'", "''"));
        sql = sql.replace("@packageName", purchase.getPackageName().replace("'", "''"));
        ArrayList<String>Skus = purchase.getSkus();
        // Only the first SKU is stored. With no SKUs the product id falls back to
        // "full_one_month".
        String ProductId = "full_one_month";

        if (Skus != null){
            if (Skus.size() > 0){
                ProductId = Skus.get(0);
            }
        }
        sql = sql.replace("@productId", ProductId.replace("'", "''"));

        sql = sql.replace("@purchaseTime", String.valueOf(purchase.getPurchaseTime()));
        sql = sql.replace("@purchaseState", String.valueOf(purchase.getPurchaseState()));
        sql = sql.replace("@purchaseToken", String.valueOf(purchase.getPurchaseToken()).replace("'", "''"));
        // Booleans are stored as 1 or 0, matching how Get_GooglePurchase reads them back.
        sql = sql.replace("@autoRenewing", String.valueOf(purchase.isAutoRenewing() ? "1":"0"));
        sql = sql.replace("@acknowledged", String.valueOf(purchase.isAcknowledged() ? "1":"0"));
        // The Json column holds purchase.toString(), not a separate JSON field.
        sql = sql.replace("@Json", purchase.toString().replace("'", "''"));
        myLog("SaveSQL_GooglePurchase Sql = " + sql);
        SQLQUEUE_add(sql);

        try {
            // Waits up to 2 s for Waitfree. Whether the permit was acquired is not checked, and
            // the method continues either way.
            Waitfree.tryAcquire(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
    /**
     * Reads purchases not yet marked uploaded and passes one of them to the service as
     * PurchaseUpload_from_database.
     */
    public void Get_GooglePurchase()
    {
        Thread MAetrDownloadFileThread = new Thread(new Runnable() {
            public void run() {

                // Waits in 2 s slices on Waitfree until IsDBBusy clears, then claims the database
                // by setting it.
                while (IsDBBusy) {

                    try {
                        Waitfree.tryAcquire(2, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                IsDBBusy = true;


                Cursor cursor
                        = db.rawQuery("select orderId, packageName, productId, purchaseTime, purchaseState, purchaseToken, autoRenewing, acknowledged from  `GooglePurchase` where uploaded=0", null);

                PurchaseStr purchaseStr = null;

                if (cursor.moveToFirst()) {
                    do{


                        try {
                            // A new PurchaseStr is made for every row, so after the loop only the
                            // last row read is sent.
                            purchaseStr = new PurchaseStr();
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }

                        // Each column is read in its own try block. A failing column is logged and
                        // leaves that field unset, while the other fields are still filled.
                        try {
                            purchaseStr.orderId = cursor.getString(cursor.getColumnIndex("orderId"));
                        } catch (Exception ex) {

                            MAccessories.myLogError(group,"Get_GooglePurchase orderId Exception = " + ex.getLocalizedMessage());
                        }

                        try {
                            purchaseStr.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                        } catch (Exception ex) {

                            MAccessories.myLogError(group,"Get_GooglePurchase packageName Exception = " + ex.getLocalizedMessage());
                        }


                        try {
                            purchaseStr.productId = cursor.getString(cursor.getColumnIndex("productId"));
                        } catch (Exception ex) {

                            MAccessories.myLogError(group,"Get_GooglePurchase productId Exception = " + ex.getLocalizedMessage());
                        }


                        try {
                            // purchaseTime is read as text and parsed. A value that is not a
                            // number is logged and leaves purchaseTime unset.
                            purchaseStr.purchaseTime = Long.valueOf(cursor.getString(cursor.getColumnIndex("purchaseTime")));
                        } catch (Exception ex) {
                            MAccessories.myLogError(group,"Get_GooglePurchase purchaseTime Exception = " + ex.getLocalizedMessage());
                        }


                        try {
                            purchaseStr.purchaseState = cursor.getInt(cursor.getColumnIndex("purchaseState"));
                        } catch (Exception ex) {
                            MAccessories.myLogError(group,"Get_GooglePurchase purchaseState Exception = " + ex.getLocalizedMessage());
                        }


                        try {
                            purchaseStr.purchaseToken = cursor.getString(cursor.getColumnIndex("purchaseToken"));
                        } catch (Exception ex) {
                            MAccessories.myLogError(group,"Get_GooglePurchase purchaseToken Exception = " + ex.getLocalizedMessage());
                        }

                        try {
                            int autoRenewing = 0;
                            autoRenewing = cursor.getInt(cursor.getColumnIndex("autoRenewing"));

                            // Only 1 counts as true, and any other stored value reads as false.
                            if (autoRenewing == 1){
                                purchaseStr.autoRenewing = true;
                            }
                            else {
                                purchaseStr.autoRenewing = false;
                            }
                        } catch (Exception ex) {

                            MAccessories.myLogError(group,"Get_GooglePurchase autoRenewing Exception = " + ex.getLocalizedMessage());

                        }

                        try {
                            int acknowledged = 0;
                            acknowledged = cursor.getInt(cursor.getColumnIndex("acknowledged"));
                            if (acknowledged == 1){
                                purchaseStr.acknowledged = true;
                            }
                            else {
                                purchaseStr.acknowledged = false;
                            }
                        } catch (Exception ex) {

                            MAccessories.myLogError(group,"Get_GooglePurchase acknowledged Exception = " + ex.getLocalizedMessage());
                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();


                // The busy flag is cleared before both semaphores are released, so a thread woken
                // by Waitfree sees the database as free.
                IsDBBusy = false;
                Waitfornewdata.release();
                Waitfree.release();

                // With no rows where uploaded=0 nothing is sent.
                if (purchaseStr != null) {
                    sendmessagetoservice(CGlobalHandlerTypes.PurchaseUpload_from_database,
                            purchaseStr);
                }

            }
        });
        MAetrDownloadFileThread.start();
    }

    /**
     * Marks every GooglePurchase row with this orderId as uploaded. The update is queued, not run
     * here.
     */
    public void UpdateSQL_GooglePurchase(PurchaseStr purchaseStr)
    {
        if (purchaseStr == null)
            return;

        String  sql = "update GooglePurchase set uploaded=1 where orderId='@orderId'";
        sql = sql.replace("@orderId", purchaseStr.orderId.replace("'", "''"));

        SQLQUEUE_add(sql);

    }
    /**
     * Same update as the PurchaseStr overload, keyed by the order id of a store Purchase.
     */
    public void UpdateSQL_GooglePurchase(Purchase purchase)
    {
        if (purchase == null)
            return;

        String  sql = "update GooglePurchase set uploaded=1 where orderId='@orderId'";
        sql = sql.replace("@orderId", purchase.getOrderId().replace("'", "''"));

        SQLQUEUE_add(sql);

    }


}
