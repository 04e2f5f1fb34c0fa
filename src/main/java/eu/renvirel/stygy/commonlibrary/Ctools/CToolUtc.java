/*
 * Converts between numeric country codes, two-letter country codes, localized country names and
 * time zones, and uses those zones to turn UTC calendars into local wall time for night-work
 * checks. Code2_to_byte and byte_to_Code2 translate the small integer codes to and from two-letter
 * strings. GetTimeZone and GetTimeZoneName map the same codes to tz and Windows-style zone names,
 * and AllEuropeanCountries builds a sorted list from every code byte_to_Code2 knows. The
 * night-work methods shift a UTC instant by the zone offset in force at that instant. They then
 * compare the result against that local day's start plus second counts held in CGlobalDatas.
 * Logging runs only while the static debug flag is true.
 */
package eu.renvirel.stygy.commonlibrary.Ctools;

import android.content.Context;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.CountryStr;
import eu.renvirel.stygy.commonlibrary.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

import static eu.renvirel.stygy.commonlibrary.CAccessories.DatesAddSec;
import static eu.renvirel.stygy.commonlibrary.CAccessories.DatetoyyyyMMddHHmmss;
import static eu.renvirel.stygy.commonlibrary.CAccessories.TimeOfDayInSec;

public class CToolUtc {
    static String group=CToolUtc.class.getSimpleName();
    /**
     * Gates all logging in this class; while false, each log helper that reads it returns at once.
     */
    static Boolean debug=false;
    /**
     * Has a return type, so this is a static method and not a constructor. It builds a new
     * Calendar in the country's zone carrying the same instant as Utc, so only the fields read
     * from it (hour, day and so on) become local wall time, and Utc itself is not changed. E.g.
     * 12:00 UTC with code 13 reads 13:00 or 14:00 in Europe/Berlin, depending on daylight saving.
     */
    public     static Calendar CToolUtc(Calendar Utc,int CountryCode){
        myLog("Utc = "+DatetoyyyyMMddHHmmss(Utc)+" getTimeZone = "+Utc.getTimeZone().getDisplayName()+" CountryCode = "+CountryCode +" GetTimeZone(CountryCode) = "+ GetTimeZone(CountryCode).getDisplayName() );
        Calendar tmp = Calendar.getInstance(GetTimeZone(CountryCode));
        // Only the instant is copied; setTimeInMillis keeps tmp's zone, so its fields are
        // recomputed for the country's zone.
        tmp.setTimeInMillis(Utc.getTimeInMillis());
        myLog("Local = "+DatetoyyyyMMddHHmmss(tmp));
        return tmp;
    }
    /**
     * Maps a country code to a tz database zone. Unlisted codes, such as 0 and 51, fall to
     * UTC. TimeZone.getTimeZone returns GMT for an ID it does not recognise, so the result is
     * never null.
     */
    public static TimeZone GetTimeZone(int CountryCode) {
        myLog("CountryCode = "+CountryCode);
        String TZID;
        switch (CountryCode){
            case 1://Austria
                TZID="Europe/Vienna";
                break;
            case 2://Albania
                TZID="Europe/Tirane";
                break;
            case 3://Andorra
                TZID="Europe/Andorra";
                break;
            case 4://Armenia
                TZID="Asia/Yerevan";
                break;
            case 5://Azerbaijan
                TZID="Asia/Baku";
                break;
            case 6://Belgium
                TZID="Europe/Brussels";
                break;
            case 7://Bulgaria
                TZID="Europe/Sofia";
                break;
            case 8://Bosnia and Herzegovina
                TZID="Europe/Sarajevo";
                break;
            case 9://Belarus
                TZID="Europe/Minsk";
                break;
            case 10://Switzerland
                TZID="Europe/Zurich";
                break;
            case 11://Cyprus
                TZID="Europe/Nicosia";
                break;
            case 12://Czech Republic
                TZID="Europe/Prague";
                break;
            case 13://Germany
                TZID="Europe/Berlin";
                break;
            case 14://Denmark
                TZID="Europe/Copenhagen";
                break;
            case 15://Spain
                TZID="Europe/Madrid";
            break;
            case 16://Estonia
                TZID="Europe/Tallinn";
                break;
            case 17://France
                TZID="Europe/Paris";
                break;
            case 18://Finland
                TZID="Europe/Helsinki";
                break;
            case 19://Liechtenstein
                TZID="Europe/Vaduz";
                break;
            case 21://United Kingdom
                TZID="Europe/London";
                break;
            case 22://Georgia
                TZID="Asia/Tbilisi";
                break;
            case 23://Greece
                TZID="Europe/Athens";
                break;
            case 24://Hungary
                TZID="Europe/Budapest";
                break;
            case 25://Croatia
                TZID="Europe/Zagreb";
                break;
            case 26://Italy
                TZID="Europe/Rome";
                break;
            case 27://Ireland
                TZID="Europe/Dublin";
                break;
            case 28://Iceland
                TZID="Atlantic/Reykjavik";
                break;
            case 29://Kazakhstan
                TZID="Asia/Almaty";
                break;
            case 30://Luxembourg
                TZID="Europe/Luxembourg";
                break;
            case 31://Lithuania
                TZID="Europe/Vilnius";
                break;
            case 32://Latvia
                TZID="Europe/Riga";
                break;
            case 33://Malta
                TZID="Europe/Malta";
                break;
            case 34://Monaco
                TZID="Europe/Monaco";
                break;
            case 35://Republic of Moldova
                TZID="Europe/Chisinau";
                break;
            case 36://Macedonia
                TZID="Europe/Skopje";
                break;
            case 37://Norway
                TZID="Europe/Oslo";
                break;
            case 38://Netherlands
                TZID="Europe/Amsterdam";
                break;
            case 39://Portugal
                TZID="Europe/Lisbon";
                break;
            case 40://Poland
                TZID="Europe/Warsaw";
                break;
            case 41://Romania
                TZID="Europe/Bucharest";
                break;
            case 42://San Marino
                TZID="Europe/San_Marino";
                break;
            case 43://Russian Federation
                TZID="Europe/Moscow";
                break;
            case 44://Sweden
                TZID="Europe/Stockholm";
                break;
            case 45://Slovakia
                TZID="Europe/Bratislava";
                break;
            case 46://Slovenia
                TZID="Europe/Ljubljana";
                break;
            case 47://Turkmenistan
                TZID="Asia/Ashgabat";
                break;
            case 48://Turkey
                // Turkey is an alias ID in the tz database rather than an Area/City name like the
                // others, and getTimeZone resolves it as well.
                TZID="Turkey";
                break;
            case 49://Ukraine
                TZID="Europe/Kiev";
                break;
            case 50://Vatican City
                TZID="Europe/Vatican";
                break;
            // 20 is the code from Code2_to_byte and byte_to_Code2; 240 is also accepted.
            case 20://Faeroe Islands
            case 240:
                TZID="Atlantic/Faroe";
                break;
            case 52://Montenegro
                TZID="Europe/Podgorica";
                break;
            case 53://Republic of Serbia
                TZID="Europe/Belgrade";
                break;
            case 54://Uzbekistan
                TZID="Asia/Tashkent";
                break;
            case 55://Tajikistan
                TZID="Asia/Dushanbe";
                break;
            default:
                TZID="UTC";
                break;
        }
        myLog("TZID = "+TZID);
        return TimeZone.getTimeZone(TZID);
    }
    // Windows style time zone name for the country code
    public static String GetTimeZoneName(int CountryCode) {
        myLog("CountryCode = "+CountryCode);
        String TZID;
        // Cases use the same codes as GetTimeZone, including 20, 240 and the UTC default, so a
        // code added to one switch needs a matching case in the other.
        switch (CountryCode){
            case 1://Austria
                TZID="W. Europe Standard Time";
                break;
            case 2://Albania
                TZID="Central Europe Standard Time";
                break;
            case 3://Andorra
                TZID="W. Europe Standard Time";
                break;
            case 4://Armenia
                TZID="Caucasus Standard Time";
                break;
            case 5://Azerbaijan
                TZID="Azerbaijan Standard Time";
                break;
            case 6://Belgium
                TZID="Romance Standard Time";
                break;
            case 7://Bulgaria
                TZID="FLE Standard Time";
                break;
            case 8://Bosnia and Herzegovina
                TZID="Central European Standard Time";
                break;
            case 9://Belarus
                TZID="Belarus Standard Time";
                break;
            case 10://Switzerland
                TZID="W. Europe Standard Time";
                break;
            case 11://Cyprus
                TZID="E. Europe Standard Time";
                break;
            case 12://Czech Republic
                TZID="Central Europe Standard Time";
                break;
            case 13://Germany
                TZID="W. Europe Standard Time";
                break;
            case 14://Denmark
                TZID="Romance Standard Time";
                break;
            case 15://Spain
                TZID="Romance Standard Time";
                break;
            case 16://Estonia
                TZID="FLE Standard Time";
                break;
            case 17://France
                TZID="Romance Standard Time";
                break;
            case 18://Finland
                TZID="FLE Standard Time";
                break;
            case 19://Liechtenstein
                TZID="W. Europe Standard Timez";
                break;
            case 21://United Kingdom
                TZID="GMT Standard Time";
                break;
            case 22://Georgia
                TZID="Georgian Standard Time";
                break;
            case 23://Greece
                TZID="GTB Standard Time";
                break;
            case 24://Hungary
                TZID="Central Europe Standard Time";
                break;
            case 25://Croatia
                TZID="Central European Standard Time";
                break;
            case 26://Italy
                TZID="W. Europe Standard Time";
                break;
            case 27://Ireland
                TZID="GMT Standard Time";
                break;
            case 28://Iceland
                TZID="Greenwich Standard Time";
                break;
            case 29://Kazakhstan
                TZID="Central Asia Standard Time";
                break;
            case 30://Luxembourg
                TZID="W. Europe Standard Time";
                break;
            case 31://Lithuania
                TZID="FLE Standard Time";
                break;
            case 32://Latvia
                TZID="FLE Standard Time";
                break;
            case 33://Malta
                TZID="W. Europe Standard Time";
                break;
            case 34://Monaco
                TZID="W. Europe Standard Time";
                break;
            case 35://Republic of Moldova
                TZID="GTB Standard Time";
                break;
            case 36://Macedonia
                TZID="Central European Standard Time";
                break;
            case 37://Norway
                TZID="W. Europe Standard Time";
                break;
            case 38://Netherlands
                TZID="W. Europe Standard Time";
                break;
            case 39://Portugal
                TZID="GMT Standard Time";
                break;
            case 40://Poland
                TZID="Central European Standard Time";
                break;
            case 41://Romania
                TZID="GTB Standard Time";
                break;
            case 42://San Marino
                TZID="W. Europe Standard Time";
                break;
            case 43://Russian Federation
                TZID="Russian Standard Time";
                break;
            case 44://Sweden
                TZID="W. Europe Standard Time";
                break;
            case 45://Slovakia
                TZID="Central Europe Standard Time";
                break;
            case 46://Slovenia
                TZID="Central Europe Standard Time";
                break;
            case 47://Turkmenistan
                TZID="West Asia Standard Timet";
                break;
            case 48://Turkey
                TZID="Turkey Standard Time";
                break;
            case 49://Ukraine
                TZID="FLE Standard Time";
                break;
            case 50://Vatican City
                TZID="W. Europe Standard Time";
                break;
            case 20://Faeroe Islands
            case 240:
                TZID="GMT Standard Time";
            break;
            case 52://Montenegro
                TZID="Central European Standard Time";
                break;
            case 53://Republic of Serbia
                TZID="Central Europe Standard Time";
                break;
            case 54://Uzbekistan
                TZID="West Asia Standard Time";
                break;
            case 55://Tajikistan
                TZID="West Asia Standard Time";
                break;
            // Unlisted codes get the literal name UTC, as a string and not a zone object.
            default:
                TZID="UTC";
                break;
        }
        myLog("TZID = "+TZID);
        return TZID;
    }
    /**
     * Translates a two-letter country code, in any letter case, to the numeric code that
     * GetTimeZone and the other lookups take. Both null and any unlisted string return 24, the
     * same value as HU. Besides 1 to 55, YU gives 51 and LS gives -4; byte_to_Code2 has no case
     * for either, so they do not come back as strings.
     */
    public static byte Code2_to_byte(String code){
        if(code==null)return 24;
        switch (code.toUpperCase()){
            case "AT":return 1;
            case "AL":return 2;
            case "AD":return 3;
            case "AM":return 4;
            case "AZ":return 5;
            case "BE":return 6;
            case "BG":return 7;
            case "BA":return 8;
            case "BY":return 9;
            case "CH":return 10;
            case "CY":return 11;
            case "CZ":return 12;
            case "DE":return 13;
            case "DK":return 14;
            case "ES":return 15;
            case "EE":return 16;
            case "FR":return 17;
            case "FI":return 18;
            case "LI":return 19;
            case "FO":return 20;
            case "GB":return 21;
            case "GE":return 22;
            case "GR":return 23;
            case "HU":return 24;
            case "HR":return 25;
            case "IT":return 26;
            case "IE":return 27;
            case "IS":return 28;
            case "KZ":return 29;
            case "LU":return 30;
            case "LS":return -4;
            case "LT":return 31;
            case "LV":return 32;
            case "MT":return 33;
            case "MC":return 34;
            case "MD":return 35;
            case "MK":return 36;
            case "NO":return 37;
            case "NL":return 38;
            case "PT":return 39;
            case "PL":return 40;
            case "RO":return 41;
            case "SM":return 42;
            case "RU":return 43;
            case "SE":return 44;
            case "SK":return 45;
            case "SI":return 46;
            case "TM":return 47;
            case "TR":return 48;
            case "UA":return 49;
            case "VA":return 50;
            case "YU":return 51;
            case "ME":return 52;
            case "RS":return 53;
            case "UZ":return 54;
            case "TJ":return 55;
            default:return 24;
        }
    }
    /**
     * Inverse of Code2_to_byte for 1 to 55 except 51. Any other value, including 51, 0 and
     * negatives, returns null, and AllEuropeanCountries relies on that null to skip a code.
     */
    public static String byte_to_Code2(byte Code){
        switch (Code) {
            case 1: return "AT";
            case 2: return "AL";
            case 3: return "AD";
            case 4: return "AM";
            case 5: return "AZ";
            case 6: return "BE";
            case 7: return "BG";
            case 8: return "BA";
            case 9: return "BY";
            case 10:return "CH";
            case 11:return "CY";
            case 12:return "CZ";
            case 13:return "DE";
            case 14:return "DK";
            case 15:return "ES";
            case 16:return "EE";
            case 17:return "FR";
            case 18:return "FI";
            case 19:return "LI";
            case 20:return "FO";
            case 21:return "GB";
            case 22:return "GE";
            case 23:return "GR";
            case 24:return "HU";
            case 25:return "HR";
            case 26:return "IT";
            case 27:return "IE";
            case 28:return "IS";
            case 29:return "KZ";
            case 30:return "LU";
            case 31:return "LT";
            case 32:return "LV";
            case 33:return "MT";
            case 34:return "MC";
            case 35:return "MD";
            case 36:return "MK";
            case 37:return "NO";
            case 38:return "NL";
            case 39:return "PT";
            case 40:return "PL";
            case 41:return "RO";
            case 42:return "SM";
            case 43:return "RU";
            case 44:return "SE";
            case 45:return "SK";
            case 46:return "SI";
            case 47:return "TM";
            case 48:return "TR";
            case 49:return "UA";
            case 50:return "VA";
            case 52:return "ME";
            case 53:return "RS";
            case 54:return "UZ";
            case 55:return "TJ";
            default:return null;
        }
    }
    /**
     * Scans byte values from 1 to 254 and keeps those that byte_to_Code2 recognises. That gives 54
     * CountryStr entries (codes 1 to 55 without 51), each with its code, localized name and
     * two-letter code. Returns a raw ArrayList sorted by Name_normalized, so context is needed for
     * the names.
     */
    public static ArrayList AllEuropeanCountries(final Context context){
        ArrayList<CountryStr> countries = new ArrayList<>();
        for(int i=1;i<255;i++){
            // The cast wraps i from 128 upward to a negative byte, e.g. 240 becomes -16, so those
            // iterations all hit byte_to_Code2's null branch and are skipped.
            byte tmpCountryCode=(byte)i;
            if(CToolUtc.byte_to_Code2(tmpCountryCode)==null)continue;
            countries.add(new CountryStr(tmpCountryCode,Get_Country_name_Codae2(context,tmpCountryCode),byte_to_Code2(tmpCountryCode)));
        }
        // Callers get null rather than an empty list when no code matched.
        if(countries.size()==0)return null;
        // String.compareTo orders by UTF-16 code unit and is case-sensitive, so the resulting
        // order depends on how CountryStr fills Name_normalized.
        Collections.sort(countries, new Comparator<CountryStr>() {
            @Override
            public int compare(CountryStr t0, CountryStr t1) {
                return t0.Name_normalized.compareTo(t1.Name_normalized);
            }
        });
        return countries;
    }
    /**
     * Reads the country's display name from string resources, so the text follows the Context's
     * locale and context must not be null. -3 and -2 have their own group names. Every other
     * unlisted value, such as 0, 51, -4 or a byte-cast 240 (-16), falls to Rest_of_the_world.
     */
    public static String Get_Country_name_Codae2(Context context,byte Code) {
        switch (Code) {
            case 1: return context.getString(R.string.Austria);
            case 2: return context.getString(R.string.Albania);
            case 3: return context.getString(R.string.Andorra);
            case 4: return context.getString(R.string.Armenia);
            case 5: return context.getString(R.string.Azerbaijan);
            case 6: return context.getString(R.string.Belgium);
            case 7: return context.getString(R.string.Bulgaria);
            case 8: return context.getString(R.string.Bosnia_and_Herzegovina);
            case 9: return context.getString(R.string.Belarus);
            case 10: return context.getString(R.string.Switzerland);
            case 11: return context.getString(R.string.Cyprus);
            case 12: return context.getString(R.string.Czech_Republic);
            case 13: return context.getString(R.string.Germany);
            case 14: return context.getString(R.string.Denmark);
            case 16: return context.getString(R.string.Estonia);
            case 15: return context.getString(R.string.Spain);
            case 18: return context.getString(R.string.Finland);
            case 17: return context.getString(R.string.France);
            case 19: return context.getString(R.string.Liechtenstein);
            case 20: return context.getString(R.string.Faeroe_Islands);
            case 21: return context.getString(R.string.United_Kingdom);
            case 22: return context.getString(R.string.Georgia);
            case 23: return context.getString(R.string.Greece);
            case 24: return context.getString(R.string.Hungary);
            case 25: return context.getString(R.string.Croatia);
            case 27: return context.getString(R.string.Ireland);
            case 28: return context.getString(R.string.Iceland);
            case 26: return context.getString(R.string.Italy);
            case 29: return context.getString(R.string.Kazakhstan);
            case 31: return context.getString(R.string.Lithuania);
            case 30: return context.getString(R.string.Luxembourg);
            case 32: return context.getString(R.string.Latvia);
            case 33: return context.getString(R.string.Malta);
            case 34: return context.getString(R.string.Monaco);
            case 35: return context.getString(R.string.Republic_of_Moldova);
            case 36: return context.getString(R.string.Macedonia);
            case 37: return context.getString(R.string.Norway);
            case 38: return context.getString(R.string.Netherlands);
            case 39: return context.getString(R.string.Portugal);
            case 40: return context.getString(R.string.Poland);
            case 41: return context.getString(R.string.Romania);
            case 42: return context.getString(R.string.San_Marino);
            case 43: return context.getString(R.string.Russian_Federation);
            case 44: return context.getString(R.string.Sweden);
            case 45: return context.getString(R.string.Slovakia);
            case 46: return context.getString(R.string.Slovenia);
            case 47: return context.getString(R.string.Turkmenistan);
            case 48: return context.getString(R.string.Turkey);
            case 49: return context.getString(R.string.Ukraine);
            case 50: return context.getString(R.string.Vatican_City);
            case 52: return context.getString(R.string.Montenegro);
            case 53: return context.getString(R.string.Serbia);
            case 54: return context.getString(R.string.Uzbekistan);
            case 55: return context.getString(R.string.Tajikistan);
            case -3: return context.getString(R.string.European_Community);
            case -2: return context.getString(R.string.Rest_of_Europe);
            default: return context.getString(R.string.Rest_of_the_world);
        }
    }

    /**
     * Tests whether the single instant Utc lies in the night window in the country's local time;
     * StrartNight does the comparison.
     */
    public static Boolean IsNightWork(Calendar Utc,int countrycode){
        TimeZone timeZone=GetTimeZone(countrycode);
        return StrartNight(Utc,timeZone);
    }

    /**
     * Decides night work for a span from StartUtc to StopUTc. A span whose shifted ends fall on
     * different dates counts as night work. Otherwise only the start matters, and the result is
     * true when the start is not after the day start plus Law_night_stop seconds.
     */
    public static Boolean IsNightWork(Calendar StartUtc,Calendar StopUTc,int countrycode){
        TimeZone timeZone=GetTimeZone(countrycode);
        // getOffset gives milliseconds, daylight saving included, and dividing by 1000 gives the
        // seconds DatesAddSec takes. Both ends use the offset in force at StartUtc, even if the
        // zone's offset differs at StopUTc.
        int offset=timeZone.getOffset(StartUtc.getTimeInMillis());
        Calendar StartLocal= DatesAddSec(StartUtc,offset/1000);
        Calendar StopLocal= DatesAddSec(StopUTc,offset/1000);
        if(!CAccessories.date(StartLocal).equals(CAccessories.date(StopLocal))){
            // the work spans a change of date
            myLog("true");
            return true;
        }
        Calendar dayStart=CAccessories.date(StartLocal);
        // StartNight is placed Law_night_stop seconds after the day start; it is the mark the
        // return compares against.
        Calendar StartNight=DatesAddSec(dayStart,CGlobalDatas.Law_night_stop);
        Calendar StopNight=DatesAddSec(dayStart,CGlobalDatas.Law_night_start);
        // A start exactly on the mark also counts as night, because only a start strictly after it
        // returns false. E.g. with Law_night_stop at 21600, a start 21600 seconds into the day
        // returns true and one at 21601 returns false.
        return (StartLocal.after(StartNight))?false:true;
    }

    /**
     * Same span test as IsNightWork, but it uses the StopNinght06 and StartNight22 marks and also
     * looks at the stop. A hu_nightwork1 of true forces true. The flag is unboxed, so it must not
     * be null.
     */
    public static Boolean Is_22_6_NightWork(Calendar StartUtc,Calendar StopUTc,int countrycode,Boolean hu_nightwork1){
        if(hu_nightwork1)return true;
        TimeZone timeZone=GetTimeZone(countrycode);
        int offset=timeZone.getOffset(StartUtc.getTimeInMillis());
        Calendar StartLocal= DatesAddSec(StartUtc,offset/1000);
        Calendar StopLocal= DatesAddSec(StopUTc,offset/1000);
        if(!CAccessories.date(StartLocal).equals(CAccessories.date(StopLocal))){
            // the work spans a change of date
            return true;
        }
        // A same-day span is night work when it stops at or after the StartNight22 mark or starts
        // at or before the StopNinght06 mark. E.g. if those marks are 22:00 and 06:00, both 05:30
        // to 09:00 and 14:00 to 22:00 return true, while 07:00 to 21:00 returns false.
        Calendar dayStart=CAccessories.date(StartLocal);
        Calendar Start06=DatesAddSec(dayStart,CGlobalDatas.StopNinght06);
        Calendar Stop22=DatesAddSec(dayStart,CGlobalDatas.StartNight22);
        if(StopLocal.equals(Stop22)){
            // stops exactly at 22:00
            return true;
        }
        if(StopLocal.after(Stop22)){
            // stops after 22:00
            return true;
        }
        if(StartLocal.equals(Start06)) {
            // starts exactly at 06:00
            return true;
        }
        // night work only if it starts before 06:00
        return (StartLocal.after(Start06))?false:true;
    }
    /**
     * Shifts Utc to local time and compares it with two marks on that local day: StartNight at
     * Law_night_stop seconds and EndNight at Law_night_start seconds. Landing exactly on
     * StartNight is night. After StartNight the result is false when Law_night_start is below
     * Law_night_stop, and otherwise true from EndNight onward. Before StartNight the result is
     * false when Law_night_start is above Law_night_stop, and otherwise true from EndNight onward.
     */
    private static Boolean StrartNight(Calendar Utc, TimeZone tz){
        int offset=tz.getOffset(Utc.getTimeInMillis());
        Calendar Local= DatesAddSec(Utc,offset/1000);
        Calendar dayStart=CAccessories.date(Local);
        Calendar StartNight=DatesAddSec(dayStart,CGlobalDatas.Law_night_stop);
        if(StartNight.equals(Local))return true;
        Calendar EndNight=DatesAddSec(dayStart,CGlobalDatas.Law_night_start);
        if(StartNight.before(Local)){
            // E.g. with Law_night_start at 79200 and Law_night_stop at 21600, a local time 82800
            // seconds into the day passes this check and returns true, since EndNight at 79200
            // lies before it.
            if(CGlobalDatas.Law_night_start<CGlobalDatas.Law_night_stop)return false;
            return (EndNight.equals(Local))?true:EndNight.before(Local);
        }else{
            if(CGlobalDatas.Law_night_start>CGlobalDatas.Law_night_stop)return false;
            return (EndNight.equals(Local))?true:EndNight.before(Local);
        }
    }
    // seconds until the next night starts; zero or negative while inside the night
    public static int StartNextNightInSec(Calendar Local,int CountryCode) {
        // A null calendar returns 0, the same value as standing exactly at the night start.
        if(Local==null)return 0;
        // The country's offset at that instant is added here, so the parameter is shifted the same
        // way as the UTC calendars in the other methods; Act is then the second of the day of the
        // shifted value.
        Calendar timeofdate= (DatesAddSec(Local,GetTimeZone(CountryCode).getOffset(Local.getTimeInMillis())/1000));
        int Act= TimeOfDayInSec(timeofdate);
        // This range is non-empty only when Law_night_start is not above Law_night_stop. E.g. Act
        // 80000 with a start of 79200 returns -800, the seconds already spent in the night.
        if(Act>=CGlobalDatas.Law_night_start && Act<=CGlobalDatas.Law_night_stop) {
            return -(Act - CGlobalDatas.Law_night_start);
        }
        // Otherwise returns Law_night_start plus 86400 (1*24*3600) minus Act, measured to the
        // night start on the day after the shifted day.
        return (CGlobalDatas.Law_night_start+1*24*3600-Act);
    }

    /**
     * Returns the UTC instant at which the local clock reads StartNight22 minus 60 seconds. The
     * day comes from CAccessories.date(utc), taken from utc itself, and the offset is read at
     * utc's instant and subtracted. E.g. with StartNight22 at 79200 and an offset of 7200 seconds,
     * the result is that day plus 79140 - 7200 = 71940 seconds, i.e. 19:59 UTC.
     */
    public static Calendar At2159h(Calendar utc, int countrycode){
        int	TimeZoneoffset=	CToolUtc.GetTimeZone(countrycode).getOffset(utc.getTimeInMillis())/1000;
        Calendar tmp= DatesAddSec(CAccessories.date(utc),(CGlobalDatas.StartNight22-60));
        tmp=DatesAddSec(tmp,-(TimeZoneoffset));
        return tmp;
    }
    /**
     * Sends msg to Log.e under the class tag; like the two-argument form, it does nothing unless
     * debug is true.
     */
    private static void myLoge(String msg) {
        if(!debug)return;
        myLoge(group,msg);
    }
    private static void myLoge(String group, String msg) {
        if(!debug)return;
        Log.e(group,msg);
    }
    /**
     * Does not check debug itself; in this class it is called only from myLog(String), which
     * checks the flag first. It writes to Log.e and to CAccessories.myLog.
     */
    private static void myLog(String aTag, String aLogMsg) {
        Log.e(aTag, aLogMsg);
        CAccessories.myLog(aTag, aLogMsg);
    }
    /**
     * With debug on, each message reaches Log.e twice, once through myLoge and once through
     * myLog(group, msg), and reaches CAccessories.myLog once.
     */
    private static void myLog(String msg) {
        if(!debug)return;
        myLoge(group,msg);
        myLog(group,msg);
    }
}
