/*
 * Mutable record linking a card id and driver names to the card-read time, a deadline, and the
 * days until the next suggestion, which start at 1.
 */
package eu.renvirel.stygy.aetrcontrolibrary.LAccessories;

import java.util.Date;

public class LSuggestionStr {

    public String CardId = "";
    public String DriverFirstName = "", DriverSureName = "";
    public int NextSuggestionInDays = 1;
    public Date Deadline = null;
    public Date CardWasRead = null;
}
