/*
 * Holds two constants: a database file name and a count marked as days.
 */
package eu.renvirel.wtcd.minimanager.Settings;

public class MinimanagerSettings {
    public static final String DatabaseName = "RenviRelMini.db3";
    public static final int max_showingdays_aftercardreading = 3; //days
}
