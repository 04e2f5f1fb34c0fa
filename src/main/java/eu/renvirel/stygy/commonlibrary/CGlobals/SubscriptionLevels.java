/*
 * Subscription levels; NULL is a constant rather than Java null.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

public enum SubscriptionLevels {
    NULL,
    simple,
    full,
    first_test
}
