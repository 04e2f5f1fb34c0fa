/*
 * Plain holder for one download result: error code and message, file name, time, status, company
 * id and raw bytes.
 */
package eu.renvirel.stygy.commonlibrary.CInternet.WebShop;

import java.util.Calendar;

public class DownloadDddStr
{
    public int errorcode=0;
    public String errormsg=null;
    public String filename=null;
    public Calendar time=null;
    public String processStatus=null;
    public int company_id=0;
    public byte[] data=null;

    public DownloadDddStr(){ }
}
