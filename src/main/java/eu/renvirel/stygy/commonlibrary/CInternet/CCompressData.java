/*
 * Compresses byte arrays and strings with gzip and decompresses them, returning a logged null on
 * failure rather than an exception. decompressgzip reads a gzip stream to its end. If the input
 * cannot be read as gzip, it retries it as a zlib stream through decompessData, which needs the
 * exact decompressed length. The remaining public methods delegate to these: the string and
 * CompressByteArrayTobyteArray methods go through gzip(byte[]), and DecompessData goes through
 * decompressgzip. Debug logging is off by default, while errors always go to
 * CAccessories.myLogError.
 */
package eu.renvirel.stygy.commonlibrary.CInternet;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

public class CCompressData {
    static Boolean debug = false;
    static String group = "CompressData";

    /**
     * Inflates a zlib stream into exactly length bytes; the output must fill the buffer and
     * nothing may remain. With length 100, a stream holding 80 bytes gives resultLength 80 and
     * fails. A stream holding 120 bytes fills the buffer, but the one-byte probe then inflates
     * more, so it also fails. Every failure, including the IOException thrown here, is caught,
     * logged and returned as null.
     */
    public static byte [] decompessData (byte [] dataarr, int length) throws IOException {
        // A zero length returns null before any Inflater is created.
        if(length == 0) return null;
        byte[] decompressedData = null;
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(dataarr, 0, dataarr.length);
            decompressedData = new byte[length];
            int resultLength = inflater.inflate(decompressedData);
            if(length != resultLength || inflater.inflate(new byte[1]) > 0) throw new IOException("Decompresion fault");
            return decompressedData;
        } catch (Exception e) {
            CAccessories.myLogError(group, "DecompessData =" + e.getLocalizedMessage());
            return null;
        } finally {
            // Frees the Inflater's native memory on both the success and the failure path.
            inflater.end();
        }
    }

    public static byte [] CompressByteArrayTobyteArray (byte[] arrayIn) {
        try {
            myLog("CompressByteArrayTobyteArray length = "+arrayIn.length);
            return gzip(arrayIn);
        } catch (IOException e) {
            CAccessories.myLogError(group, "CompressByteArrayTobyteArray iOException = " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Returns the gzip bytes of input; null input, or any failure while writing, gives null, and a
     * failure is logged first.
     */
    public static byte[] gzip(byte[] input) throws IOException{
        myLog("Start gzip");
        if(input == null) return null;
        GZIPOutputStream gzipOutputStream0 = null;
        byte[] compressedbytearray = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            gzipOutputStream0 = new GZIPOutputStream(baos);
            gzipOutputStream0.write(input);
            gzipOutputStream0.flush();
            // Closing finishes the deflate data and writes the gzip trailer into baos, so reading
            // baos before this would give incomplete output.
            gzipOutputStream0.close();
            compressedbytearray = baos.toByteArray();
            myLog("Finish original length=" + input.length + " compressed size=" + compressedbytearray.length);
            return compressedbytearray;
        } catch (Exception e) {
            CAccessories.myLogError(group, "gzip Exception = " + e.getLocalizedMessage());
        }
        finally {
            // Covers the exception path; on success the stream is already closed, and closing a
            // closed GZIPOutputStream does nothing more.
            try {
                if (gzipOutputStream0 != null) {
                    gzipOutputStream0.close();
                    gzipOutputStream0 = null;
                }
            }catch (Exception e) {
                CAccessories.myLogError(group, "gzip Exception2  = " + e.getLocalizedMessage());
            }
        }
        myLog("gzip result = null");
        return null;
    }




    public static byte[] gzip(String convert){
        try {
            // getBytes uses the platform default charset, so the text is recovered only when it is
            // decoded with the same charset.
            byte[] srcBytes = convert.getBytes();
            return gzip(srcBytes);
        } catch (IOException e) {
            CAccessories.myLogError(group, "gzip iOException = " + e.getLocalizedMessage());
            return null;
        }
    }
    public static byte[] DecompessData (byte[] input, int rawlength) throws IOException {
        return decompressgzip(input,rawlength);
    }

        /**
         * rawlength is used only if the gzip attempt throws and the zlib fallback runs, where it
         * must equal the exact decompressed size.
         */
        public static byte[] decompressgzip (byte[] input, int rawlength) throws IOException {
        if(input == null) return null;
        myLog("decompressgzip = "+input.length);
        GZIPInputStream gunzip = null;
        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        try {
            in =new ByteArrayInputStream(input);
            out = new ByteArrayOutputStream();
            gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int length;
            // Reads in 1024-byte chunks until end of stream, so on the gzip path rawlength does
            // not limit the output size.
            while ((length = gunzip.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            myLog("decompress is ready");
            return  out.toByteArray();
        } catch (IOException e) {
            CAccessories.myLogError(group, "decompressgzip IOException = " + e.getLocalizedMessage());
            // not gzip data: fall back to raw inflate
            try {
                // Exceptions from the fallback are swallowed, so the caller gets null when neither
                // format decodes.
                return decompessData(input,rawlength);
            } catch (Exception ex) {
            }
            return null;
        }finally {
            try {
                gunzip.close();
                out.close();
                in.close();
            }catch (Exception e) {
                CAccessories.myLogError(group, "decompressgzip final Exception = " + e.getLocalizedMessage());
            }
        }
    }






    /**
     * Uses the same default-charset encoding as gzip(String) and returns null when compression
     * fails.
     */
    public static byte [] CompressStringTobyteArray (String string) {
        byte[] bytearray = string.getBytes();
        return CompressByteArrayTobyteArray(bytearray);
    }

    private static void myLoge (String who, String msg) {
        if(debug) {
            Log.e(who, msg);
        }
    }
    private static void myLoge(String msg){
        if(debug) {
            myLoge(group,msg);
        }
    }

    private static void myLog (String who, String msg) {
        if(debug) {
            Log.e(who, msg);
            CAccessories.myLog(who, msg);
        }
    }
    private static void myLog(String msg){
        if(debug) {
            myLog(group,msg);
        }
    }
    /**
     * Logs whether or not debug is set.
     */
    private static void myLogAlways(String msg) {
        Log.e(group,msg);
        CAccessories.myLog(group,msg);
    }

}
