/*
 * Translates between European country names, two-letter country codes and language codes using one
 * static table whose rows are {name, country code, language code}. Every lookup scans the rows
 * from the top and returns a column of the first matching row, or an empty string when none
 * matches. The payment and pricing classes use it to decide whether a country or language counts
 * as "hu". Debug output goes through CAccessories and Log.e, and only when
 * CGlobalDatas.Debug_version was true at class load.
 */
package eu.renvirel.stygy.commonlibrary.CInternet.WebShop;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

public class CountriesAndCodes
{
    /**
     * Several rows have "." in the language column. Because lookups take the first match, a
     * language lookup for "." lands on the Austria row. Every other language code, every country
     * code and every name occurs once, so those lookups have one answer.
     */
    public static String [][] ContriesandCodes={
            { "Albania" , "AL","sq"},
            { "Andorra" , "AD","ca"},
            { "Armenia" , "AM","hy"},
            { "Austria" , "AT","."},
            { "Azerbaijan" , "AZ","az"},
            { "Belarus" , "BY","."},
            { "Belgium" , "BE","."},
            { "Bosnia and Herzegovina" , "BA","bs"},
            { "Bulgaria" , "BG","bg"},
            { "Croatia" , "HR","hr"},
            { "Cyprus" , "CY","."},
            { "Czech Republic" , "CZ","cs"},
            { "Denmark" , "DK","da"},
            { "Estonia" , "EE","et"},
            { "Faroe Islands" , "FO","fo"},
            { "Finland" , "FI","fi"},
            { "France" , "FR","fr"},
            { "Georgia" , "GE","ka"},
            { "Germany" , "DE","de"},
            { "Gibraltar" , "GI","."},
            { "Greece" , "GR","el"},
            { "Guernsey" , "GG","."},
            { "Hungary" , "HU","hu"},
            { "Iceland" , "IS","is"},
            { "Isle of Man" , "IM","."},
            { "Italy" , "IT","it"},
            { "Jersey" , "JE","."},
            { "Latvia" , "LV","lv"},
            { "Liechtenstein" , "LI","."},
            { "Lithuania" , "LT","lt"},
            { "Luxembourg" , "LU","."},
            { "Macedonia" , "MK","mk"},
            { "Malta" , "MT","mt"},
            { "Moldova" , "MD","."},
            { "Monaco" , "MC","."},
            { "Montenegro" , "ME","."},
            { "Netherlands" , "NL","nl"},
            { "Norway" , "NO","no"},
            { "Poland" , "PL","pl"},
            { "Portugal" , "PT","pt"},
            { "Republic of Ireland" , "IE","ga"},
            { "Romania" , "RO","ro"},
            { "Russia" , "RU","ru"},
            { "San Marino" , "SM","."},
            { "Serbia" , "RS","sr"},
            { "Slovakia" , "SK","sk"},
            { "Slovenia" , "SI","sl"},
            { "Spain" , "ES","es"},
            { "Sweden" , "SE","sv"},
            { "Switzerland" , "CH","."},
            { "Turkey" , "TR","tr"},
            { "Ukraine" , "UA","uk"},
            { "United Kingdom (UK)" , "GB","en"},
            { "Vatican" , "VA","."}
    };

    public CountriesAndCodes()
    {
    }
    /**
     * Copied once when the class is initialised, so changing CGlobalDatas.Debug_version later does
     * not affect it.
     */
    static  Boolean debug = CGlobalDatas.Debug_version;
    static  String group="CountriesAndCodes";
    /**
     * Compares the trimmed, lowercased input with the language column exactly as stored. "HU "
     * gives "Hungary", and "en" gives "United Kingdom (UK)". An unknown code gives "", and a null
     * code throws NullPointerException.
     */
    public static String  language_to_country(String  language_code)
    {
        myLog("language = "+language_code+" ContriesandCodes.length = "+ContriesandCodes.length);
        for(int index_cc=0;index_cc<ContriesandCodes.length;index_cc++)
        {
            myLog("index = "+index_cc+" ContriesandCodes[index][2] = "+ContriesandCodes[index_cc][2]);
            if (ContriesandCodes[index_cc][2].equals(language_code.trim().toLowerCase()))
            {
                myLog("ContriesandCodes[index][0]"+ContriesandCodes[index_cc][0]);
                return ContriesandCodes[index_cc][0];
            }
        }
        myLog("return");
        return "";
    }
    /**
     * Matches the country-code column ignoring case and returns the language column. "gb" gives
     * "en", "AT" gives ".", and an unknown code gives "". A null argument throws
     * NullPointerException.
     */
    public static String  country_code_to_language_code(String  Country_code)
    {
        myLog("language = "+Country_code+" ContriesandCodes.length = "+ContriesandCodes.length);
        for(int index_cc=0;index_cc<ContriesandCodes.length;index_cc++)
        {
            myLog("index = "+index_cc+" ContriesandCodes[index][2] = "+ContriesandCodes[index_cc][2]);
            if (ContriesandCodes[index_cc][1].toLowerCase().equals(Country_code.trim().toLowerCase()))
            {
                myLog("ContriesandCodes[index][0]"+ContriesandCodes[index_cc][0]);
                return ContriesandCodes[index_cc][2];
            }
        }
        myLog("return");
        return "";
    }
    /**
     * Reverse of country_code_to_language_code. "hu" gives "HU" in upper case as stored, which
     * GetPrice lowercases before comparing. It gives "" when nothing matches and throws
     * NullPointerException on null.
     */
    public static String  language_to_country_code(String  language_code)
    {
        myLog("language = "+language_code+" ContriesandCodes.length = "+ContriesandCodes.length);
        for(int index_cc=0;index_cc<ContriesandCodes.length;index_cc++)
        {
            myLog("index = "+index_cc+" ContriesandCodes[index][2] = "+ContriesandCodes[index_cc][2]);
            if (ContriesandCodes[index_cc][2].equals(language_code.trim().toLowerCase()))
            {
                myLog("ContriesandCodes[index][0]"+ContriesandCodes[index_cc][0]);
                return ContriesandCodes[index_cc][1];
            }
        }
        myLog("return");
        return "";
    }
    /**
     * Matches the full country name ignoring case and surrounding spaces, and returns the country
     * code in lower case. " hungary" gives "hu", and "United Kingdom (UK)" gives "gb". Null input
     * returns null but an unknown name returns "", so callers must handle both.
     */
    public static String  country_toWoocommerce_code(String  country)
    {
        if (country == null)
        {
            return null;
        }
        myLog("Country = "+country+" ContriesandCodes.length = "+ContriesandCodes.length);
        for(int index_cc=0;index_cc<ContriesandCodes.length;index_cc++)
        {
            myLog("index = "+index_cc+" ContriesandCodes[index][2] = "+ContriesandCodes[index_cc][2]);
            if (ContriesandCodes[index_cc][0].toLowerCase().trim().equals(country.trim().toLowerCase()))
            {
                myLog("ContriesandCodes[index][0]"+ContriesandCodes[index_cc][0]);
                return ContriesandCodes[index_cc][1].toLowerCase();
            }
        }
        myLog("return");
        return "";
    }

    private static void myLoge(String tag, String value) {
        if (debug) {
            Log.e(tag, value);
        }
    }

    private static void myLoge(String value) {
        if (debug) {
            myLoge(group, value);
        }
    }

    /**
     * When debug is set, sends each message to both CAccessories.myLog and Log.e under the same
     * tag.
     */
    private static void myLog(String tag, String value) {
        if (debug) {
            CAccessories.myLog(tag, value);
            myLoge(tag, value);
        }
    }

    private static void myLog(String value) {
        if (debug) {
            myLog(group, value);
        }
    }

}
