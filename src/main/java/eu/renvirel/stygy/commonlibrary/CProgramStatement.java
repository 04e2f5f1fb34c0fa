/*
 * Lists the program's named states, including a constant named Null.
 */
package eu.renvirel.stygy.commonlibrary;

public enum CProgramStatement {
    mainactivity,
    introduction,
    finish,
    registration,
    cardreading,
    showdatasendingtointernet,
    dataregistration_is_ready,
    demo,
    Null
}
