/*
 * Enumerates program kinds; NULL is a constant, not Java null.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

public enum Programtype {
    CardReader,
    MiniManager,
    Manager,
    mytacho,
    NULL
}
