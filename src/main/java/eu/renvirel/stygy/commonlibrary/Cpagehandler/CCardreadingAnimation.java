/*
 * Declares an empty public class in the page handler package, with no members.
 */
package eu.renvirel.stygy.commonlibrary.Cpagehandler;

public class CCardreadingAnimation {
}
