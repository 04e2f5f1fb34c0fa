/*
 * Holds one day's absence entry: its date, its Absence_type, its length in seconds and a deleted
 * flag. Entries are built either from a server JSON object or from a date and a type. They leave
 * either as a JSON request body for a terminal and card, or as an SQL statement for a per-driver
 * holidays table. equals compares only date, seconds and type, so updated_at and deleted do not
 * affect it.
 */
package eu.renvirel.stygy.commonlibrary.MonthView;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class HolidayStr {
    public Calendar datum = null;
    /**
     * The length is in seconds, not hours: 8 * 60 * 60 = 28800.
     */
    public int szab_ora = 8 * 60 * 60;  // alapértelmezés szerint 8 óra
    public Absence_type      szab_type = Absence_type.NORMAL;
    public Calendar updated_at = CAccessories.CalendarNowUTC();
    public Boolean deleted=false;
    /**
     * Log tag used by the debug helpers at the end of the class.
     */
    String posting="Get_holidays";

    Boolean debug=CGlobalDatas.Debug_version;


    public void set_Deleted(){
        deleted=true;
    }
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HolidayStr Carddata = (HolidayStr) o;

        // Two null dates count as equal, and a null date never equals a set one.
        if(!( this.datum==null?Carddata.datum==null:this.datum.equals(Carddata.datum) )) return false;

        return  this.szab_ora==Carddata.szab_ora&&
                this.szab_type==Carddata.szab_type;

    }

    public HolidayStr(JSONObject json)
    {

        try {
            // Only the integer 1 marks the entry as deleted; a missing key gives 0.
            this.deleted=(json.optInt("deleted", 0) == 1 ? true : false);
            this.datum= CAccessories.StringToUTCCalendar(json.optString("datum",null));
            // The date is parsed as UTC and then moved to the device time zone, which keeps the
            // same instant but changes the field values that get returns.
            if(this.datum!=null)this.datum.setTimeZone(TimeZone.getDefault());
            this.szab_ora=json.optInt("szab_ora",28800);
            try {
                // A type name the enum does not know falls back to NORMAL instead of failing the
                // whole entry.
                this.szab_type=Absence_type.valueOf(json.optString("szab_type","NORMAL"));}
            catch (Exception e)
            {
                this.szab_type=Absence_type.NORMAL;
                myLog("szab_type exception:"+e.getMessage());
            }
            this.updated_at=CAccessories.StringToUTCCalendar(json.optString("updated_at",null));

        }catch (Exception e)
        {
            myLog("exception:"+e.getMessage());
        }
    }



    public  HolidayStr()
    {

    }

    public HolidayStr(Calendar datum , Absence_type szab_type)
    {
        // Cloned so that later changes to the caller's Calendar do not move this entry's date.
        this.datum = (Calendar)datum.clone();
        this.szab_type=szab_type;
        // Full-day types get 28800 seconds and the rest get 0. worktime, possible_vacation and
        // NULL have no case, so they keep the 28800 from the field initializer.
        switch (this.szab_type){

            case NORMAL: this.szab_ora = 8 * 60 * 60;break;  //  Normál munkanap
            case POT : this.szab_ora = 8 * 60 * 60;break;  //  Pótszabadság
            case BETEG : this.szab_ora = 8 * 60 * 60;break;    //  Betegszabi
            case SZUL : this.szab_ora = 8 * 60 * 60;break;
            case MUNKAIDO_KEDV_TELJ : this.szab_ora = 8 * 60 * 60;break;//  Munkaidő kedvezmény teljes napos
            case MUNKAIDO_KEDV_SZAKSZ: this.szab_ora = 8 * 60 * 60;break;   //  Munkaidő kedvezmény szakszervezeti
            case FIZ_NELKUL:  this.szab_ora = 0;break;              //  Fizetés nélküli
            case GYERMEK_GOND:  this.szab_ora = 8 * 60 * 60;break;     //  Gyermekgondozás
            case CSUSZTATAS:  this.szab_ora = 0;break;              //  Csúsztatás
            case ALLASIDO: this.szab_ora = 0;break;   //  Állásidő
            case PIHENONAP: this.szab_ora = 0;break;  //  Pihenőnap
            case IGAZOLATLAN: this.szab_ora = 0;break;    //  Igazolatlan
            case KULFOLD : this.szab_ora = 0;break;              // Külföldön
            case MUNKA_MASHOL  : this.szab_ora = 0;break;        // Munka máshol
            case RENDKIVULI : this.szab_ora = 8 * 60 * 60;break;      // Rendkívüli
            case APANAP : this.szab_ora = 8 * 60 * 60;break;           // Apa nap
            case SZABADNAP : this.szab_ora = 0;break;             // Szabadnap
            case IGAZOLT_TAVOLLET : this.szab_ora = 0;break;      //Igazolt távollét
            case EGYEB : this.szab_ora = 0;break;                 // Egyéb
            case delete: this.szab_ora = 0;break;
            default: break;
        }
        this.updated_at = CAccessories.CalendarNowUTC();
    }
    public String Json(String terminal_id,String card_id)
    {

        JSONObject json=null;
        try {
            json=new JSONObject();
            json.put("terminal_id",terminal_id);
            json.put("card_id",card_id);

            json.put("date",CAccessories.DatetoyyyyMMddToDatabase_ownlocale(this.datum));
            // A delete entry sends on=0 with no type or length. Every other type sends on=1 with
            // its enum name and its seconds; for example, NORMAL gives type NORMAL and ora 28800.
            if(this.szab_type.equals(Absence_type.delete)){
                json.put("on",0);
            }else{
            json.put("on",1);
            json.put("type",this.szab_type.name());
            json.put("ora",this.szab_ora);
             }

        } catch (JSONException e) {
            Log.e("get_operational_area" ,e.getMessage());
        }

        return json.toString();
    }

    public String Save_to_Database (String cid)
    {
        String deletefromDatabase = "DELETE FROM `holidays_@DriverId` WHERE DATE='@DATE' and type='@szab_type'";
        // A delete type removes every row for the date (AbsenceEditor also marks it deleted). Any
        // other deleted entry removes only the row of its type.
        if(this.szab_type.equals(Absence_type.delete))
            return "DELETE FROM `holidays_@DriverId` WHERE DATE='@DATE'".
                replace("@DriverId", cid).
                replace("@DATE", CAccessories.DatetoyyyyMMddToDatabase_ownlocale(this.datum));
        if(deleted)
            return deletefromDatabase.
                    replace("@DriverId", cid).
                    replace("@DATE", CAccessories.DatetoyyyyMMddToDatabase_ownlocale(this.datum)).
                    replace("@szab_type", this.szab_type.name());

        // REPLACE INTO inserts the row, or replaces one that collides on a unique key of the
        // table. Example: cid "42" with a NORMAL entry gives REPLACE INTO `holidays_42`
        // (date,type,ora) VALUES ('<date>','NORMAL',28800).
        String insertintoDatabase = "REPLACE INTO `holidays_@DriverId` (date,type,ora) VALUES ('@date','@type',@ora)";

        // String.replace is case sensitive, so @date here and @DATE in the delete templates are
        // separate tokens, and cid goes straight into the table name.
        return  insertintoDatabase.
                replace("@DriverId", cid).
                replace("@date", CAccessories.DatetoyyyyMMddToDatabase_ownlocale(this.datum)).
                replace("@type", this.szab_type.name()).
                replace("@ora", String.valueOf(this.szab_ora));

    }
    public String to_debug(){
        return to_debug(-1);}
    public String to_debug(int index){
        String t;
        // An index of -1, as passed by the no-argument overload, leaves the number off the header.
        t=((index>=0)?"HolidayStr:"+String.valueOf(index):"HolidayStr:");
        t=t+"\n\r"+"\t datum:"+CAccessories.DatetoyyyyMMddToDatabase_ownlocale(this.datum)+"\t szab_type:"+this.szab_type.name()+"\t szab_ora:"+String.valueOf(this.szab_ora)+"\t deleted:"+String.valueOf(this.deleted?1:0);
        return t;}


    /****************************************************************************
     * D E B U G
     ***************************************************************************/
    private void myLoge(String line)
    {
        if(!debug)return;
        myLoge(posting,line);
    }
    private void myLog(String line)
    {
        if(!debug)return;
        // Writes to both Logcat and CAccessories.myLog, while myLoge writes to Logcat only.
        myLoge(posting,line);
        CAccessories.myLog(posting,line);
    }

    private void myLoge(String group,String line)
    {
        if(!debug)return;
        Log.e(group,line);

    }


}
