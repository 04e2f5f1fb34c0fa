/*
 * Keeps a few settings as 'key=value' entries separated by ';' in a text file named
 * MiniManager.ini in CAccessories.AETRControlfolder. Each writer first reads the whole file
 * through readinifile, then replaces or appends its own entry. It rebuilds the text with one entry
 * per line and overwrites the file through writetoinifile. GetLanguage parses such an entry array,
 * returns the language, and as a side effect stores the subscription expiry in
 * CGlobalDatas.expires_at. writebytearraytofile stores raw bytes in the same folder, and the
 * logging helpers stay silent while the static debug flag is false.
 */
package eu.renvirel.stygy.commonlibrary;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class CIni {
    /**
     * While false, every logging helper returns at once and nothing is logged.
     */
    static Boolean debug = false;
    static String group="CIni";

    /**
     * Lookups match this prefix anywhere inside an entry through indexOf, not only at its start.
     */
    static final String languagedef = "Language=";

    public static void writelanguagetonin(String Language) {
        final String languagedef = "Language=";
        String [] getmsg;

        // A null result means the file is missing, unreadable or empty, so the file is then
        // created holding only the language entry.
        getmsg= readinifile(CAccessories.AETRControlfolder);
        if (getmsg == null ) {
            writetoinifile(languagedef.concat(Language).concat(";"));
            return;
        }

        Boolean notexists = false;
        String goldini = "";

        // Every entry that contains the prefix is replaced, and each entry is written back
        // followed by ';\r\n'. The line breaks vanish again on reading, because readinifile joins
        // the lines and splits on ';'. Example: ["Language=en", "OverFirstTrial=YES"] with "de"
        // becomes "Language=de;\r\nOverFirstTrial=YES;\r\n".
        for (int counter = 0; counter < getmsg.length; counter++) {
            if (getmsg[counter].indexOf(languagedef) >= 0) {
                getmsg[counter] = languagedef.concat(Language);
                notexists = true;
            }
            goldini = goldini.concat(getmsg[counter]).concat(";\r\n");
        }
        // notexists turns true once any entry was replaced. Only when no entry matched is the new
        // entry appended, last and without a line break.
        if (!notexists) {
            goldini = goldini.concat(languagedef.concat(Language).concat(";"));
        }
        myLog("writelanguagetonin Result = " + goldini);
        writetoinifile(goldini);
    }

    static final String OverFirstTrialdef = "OverFirstTrial=";

    public static void writeOverFirstTrial(Boolean OverFirstTrial) {
        myLog("writeOverFirstTrial");
        String [] getmsg;

        getmsg= readinifile(CAccessories.AETRControlfolder);
        if (getmsg == null ) {
            // With no readable file, a false flag writes nothing at all, and only YES creates the
            // file.
            if (OverFirstTrial ) writetoinifile(OverFirstTrialdef.concat("YES").concat(";"));
            return;
        }

        Boolean notexists = false;
        String goldini = "";

        for (int counter = 0; counter < getmsg.length; counter++) {
            if (getmsg[counter].indexOf(OverFirstTrialdef) >= 0) {
                if (OverFirstTrial ) getmsg[counter] = OverFirstTrialdef.concat("YES");
                else getmsg[counter] = OverFirstTrialdef.concat("NO");
                notexists = true;
            }
            goldini = goldini.concat(getmsg[counter]).concat(";\r\n");
        }
        if (!notexists) {
            if (OverFirstTrial ) goldini = goldini.concat(OverFirstTrialdef.concat("YES")).concat(";");
            else goldini = goldini.concat(OverFirstTrialdef.concat("NO")).concat(";");
        }
        myLog("writeOverFirstTrial Result = " + goldini);
        writetoinifile(goldini);
    }

    static final String SubScritionExpirydef = "SubScritionExpiry=";
    public static void writeSubScritionExpiry(Calendar expires_at) {
        myLog("writeOverFirstTrial");
        String [] getmsg;

        getmsg= readinifile(CAccessories.AETRControlfolder);
        // With no readable file, a null date writes nothing. Otherwise the date is stored in the
        // form given by CAccessories.DatetoyyyyMMdd.
        if (getmsg == null ) {
            if (expires_at != null)
            writetoinifile(SubScritionExpirydef.concat(CAccessories.DatetoyyyyMMdd(expires_at)).concat(";"));
            return;
        }

        Boolean notexists = false;
        String goldini = "";

        // A null date drops every entry that contains the expiry prefix and keeps the other
        // entries in their order.
        if (expires_at == null) {
            myLog("expires_at == null");
            for (int counter = 0; counter < getmsg.length; counter++) {
                if (getmsg[counter].indexOf(SubScritionExpirydef) >= 0)  continue;
                goldini = goldini.concat(getmsg[counter]).concat(";\r\n");
            }
         writetoinifile(goldini);
         return;
        }

        // Uses the same replace-or-append scheme as writelanguagetonin, with the date formatted by
        // CAccessories.DatetoyyyyMMdd.
        for (int counter = 0; counter < getmsg.length; counter++) {
            if (getmsg[counter].indexOf(SubScritionExpirydef) >= 0) {
                getmsg[counter] = SubScritionExpirydef.concat(CAccessories.DatetoyyyyMMdd(expires_at)).concat(";");
                notexists = true;
            }
            goldini = goldini.concat(getmsg[counter]).concat(";\r\n");
        }
        if (!notexists) {
                goldini = goldini.concat(SubScritionExpirydef.concat(CAccessories.DatetoyyyyMMdd(expires_at))).concat(";");
        }
        myLog("writeSubScritionExpiry Result = " + goldini);
        writetoinifile(goldini);
    }

    /**
     * Overwrites MiniManager.ini (append flag false) with the given text in the platform default
     * charset. Null or empty text leaves the existing file untouched. Failures to open or write
     * are only logged when debug is set, and the caller gets no sign of them.
     */
    private static void writetoinifile(String s) {
        FileOutputStream lf;
        if ( s== null) return;
        if ( s.length() == 0) return;

        myLog("writetoinifile = " + s);
        String GopsLogfilename = "MiniManager.ini";
        try {
            File file = new File(CAccessories.AETRControlfolder, GopsLogfilename);
            lf = new FileOutputStream(file,false);
            OutputStreamWriter outputWriter = new OutputStreamWriter(lf);
            int mylen = s.length();
            try {
                outputWriter.write(s, 0, mylen);
                outputWriter.close();
                lf.close();
            } catch (IOException e) {
                myLoge("writetofile", "IOException = " + e.getMessage());
            }
        } catch (FileNotFoundException e) {
            myLoge("writetofile", "FileNotFoundException = " + e.getMessage());
        }
    }


    /**
     * Reads MiniManager.ini from the given folder and joins its lines without separators, then
     * trims the text and splits it on ';'. Example: the lines "Language=en;" and
     * "OverFirstTrial=YES;" give ["Language=en", "OverFirstTrial=YES"], since split drops trailing
     * empty strings. Any exception, such as a missing file, yields null, and so does a file with
     * no lines. initfilePath must not be null, because it is concatenated before the try.
     */
    public static String[] readinifile(String initfilePath) {
        InputStream ins = null;
        String filename = "MiniManager.ini";
        String ret = null;
        String path = initfilePath.concat("/").concat(filename);

        try {

            ins = new FileInputStream(path);
            InputStreamReader inputStreamReader = new InputStreamReader(ins);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line;
            do
            {
                line   = reader.readLine();
                if (line!=null) {
                 if (ret==null) ret="";
                 ret = ret.concat(line);
                }
            }
            while (line!=null);
        }
        catch (Exception e) {
            return null;
        }
        finally {
            if (ins != null){
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        myLog("readinifile = " + ret);
        if (ret==null) return null;
        else
        return ret.trim().split(";");
    }

    /**
     * Tests each entry for the Language prefix first, then OverFirstTrial, then the expiry, and a
     * later matching entry overwrites an earlier value. The value is the text after the prefix:
     * "Language= hu " gives " hu ", which is trimmed on return to "hu".
     */
    public static String GetLanguage(String[] getmsg) {
        if (getmsg== null) return null;
        if (getmsg.length == 0) return null;

        int getofvalue=0;
        String isLanguage=null;
        String isOverFirstTrial=null;
        String isSubScritionExpirydef=null;

        for (int counter=0;counter < getmsg.length;counter++) {
            getofvalue = getmsg[counter].indexOf(languagedef);
            if ( getofvalue >= 0) {
                getofvalue = getofvalue + languagedef.length();
                isLanguage = getmsg[counter].substring(getofvalue);
                continue;
            }

            getofvalue = getmsg[counter].indexOf(OverFirstTrialdef);
            if ( getofvalue >= 0) {
                getofvalue = getofvalue + OverFirstTrialdef.length();
                isOverFirstTrial = getmsg[counter].substring(getofvalue);
                continue;
            }

            getofvalue = getmsg[counter].indexOf(SubScritionExpirydef);
            if ( getofvalue >= 0) {
                getofvalue = getofvalue + SubScritionExpirydef.length();
                isSubScritionExpirydef = getmsg[counter].substring(getofvalue);
            }

        }

        // Runs for every non-empty array and resets CGlobalDatas.expires_at to null unless an
        // expiry entry was found. A null or empty array returns before this point and leaves
        // expires_at unchanged.
        CGlobalDatas.expires_at=null;
        if (isSubScritionExpirydef != null) CGlobalDatas.expires_at = CAccessories.StringToUTCCalendar(isSubScritionExpirydef);

        if (isLanguage == null) return null;
        else return isLanguage.trim();
    }


    /**
     * Writes the bytes to the named file in AETRControlfolder and replaces any earlier content.
     * The result is false only for a null array. Open and write errors are printed to standard
     * output, and the method still returns true.
     */
    public static Boolean writebytearraytofile(String bytefilename, byte[] bytearray) {
        if (bytearray== null) return false;

        File file = new File(CAccessories.AETRControlfolder, bytefilename);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Writes bytes from the specified byte array to this file output stream
            fos.write(bytearray);
        } catch (FileNotFoundException fnfe) {
            System.out.println("File not found" + fnfe);
        } catch (IOException ioe) {
            System.out.println("Exception while writing file " + ioe);
        } finally {
            // close the streams using close method
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
                System.out.println("Error while closing stream: " + ioe);
            }
        }
        return true;
    }

    private static void myLoge(String message) {
        if (!debug) return;
        myLoge(group, message);
    }

    /**
     * Sends the message to Log.e and to CAccessories.myLog, only when debug is true.
     */
    private static void myLog(String message) {
        if (!debug) return;
        myLoge(group, message);
        CAccessories.myLog(group, message);
    }

    private static void myLoge(String group, String message) {
        if (!debug) return;
        Log.e(group, message);
    }

    private static void myLog(String group, String message) {
        if (!debug) return;
        Log.e(group, message);
        CAccessories.myLog(group, message);
    }
}
