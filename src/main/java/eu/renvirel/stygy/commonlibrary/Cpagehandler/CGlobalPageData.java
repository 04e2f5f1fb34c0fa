/*
 * Holds app-wide static switches for which action bar buttons appear and which staff image shows.
 */
package eu.renvirel.stygy.commonlibrary.Cpagehandler;

public class CGlobalPageData {
    public static boolean                   ActionBar_Menu  = true,
                                            ActionBar_Fine  = true;

    public static CMAetrActionBar.ButtonStaffType     ActionBar_Staff = CMAetrActionBar.ButtonStaffType.NoStaff;

}
