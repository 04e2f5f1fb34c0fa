/*
 * Data for one deadline event in a calendar: DiaryId, iCalUID and warningdaysbefore start at -1,
 * while the driver fields, event case and deadline start null.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

import eu.renvirel.stygy.commonlibrary.Database.CaseOfEvent;

import java.util.Calendar;

public class GoogleCalendarStr {

    public int DiaryId= -1;
    public long iCalUID=-1;
    public String CardId=null;
    public String SureName=null;
    public String FirstName=null;
    public Calendar Birthday = null;
    public CaseOfEvent CaseOfEvent = null;
    public Calendar deadline = null;
    public int warningdaysbefore=-1;

}
