/*
 * Mutable holder for one row: an id, a Calendar time and raw byte data, all public.
 */
package eu.renvirel.stygy.commonlibrary.Database;

import java.util.Calendar;

public class RowDataStr {
    public int id=0;
    public Calendar Ddd_time=null;
    public byte[] data=null;
    public RowDataStr()
    {
        data=null;
    }
    public RowDataStr(byte[]D)
    {
        data=D;
    }
}
