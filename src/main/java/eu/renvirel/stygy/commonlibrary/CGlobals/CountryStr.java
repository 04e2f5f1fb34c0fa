/*
 * Describes a country by byte code, two-letter code and name, and keeps an accent-free copy of the
 * name made by NFKD decomposition and removal of combining marks, so "Österreich" becomes
 * "Osterreich".
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

import android.content.Context;

import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;

import java.text.Normalizer;

public class CountryStr {
    public String Name = null;
    public String Name_normalized = null;
    public String Code2 = null;
    public Byte code = 0;
    public Boolean Checked = false;

    public CountryStr(byte code,String Name,String Code2) {
        this.code = code;
        this.Name=Name;
        this.Code2=Code2;
        Name_normalized = Normalizer.normalize(Name, Normalizer.Form.NFKD).replaceAll("\\p{InCombiningDiacriticalMarks}+",
                "");


    }
    /**
     * Derives Code2 and Name from the byte code through CToolUtc; in either constructor a null
     * Name makes Normalizer.normalize throw NullPointerException.
     */
    public CountryStr(Context context,byte code){
        this.code = code;
        this.Code2 = CToolUtc.byte_to_Code2(code);
        this.Name = CToolUtc.Get_Country_name_Codae2(context,code);
        Name_normalized = Normalizer.normalize(Name, Normalizer.Form.NFKD).replaceAll("\\p{InCombiningDiacriticalMarks}+",
                "");

    }
}
