/*
 * Mutable record for one file's status: driver names, read and upload times, upload outcome, error
 * code, attempt count, fault text, and a generation that starts at 1.
 */
package eu.renvirel.stygy.aetrcontrolibrary.LAccessories;

import GarraVik.LJsonErrors;

import java.util.Date;

public class LFilesStatementStr {

    public String DriverFirstName = ""; // neme
    public String DriverSureName = ""; //family name
    public Date CardWasRead = null ;
    public Date UploadedTime = null ;
    public boolean UploadWasSuccessful = false;
    public LJsonErrors jsonErrors = LJsonErrors.Json_RESULT_OK;
    public int NoUploadAttemp = 0;
    public String Fault = "";
    public int Generation = 1;
}
