package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.DownloadDddStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MManageDDDDataBase {
    String group;
    SQLiteDatabase  db = null;
////////////////Shared Variables////////////////////////
static Boolean    ManageDDDDataBase_Is_Destroyed;
/**
 * Both flags are Boolean objects and must be assigned before any method reads them; unboxing a
 * null throws NullPointerException.
 */
static Boolean    IsDBBusy;
public DDDDatabaseFileStr Get_lastDddinADay() {
    DDDDatabaseFileStr data=null;
    myLog("Start Get_lastDddinADay");
    Cursor cursor;
    String sql="";
    int NoTry=3 ;
    // Retries only after an exception: three tries, 1 s apart; no row found returns null at once
    // without retrying.
    while (true && !ManageDDDDataBase_Is_Destroyed) {
        try {
            sql="SELECT info.id as Id, CardId, FileName, Extension, FileType, OriginalFileSize, file FROM \'dddfile_info\' info join \'dddfile\' ddd on info.dddfileId=ddd.id where  FileType=\'C\' order by info.id desc limit 1;";
            cursor = db.rawQuery(sql,null);
            if (cursor.moveToFirst())
            {
                do
                {
                    data=new DDDDatabaseFileStr();
                    // Each column is read in its own try, so a failing column leaves that field at
                    // its default while the others are still filled.
                    try { data.Id=cursor.getInt(0);}catch (Exception ie){
                    }
                    try { data.CardId=cursor.getString(1);}catch (Exception ie){
                    }
                    try { data.FileName=cursor.getString(2);}catch (Exception ie){
                    }
                    try { data.Extension=cursor.getString(3);}catch (Exception ie){
                    }
                    try { data.FileType=cursor.getString(4);}catch (Exception ie){
                    }
                    // The stored size is truncated to int.
                    try { data.OriginalFileSize= (int)cursor.getLong(5);}catch (Exception ie){
                    }
                    try {
                        data.gzipddd = cursor.getBlob(6);
                        // If decompression fails, gzipddd stays set and ddd does not.
                        data.ddd= CCompressData.DecompessData(data.gzipddd,data.OriginalFileSize);
                    }catch (Exception ie){
                    }
                    data.UploadDdd=true;
                    myLog("dddFile CardId = "+data.CardId+" FileName = "+data.FileName+"."+data.Extension);
                }
                while(cursor.moveToNext());
                cursor.close();
                return data;
            }
            return data;
        }catch (Exception ie){
            MAccessories.myLogError(group, "Get_UnuploadedDdd Exception = "+ie.getMessage()+" Sql = SELECT date, originallength, response FROM  'Json_response'"  );
        }
        try{
            if (ManageDDDDataBase_Is_Destroyed) return null;
            Thread.sleep(1000);}catch (InterruptedException ie){ }
        NoTry--;
        if (NoTry<=0 || ManageDDDDataBase_Is_Destroyed ) break;
    }

    return null;
}
public DDDDatabaseFileStr Get_lastDddbyid(int id) {
    DDDDatabaseFileStr data=null;
    myLog("Start Get_lastDddinADay");
    Cursor cursor;
    String sql="";
    int NoTry=3 ;
    while (true && !ManageDDDDataBase_Is_Destroyed) {
        try {
            sql="SELECT CardId, FileName, Extension, FileType, OriginalFileSize, file FROM 'dddfile_info'  info join 'dddfile' ddd on info.dddfileId=ddd.id where  info.id=@id;";
            // The int is spliced into the SQL as decimal text, e.g. 42 gives "info.id=42".
            sql=sql.replace("@id",String.valueOf(id));
            cursor = db.rawQuery(sql,null);
            if (cursor.moveToFirst())
            {
                do
                {
                    data=new DDDDatabaseFileStr();
                    // data.Id is not read here; the query has no Id column.
                    try { data.CardId=cursor.getString(0);}catch (Exception ie){}
                    try { data.FileName=cursor.getString(1);}catch (Exception ie){
                    }
                    try { data.Extension=cursor.getString(2);}catch (Exception ie){}
                    try { data.FileType=cursor.getString(3);}catch (Exception ie){}
                    try { data.OriginalFileSize= (int)cursor.getLong(4);}catch (Exception ie){}
                    try {
                        data.gzipddd = cursor.getBlob(5);
                        data.ddd= CCompressData.DecompessData(data.gzipddd,data.OriginalFileSize);
                    }catch (Exception ie){}
                    data.UploadDdd=true;
                    myLog("dddFile CardId = "+data.CardId+" FileName = "+data.FileName+"."+data.Extension);
                }
                while(cursor.moveToNext());
                cursor.close();
                return data;
            }
            return data;
        }catch (Exception ie){
            MAccessories.myLogError(group, "Get_UnuploadedDdd Exception = "+ie.getMessage()+" Sql = SELECT date, originallength, response FROM  'Json_response'"  );
        }
        try{
            if (ManageDDDDataBase_Is_Destroyed) return null;
            Thread.sleep(1000);}catch (InterruptedException ie){ }
        NoTry--;
        if (NoTry<=0 || ManageDDDDataBase_Is_Destroyed ) break;
    }

    return null;
}

    private void Get_UnuploadedDdd() {
    myLog("Start Get_UnuploadedDdd");
    DDDDatabaseFileStr data=null;
    Cursor cursor;
    String sql="";
    int NoTry=3 ;
    while (true && !ManageDDDDataBase_Is_Destroyed) {
        if (ManageDDDDataBase_Is_Destroyed) return;
        try {
            sql="SELECT CardId, FileName, Extension, FileType, OriginalFileSize, file" +
                    " FROM \'dddfile_info\' info join \'dddfile\' ddd on info.dddfileId=ddd.id" +
                    " where UploadWasSuccessful=0 and FileType=\'C\' and ShouldUpload=1" +
                    " order by info.id ";

                // A successful pass does not leave the loop, so the query runs up to three times,
                // 1 s apart, appending to the shared queue each time.
                cursor = db.rawQuery(sql,null);
            if (cursor.moveToFirst())
            {
                do
                {
                    // Returns at once, keeping rows already queued and skipping UploadDddIntent.
                    if (ManageDDDDataBase_Is_Destroyed) return;
                    data=new DDDDatabaseFileStr();
                    try { data.CardId=cursor.getString(0);}catch (Exception ie){}
                    try { data.FileName=cursor.getString(1);}catch (Exception ie){}
                    try { data.Extension=cursor.getString(2);}catch (Exception ie){}
                    try { data.FileType=cursor.getString(3);}catch (Exception ie){}
                    try { data.OriginalFileSize= (int)cursor.getLong(4);}catch (Exception ie){}
                    try {
                        data.gzipddd = cursor.getBlob(5);
                        data.ddd = CCompressData.DecompessData(data.gzipddd, data.OriginalFileSize);
                    }catch (Exception ie){}
                    data.UploadDdd=true;
                    myLog("dddFile CardId = "+data.CardId+" FileName = "+data.FileName+"."+data.Extension);
                    MGlobalDriverData.UploadDddQueue.add(data);
                }
                while(cursor.moveToNext());
                cursor.close();
                UploadDddIntent();
            }
        }catch (Exception ie){
            MAccessories.myLogError(group, "Get_UnuploadedDdd Exception = "+ie.getMessage()+" Sql = SELECT date, originallength, response FROM  'Json_response'"  );
        }
        try{
            if (ManageDDDDataBase_Is_Destroyed) return;
            Thread.sleep(1000);}catch (InterruptedException ie){ }
        NoTry--;
        if (NoTry<=0 || ManageDDDDataBase_Is_Destroyed ) break;
    }

}
    private void Get_LastShouldUploadedDddFor_Json() {
        myLog("Start Get_LastShouldUploadedDdd for Json");
        DDDDatabaseFileStr data=null;
        Cursor cursor;
        String sql="";
        int NoTry=3 ;
        while (true && !ManageDDDDataBase_Is_Destroyed) {

            try {
                sql="SELECT info.id as Id, CardId, FileName, Extension, FileType, OriginalFileSize, file" +
                        " FROM \'dddfile_info\' info join \'dddfile\' ddd on info.dddfileId=ddd.id" +
                        " where UploadWasSuccessful=0 and treps!=3 and ShouldUpload=1" +
                        " order by info.id desc limit 1 ";

                    cursor = db.rawQuery(sql, null);
                    myLog( " Cursor cursor = db.rawQuery" );
                if (cursor.moveToFirst())
                {
                    do
                    {
                        if (ManageDDDDataBase_Is_Destroyed) return;
                        data=new DDDDatabaseFileStr();
                        try { data.Id=cursor.getInt(0);}catch (Exception ie){}
                        try { data.CardId=cursor.getString(1);}catch (Exception ie){}
                        try { data.FileName=cursor.getString(2);}catch (Exception ie){}
                        try { data.Extension=cursor.getString(3);}catch (Exception ie){}
                        try { data.FileType=cursor.getString(4);}catch (Exception ie){}
                        try { data.OriginalFileSize= (int)cursor.getLong(5);
                            myLog( " dddFile.OriginalFileSize = "+ data.OriginalFileSize );
                        }catch (Exception ie){}
                        try {
                            data.gzipddd = cursor.getBlob(6);
                            data.ddd = CCompressData.DecompessData(data.gzipddd, data.OriginalFileSize);
                            myLog( " dddFile.ddd.length = "+data.ddd.length );
                        }catch (Exception ie){}
                        data.UploadDdd=true;
                        myLog("dddFile CardId = "+data.CardId+" FileName = "+data.FileName+"."+data.Extension
                        + " FileType = "+data.FileType);
                        // The queue is replaced, so it holds only this one file and earlier
                        // entries are dropped.
                        MGlobalDriverData.UploadDddQueue=new ConcurrentLinkedQueue<>();
                        MGlobalDriverData.UploadDddQueue.add(data);
                        myLog("UploadDddQueue size = "+MGlobalDriverData.UploadDddQueue.size());
                    }
                    while(cursor.moveToNext());
                    cursor.close();
                    UploadDddIntent();
                    return;
                }
                else{
                    myLog("There isn't should uploaded ddd file");
                    // With no matching row the queue is emptied rather than left as it was.
                    MGlobalDriverData.UploadDddQueue=new ConcurrentLinkedQueue<>();
                }
                return;
            }catch (Exception ie){
                MAccessories.myLogError(group, "Get_LastShouldUploadedDddFor_Json Exception = "+ie.getMessage()+" Sql = \"SELECT CardId, FileName, Extension, FileType, OriginalFileSize, file" +
                        " FROM \'dddfile_info\' info join \'dddfile\' ddd on info.dddfileId=ddd.id" +
                        " where UploadWasSuccessful=0 and treps!=3 and ShouldUpload=1" +
                        " order by info.id desc limit 1 " );
            }
            // Only an exception reaches here; retries are 5 s apart, at most three tries, and the
            // destroyed flag is not checked during the wait.
            try{Thread.sleep(5000);}catch (InterruptedException ie){ }
            NoTry--;
            if (NoTry<=0) return;
        }
        myLog( "ManageDDDDataBase_Is_Destroyed" );
    }
public void GetShouldUploadDDDFiles(){
        myLog("GetShouldUploadDDDFiles" );
    if ( db==null)
    {
        myLog("db == null");
        return;
    }
    final Thread readdb_T = new Thread(new Runnable() {
        @Override
        public void run() {
            // Waits in 50 ms steps until no other thread holds the flag, then takes it.
            while(IsDBBusy) try{Thread.sleep(50);}catch (InterruptedException ie){ }
            IsDBBusy=true;
            try {
                String sql="select  info.Id, CardId, FileName, Extension, FileType, OriginalFileSize, NoUploadAttemp, file";
                sql=sql.concat(" from dddfile_info info");
                sql=sql.concat(" join dddfile ddd");
                    sql=sql.concat(" on info.dddfileId=ddd.Id");
                    // For each calendar day of created_at only the highest-id pending row is kept,
                    // e.g. three pending files on one day yield one row; every 'M' file not yet
                    // uploaded is added regardless of day.
                    sql=sql.concat(" where info.id in ( select max(id) as maxid from dddfile_info where ShouldUpload=1 and UploadWasSuccessful=0 group by date(created_at))");
                    sql=sql.concat(" or (FileType=\'M\' and UploadWasSuccessful=0)");
                sql=sql.concat(" order by info.created_at desc;");
                Cursor cursor_dddaday= db.rawQuery(sql,null);
                if ( cursor_dddaday.moveToFirst())
                {
                    DDDDatabaseFileStr data;
                    // The shared queue is replaced only when at least one row exists; with no rows
                    // the previous queue is left as it was.
                    MGlobalDriverData.UploadDddQueue = new ConcurrentLinkedQueue<>();
                    do
                    {
                        // Unlike the single-row readers, columns are read without individual
                        // guards, so one failing column aborts the whole batch into the catch
                        // below, leaving the queue partly filled and no message sent.
                        data=new DDDDatabaseFileStr();
                        data.Id=cursor_dddaday.getInt(0);
                            myLog("data.id = "+data.Id);
                        data.CardId= cursor_dddaday.getString(1);
                        data.FileName= cursor_dddaday.getString(2);
                        // Every dot is removed and one leading dot is added, e.g. "ddd" and ".ddd"
                        // both become ".ddd", and "tar.gz" becomes ".targz".
                        data.Extension= cursor_dddaday.getString(3).replace(".","");
                        data.Extension= ".".concat(data.Extension).replace("..",".");
                        data.FileType=cursor_dddaday.getString(4);
                        data.OriginalFileSize=cursor_dddaday.getInt(5);
                        data.NoUploadAttemp= cursor_dddaday.getInt(6);
                        data.gzipddd= cursor_dddaday.getBlob(7);
                        data.ddd=  CCompressData.decompressgzip(data.gzipddd, data.NoUploadAttemp);
                        // A size mismatch is only logged; the file is still queued.
                        if (data.ddd.length!=data.OriginalFileSize) myLog("data.ddd.length!=data.OriginalFileSize");
                        MGlobalDriverData.UploadDddQueue.add(data);
                        myLog("data.CardId = "+data.CardId+" FileName = "+data.FileName+" ShouldUploadDDDDatas = "+ MGlobalDriverData.UploadDddQueue.size()+
                        " OriginalFileSize = "+data.OriginalFileSize);
                        myLog("data.ddd.length = "+data.ddd.length);
                    }
                    while(cursor_dddaday.moveToNext());
                    if (MGlobalDriverData.UploadDddQueue.size()>0) {
                        myLog("UploaddddFile send message UploadDddQueue.size() = "+MGlobalDriverData.UploadDddQueue.size());
                        sendmessagetoservice(CGlobalHandlerTypes.ShouldUploaddddFile);
                    }

                }

            }
            catch (Exception ex) {
                CAccessories.myLogError("UploadDdd","db Exception="+ex.getLocalizedMessage());
                myLog("db Exception="+ex.getLocalizedMessage());
            }
            // Reached after errors too, because the catch above takes every Exception, so waiting
            // threads are not blocked forever.
            IsDBBusy=false;
        }
    });
    readdb_T.start();
}

    public void Save_Downloaded_ddd(DownloadDddStr result) {
        if ( result==null) return;
        // Events are parsed from the raw bytes before the name is changed.
        CreateDriverEventList_smart oEvents=new CreateDriverEventList_smart(result.data, CAccessories.CalendarNowUTC());
        try {
            // Removes ".ddd" or ".DDD" anywhere in the name, e.g. "card.DDD" becomes "card"; a
            // null filename throws, since only IOException is caught.
            result.filename = result.filename.replace(".ddd", "").replace(".DDD","");
            DDDDatabaseFileStr dddFile = new DDDDatabaseFileStr(oEvents.DriverId, oEvents.VuGeneration, oEvents.DriverFirstName, oEvents.DriverSureName, result.filename, result.data, CCompressData.gzip(result.data));
            dddFile.UploadDdd = false;
            Save_Downloaded_ddd(dddFile);
        }catch (IOException ie){
            ie.printStackTrace();
        }
    }
public Calendar SaveJsonResponse( String date, String created, String jsonresponse_param )
{
    // originallength is the character count of the string, not of the compressed bytes; the string
    // must not be null.
    return SaveJsonResponse( date,created, jsonresponse_param.length(), CCompressData.CompressStringTobyteArray(jsonresponse_param) );
}
private Calendar SaveJsonResponse( String date, String created, int originallenght, byte[] response) {
    if ( response ==null) {
        myLog( "SaveJsonResponse reponse = empty" );
        return null;
    }
    if ( IsDBBusy )
    {
        while(IsDBBusy)
        {
            // Gives up with null if the manager is destroyed while waiting.
            if ( ManageDDDDataBase_Is_Destroyed ) return null;
            try{Thread.sleep(100);}catch (InterruptedException ie){ }
        }
    }
    IsDBBusy=true;
    myLog("created:"+created+"  date = "+date+ "SaveJsonResponse reponse = "+response.length   );
    try{
        // The table is dropped and recreated on every save, so it holds only the latest response;
        // a failure here is logged and the insert is still attempted.
        String sql="Drop table IF EXISTS \'Json_response\'";
        db.execSQL(sql);
        sql="CREATE  TABLE IF NOT EXISTS 'Json_response'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,'date' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'originallength' Integer NOT NULL DEFAULT (0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'response' Blob )";
        db.execSQL(sql);
        myLog( "SaveJsonResponse sql = "+"Drop table IF EXISTS \'Json_response\'".concat("; ").concat(sql)   );
    }catch (Exception ex) {
        MAccessories.myLogError(group,"1.SaveJsonResponse Exception = "+ex.getLocalizedMessage());
    }
    try{
        String sql="";
        // Creating a statement
        myLog("INSERT INTO 'Json_response' (date, Created, originallength, response) VALUES(?,?,?,?) date = "+date);
        sql="INSERT INTO 'Json_response' (date, Created, originallength, response) VALUES(?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(sql);
        statement.clearBindings();
        // SQLiteStatement.bindString rejects null, so a null date or created lands in the catch
        // below and no row is written.
        statement.bindString(1, date);
        statement.bindString(2, created);
        statement.bindLong(3, originallenght);
        statement.bindBlob(4, response);
        statement.executeInsert();

    }
    catch (Exception ex) {
        MAccessories.myLogError(group,"2.SaveJsonResponse Exception = "+ex.getLocalizedMessage() );
    }
    // Cleared before the follow-up steps whether or not the writes above succeeded.
    IsDBBusy=false;
    // The table holds at most one row, so limit 1 picks the saved date; if it is empty the
    // subquery is NULL and no events are deleted.
    SQLQUEUE_add( "delete from `dynamic_events` where `tachograph_time`< (select date from `Json_response` limit 1)" );
    sendmessagetoservice(CGlobalHandlerTypes.vocal_evaluation);
    // Returns created parsed as a UTC calendar, or the current UTC time when created is null.
    if ( created ==null) return MAccessories.CalendarNowUTC();
    return CAccessories.StringToUTCCalendar(created);

    }
}
