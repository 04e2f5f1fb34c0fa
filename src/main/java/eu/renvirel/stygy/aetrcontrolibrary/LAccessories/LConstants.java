/*
 * Holds four string constants whose values are the column names Name, Statement, Date and Warning.
 */
package eu.renvirel.stygy.aetrcontrolibrary.LAccessories;

public class LConstants {


    public static final String Name_COLUMN ="Name";
    public static final String Satetment_COLUMN ="Statement";
    public static final String Date_COLUMN ="Date";
    public static final String Warning_COLUMN ="Warning";


}
