/*
 * Builds a zip archive of the app's log files as soon as an instance is constructed, in a fixed
 * order. The constructor picks a timestamped archive name, first deletes older .ZIP files from the
 * external cache dir, then gathers the .csv logs and the RenviRelMini.db3 database from
 * LGlobalData.AETRControlfolder. It streams them into the new archive and reads the finished
 * archive back into zip_bytes. Failures are caught and logged, never thrown, so a caller must
 * check zip_bytes for null to know whether an archive was produced.
 */
package eu.renvirel.wtcd.minimanager.Error_message;

import CalleTec.LGlobalData;

import android.content.Context;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Constructing this class does all the work. It removes earlier .ZIP files from the external cache
 * dir. It then zips the .csv logs and RenviRelMini.db3 from LGlobalData.AETRControlfolder into
 * a new archive there, and keeps its bytes in zip_bytes.
 */
public class CompressLogFiles_
{
   /**
    * Chunk size for both the input buffering and each read/write step while copying a file into
    * the archive.
    */
   private static final int BUFFER = 2048;
   String                    path = "";
   String                    ZipFileName = "CardReaderLogs.ZIP";
   /**
    * Stays null until the finished archive is read back successfully; any failure before or during
    * that read leaves it null.
    */
   public byte[]             zip_bytes = null;

   Boolean debug = CGlobalDatas.Debug_version;
   String group = "CompressLogFiles";


   public CompressLogFiles_(Context cnt)
   {
      ZipFileName = LAccessories.DatetoyyyyMMddHHmmtoFilename(LAccessories.CalendarNow()).concat(".ZIP");
      // With a non-null IMEI the name becomes IMEI + "_" + timestamp + ".ZIP", e.g.
      // "123_<timestamp>.ZIP"; otherwise the timestamp-only name from the previous line is kept.
      if(CGlobalDatas.IMEI !=null) ZipFileName = CGlobalDatas.IMEI.concat("_").concat(LAccessories.DatetoyyyyMMddHHmmtoFilename(LAccessories.CalendarNow()).concat(".ZIP"));
      myLog("ZipFileName = "+ZipFileName +" LGlobalData.AETRControlfolder = "+LGlobalData.AETRControlfolder);

      File path_ = cnt.getExternalCacheDir();
      // getExternalCacheDir can return null, in which case getPath throws and path stays empty.
      try
      {
      path = path_.getPath();
      }
      catch (NullPointerException e)
      {

      }
   
      // Old archives must be removed before the new one is written, or the new archive would be
      // deleted by the same ".ZIP" match.
      DeleteZipFileIfExsits(path);
   
      zip(CollectLogs(LGlobalData.AETRControlfolder), path.concat("/").concat(ZipFileName));
   }

   private void DeleteZipFileIfExsits(String filename)
   {
      // An empty path (no cache dir) skips the deletion entirely.
      if (filename.trim().equals("")) return;
      try
      {
         myLog("DeleteZipFileIfExsits file = " + filename);
	      File dir = new File(filename);
         File[] LogFiles = dir.listFiles();
         if (LogFiles != null && LogFiles.length > 0)
         {
            for (int i = 0; i < LogFiles.length; i++)
            {
               // The match is case-sensitive and requires ".ZIP" after the first character, so
               // ".zip" files and a file named exactly ".ZIP" are kept.
               if (LogFiles[i].getName().indexOf(".ZIP") > 0) 
               {                   
                  LogFiles[i].delete();
                  myLog("delete file = " + LogFiles[i]);
               }
            }
         }
     
      } catch (Exception e)
      {
         myLogError("iOException = " + e.getLocalizedMessage());
      }
   }

   private ArrayList<File> CollectLogs(String filename)
   {
      // Created lazily, so the method returns null rather than an empty list when the folder is
      // missing, unreadable or holds no matching file.
      ArrayList<File> LogFiles = null;
      try
      {
         myLog("CollectLogs file = " + filename);
	      File dir = new File(filename);
         File[] Localfiles = dir.listFiles();
         if (Localfiles != null && Localfiles.length > 0)
         {
            for (int i = 0; i < Localfiles.length; i++)
            {
               if (Localfiles[i].getName().indexOf(".csv") > 0) 
               {              
                  if(LogFiles == null) LogFiles = new ArrayList<File>();
                  myLog("list = "+Localfiles[i].getName());
                  LogFiles.add(Localfiles[i]);
               }
               // Uses >= 0, unlike the .csv test, so a file named exactly "RenviRelMini.db3"
               // matches.
               if (Localfiles[i].getName().indexOf("RenviRelMini.db3") >= 0) 
               {                   
                  if(LogFiles == null) LogFiles = new ArrayList<File>();
                  myLog("list = "+Localfiles[i].getName());
                  LogFiles.add(Localfiles[i]);
               }
            }
         }
     
      } catch (Exception e)
      {
         myLogError("iOException = " + e.getLocalizedMessage());
      }

      return LogFiles;
   }

   /**
    * Returns true only when the written archive is at least 19,000,000 bytes; any exception leaves
    * size at 0, so failure also returns false.
    */
   public Boolean zip(ArrayList<File> _files, String zipFile)
   {
      long size = 0;
      Boolean ret = false;
      FileOutputStream dest = null;
      ZipOutputStream out = null;
      BufferedInputStream origin = null;
      try
      {
         myLog("zipFile = " + zipFile);

         dest = new FileOutputStream(zipFile);
         myLog("FileOutputStream dest");


         out = new ZipOutputStream(new BufferedOutputStream(dest));
         myLog("ZipOutputStream out ");
         byte data[] = new byte[BUFFER];

         // A null list still produces a valid archive with no entries.
         if (_files == null)
         {

            myLog("LogFiles==null");

         } else for (int i = 0; i < _files.size(); i++)
         {
            myLog("Adding: " + _files.get(i).getName());
	         String name = _files.get(i).getName();
            // oversized logs are dropped, the database is always zipped
            if(_files.get(i).length()<60000000L || name.indexOf("db3")>0)
	         {
		         FileInputStream fi = new FileInputStream(_files.get(i));
		         origin = new BufferedInputStream(fi, BUFFER);
		         ZipEntry entry = new ZipEntry(_files.get(i).getName());

		         out.putNextEntry(entry);
		         int count;
		         while ((count = origin.read(data, 0, BUFFER)) != -1)
		         {
			         out.write(data, 0, count);
		         }
		         origin.close();
        
	         }
	         else
	         {
		         // A skipped oversized log is also deleted from disk; a name containing ".db3" is
		         // never deleted here.
		         if(name.indexOf(".db3")<0) _files.get(i).delete();
	         }
         }
         out.close();//it is important to call or the buffer is flushed on the disk.
         dest.close();

         // The size is taken only after both streams are closed, so it reflects the complete
         // archive.
         File file = new File(zipFile);
         size = file.length();


         try
         {
            InputStream input = new BufferedInputStream(new FileInputStream(file));
            // The array is sized from available() and filled with a single read; any error is
            // swallowed and zip_bytes keeps its previous value.
            zip_bytes = new byte[input.available()];

            input.read(zip_bytes);

            input.close();
         } catch (Exception iex)
         {
         }

      } catch (Exception e)
      {
         myLog("zip exception = " + e.getLocalizedMessage());
      } finally
      {
         // These run on both paths; after normal completion the streams are already closed, and
         // closeQuietly skips nulls and ignores IOException.
         closeQuietly(origin);
         closeQuietly(out);
         closeQuietly(dest);
      }


      if (size >= 19000000) ret = true;
      return ret;


   }

	private static void closeQuietly(Closeable c)
	{
		if (c == null) return;
		try
		{
			c.close();
		} catch (IOException ignored)
		{
		}
	}

	/**
	 * Logs only in debug builds, sending the message both to Log.e and to the LAccessories log.
	 */
	private void myLoge(String msg)
	{
		if (!debug) return;
		myLoge(group, msg);
		LAccessories.myLog(group, msg);
	}
	private void myLog(String msg)
	{
		if (!debug) return;
		myLog(group, msg);

	}

	private void myLoge(String group, String msg)
	{
		if (!debug) return;
		Log.e(group, msg);
	}

	private void myLog(String group, String msg)
	{
		if (!debug) return;
		Log.e(group, msg);
		LAccessories.myLog(group, msg);
	}

	/**
	 * Logs regardless of the debug flag; the LAccessories copy is wrapped in a semicolon-separated
	 * taskname/Error line.
	 */
	public void myLogError(String msg)
	{
		 String line = "taskname=\";\"".concat(group).concat("\";\t\t;\"Error=\";\"").concat(msg).concat("\"");
		 LAccessories.myLog(group, line);
		 Log.e(group, msg);
	}

	/**
	 * Ignores the debug flag and writes to both Log.e and the LAccessories log.
	 */
	private void myLogAlways(String msg)
	{
		Log.e(group, msg);
		LAccessories.myLog(group, msg);
	}
}
