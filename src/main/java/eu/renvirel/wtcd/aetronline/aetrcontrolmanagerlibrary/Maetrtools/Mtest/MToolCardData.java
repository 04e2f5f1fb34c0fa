/*
 * Holds the data read from a driver card file and turns semicolon-separated listing lines into
 * timed driver events. LoadDddFile reads the raw bytes of a file in the RenviRel folder on
 * external storage into ddd. AnalyzeLstLine parses one line: header rows fill the card number and
 * owner names, and event rows at or after eventbegintime are appended to array as MDriverEvent
 * objects. UpdateQueue then moves each event in array that is not later than a given time into
 * queue, in ascending time order within a call. GetQueue takes events off the front of queue;
 * array and queue are synchronized lists shared by these methods.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtest;

import android.os.Environment;
import android.util.Log;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent.CardStatementType;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent.DriverEventType;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent.StaffType;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class MToolCardData {

    /**
     * array holds parsed events that have not been released yet, and queue holds events released
     * by UpdateQueue. Both are raw lists, so elements are cast back to MDriverEvent when read.
     */
    public List array= Collections.synchronizedList(new ArrayList());
    public List queue= Collections.synchronizedList(new ArrayList());

    /**
     * Raw bytes of the last loaded file; null before any load and after a failed one, because
     * LoadDddFile clears it first.
     */
    public byte[] ddd=null;

    public String CardNumber;
    public String CardOwnerFirstName;
    public String CardOwnerLastName;

    /**
     * Lower time bound for events kept by AnalyzeLstLine; by default it is the moment of
     * construction, in UTC.
     */
    public Calendar eventbegintime=new GregorianCalendar(TimeZone.getTimeZone("UTC"));

    public MToolCardData(Calendar eventbegintime){
        // Cloned so that later changes to the caller's Calendar do not move the bound.
        this.eventbegintime=(Calendar) eventbegintime.clone();
    }

    public MToolCardData(){
    }

    /**
     * Returns true only when readfile produced a byte array; any exception here yields false with
     * ddd left null.
     */
    public boolean LoadDddFile(String FileName){
        try {
            ddd=null;
            // FileName is resolved inside the RenviRel folder on external storage.
            String msdPath = Environment.getExternalStorageDirectory().toString()+"/RenviRel";
            File file = new File(new File(msdPath), FileName);
            this.ddd = readfile(file);
            // readfile catches its own failures, such as a missing file, and reports them as null.
            if (ddd==null) return false;
            myLog("LoadDddFile is ready");
            return true;
        }
        catch (Exception e){
        }
        return false;
    }

    private byte[] readfile(File file){
        try {
            // The buffer is sized from the file length, which is cast to int.
            byte[] buffer=new byte[(int) file.length()];
            FileInputStream fis = new FileInputStream(file);
            try {
                fis.read(buffer);
            } finally {
                // The stream is closed in finally, so it is released even when read throws.
                fis.close();
            }
            return buffer;
        }
        catch (Exception x) {
            Log.e("ToolCardData",x.getMessage());
            return null;
        }
    }

    /**
     * Handles two row layouts. A row with at least 4 columns and "0" in the first column is a
     * header row, and nothing more is done with it. For example "0;2;x;'12345'" sets CardNumber to
     * "12345". Other rows with at least 7 columns are event rows: time, field id, driver, staff,
     * card statement, manual, data.
     */
    private void AnalyzeLstLine (String LSTLine){
        String split[] = LSTLine.split(";");
        if (split==null) return;

        if (split.length >= 4) {
            String tFileId = split[0];
            tFileId = TRIM (tFileId);
            String tFieldId = split[1];
            tFieldId = TRIM (tFieldId);
            String tOriginalField = split[3];
            tOriginalField = TRIM (tOriginalField);
            if (tFileId.equals ("0")) {
                if (tFieldId.equals ("2")) this.CardNumber = tOriginalField;
                if (tFieldId.equals ("7")) this.CardOwnerFirstName=tOriginalField;
                if (tFieldId.equals ("8")) this.CardOwnerLastName=tOriginalField;
                return ;
            }
        }

        if (split.length >= 7) {
            String tFileId = split[0];
            tFileId = TRIM (tFileId);
            String tFieldId = split[1];
            tFieldId = TRIM (tFieldId);
            String tDriver = split[2];
            tDriver = TRIM (tDriver);
            String tStaff = split[3];
            tStaff = TRIM (tStaff);
            String tCardstatement = split[4];
            tCardstatement = TRIM(tCardstatement);
            String tManual = split[5];
            tManual = TRIM (tManual);
            String tData = split[6];
            tData = TRIM (tData);
            // the first column carries the event time, optionally followed by "UTC"
            int tUtcPosition = tFileId.indexOf ("UTC");
            // A time column such as "<time> UTC" is cut to "<time>" before parsing.
            if (tUtcPosition >= 0) tFileId=TRIM (tFileId.substring(0,tUtcPosition));
            Calendar NowTime = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            // A time that cannot be parsed, or one earlier than eventbegintime, drops the line
            // with no event.
            try {
                NowTime=MAccessories.StringToUTCCalendar(tFileId);
                if (NowTime.getTimeInMillis()<eventbegintime.getTimeInMillis()) return;
            }
            catch (Exception x){
                return;
            }
            DriverEventType DrivingEventType=DriverEventType.Null;
            CardStatementType ActualStatement=CardStatementType.Null;
            StaffType ActualStaff=StaffType.Null;
            // Field id 3 is an activity row, and both the Hungarian and the English labels are
            // accepted. Card statement and staff are only set here, so rows with other field ids
            // leave them Null.
            if (tFieldId.equals ("3")) {
                if (tData.equals ("JARMUVEZETES") || tData.equals ("DRIVING")) DrivingEventType = DriverEventType.Driving;
                if (tData.equals ("MUNKA") || tData.equals ("WORK")) DrivingEventType = DriverEventType.Working;
                if (tData.equals ("KESZENLET") || tData.equals ("AVAILABILITY")) DrivingEventType = DriverEventType.Availability;
                if (tData.equals ("SZUNET/PIHENES") || tData.equals ("BREAK/REST")) DrivingEventType = DriverEventType.Rest;

                if (tDriver.equals ("jarmuvezeto")) ;
                if (tDriver.equals ("DRIVER")) ;
                if (tDriver.equals ("jarmukisero")) ;
                if (tDriver.equals ("CO-DRIVER")) ;

                if (tCardstatement.equals ("BEHELYEZVE") || tCardstatement.equals ("INSERTED")) ActualStatement=CardStatementType.Inserted;
                if (tCardstatement.equals ("NINCS") || tCardstatement.equals ("NOT_INSERTED")) ActualStatement=CardStatementType.NotInserted;

                if (tStaff.equals ("EGYEDULI") || tStaff.equals ("SINGLE")) ActualStaff=StaffType.Single;
                if (tStaff.equals ("SZEMELYZET") || tStaff.equals ("CREW")) ActualStaff=StaffType.Crew;
            }
            if (tFieldId.equals ("6")) {
                // A removal stamped exactly 23:59:59, read in the returned calendar's own zone,
                // produces no CardRemoving event.
                if (NowTime.get(Calendar.HOUR_OF_DAY)!=23 ||
                    NowTime.get(Calendar.MINUTE)!=59 ||
                    NowTime.get(Calendar.SECOND)!=59) DrivingEventType = DriverEventType.CardRemoving;
            }
            if (tFieldId.equals ("7")) {
                // For field id 7 the event label is read from the driver column, not the data
                // column.
                if (tDriver.equals ("KOMPON/VONATON MEGTETT UT") || tDriver.equals ("FERRY/TRAIN")) DrivingEventType = DriverEventType.Ferry;
                if (tDriver.equals ("KOMPON/VONATON MEGTETT UT VEGE") || tDriver.equals ("FERRY/TRAIN_END")) DrivingEventType = DriverEventType.FerryEnd;
                if (tDriver.equals ("Menetiro keszulek nem szukseges - Kezdet") || tDriver.equals ("OUT_OF_SCOPE_BEGIN")) DrivingEventType = DriverEventType.OutOfScopeBegin;
                if (tDriver.equals ("Menetiro keszulek nem szukseges - Befejezes") || tDriver.equals ("OUT_OF_SCOPE_END")) DrivingEventType = DriverEventType.OutOfScopeEnd;
            }
            // Rows whose labels match nothing keep type Null and are not stored; 0 is passed as
            // the third argument.
            if (DrivingEventType!=DriverEventType.Null) this.array.add(new MDriverEvent(NowTime,DrivingEventType,0,ActualStatement,ActualStaff));
        }
    }

    /**
     * True only when there are parsed events that have not yet been moved to queue.
     */
    public boolean CheckArray(){
        if (array==null) return false;
        if (array.size()==0) return false;
        return true;
    }

    /**
     * Works by repeated selection. Each pass scans the whole array for the earliest event not
     * later than LastTime and moves it to queue. The loop ends when a pass finds none. Example:
     * with array times 10:05, 09:00 and 11:00 and LastTime 10:30, queue receives 09:00 and then
     * 10:05, while 11:00 stays in array.
     */
    public void UpdateQueue (Calendar LastTime){
        MDriverEvent insert;
        do {
            insert = null;
            for (int x = 0; x < array.size(); x++) {
                MDriverEvent temp = (MDriverEvent) array.get(x);
                // The bound is inclusive. On equal times the event with the lower index wins,
                // because the comparison is strict.
                if (temp.time.getTimeInMillis() <= LastTime.getTimeInMillis())
                    if (insert == null || temp.time.getTimeInMillis() < insert.time.getTimeInMillis())
                        insert = temp;
            }
            if (insert != null){
                queue.add(insert);
                // Removing the chosen event stops later passes from selecting it again, which is
                // what lets the loop end.
                array.remove(insert);
            }
        } while (insert!=null);
    }

    /**
     * First in, first out: returns the oldest queued event and removes it, or returns null when
     * queue is empty.
     */
    public MDriverEvent GetQueue(){
        MDriverEvent retvalue=null;
        if (queue!=null && queue.size()>0) {
            retvalue=(MDriverEvent) queue.get(0);
            queue.remove(0);
        }
        return retvalue;
    }

    /**
     * @param win1250 byte array containing windows-1250 text, converted in place
     * @return the same array with the closest ASCII equivalent for each accented character, or the original char if no equivalent found
     */
    byte[] Win1250ToASCII(byte[] win1250) {
        // Only negative bytes, that is unsigned values 128 to 255, are examined. Those listed
        // below are replaced by plain ASCII letters and all others are left as they are. The array
        // is changed in place and returned.
        for(int i=0;i<win1250.length;i++) {
            byte b=win1250[i];
            if(b<0) {
                if(b==-31) b=97;    /*á*/
                if(b==-23) b=101;  /*é*/
                if(b==-19) b=105;  /*í*/
                if(b==-13) b=111;  /*ó*/
                if(b==-10) b=111;  /*ö*/
                if(b==-11) b=111;  /*ő*/
                if(b==-6) b=117;   /*ú*/
                if(b==-4) b=117;  /*ü*/
                if(b==-5) b=117;  /*ű*/
                if(b==-63) b=65;   /*Á*/
                if(b==-55) b=69;   /*É*/
                if(b==-51) b=73;    /*Í*/
                if(b==-45) b=79;   /*Ó*/
                if(b==-42) b=79;    /*Ö*/
                if(b==-43) b=79;   /*Ő*/
                if(b==-38) b=85;   /*Ú*/
                if(b==-36) b=85;    /*Ü*/
                if(b==-37) b=85;   /*Ű*/
                win1250[i]=b;
            }
        }
        return win1250;
    }

    /**
     * Trims, removes every single and double quote anywhere in the string, then trims again.
     * Example: " ' ABC ' " becomes "' ABC '", then " ABC ", then "ABC".
     */
    String TRIM (String Param){
        String Cut = Param.trim();
        Cut = Cut.replace ("'", "");
        Cut = Cut.replace ("\"", "");
        Cut = Cut.trim ();
        return Cut;
    }

    /**
     * Every log helper below does nothing unless debug is true. Because it defaults to false, the
     * LoadDddFile message is not written.
     */
    Boolean debug=false;
    private void myLoge(String Content){
        if (!debug) return;
        myLoge("ToolCardData",Content);
    }
    private void myLoge(String Tag,String Content){
        if (debug) {
            Log.e(Tag,Content);
        }
    }
    private void myLog(String Content){
        if (!debug) return;
        myLoge("ToolCardData", Content);
        // Sends the message both to the Android error log and to MAccessories.myLog.
        MAccessories.myLog("ToolCardData",Content);
    }
    private void myLog(String Tag,String Content){
        if (debug) {
            Log.e(Tag,Content);
            MAccessories.myLog(Tag,Content);
        }
    }
}
