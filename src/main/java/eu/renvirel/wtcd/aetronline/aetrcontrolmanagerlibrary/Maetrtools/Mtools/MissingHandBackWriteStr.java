/*
 * Mutable holder with public fields and no behavior, grouping four Calendar bounds, an untyped
 * event list, two flags and an int dt.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools;

import java.util.ArrayList;
import java.util.Calendar;

public class MissingHandBackWriteStr {

	public Calendar StartMainEvent = null;

	public Calendar From = null;
	
	public Calendar EndOfRightTime = null;

	public Calendar To = null;
	
	public ArrayList events = new ArrayList();
	
	public Boolean hasmanualinput = false;
	
	public Boolean hasinserted = false;

	public int dt = 0;
}
