/*
 * Builds a fixed table of 256 country slots, each holding a localized name, a two-letter code and
 * a flag bitmap, and answers lookups against it. The constructor resolves every name through the
 * context's string resources and decodes the flags at once, so the names reflect the locale in
 * force when the table is built. Get_code goes from slot index to lowercase code. get_flag and
 * get_name go the other way, scanning for the first slot whose code matches the uppercased
 * argument. Slots 56 to 252 stay null, and every lookup checks for null before reading a slot.
 */
package eu.renvirel.wtcd.minimanager.Planner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;

import java.util.Locale;

public class CountryInfo {

    /**
     * Public and indexed directly by slot number, so outside code may read or replace entries or
     * the whole array.
     */
    public PlanDrawer.CountryInfo[] COUNTRYINFO;

    public CountryInfo(final Context context) {
        // Room for indices 0 to 255; only 0 to 55 and 253 to 255 are filled below.
        COUNTRYINFO = new PlanDrawer.CountryInfo[256];
        // Slot 0 has an empty name and code and no flag, and because get_flag and get_name scan
        // from the start, a lookup for an empty code stops here, giving a null flag and an empty
        // name.
        COUNTRYINFO[0] = new PlanDrawer.CountryInfo("", "", null);
        // Each entry reads its name from the context's string resources and decodes its flag with
        // BitmapFactory during construction, so building the table decodes 56 bitmaps up front.
        COUNTRYINFO[1] = new PlanDrawer.CountryInfo(context.getString(R.string.Austria), "AT", BitmapFactory.decodeResource(context.getResources(), R.drawable.austria));
        COUNTRYINFO[2] = new PlanDrawer.CountryInfo(context.getString(R.string.Albania), "AL", BitmapFactory.decodeResource(context.getResources(), R.drawable.albania));
        COUNTRYINFO[3] = new PlanDrawer.CountryInfo(context.getString(R.string.Andorra), "AD", BitmapFactory.decodeResource(context.getResources(), R.drawable.andorra));
        COUNTRYINFO[4] = new PlanDrawer.CountryInfo(context.getString(R.string.Armenia), "AM", BitmapFactory.decodeResource(context.getResources(), R.drawable.armenia));
        COUNTRYINFO[5] = new PlanDrawer.CountryInfo(context.getString(R.string.Azerbaijan), "AZ", BitmapFactory.decodeResource(context.getResources(), R.drawable.azerbaijan));
        COUNTRYINFO[6] = new PlanDrawer.CountryInfo(context.getString(R.string.Belgium), "BE", BitmapFactory.decodeResource(context.getResources(), R.drawable.belgium));
        COUNTRYINFO[7] = new PlanDrawer.CountryInfo(context.getString(R.string.Bulgaria), "BG", BitmapFactory.decodeResource(context.getResources(), R.drawable.bulgarian));
        COUNTRYINFO[8] = new PlanDrawer.CountryInfo(context.getString(R.string.Bosnia_and_Herzegovina), "BA", BitmapFactory.decodeResource(context.getResources(), R.drawable.bosnia_and_herzegovina));
        COUNTRYINFO[9] = new PlanDrawer.CountryInfo(context.getString(R.string.Belarus), "BY", BitmapFactory.decodeResource(context.getResources(), R.drawable.belarus));
        COUNTRYINFO[10] = new PlanDrawer.CountryInfo(context.getString(R.string.Switzerland), "CH", BitmapFactory.decodeResource(context.getResources(), R.drawable.switzerland));
        COUNTRYINFO[11] = new PlanDrawer.CountryInfo(context.getString(R.string.Cyprus), "CY", BitmapFactory.decodeResource(context.getResources(), R.drawable.cyprus));
        COUNTRYINFO[12] = new PlanDrawer.CountryInfo(context.getString(R.string.Czech_Republic), "CZ", BitmapFactory.decodeResource(context.getResources(), R.drawable.czech));
        COUNTRYINFO[13] = new PlanDrawer.CountryInfo(context.getString(R.string.Germany), "DE", BitmapFactory.decodeResource(context.getResources(), R.drawable.german));
        COUNTRYINFO[14] = new PlanDrawer.CountryInfo(context.getString(R.string.Denmark), "DK", BitmapFactory.decodeResource(context.getResources(), R.drawable.danish));
        COUNTRYINFO[15] = new PlanDrawer.CountryInfo(context.getString(R.string.Spain), "ES", BitmapFactory.decodeResource(context.getResources(), R.drawable.spanish));
        COUNTRYINFO[16] = new PlanDrawer.CountryInfo(context.getString(R.string.Estonia), "EE", BitmapFactory.decodeResource(context.getResources(), R.drawable.estonian));
        COUNTRYINFO[17] = new PlanDrawer.CountryInfo(context.getString(R.string.France), "FR", BitmapFactory.decodeResource(context.getResources(), R.drawable.french));
        COUNTRYINFO[18] = new PlanDrawer.CountryInfo(context.getString(R.string.Finland), "FI", BitmapFactory.decodeResource(context.getResources(), R.drawable.finnish));
        COUNTRYINFO[19] = new PlanDrawer.CountryInfo(context.getString(R.string.Liechtenstein), "LI", BitmapFactory.decodeResource(context.getResources(), R.drawable.liechtenstein));
        COUNTRYINFO[20] = new PlanDrawer.CountryInfo(context.getString(R.string.Faeroe_Islands), "FO", BitmapFactory.decodeResource(context.getResources(), R.drawable.faroe_islands));
        COUNTRYINFO[21] = new PlanDrawer.CountryInfo(context.getString(R.string.United_Kingdom), "GB", BitmapFactory.decodeResource(context.getResources(), R.drawable.english));
        COUNTRYINFO[22] = new PlanDrawer.CountryInfo(context.getString(R.string.Georgia), "GE", BitmapFactory.decodeResource(context.getResources(), R.drawable.georgia));
        COUNTRYINFO[23] = new PlanDrawer.CountryInfo(context.getString(R.string.Greece), "GR", BitmapFactory.decodeResource(context.getResources(), R.drawable.greek));
        COUNTRYINFO[24] = new PlanDrawer.CountryInfo(context.getString(R.string.Hungary), "HU", BitmapFactory.decodeResource(context.getResources(), R.drawable.hungarian));
        COUNTRYINFO[25] = new PlanDrawer.CountryInfo(context.getString(R.string.Croatia), "HR", BitmapFactory.decodeResource(context.getResources(), R.drawable.croatian));
        COUNTRYINFO[26] = new PlanDrawer.CountryInfo(context.getString(R.string.Italy), "IT", BitmapFactory.decodeResource(context.getResources(), R.drawable.italian));
        COUNTRYINFO[27] = new PlanDrawer.CountryInfo(context.getString(R.string.Ireland), "IE", BitmapFactory.decodeResource(context.getResources(), R.drawable.ireland));
        COUNTRYINFO[28] = new PlanDrawer.CountryInfo(context.getString(R.string.Iceland), "IS", BitmapFactory.decodeResource(context.getResources(), R.drawable.iceland));
        COUNTRYINFO[29] = new PlanDrawer.CountryInfo(context.getString(R.string.Kazakhstan), "KZ", BitmapFactory.decodeResource(context.getResources(), R.drawable.kazakhstan));
        COUNTRYINFO[30] = new PlanDrawer.CountryInfo(context.getString(R.string.Luxembourg), "LU", BitmapFactory.decodeResource(context.getResources(), R.drawable.luxembourg));
        COUNTRYINFO[31] = new PlanDrawer.CountryInfo(context.getString(R.string.Lithuania), "LT", BitmapFactory.decodeResource(context.getResources(), R.drawable.lithuanian));
        COUNTRYINFO[32] = new PlanDrawer.CountryInfo(context.getString(R.string.Latvia), "LV", BitmapFactory.decodeResource(context.getResources(), R.drawable.latvian));
        COUNTRYINFO[33] = new PlanDrawer.CountryInfo(context.getString(R.string.Malta), "MT", BitmapFactory.decodeResource(context.getResources(), R.drawable.maltese));
        COUNTRYINFO[34] = new PlanDrawer.CountryInfo(context.getString(R.string.Monaco), "MC", BitmapFactory.decodeResource(context.getResources(), R.drawable.monaco));
        COUNTRYINFO[35] = new PlanDrawer.CountryInfo(context.getString(R.string.Republic_of_Moldova), "MD", BitmapFactory.decodeResource(context.getResources(), R.drawable.moldova));
        COUNTRYINFO[36] = new PlanDrawer.CountryInfo(context.getString(R.string.Macedonia), "MK", BitmapFactory.decodeResource(context.getResources(), R.drawable.macedonia));
        COUNTRYINFO[37] = new PlanDrawer.CountryInfo(context.getString(R.string.Norway), "NO", BitmapFactory.decodeResource(context.getResources(), R.drawable.norway));
        COUNTRYINFO[38] = new PlanDrawer.CountryInfo(context.getString(R.string.Netherlands), "NL", BitmapFactory.decodeResource(context.getResources(), R.drawable.dutch));
        COUNTRYINFO[39] = new PlanDrawer.CountryInfo(context.getString(R.string.Portugal), "PT", BitmapFactory.decodeResource(context.getResources(), R.drawable.portuguese));
        COUNTRYINFO[40] = new PlanDrawer.CountryInfo(context.getString(R.string.Poland), "PL", BitmapFactory.decodeResource(context.getResources(), R.drawable.polish));
        COUNTRYINFO[41] = new PlanDrawer.CountryInfo(context.getString(R.string.Romania), "RO", BitmapFactory.decodeResource(context.getResources(), R.drawable.romanian));
        COUNTRYINFO[42] = new PlanDrawer.CountryInfo(context.getString(R.string.San_Marino), "SM", BitmapFactory.decodeResource(context.getResources(), R.drawable.sanmarino));
        COUNTRYINFO[43] = new PlanDrawer.CountryInfo(context.getString(R.string.Russian_Federation), "RU", BitmapFactory.decodeResource(context.getResources(), R.drawable.russian));
        COUNTRYINFO[44] = new PlanDrawer.CountryInfo(context.getString(R.string.Sweden), "SE", BitmapFactory.decodeResource(context.getResources(), R.drawable.swedish));
        COUNTRYINFO[45] = new PlanDrawer.CountryInfo(context.getString(R.string.Slovakia), "SK", BitmapFactory.decodeResource(context.getResources(), R.drawable.slovak));
        COUNTRYINFO[46] = new PlanDrawer.CountryInfo(context.getString(R.string.Slovenia), "SI", BitmapFactory.decodeResource(context.getResources(), R.drawable.slovenian));
        COUNTRYINFO[47] = new PlanDrawer.CountryInfo(context.getString(R.string.Turkmenistan), "TM", BitmapFactory.decodeResource(context.getResources(), R.drawable.turkmenistan));
        COUNTRYINFO[48] = new PlanDrawer.CountryInfo(context.getString(R.string.Turkey), "TR", BitmapFactory.decodeResource(context.getResources(), R.drawable.turkey));
        COUNTRYINFO[49] = new PlanDrawer.CountryInfo(context.getString(R.string.Ukraine), "UA", BitmapFactory.decodeResource(context.getResources(), R.drawable.ukraine));
        COUNTRYINFO[50] = new PlanDrawer.CountryInfo(context.getString(R.string.Vatican_City), "VA", BitmapFactory.decodeResource(context.getResources(), R.drawable.vatican));
        // This slot has an empty code, so code lookups stop at slot 0 instead and it is reachable
        // only by index; Get_code(51) returns an empty string.
        COUNTRYINFO[51] = new PlanDrawer.CountryInfo(context.getString(R.string.Yugoslavia), "", BitmapFactory.decodeResource(context.getResources(), R.drawable.yugoslavia));
        COUNTRYINFO[52] = new PlanDrawer.CountryInfo(context.getString(R.string.Montenegro), "ME", BitmapFactory.decodeResource(context.getResources(), R.drawable.montenegro));
        COUNTRYINFO[53] = new PlanDrawer.CountryInfo(context.getString(R.string.Serbia), "RS", BitmapFactory.decodeResource(context.getResources(), R.drawable.serbian));
        COUNTRYINFO[54] = new PlanDrawer.CountryInfo(context.getString(R.string.Uzbekistan), "UZ", BitmapFactory.decodeResource(context.getResources(), R.drawable.uzbekistan));
        COUNTRYINFO[55] = new PlanDrawer.CountryInfo(context.getString(R.string.Tajikistan), "TJ", BitmapFactory.decodeResource(context.getResources(), R.drawable.tajikistan));

        // 56-tól szabadon
        COUNTRYINFO[253] = new PlanDrawer.CountryInfo(context.getString(R.string.European_Community), "", BitmapFactory.decodeResource(context.getResources(), R.drawable.europeanunion));
        // Slots 253 to 255 also carry empty codes and are reachable only by index. Slots 254 and
        // 255 have no flag, so anything drawing them gets a null bitmap.
        COUNTRYINFO[254] = new PlanDrawer.CountryInfo(context.getString(R.string.Rest_of_Europe), "", null);
        COUNTRYINFO[255] = new PlanDrawer.CountryInfo(context.getString(R.string.Rest_of_the_world), "", null);
    }

    /**
     * Returns the lowercase code for a slot index, falling back to "hu" when the table is null,
     * the index is outside the array, or the slot or its code is null. For example, 13 gives "de",
     * 300 gives "hu" and 60 (an empty slot) gives "hu". Slots 51 and 254 give an empty string,
     * because their code is empty rather than null.
     */
    public String Get_code(final int countrycode) {

        // The table is public and can be replaced, so these guards cover a null or shorter array
        // before indexing.
        if (COUNTRYINFO == null) {
            return "hu";
        }
        if (countrycode < 0) {
            return "hu";
        }
        if (countrycode >= COUNTRYINFO.length) {
            return "hu";
        }
        if (COUNTRYINFO[countrycode] == null || COUNTRYINFO[countrycode].code == null) {
            return "hu";
        }

        return COUNTRYINFO[countrycode].code.toLowerCase(Locale.ROOT);
    }

    /**
     * Finds the flag for a two-letter code in any case by a linear scan of all slots. It returns
     * null for a null code, for a code no slot has, and for slots stored without a bitmap.
     * Example: "at" uppercases to "AT", matches slot 1 and returns its bitmap.
     */
    public Bitmap get_flag(final String code) {
        if (code == null) {

            return null;
        }
        if (COUNTRYINFO == null) {
            return null;
        }
        if (COUNTRYINFO.length == 0) {
            return null;
        }

        for (PlanDrawer.CountryInfo i : COUNTRYINFO) {
            // The argument is uppercased again for each slot; only the first matching slot counts,
            // so a repeated code resolves to the lowest index.
            if ((i != null) && (i.code != null) && (i.code.equals(code.toUpperCase(Locale.ROOT)))) {
                return i.bmp;
            }
        }
        return null;
    }

    /**
     * Maps a code to its localized country name by the same case-insensitive scan as get_flag,
     * returning the argument unchanged when the table is null or empty or no slot matches. For
     * example, "se" gives the name from slot 44 and "xx" gives "xx".
     */
    public String get_name(final String code) {

        if (COUNTRYINFO == null) {
            return code;
        }
        if (COUNTRYINFO.length == 0) {
            return code;
        }

        for (PlanDrawer.CountryInfo i : COUNTRYINFO) {
            if ((i != null) && (i.code != null) && i.code.equals(code.toUpperCase(Locale.ROOT))) {
                return (i.name);
            }
        }

        return code;
    }

}
