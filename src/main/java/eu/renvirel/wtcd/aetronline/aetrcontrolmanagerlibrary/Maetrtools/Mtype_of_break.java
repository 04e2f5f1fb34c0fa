/*
 * Break and rest kinds as plain constants with no stored code.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools;

public enum Mtype_of_break {

    min15, min30, min45, rest, non, signed, NULL, rest9, rest93, rest11, weeklyrest24, weeklyrest45,restwithdynamictime
};
