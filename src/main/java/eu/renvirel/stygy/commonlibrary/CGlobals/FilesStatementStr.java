/*
 * Record of one file's upload state; defaults mark it as not uploaded: datainfo_id -1,
 * UploadedTime null, success false, zero attempts, with names and Fault as empty strings rather
 * than null.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

import eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors;

import java.util.Calendar;

public  class FilesStatementStr {
    public  int datainfo_id=-1;
    public  String FileName=null;
    public  String DriverFirstName="";
    public  String DriverSureName="";
    public  Calendar CardWasRead=null;
    public  Calendar UploadedTime=null;// null if not yet
    public  boolean UploadWasSuccessful=false;
    public  CJsonErrors jsonErrors = CJsonErrors.Json_RESULT_OK;
    public  int NoUploadAttemp = 0;
    public  String Fault="";
    public  int Generation=1;
    public  String treps = null;
}
