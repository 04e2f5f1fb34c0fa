/*
 * Six constants naming animation steps, in declared order; Null has ordinal 0.
 */
package Eltador;

public enum LStepsOfAnimation {
    Null,
    pluggingcardreader,
    cardinsertation,
    cardreading,
    cardwithdrawal,
    RemoveSecondcard
}
