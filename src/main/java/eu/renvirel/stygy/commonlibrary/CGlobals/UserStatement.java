/*
 * Lists user statement values; Null is a constant, not Java null.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

public enum UserStatement {
    Null,
    introduction,
    unregistred,
    registred,
    simplesubscription,
    fullsubscription,
    expired,
    first_test,
    downloader

}
