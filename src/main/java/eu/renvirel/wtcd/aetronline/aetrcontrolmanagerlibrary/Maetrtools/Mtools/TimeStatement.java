/*
 * Position of a rest relative to a week window, set by weekly_restStr.Countdt.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools;

public enum TimeStatement {
    before,
    during,
    after,
    Null
}
