package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.stygy.commonlibrary.CIni;
import eu.renvirel.stygy.commonlibrary.CInternet.SubscriptionsStr;
import eu.renvirel.stygy.commonlibrary.CInternet.TokenStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import java.util.Calendar;

/**
 * Keeps the token and subscription tables in the SQLite database. Database access is coordinated
 * through the static IsDBBusy flag: a worker polls it every 100 ms, sets it while it uses db and
 * clears it afterwards.
 */
public class MManageDDDDataBase {
    SQLiteDatabase db = null;
    /**
     * Static, so the busy and destroyed states are shared by every instance of this class.
     */
    static Boolean IsDBBusy;
    static Boolean ManageDDDDataBase_Is_Destroyed;


    /**
     * Drops and recreates tokeninfo and subscriptions through SQLQUEUE_add, then clears the stored
     * subscription expiry. Each drop is queued before its create, so the create always builds an
     * empty table with the schema below.
     */
    public void Delete_TokenInfo() {
        //-----------------------------------Create TableTokenInfo---------------------------------------
        String sqlstr = "";

        sqlstr = "Drop table IF EXISTS 'tokeninfo'";
        SQLQUEUE_add(sqlstr);

        sqlstr = "CREATE TABLE IF NOT EXISTS 'tokeninfo'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
                " 'IMEI' CHAR(22) NOT NULL DEFAULT (''), " +
                "'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                "'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                "'type' CHAR(20) NOT NULL DEFAULT (''), " +
                "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                "'Deleted' TINYINT(1) NOT NULL DEFAULT (0), " +
                "'comment' TEXT NOT NULL DEFAULT ('')" +
                ")";
        SQLQUEUE_add(sqlstr);

        //-----------------------------------Create TableSubscritions---------------------------------------
        sqlstr = "Drop table IF EXISTS 'subscriptions'";
        SQLQUEUE_add(sqlstr);

        sqlstr = "CREATE TABLE IF NOT EXISTS 'subscriptions'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Token_id' Integer NOT NULL, 'card_id' CHAR(22) NOT NULL DEFAULT (''), 'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'type' CHAR(20) NOT NULL DEFAULT (''), 'is_free' TINYINT(1) NOT NULL DEFAULT (0),  'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'comment' TEXT NOT NULL DEFAULT ('')" + ")";
        SQLQUEUE_add(sqlstr);

        // Passing null records that there is no subscription expiry.
        CIni.writeSubScritionExpiry(null);
    }

    /**
     * Rebuilds both tables from MSettings.tokens on a background thread and derives
     * MSettings.expires_at and MSettings.subscriptionLevel from them. A null or empty token list
     * falls back to Delete_TokenInfo.
     */
    public void Save_TokenInfo() {
        myLog("Start Save_TokenInfo IsDBBusy = " +IsDBBusy.toString());
        // Reset before the early returns, so an empty token list leaves it false.
        MSettings.hastokenNosubscription = false;

        //create tokeninfo
        if (MSettings.tokens == null) {
            Delete_TokenInfo();
            return;
        }
        if (MSettings.tokens.size() == 0) {
            Delete_TokenInfo();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                myLog("Start Thread Save_TokenInfo");
                // wait until the database is free
                if (IsDBBusy) {
                    do {
                        myLog("IsDBBusy Save_TokenInfo");
                        if (ManageDDDDataBase_Is_Destroyed) return;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }   while (IsDBBusy) ;
                }
                IsDBBusy = true;
                myLog("start Save_TokenInfodb.execSQL ");
                // Both tables are dropped before either is created. The schemas must match the
                // ones in Delete_TokenInfo.
                db.execSQL("Drop table IF EXISTS 'tokeninfo'");
                db.execSQL("Drop table IF EXISTS 'subscriptions'");
                db.execSQL("CREATE TABLE IF NOT EXISTS 'tokeninfo'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
                        " 'IMEI' CHAR(22) NOT NULL DEFAULT (''), " +
                        "'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                        "'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                        "'type' CHAR(20) NOT NULL DEFAULT (''), " +
                        "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                        "'Deleted' TINYINT(1) NOT NULL DEFAULT (0), " +
                        "'comment' TEXT NOT NULL DEFAULT ('')" +
                        ")");
                db.execSQL("CREATE TABLE IF NOT EXISTS 'subscriptions'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Token_id' Integer NOT NULL, 'card_id' CHAR(22) NOT NULL DEFAULT (''), 'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'type' CHAR(20) NOT NULL DEFAULT (''), 'is_free' TINYINT(1) NOT NULL DEFAULT (0),  'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'comment' TEXT NOT NULL DEFAULT ('')" + ")");
                // The flag is released between the rebuild and the inserts, so another waiting
                // worker can use db here.
                IsDBBusy = false;
                for (int i = 0; i < MSettings.tokens.size(); i++) {
                    if (IsDBBusy) {
                        do {
                            if (ManageDDDDataBase_Is_Destroyed) return;
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                            }
                        }   while (IsDBBusy) ;
                    }
                    IsDBBusy = true;
                    TokenStr token = MSettings.tokens.get(i);
                    String query = "Insert into `tokeninfo` (IMEI,starts_at,ends_at,type,comment) values ('@IMEI','@starts_at','@ends_at','@type','@comment')";
                    // quotes are doubled so that text values stay inside their SQL literals
                    query = query.replace("@IMEI", token.IMEI.replace("'", "''"));
                    query = query.replace("@starts_at", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(token.starts_at));
                    query = query.replace("@ends_at", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(token.ends_at));
                    // Enum constant names cannot contain quotes, so this value is not escaped.
                    query = query.replace("@type", token.type.name());
                    query = query.replace("@comment", token.comment.replace("'", "''"));
                    myLog("Save_TokenInfo index = " + i + "save token sql = " + query);

                    // Stays -1 if the insert or the rowid query throws, because the exception is
                    // swallowed. The subscriptions below are then stored with Token_id -1.
                    int Id = -1;
                    try {
                        SQLiteStatement statement = db.compileStatement(query);
                        statement.executeInsert();
                        // Read immediately after the insert while IsDBBusy is still held, so the
                        // rowid belongs to this token row.
                        Cursor _LastInsertRowId = db.rawQuery("select last_insert_rowid() as id", null);
                        if (_LastInsertRowId.moveToFirst())
                            Id = _LastInsertRowId.getInt(0);
                        myLog("Id = " + Id);
                        _LastInsertRowId.close();
                    } catch (Exception e) {
                    }

                    IsDBBusy = false;

                    // A token without subscriptions takes its expiry and level from the token
                    // itself. The return ends the whole thread: later tokens, the final pass,
                    // set_userstatement, the service message and the expiry write are all skipped.
                    if (token.subscriptions == null) {
                        // Cloned so that MSettings does not share the token's Calendar object.
                        MSettings.expires_at = (Calendar) token.ends_at.clone();
                        MSettings.subscriptionLevel = token.type;
                        MSettings.hastokenNosubscription = true;
                        return;
                    }
                    if (token.subscriptions.size() == 0) {
                        myLog("token.subscriptions.size() == 0");
                        MSettings.expires_at = (Calendar) token.ends_at.clone();
                        MSettings.subscriptionLevel = token.type;
                        MSettings.hastokenNosubscription = true;
                        myLog("Save_TokenInfo MSettings.expires_at = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.expires_at) + "  MSettings.subscriptionLevel = " + MSettings.subscriptionLevel.name());
                        return;
                    }
                    for (int j = 0; j < token.subscriptions.size(); j++) {
                         SubscriptionsStr subscription = token.subscriptions.get(j);

                        // The first subscription of each token seeds expires_at and the level.
                        // DriverId changes only for a non-blank card_id.
                        if (j == 0) {
                            MSettings.expires_at = subscription.ends_at;
                            MSettings.subscriptionLevel = subscription.type;
                            if (!subscription.card_id.trim().equals("")) MSettings.DriverId = subscription.card_id;
                        }

                        query = "Insert into `subscriptions` (Token_id,card_id,starts_at,ends_at,type,comment) values (@Token_id,'@card_id','@starts_at','@ends_at','@type','@comment')";
                        // %02d pads the value, for example Id 7 gives 07 and Id 123 gives 123. The
                        // value sits unquoted in the SQL, so SQLite reads 07 as the integer 7.
                        query = query.replace("@Token_id", String.format("%02d", Id));
                        query = query.replace("@card_id", subscription.card_id.replace("'", "''"));
                        query = query.replace("@starts_at", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(subscription.starts_at));
                        query = query.replace("@ends_at", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(subscription.ends_at));
                        query = query.replace("@type", subscription.type.name());
                        query = query.replace("@comment", subscription.comment.replace("'", "''"));

                        myLog("index = " + j + "save subscriptions = " + query);
                        // Subscription rows go to SQLQUEUE_add instead of being run here with
                        // db.execSQL.
                        SQLQUEUE_add(query);


                    }
                }
                // Second pass over all tokens. expires_at moves to the latest subscription
                // ends_at, and on an equal ends_at only the level may change. The level is
                // replaced only when it is null, NULL or simple. For example, a current level
                // other than simple is kept even when a later subscription is of type simple.
                if(MSettings.tokens != null) {
                    for (int i = 0; i < MSettings.tokens.size(); i++) {
                        TokenStr token = MSettings.tokens.get(i);
                        if (token.subscriptions != null) {
                            for (int j = 0; j < token.subscriptions.size(); j++) {
                                SubscriptionsStr subscription = token.subscriptions.get(j);
                                if (MSettings.expires_at == null) {
                                    MSettings.expires_at = (Calendar) subscription.ends_at.clone();
                                    if (MSettings.subscriptionLevel == null) {
                                        MSettings.subscriptionLevel = subscription.type;
                                    } else if (MSettings.subscriptionLevel.equals(SubscriptionLevels.NULL)) {
                                        MSettings.subscriptionLevel = subscription.type;
                                    } else if (MSettings.subscriptionLevel.equals(SubscriptionLevels.simple)) {
                                        MSettings.subscriptionLevel = subscription.type;
                                    }

                                } else if (MSettings.expires_at.before(subscription.ends_at)) {
                                    MSettings.expires_at = (Calendar) subscription.ends_at.clone();
                                    if (MSettings.subscriptionLevel == null) {
                                        MSettings.subscriptionLevel = subscription.type;
                                    } else if (MSettings.subscriptionLevel.equals(SubscriptionLevels.NULL)) {
                                        MSettings.subscriptionLevel = subscription.type;
                                    } else if (MSettings.subscriptionLevel.equals(SubscriptionLevels.simple)) {
                                        MSettings.subscriptionLevel = subscription.type;
                                    }
                                } else if (MSettings.expires_at.equals(subscription.ends_at)) {
                                    if (MSettings.subscriptionLevel == null) {
                                        MSettings.subscriptionLevel = subscription.type;
                                    } else if (MSettings.subscriptionLevel.equals(SubscriptionLevels.NULL)) {
                                        MSettings.subscriptionLevel = subscription.type;
                                    } else if (MSettings.subscriptionLevel.equals(SubscriptionLevels.simple)) {
                                        MSettings.subscriptionLevel = subscription.type;
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs only after every token has been processed. The service is told
                // SubscriptionsSaved, and the final expiry is persisted.
                set_userstatement();
                myLog("userStatement = " + CGlobalDatas.userStatement.name());
                sendmessagetoservice(CGlobalHandlerTypes.SubscriptionsSaved);
                CIni.writeSubScritionExpiry(MSettings.expires_at);
            }
        }).start();
    }

}
