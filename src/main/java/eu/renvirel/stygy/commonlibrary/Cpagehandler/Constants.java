/*
 * Row map keys; IncludeListViewAdapter reads rows using the same literal strings.
 */
package eu.renvirel.stygy.commonlibrary.Cpagehandler;

public class Constants {

    public static final String Name_COLUMN = "Name";
    public static final String Date_COLUMN = "Date";
    public static final String Satetment_COLUMN = "Statement";
}
