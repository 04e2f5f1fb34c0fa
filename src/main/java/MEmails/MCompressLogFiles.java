/*
 * Builds a diagnostic archive when constructed, in a fixed order. It names the archive from the
 * device id and current time, scans the settings folder (deleting earlier .ZIP files and
 * collecting the logs and database files), writes the archive, and then checks whether it still
 * exists before handing its path on. Listing and zipping failures are logged, not thrown. Ordinary
 * logging reaches the logs only when debug is true.
 */
package MEmails;

import android.util.Log;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * All work happens in the constructor. It zips the .csv logs and the RenviRelM.db3 files from
 * MSettings.AETRControlfolder, then passes the archive path to MSendEmail.EmailFaults.
 */
@SuppressWarnings("unused")
public class MCompressLogFiles {

    String path = "";
    /**
     * Chunk size for both the read buffer and the buffered input stream.
     */
    private static final int BUFFER = 2048;
    String ZipFileName = "CardReaderLogs.ZIP";
    /**
     * When false, myLog and myLoge do nothing; myLogError and myLogAlways log regardless.
     */
    Boolean debug = false;
    String group = "CompressLogFiles";


    public MCompressLogFiles() {
        // The device id from GetRequested_by, directly followed by the formatted current time and
        // .ZIP, with no separator.
        ZipFileName = MSendEmail.GetRequested_by().concat((MAccessories.DatetoyyyyMMddHHmmtoFilename(MAccessories.CalendarNow()).concat(".ZIP")));
        // path must be set before the scan, which reads it. The scan runs as zip's argument, so
        // old archives are gone and the list is fixed before the new file is opened; the archive
        // can never include itself.
        path = MSettings.AETRControlfolder;
        zip(DeleteZipFileIfExsits(),path.concat("/").concat(ZipFileName));
        // A failed archive is removed by zip, and the e-mail then goes without an attachment.
        File archive = new File(path.concat("/").concat(ZipFileName));
        MSendEmail.EmailFaults(archive.exists() ? archive.getPath() : "");
    }


    /**
     * Returns null when the folder can't be listed or nothing matched; zip then fails on the null
     * list and removes the empty archive.
     */
    private ArrayList<File> DeleteZipFileIfExsits()  {
        ArrayList<File> list = null;
        try {
            myLog("DeleteZipFileIfExsits file = ");
            File folder = new File(path);
            File[] fileParts = folder.listFiles();
            if ((fileParts != null && fileParts.length > 0)) {
                for (int i = 0; i < fileParts.length; i++) {
                    // The match is case-sensitive and needs position > 0, so a lowercase .zip, or
                    // a name starting with .ZIP, is kept.
                    if (fileParts[i].getName().indexOf(".ZIP") > 0) {
                        fileParts[i].delete();
                        Log.e("deleteLog", "file = " +fileParts[i]);
                    }
                    // .csv may appear anywhere after the first character, so a name like a.csv.bak
                    // counts. A name that also contains RenviRelM.db3 is added twice, and the
                    // repeated entry name then makes zip fail.
                    if (fileParts[i].getName().indexOf(".csv") > 0) {
                        if (list == null)
                            list = new ArrayList<File>();
                        myLog("list = " +fileParts[i].getName());
                        list.add(fileParts[i]);
                    }
                    // Any position counts, so files whose names extend RenviRelM.db3 are included
                    // too.
                    if (fileParts[i].getName().indexOf("RenviRelM.db3") >= 0) {
                        if (list == null)
                            list = new ArrayList<File>();
                        myLog("list = " +fileParts[i].getName());
                        list.add(fileParts[i]);
                    }
                }

            }
        } catch (Exception e) {
            String server_status = "iOException = "+e.getLocalizedMessage();
            myLogError(server_status);
        };
        return list;
    }



    /**
     * Each file becomes a top-level entry named after the file. Any exception, including a null
     * list when nothing matched, is logged, ends the archive early and removes it.
     */
    public void zip(ArrayList<File> _files, String zipFileName) {
        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        try {
            // Opening the output truncates any file of that name. If this throws, nothing exists
            // for the delete below to remove.
            FileOutputStream dest = new FileOutputStream(zipFileName);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < _files.size(); i++) {
                myLog("Adding: " + _files.get(i).getName());
                FileInputStream fi = new FileInputStream(_files.get(i));
                origin = new BufferedInputStream(fi, BUFFER);

                ZipEntry entry = new ZipEntry(_files.get(i).getName());
                // Starting a new entry closes the previous one, so no explicit closeEntry is
                // needed.
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // Closing writes the archive's central directory; before that the file is not a
            // readable zip.
            out.close();
        } catch (Exception e) {
            myLogError("zip exception = " +e.getLocalizedMessage());
            // removed from the folder now; closing the streams below no longer brings it back
            new File(zipFileName).delete();
        } finally {
            // This also runs after success. Closing an already closed stream does nothing here,
            // and close failures are only logged.
            try {
                if (origin != null)
                    origin.close();
            } catch (Exception e) {
                myLog("zip close exception = " +e.getLocalizedMessage());
            }
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
                myLog("zip close exception = " +e.getLocalizedMessage());
            }
        }
    }

    private void myLoge(String msg) {
        if (!debug)
            return;
        myLoge(group, msg);
        MAccessories.myLog(group, msg);
    }

    private void myLog(String msg) {
        if (!debug)
            return;
        myLog(group, msg);
    }

    private void myLoge(String tag, String msg) {
        if (!debug)
            return;
        Log.e(tag, msg);
    }

    private void myLog(String tag, String msg) {
        if (!debug)
            return;
        Log.e(tag, msg);
        MAccessories.myLog(tag, msg);
    }

    public void myLogError(String msg) {
        // Writes a quoted, semicolon-separated record with the group and message to the
        // MAccessories log, and the bare message to Logcat.
        String logmsgs = "taskname=\";\""+group+"\";\t\t;\"Error=\";\""+msg+"\"";
        MAccessories.myLog(group, logmsgs);
        Log.e(group, msg);
    }

    private void myLogAlways(String msg) {
        Log.e(group, msg);
        MAccessories.myLog(group, msg);
    }


}
