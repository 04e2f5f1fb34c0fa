/*
 * Holds a start and an optional stop Calendar. Each constructor stores clones, so later changes to
 * the caller's objects don't reach it.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools;

import java.util.Calendar;

public class MissingHandwritingStr {
		
	public Calendar start = null;
	public Calendar stop = null;
	
	/**
	 * With this constructor stop stays null.
	 */
	public MissingHandwritingStr( Calendar istart)
	{
		start = (Calendar) istart.clone();
	}
	public MissingHandwritingStr( Calendar istart, Calendar istop)
	{
		start = (Calendar) istart.clone();
		stop = (Calendar) istop.clone();
	}
	
}
