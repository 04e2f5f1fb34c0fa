package eu.renvirel.stygy.commonlibrary.CGlobals;

/**
 * Held in RestInfo.typePossibilitie.
 */
public enum TypePossibilities {
    Fact, //only in the fact
    FactGhostable,    // you can not change in fact but you can use Ghost and fact set checked
    PlanGhostable,    // you can use in tha plan and Ghost acctive
    Plan
}
