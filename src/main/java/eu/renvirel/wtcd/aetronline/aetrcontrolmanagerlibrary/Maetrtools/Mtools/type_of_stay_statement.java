/*
 * Where a driver is expected to stay, held by PlanStr.possible_stay_statement.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools;

public enum type_of_stay_statement {
    return_to_home,
    at_home,
    in_abroad,
    home_abroad,
    alternately_home_abroad,
    Null
}
