/*
 * Narrows an int to a byte and keeps its low eight bits, so 300 gives 44.
 */
package QuaveVex;

public class LConvert {

    public static byte ToByte(int number) {
        return (byte) number;
    }
}
