/*
 * Ways data can be passed on: not at all, by email, or through an API.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

public enum DataTransferType {
    no,
    email,
    api
}
