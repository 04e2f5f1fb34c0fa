/*
 * Four named simulation states, used as plain constants with no attached data.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

public enum simulation_statement {
    no,
    on_time,
    long_delays,
    too_old_c_file
}
