/*
 * Enumerates card-insertion states, including a NULL constant and a front-device wait state.
 */
package eu.renvirel.stygy.commonlibrary.Ctools;

public enum  CardStatements {
    noinserted,
    onecardinserted,
    twocardsinserted,
    onecardandcompanycardinserted,
    companycardinserted,
    NULL,
    waitforfrontdevice
}
