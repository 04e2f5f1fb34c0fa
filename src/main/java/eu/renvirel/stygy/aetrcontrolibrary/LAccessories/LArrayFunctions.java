/*
 * Static byte-array helpers for comparison, in-place replacement, concatenation, slicing, hex
 * dumps, big-endian integer conversion and splitting a length-prefixed buffer. getSimpleArray
 * builds on copy and byteArrayToInt, add builds on make, and the hex and integer overloads each
 * funnel into one core method. Several methods catch Throwable and return a fallback (false, null,
 * partial text or a partial list) instead of throwing.
 */
package eu.renvirel.stygy.aetrcontrolibrary.LAccessories;

import java.util.ArrayList;
import java.util.List;

public class LArrayFunctions {

    /**
     * Returns true only when both arrays are non-null, equal in length and match byte by byte. Two
     * nulls give false. Two empty arrays give true, because the loop never runs and nextstep stays
     * true.
     */
    public static  boolean equal(byte [] b1,byte[] b2)
    {
        boolean err=false;
        try {
            if (b1 != null && b2 != null) {
                if (b1.length == b2.length) {
                    boolean nextstep=true;
                    // Having nextstep in the loop condition stops the scan at the first mismatch.
                    for (int i = 0; i < b1.length && nextstep; i++) {
                        if (b1[i] == b2[i]) {
                            nextstep = true;
                        } else {
                            nextstep = false;
                        }
                    }
                    err=nextstep;
                }
            }
        }
        catch (Throwable t)
        {

        }
        return (err);
    }



    /**
     * Changes b1 in place and returns that same array, so the caller sees the change. A null b1
     * throws NullPointerException.
     */
    public static byte[] replace(byte [] b1,byte o,byte r)
    {

        for (int i=0;i<b1.length;i++){
            if (b1[i]==o)
            {
                b1[i]=r;
            }
        }
        return b1;
    }

    /**
     * Works in two passes: it first sums the lengths to size the output, then copies each input in
     * argument order. For example, {1,2} and {3} give {1,2,3}. A null element throws.
     */
    public static byte[] make(byte[]... bInput){
        int n=0;
        for (int i=0;i<bInput.length;i++)
        {
            n = n+bInput[i].length;
        }
        byte bOut[]= new byte[n];
        int m=0;
        for (int i=0;i<bInput.length;i++)
        {
            byte [] b1=bInput[i];
            for (int j=0;j<b1.length;j++)
            {
                bOut[m]=b1[j];
                m++;
            }
        }
        return bOut;
    }

    public static byte[] add(byte [] b1,byte[] b2)
    {
        return make(b1,b2);
    }

    public static byte[] add(byte [] b1,byte b2)
    {
        return make(b1,new byte[] {b2});
    }

    // from is the position from which we copy, to is the last copied position (inclusive)
    public static byte[] copy(byte [] b,int from, int to)
    {
        // to is inclusive, so length is to-from+1, and copy(b,2,3) returns two bytes. A from past
        // the last index gives an empty array. An out-of-range to, a negative length or a null b
        // is caught and gives null.
        byte[] output=null;
        try
        {
            if (from>(b.length-1)) {
                output=new byte[0];
            }
            else
               {
                   int length=to-from+1;
                    output = new byte[length];
                    for (int i=0;i<length;i++){
                        output[i]=b[i+from];
                    }
               }
        }
            catch (Throwable t)
        {
            output=null;
        }
        return output;
    }

    // from is the position from wich we copy, till the end of the array
    public static byte[] copy(byte [] b,int from)
    {
        // On an empty array, from 0 is past the last index -1, so the result is an empty array
        // rather than null.
        return copy(b,from,b.length-1);
    }

    public static byte[] copy(byte [] b)
    {
        return copy(b,0,b.length-1);
    }

    // numberOfItems is the index of the last byte shown in the HEX view
    public static  String byteArrayToHexString(byte [] b,int numberOfItems){
        // Each byte becomes two lowercase hex digits and a space, so {0x0A,0xFF} gives "0a ff ".
        // The loop breaks after writing index numberOfItems, so at most numberOfItems+1 bytes
        // appear. A null b is caught and gives an empty string.
        StringBuffer sb =new StringBuffer();
        try {
            int n = 0;
            for (byte b1 : b) {
                int v = b1 & 0xFF;
                if (v < 16) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
                sb.append(" ");

                if (n==numberOfItems)
                {
                    break;
                }
                else
                    {
                        n++;
                    }
            }
        }
        catch (Throwable t)
        {

        }

        return sb.toString();
    }

    public static  String byteArrayToHexString(byte [] b){
        // Passing b.length as the limit never reaches the break, so every byte is shown. A null b
        // throws here, before the try in the core method.
        return byteArrayToHexString(b,b.length);
    }

    public static  String byteArrayToHexString(byte b){
        byte [] b1 =new byte[1];
        b1[0]=b;
        return byteArrayToHexString(b1);
    }

    /**
     * Reads big-endian. Four bytes give a signed int because the top byte is not masked, so
     * {FF,FF,FF,FF} is -1. Two bytes give an unsigned 0..65535, so {01,00} is 256. Any other
     * length gives 0.
     */
    public static int byteArrayToInt(byte [] b) {
        int l = 0;
        if (b.length == 4)
            l = (b[0]<<24)|((b[1] & 0xff) << 16 )| ((b[2] & 0xff) << 8 )|(b[3] & 0xff);
        else {
            if (b.length == 2)
                l = ( (b[0] & 0xff) << 8 )|(b[1] & 0xff);
            else
                return 0;
        }
        return l;
    }

    public static String byteArrayToString(byte [] b) {
        return Integer.toString(byteArrayToInt(b));
    }

    /**
     * Pads the byte with three leading zeros, so the result is its unsigned value in 0..255.
     */
    public static int byteArrayToInt(byte b) {
        byte [] b1 = {0, 0, 0, b};
        return byteArrayToInt(b1);
    }

    public static int byteArrayToInt(byte b1,byte b2) {
        byte [] b = {b1, b2};
        return byteArrayToInt(b);
    }

    /**
     * Writes big-endian into b[0..3], so b needs a length of at least four.
     */
    public static void intToByteArray(int value, byte[] b) {
        b[3]= (byte)(value & 0xFF);
        b[2]= (byte)((value >>> 8 ) & 0xFF);
        b[1]= (byte)((value >>> 16 ) & 0xFF);
        b[0]= (byte)((value >>> 24 ) & 0xFF);
    }

    public static byte[] intToByteArray(int value) {
        byte[] b = new byte [4];

        b[3]= (byte)(value & 0xFF);
        b[2]= (byte)((value >>> 8 ) & 0xFF);
        b[1]= (byte)((value >>> 16 ) & 0xFF);
        b[0]= (byte)((value >>> 24 ) & 0xFF);

        return b;
    }

    /**
     * Keeps the low two bytes of the big-endian form, so 258 gives {01,02}.
     */
    public static byte[] intToByteArrayLo(int value) {
        byte[] b = intToByteArray(value);
        return copy(b,2,3);
    }

    public static int byteToUnsignedInt(byte b) {
        // 0x00 << 24 is zero, so the result is just b & 0xff; (byte)-1 gives 255.
        return 0x00 << 24 | b & 0xff;
    }

    /*
     * The first byte is the version, the rest is serialised as
     * [2-byte length of parameter content][parameter content] pairs.
     * Truncated pairs are not inserted.
     */
    public static List<byte[]> getSimpleArray (byte [] b)
    {
        List<byte[]> list = new ArrayList<byte[]>();
        try {
            // Index 0 holds the version, so parsing of the pairs starts at index 1.
            byte version = b[0];
            // now we will run throug the pairs
            int ll = 1;
            // The condition needs two bytes left for a length prefix. For example, {v,00,02,AA,BB}
            // yields one part {AA,BB} and stops with ll at 5. A part whose declared length runs
            // past the end is skipped, and ll then passes the end, which ends the loop. An empty
            // or null b is caught and gives an empty list.
            while (ll < (b.length - 1)) {
                int length =LArrayFunctions.byteArrayToInt(LArrayFunctions.copy(b, ll, ll + 1));
                ll += 2;
                int next = ll + length;
                if (next <= b.length)
                    list.add(LArrayFunctions.copy(b, ll, next - 1));
                ll = next;
            }
        }
        catch (Throwable t){

        }
        return list;
    }

}
