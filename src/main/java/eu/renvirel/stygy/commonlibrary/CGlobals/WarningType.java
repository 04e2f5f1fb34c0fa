package eu.renvirel.stygy.commonlibrary.CGlobals;

/**
 * The values for WarningStr.name_of_case.
 */
public enum WarningType {
    birthday, // born day srtaring
    readdrivercard,
    driverCardValidityStop // érvényességi idő vége
}
