/*
 * Lists the three rule sets, whose ordinals are 0 to 2.
 */
package eu.renvirel.stygy.commonlibrary.Ctools;

public
enum type_of_used_law {
    Eu561, //0
    Brexit, //1
    AETR //2
}
