/*
 * Plain holder pairing a driver's card id, names and birthday with a number plate and deadline;
 * every field starts null.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

import java.util.Calendar;

public class DeadlineOfTachographDownloadStr {

    public String Cardid = null;
    public String firstname = null;
    public String surename = null;
    public Calendar Birthday = null;
    public String NumberPlate = null;
    public Calendar Deadline = null;

}
