package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.stygy.commonlibrary.CIni;
import eu.renvirel.stygy.commonlibrary.CInternet.SubscriptionsStr;
import eu.renvirel.stygy.commonlibrary.CInternet.TokenStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Reads and writes subscription, token and vehicle upload tables in the SQLite database `db`.
 * Callers take turns through the static IsDBBusy flag, polling it every 100 ms.
 */
public class MManageDDDDataBase {
    /**
     * Once set, the wait loops and the row loops below return early instead of continuing.
     */
    static Boolean ManageDDDDataBase_Is_Destroyed =false;
    /**
     * Static, so one flag is shared by every instance. A reader waits while it is true, then sets
     * it for the duration of its query.
     */
    static Boolean IsDBBusy=false;
    SQLiteDatabase db =null;
    String group;


    /**
     * Runs on its own thread. It loads the tokens, then each token's subscriptions, derives
     * MSettings expiry and level from them, then lets Get_Subscription and a final scan settle the
     * latest expiry.
     */
    private void Get_TokenIfnfo()
    {
        // Cleared first, so it ends true only if this run finds a token with no subscription rows.
        MSettings.hastokenNosubscription=false;
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                myLog("Get_TokenIfnfo");
                if (IsDBBusy)
                {
                    do {
                        if (ManageDDDDataBase_Is_Destroyed) return;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            MAccessories.myLogError(group,"1.GetFirmware Exception = " + e.getLocalizedMessage());
                        }
                    }while (IsDBBusy);
                }

                IsDBBusy =true;
                // The string 'NULL' matches rows stored with the SubscriptionLevels.NULL name.
                // Rows whose type is SQL NULL are also dropped, because the comparison yields
                // NULL.
                String Sql = "select Id, IMEI, starts_at, ends_at, type  from tokeninfo where type!='NULL' and deleted=0 order by id" ;

                myLog("Get_TokenIfnfo sql = " +Sql);

                ArrayList<TokenStr> temparray = new ArrayList<TokenStr>();
                Cursor cursor = db.rawQuery(Sql, null);
                if (cursor.moveToFirst())
                {

                    do {
                        if (ManageDDDDataBase_Is_Destroyed) return;

                        TokenStr temptoken = new TokenStr();
                        try {
                            // Each column is read in its own try block. A bad value leaves just
                            // that field unset, and the token is still added.
                            temptoken.id = Integer.valueOf(cursor.getString(cursor.getColumnIndex("Id")).trim());
                            myLog("token.id  = " +temptoken.id );
                        } catch (Exception e) {
                            MAccessories.myLogError(group,      " token.id Exception = " +  e.getLocalizedMessage());
                        }

                        try {
                            temptoken.IMEI = cursor.getString(cursor.getColumnIndex("IMEI"));
                            myLog("token.IMEI  = " +temptoken.IMEI );
                        } catch (Exception e) {
                            MAccessories.myLogError(group,      "token.IMEI Exception = " +  e.getLocalizedMessage());
                        }

                        try {
                            temptoken.starts_at = MAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("starts_at")));
                            myLog("token.starts_at  = " + MAccessories.DatetoyyyyMMddHHmmss(temptoken.starts_at));
                        } catch (Exception e) {
                            MAccessories.myLogError(group,      "token.starts_at Exception = " +  e.getLocalizedMessage());
                        }

                        try {
                            temptoken.ends_at = MAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("ends_at")));
                            myLog("token.ends_at  = " +MAccessories.DatetoyyyyMMddHHmmss( temptoken.ends_at));
                        } catch (Exception e) {
                            MAccessories.myLogError(group, "token.ends_at Exception = " + e.getLocalizedMessage());
                        }

                        try {
                            temptoken.type = SubscriptionLevels.valueOf(cursor.getString(cursor.getColumnIndex("type")));
                            myLog("token.type  = " + temptoken.type.name() );
                        } catch (Exception e) {
                            MAccessories.myLogError(group, "type Exception = " + e.getLocalizedMessage());
                        }

                        temparray.add(temptoken);

                    }
                    while (cursor.moveToNext());
                    cursor.close();
                    IsDBBusy = false;
                }
                IsDBBusy = false;

                // No usable tokens. The level drops to NULL, subscriptions are reloaded from the
                // table, and the service is asked for token info.
                if (temparray.size()==0) {
                    MSettings.tokens=null;
                    // This writes the expiry as it stood before Get_Subscription resets it.
                    CIni.writeSubScritionExpiry(MSettings.expires_at);
                    MSettings.subscriptionLevel= SubscriptionLevels.NULL;
                    Get_Subscription();
                    sendmessagetoservice(CGlobalHandlerTypes.GetTokenInfo);
                    return;
                }

                // The flag was cleared just above, so this only waits if another thread took it in
                // between.
                if (IsDBBusy)
                {
                    do {
                        if (ManageDDDDataBase_Is_Destroyed) return;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            MAccessories.myLogError(group,"1.GetFirmware Exception = " + e.getLocalizedMessage());
                        }
                    }while (IsDBBusy);
                }


                IsDBBusy = true;
                for (int i=0;i<temparray.size();i++) {

                    Sql = "select * from subscriptions where Token_id=@Token_id order by id";
                    // The id is padded to at least two digits, e.g. 5 becomes "05", which SQLite
                    // still reads as the number 5.
                    Sql= Sql.replace("@Token_id", String.format("%02d", temparray.get(i).id));
                    cursor = db.rawQuery(Sql, null);
                    if (cursor.moveToFirst()) {
                        do {

                            if (ManageDDDDataBase_Is_Destroyed) return;

                            SubscriptionsStr tempsubscription = new SubscriptionsStr();
                            try {
                                tempsubscription.card_id = cursor.getString(cursor.getColumnIndex("card_id")).trim();
                                myLog("subscription.card_id   = " + tempsubscription.card_id);
                            } catch (Exception e) {
                                MAccessories.myLogError(group, "subscription.card_id  Exception = " + e.getLocalizedMessage());
                            }

                            try {
                                tempsubscription.starts_at = MAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("starts_at")).trim());
                                myLog("subscription.starts_at  = " + MAccessories.DatetoyyyyMMddHHmmss(tempsubscription.starts_at));
                            } catch (Exception e) {
                                MAccessories.myLogError(group,      "subscription.starts_at Exception = " +  e.getLocalizedMessage());
                            }

                            try {
                                tempsubscription.ends_at = MAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("ends_at")).trim());
                                myLog("subscription.ends_at  = " + MAccessories.DatetoyyyyMMddHHmmss(tempsubscription.ends_at));
                            } catch (Exception e) {
                                MAccessories.myLogError(group,      "token.ends_at Exception = " +  e.getLocalizedMessage());
                            }


                            try {
                                tempsubscription.type= SubscriptionLevels.valueOf(cursor.getString(cursor.getColumnIndex("type")).trim());
                                myLog("subscription.type  = " + tempsubscription.type.name());
                            } catch (Exception e) {
                                MAccessories.myLogError(group,      "subscription.type Exception = " +  e.getLocalizedMessage());
                            }

                            try {
                                tempsubscription.is_free = cursor.getInt(cursor.getColumnIndex("is_free")) <= 0  ?  false : true;
                                myLog(" subscription.is_free  = " + tempsubscription.is_free.toString());
                            } catch (Exception e) {
                                MAccessories.myLogError(group,      "subscription.type Exception = " +  e.getLocalizedMessage());
                            }


                          // This is the first row for this token, in id order. It sets expiry,
                          // level and driver and persists the expiry; later rows of the same token
                          // are only appended.
                          if (temparray.get(i).subscriptions==null) {
                              MSettings.expires_at = (Calendar) tempsubscription.ends_at.clone();
                              myLog(" MSettings.expires_at = " +   MAccessories.DatetoyyyyMMddHHmmss( MSettings.expires_at));
                              // An expiry already in the past makes the service fetch fresh token
                              // info.
                              if (MSettings.expires_at.before(MAccessories.CalendarNowUTC()))
                              {
                                  myLog("sendmessagetoservice(GetTokenInfo)");
                                  sendmessagetoservice(CGlobalHandlerTypes.GetTokenInfo);
                              }
                              MSettings.subscriptionLevel = tempsubscription.type;
                              // Only a non-empty card id replaces DriverId.
                              if (!tempsubscription.card_id.trim().equals("")) MSettings.DriverId=tempsubscription.card_id;

                              CIni.writeSubScritionExpiry(MSettings.expires_at);
                              temparray.get(i).subscriptions=new ArrayList<SubscriptionsStr>();
                          }
                           temparray.get(i).subscriptions.add(tempsubscription);
                        }
                        while (cursor.moveToNext());
                        cursor.close();
                    }

                    // The token had no subscription rows, so its own ends_at and type become the
                    // expiry and level.
                    if (temparray.get(i).subscriptions==null)
                    {
                        // token without subscription
                        MSettings.hastokenNosubscription=true;
                        MSettings.expires_at =(Calendar) temparray.get(i).ends_at.clone();
                        myLog("Get_TokenIfnfo MSettings.expires_at = "+ CAccessories.DatetoyyyyMMddHHmmss(MSettings.expires_at));
                        MSettings.subscriptionLevel = temparray.get(i).type;
                        CIni.writeSubScritionExpiry(MSettings.expires_at);
                        sendmessagetoservice(CGlobalHandlerTypes.GetTokenInfo);
                    }
                    // ArrayList.clone is shallow, so MSettings.tokens shares the TokenStr objects
                    // with temparray. It is reassigned after each token, so the last pass holds
                    // all of them.
                    MSettings.tokens=(ArrayList<TokenStr>) temparray.clone();
                    myLog("MSettings.tokens.size  = " +  MSettings.tokens.size());
                }

                IsDBBusy = false;
                // Get_Subscription sets expires_at to null and reloads it from the table. The scan
                // below then raises it to the latest ends_at found.
                Get_Subscription();
                // scan the subscriptions for the latest expiry and the subscription level



                if (MSettings.tokens!=null) {
                    // Keeps the latest ends_at across all tokens. The level is replaced only while
                    // it is null, NULL or simple; any other level already set is kept, even on an
                    // equal or later expiry.
                    for(int a=0; a< MSettings.tokens.size();a++)
                    {
                        TokenStr tempabc=    MSettings.tokens.get(a) ;
                        if (tempabc.subscriptions!=null) {

                            for (int s = 0; s < tempabc.subscriptions.size(); s++) {
                                SubscriptionsStr tempssubs = tempabc.subscriptions.get(s);
                                // Null here means Get_Subscription found no usable row.
                                if (MSettings.expires_at == null) {
                                    MSettings.expires_at = (Calendar) tempssubs.ends_at.clone();

                                    if (MSettings.subscriptionLevel == null) {
                                        MSettings.subscriptionLevel = tempssubs.type;
                                    }
                                    else
                                    {
                                        if (MSettings.subscriptionLevel.equals(SubscriptionLevels.NULL))
                                                MSettings.subscriptionLevel = tempssubs.type;
                                        else if (MSettings.subscriptionLevel.equals(SubscriptionLevels.simple))
                                                MSettings.subscriptionLevel = tempssubs.type;
                                    }
                                } else if (MSettings.expires_at.before(tempssubs.ends_at)) {
                                    MSettings.expires_at = (Calendar) tempssubs.ends_at.clone();
                                    if (MSettings.subscriptionLevel == null) {
                                        MSettings.subscriptionLevel = tempssubs.type;
                                    }
                                    else
                                    {
                                        if (MSettings.subscriptionLevel.equals(SubscriptionLevels.NULL))
                                                MSettings.subscriptionLevel = tempssubs.type;
                                        else if (MSettings.subscriptionLevel.equals(SubscriptionLevels.simple))
                                                MSettings.subscriptionLevel = tempssubs.type;
                                    }

                                } else if (MSettings.expires_at.equals(tempssubs.ends_at)) {
                                    if (MSettings.subscriptionLevel == null) {
                                        MSettings.subscriptionLevel = tempssubs.type;
                                    }
                                    else
                                    {
                                        if (MSettings.subscriptionLevel.equals(SubscriptionLevels.NULL))
                                            MSettings.subscriptionLevel = tempssubs.type;
                                        else if (MSettings.subscriptionLevel.equals(SubscriptionLevels.simple))
                                            MSettings.subscriptionLevel = tempssubs.type;
                                    }
                                }
                            }
                        }
                    }
                }

                // The user statement is derived only after the final expiry and level are known.
                set_userstatement();
                sendmessagetoservice(CGlobalHandlerTypes.SubscriptionsSaved);
            }
        });
        thr.start();

    }


    /**
     * Runs on the caller's thread. Only the first non-deleted row is used; with no ORDER BY, that
     * is whichever row SQLite returns first.
     */
    private void Get_Subscription ()
    {
        if (IsDBBusy)
        {
            do {
                if (ManageDDDDataBase_Is_Destroyed) return;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    MAccessories.myLogError(group,"1.GetFirmware Exception = " + e.getLocalizedMessage());
                }
            }while (IsDBBusy);
        }

        IsDBBusy =true;
        myLog ("Get_Subscription");
        MSettings.expires_at =null;
        String Sql = "SELECT * FROM  'subscriptions' where deleted=0";
        myLog ("Get_Subscription Sql = " + Sql);

        Cursor cursor = db.rawQuery(Sql, null);
        if (cursor.moveToFirst())
        {
            // A single try covers all fields. A failure leaves MSettings.subscriptions partly
            // filled and skips the expiry write and the level.
            try
            {
                MSettings.subscriptions=new SubscriptionsStr();
                MSettings.subscriptions.card_id = cursor.getString(cursor.getColumnIndex("card_id")).trim();
                MSettings.subscriptions.starts_at=  MAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("starts_at")));
                MSettings.subscriptions.ends_at = MAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("ends_at")));
                MSettings.expires_at=  MSettings.subscriptions.ends_at;
                // The chained assignment gives MSettings.subscriptionLevel and the stored
                // subscription the same parsed type.
                MSettings.subscriptionLevel =MSettings.subscriptions.type =    SubscriptionLevels.valueOf(  cursor.getString(cursor.getColumnIndex("type")).trim()) ;
                MSettings.subscriptions.is_free =  cursor.getInt(cursor.getColumnIndex("is_free")) <=0 ?  false : true;
                CIni.writeSubScritionExpiry(MSettings.expires_at);
                myLog ( "expires_at = " +MAccessories.DatetoyyyyMMdd( MSettings.expires_at) + "  subscriptions.is_free = " + MSettings.subscriptions.is_free.toString()  );
                // A still-valid expiry clears the last request time, as does an empty table.
                if (MSettings.expires_at.after(MAccessories.CalendarNowUTC()))  MSettings.Last_requestexpires_at=null;
            }
            catch (Exception e) {MAccessories.myLogError(group,"Get_Subscription Exception = " + e.getLocalizedMessage()+  " Sql = " + Sql);
            }
        }
        else
        {
            MSettings.Last_requestexpires_at =null;
            Subscription_check();
        }
        cursor.close();
        IsDBBusy =false;
        set_userstatement();
        CIni.writeSubScritionExpiry(MSettings.expires_at);
    }



    /**
     * Returns without doing anything if the subscription or either of its dates is null. Otherwise
     * it queues the work on a new thread. card_id and comment must be non-null, since replace on
     * null throws inside that thread.
     */
    public void  Save_Subscriptions (final SubscriptionsStr subsribtions)
    {

        if (subsribtions==null) return;
        if (subsribtions.ends_at==null) return;
        if (subsribtions.starts_at==null) return;

        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                // Queued before the insert. With this unique index, REPLACE overwrites an existing
                // row with the same card_id and ends_at instead of adding a duplicate.
                String Sql = "CREATE UNIQUE INDEX IF NOT EXISTS subscriptions_index on subscriptions (card_id, ends_at)" ;
                SQLQUEUE_add(Sql);
                Sql = "REPLACE INTO 'subscriptions' ('Token_id', 'card_id' , 'starts_at','ends_at','type','is_free','comment') values (@Token_id, '@card_id' , '@starts_at','@ends_at','@type',@is_free,'@comment')";
                // Token_id and is_free go in unquoted as numbers; the other values sit inside
                // quotes.
                Sql = Sql.replace("@Token_id", Integer.toString(subsribtions.minimanager_token_id));
                // quotes in values are doubled so they stay inside the SQL string literal
                Sql = Sql.replace("@card_id", subsribtions.card_id.replace("'", "''") ) ;
                Sql = Sql.replace("@starts_at", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(subsribtions.starts_at));
                Sql = Sql.replace("@ends_at", CAccessories.DatetoyyyyMMddHHmmsstoDatabase( subsribtions.ends_at));
                Sql = Sql.replace("@type", subsribtions.type.name());
                Sql = Sql.replace("@comment",subsribtions.comment.replace("'", "''"));
                Sql = Sql.replace("@is_free",Integer.toString(subsribtions.is_free?1:0));
                myLog("Save_Subscriptions Sql = " + Sql);
                SQLQUEUE_add(Sql);

                if (subsribtions.ends_at!=null) MSettings.expires_at= (Calendar) subsribtions.ends_at.clone();
                myLog("MSettings.expires_at = " + MAccessories.DatetoyyyyMMdd(MSettings.expires_at));
                try {
                    // Records when this save happened.
                    MSettings.Last_requestexpires_at=MAccessories.CalendarNowUTC();
                }
                catch (Exception e){}
                CIni.writeSubScritionExpiry(MSettings.expires_at);

                // Only a free subscription recomputes the user statement here.
                if ( subsribtions.is_free)
                {
                    set_userstatement();
                }
            }
        });
        thr.start();

    }


    /**
     * Blocks the caller while the flag is busy. Returns the type of the last unexpired row for the
     * card, or null if there is none or the object is destroyed. MSettings.expires_at takes that
     * row's ends_at.
     */
    public SubscriptionLevels  Get_HasSubscriptions (String DrinverGuid)
    {
        if (IsDBBusy)
        {
            do {
                if (ManageDDDDataBase_Is_Destroyed) return null;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }while (IsDBBusy);
        }



        SubscriptionLevels temp=null;
        IsDBBusy=true;
        // datetime('now') gives UTC as 'YYYY-MM-DD HH:MM:SS' and the comparison is textual. It is
        // correct only if ends_at is stored in the same layout.
        String Sql="select ends_at,type from `subscriptions` where card_id='@card_id'  and ends_at>datetime('now')";
        Sql=Sql.replace("@card_id",DrinverGuid.replace("'", "''"));

        Cursor cursor = db.rawQuery(Sql, null);
        if (cursor.moveToFirst()) {
            do {
                if (ManageDDDDataBase_Is_Destroyed) return null;

                try {
                    MSettings.expires_at = CAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("ends_at")) );
                } catch (Exception e) {
                    MAccessories.myLogError(group,"1.Get_HasSubscription Exception = " + e.getLocalizedMessage() + " SQL = " + Sql);
                }
                try {
                    temp= SubscriptionLevels.valueOf( cursor.getString(cursor.getColumnIndex("type")));
                    MSettings.subscriptionLevel=temp;
                } catch (Exception e) {
                    MAccessories.myLogError(group,"1.Get_HasSubscription Exception = " + e.getLocalizedMessage() + " SQL = " + Sql);
                }
            }
            while (cursor.moveToNext());
            cursor.close();
        }
        IsDBBusy=false;
        set_userstatement();
        CIni.writeSubScritionExpiry(MSettings.expires_at);
        myLog ("Get_HasSubscriptions userStatement = " + CGlobalDatas.userStatement + " expires_at = " +  CAccessories.DatetoyyyyMMddHHmmss(MSettings.expires_at));

        return temp;
    }

    /**
     * Only queued here, not written directly. REPLACE overwrites an earlier row only if vehicleid
     * is covered by a unique key.
     */
    public void  Set_vehiclelastreadanduploaded(String vehicleID,Calendar Time)
    {
        String SqlRequest = "REPLACE INTO `vehiclelastreadanduploaded` ( `vehicleid` ,`lastuploadtime`) VALUES ('@vehicleid','@time')";
        SqlRequest = SqlRequest.replace("@vehicleid", vehicleID.replace("'", "''"));
        SqlRequest = SqlRequest.replace("@time", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(Time));
        myLog("Set_Subscription_vehiclelastreadanduploaded Sql = " + SqlRequest);
        SQLQUEUE_add(SqlRequest);
    }

    /**
     * Returns lastuploadtime and stores the created column in Lastread[0], so Lastread needs at
     * least one element. Returns null if no row matches, and also on a query failure.
     */
    public Calendar Get_vehiclelastreadanduploaded (String Vin, Calendar[] Lastread)
    {
        Calendar RetCalendar=null;
        String SqlSelect = "select lastuploadtime, created from `vehiclelastreadanduploaded` where `vehicleid`='@vehicleid'";
        SqlSelect =SqlSelect.replace("@vehicleid",Vin.replace("'", "''"));
        myLog("Get_vehiclelastreadanduploaded Sql = " + SqlSelect);
        if (IsDBBusy)
        {
            do {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e)
                {
                    MAccessories.myLogError(group,     "1.Get_vehiclelastreadanduploaded Exception = " + e.getLocalizedMessage());
                }
            }while (IsDBBusy);
        }

        IsDBBusy =true;
        try {
            Cursor cursor = db.rawQuery(SqlSelect, null);

            if (cursor.moveToFirst()) {

               try {
                   // Columns are read by position in the select list: 0 is lastuploadtime, 1 is
                   // created.
                   RetCalendar = CAccessories.StringToUTCCalendar(cursor.getString(0));
               }
                catch (Exception e)
               {
                   MAccessories.myLogError(group,     "2.Get_vehiclelastreadanduploaded Exception = " + e.getLocalizedMessage());
               }

                try {
                    Lastread[0]= CAccessories.StringToUTCCalendar(cursor.getString(1));
                }
                catch (Exception e)
                {
                    MAccessories.myLogError(group,     "3.Get_vehiclelastreadanduploaded Exception = " + e.getLocalizedMessage());
                }
            }
            cursor.close();
            IsDBBusy =false;
            myLogAlways("Get_vehiclelastreadanduploaded is ready");
        }
        catch (Exception e)
        {
            MAccessories.myLogError(group, "Get_vehiclelastreadanduploaded Exception = " + e.getLocalizedMessage() + " " + SqlSelect);
            try {
                // After a query failure it pauses 1 s before releasing the flag and returning
                // null.
                Thread.sleep(1000);
            } catch (InterruptedException  inte){}
            IsDBBusy = false;
            return null;
        }
        return   RetCalendar;
    }

}
