/*
 * Mutable holder of public fields: a null Calendar, a false flag and two ints starting at zero.
 */
package eu.renvirel.stygy.commonlibrary.Ctools;

import java.util.Calendar;

public class Card_insertion_too_early_Str {
    public Calendar date=null;
    public Boolean was_fine=false;
    public int dt_inactive_time=0;
    public int dt=0;
}
