/*
 * Three-valued flag; Null is a constant, distinct from Java null.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

public enum TriState {
    yes,
    no,
    Null
}
