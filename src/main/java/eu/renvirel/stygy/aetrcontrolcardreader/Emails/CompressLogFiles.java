/*
 * Packs diagnostic files into one archive and hands it to the fault-report email. The constructor
 * fixes the order: it names the archive, resolves the external cache directory into path, and
 * deletes earlier .ZIP files there. It then collects matching files from
 * LGlobalData.AETRControlfolder, writes the archive, and passes it on only if it still exists.
 * path is the only state these steps share. Ordinary logging is off through debug, while
 * myLogError always logs.
 */
package eu.renvirel.stygy.aetrcontrolcardreader.Emails;

import CalleTec.LGlobalData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * All the work happens in the constructor. It zips the .csv files and the RenviRel.db3 file
 * from AETRControlfolder into the external cache, then opens an email chooser with the archive
 * attached.
 */
public class CompressLogFiles {

    /**
     * Chunk size for the input buffer and for each read-write step while copying a file into the
     * archive.
     */
    private static final int BUFFER = 2048;
    String path = "";
    String ZipFileName = "CardReaderLogs.ZIP";
    Boolean debug = false;
    String group = "CompressLogFiles";


    public CompressLogFiles(Context context) {
        // The name is the identifier, then the formatted current time, then .ZIP, with no
        // separator between them.
        ZipFileName = SendEmail.GetRequested_by().concat(LAccessories.DatetoyyyyMMddHHmmtoFilename(LAccessories.CalendarNow()).concat(".ZIP"));
        File filepath = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable. The
        // NullPointerException from getPath is caught, path stays empty, and the delete step then
        // returns at once.
        try {
            path = filepath.getPath();
        } catch (NullPointerException e) {
            //no external cache directory, path stays empty
        }
        // Old archives are removed before the new one is written, so the new archive is the only
        // .ZIP file left in the cache directory.
        DeleteZipFileIfExsits(path);
        zip(CollectLogs(LGlobalData.AETRControlfolder), path.concat("/").concat(ZipFileName));
        File archive = new File(path.concat("/").concat(ZipFileName));
        // zip() deletes the archive when it fails, so exists() turns a failure into null and the
        // email opens without an attachment.
        SendEmail.EmailFaults(context, archive.exists() ? archive : null);
    }

    private void DeleteZipFileIfExsits(String file) {

        if (file.trim().equals("")) {
            return;
        }
        try {
            myLog("DeleteZipFileIfExsits file = " + file);
            File logFile = new File(file);
            File[] logFiles = logFile.listFiles();
            if (logFiles != null && logFiles.length > 0) {

                for (int i = 0; i < logFiles.length; i++) {        //Delete .ZIP files
                    // indexOf > 0 matches .ZIP anywhere after the first character and is
                    // case-sensitive: old.ZIP is deleted, while old.zip and a name starting with
                    // .ZIP are kept.
                    if (logFiles[i].getName().indexOf(".ZIP") > 0) {
                        logFiles[i].delete();
                        Log.e("deleteLog", "file = " + logFiles[i]);
                    }
                }
            }
        } catch (Exception e) {
            myLogError("iOException = " + e.getLocalizedMessage());
        }
    }

    private ArrayList<File> CollectLogs(String file) {

        // Stays null when the folder is missing, empty, unreadable or has no match; zip() accepts
        // null.
        ArrayList<File> LogFiles = null;
        try {
            myLog("CollectLogs file = " + file);
            File logFile = new File(file);
            File[] logFiles = logFile.listFiles();
            if (logFiles != null && logFiles.length > 0) {

                for (int i = 0; i < logFiles.length; i++) {
                    // Same position rule: report.csv and a.csv.bak are taken, report.CSV is not.
                    // The database file name is matched anywhere, including position 0.
                    if (logFiles[i].getName().indexOf(".csv") > 0) {
                        if (LogFiles == null) {
                            LogFiles = new ArrayList<>();
                        }
                        myLog("list = " + logFiles[i].getName());
                        LogFiles.add(logFiles[i]);
                    }
                    if (logFiles[i].getName().indexOf("RenviRel.db3") >= 0) {
                        if (LogFiles == null) {
                            LogFiles = new ArrayList<>();
                        }
                        myLog("list = " + logFiles[i].getName());
                        LogFiles.add(logFiles[i]);

                    }
                }
            }

        } catch (Exception e) {
            myLogError("iOException = " + e.getLocalizedMessage());

        }
        return LogFiles;
    }

    /**
     * With a null list, an archive with no entries is still written. Any exception ends the whole
     * archive, is logged, its streams are closed and the partial archive is removed.
     */
    public void zip(ArrayList<File> zipFile, String zip) {
        BufferedInputStream origin = null;
        FileOutputStream dest = null;
        ZipOutputStream out = null;
        try {
            myLog("zipFile = " + zip);
            dest = new FileOutputStream(zip);
            myLog("FileOutputStream dest");
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            myLog("ZipOutputStream out ");
            byte data[] = new byte[BUFFER];
            if(zipFile==null){
                myLog("LogFiles==null");
            } else {
                for (int i = 0; i < zipFile.size(); i++) {
                    myLog("Adding: " + zipFile.get(i).getName());
                    FileInputStream fi = new FileInputStream(zipFile.get(i));
                    origin = new BufferedInputStream(fi, BUFFER);
                    // Entries use the bare file name, so the archive has no folders; putNextEntry
                    // also closes the previous entry.
                    ZipEntry entry = new ZipEntry(zipFile.get(i).getName());
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                    origin.close();
                }
            }
            // Closing writes the archive's central directory and closes the buffered and file
            // streams beneath it; without it the file is not a readable archive.
            out.close();
        } catch (Exception e) {
            myLogError("zip exception = " + e.getLocalizedMessage());
            // All streams are closed before the delete so the file handle is released.
            for (Closeable stream : new Closeable[]{origin, out, dest}) {
                try {
                    if (stream != null) stream.close();
                } catch (IOException closing) {
                    // the archive failed already; it is removed below
                }
            }
            new File(zip).delete();
        }
    }

    /**
     * Error log
     */
    private void myLoge(String me) {
        if (!debug){return;}
        myLoge(group, me);
        LAccessories.myLog(group,me);
    }

    /**
     * Log
     */
    private void myLog(String me) {
        if (!debug){return;}
        myLog(group, me);
    }

    /**
     * Error log
     */
    private void myLoge(String text, String me) {
        if (!debug){return;}
        Log.e(text, me);
    }

    /**
     * Log
     */
    @SuppressLint("LongLogTag")
    private void myLog(String text, String me) {
        if (!debug){return;}
        Log.e(text, me);
        LAccessories.myLog(text, me);

    }

    /**
     * Logs regardless of debug. For message x, the LAccessories line is
     * taskname=";"CompressLogFiles";<tab><tab>;"Error=";"x", which is quoted fields split by
     * semicolons.
     */
    public void myLogError(String message) {
        LAccessories.myLog(group, "taskname=\";\"" + group + "\";\t\t;\"Error=\";\"" + message + "\"");
        Log.e(group, message);
    }

    private void myLogAlways(String me) {
        Log.e(group, me);
        LAccessories.myLog(group, me);
    }

}
