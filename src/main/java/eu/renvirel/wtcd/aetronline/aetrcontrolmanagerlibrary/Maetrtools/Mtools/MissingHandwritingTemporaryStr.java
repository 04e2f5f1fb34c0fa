/*
 * Plain holder pairing a DriverEvent list with a flag; Group starts null, so callers must assign
 * it.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools;

import eu.renvirel.stygy.commonlibrary.ddd_manages.DriverEvent;

import java.util.ArrayList;

public class MissingHandwritingTemporaryStr {

	public ArrayList<DriverEvent> Group = null;
	public Boolean DoesItHaveHandwriting = false;
}
