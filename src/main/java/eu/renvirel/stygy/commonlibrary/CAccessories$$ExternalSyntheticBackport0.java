/*
 * An empty final class in this package, with no fields, constructors or methods.
 */
package eu.renvirel.stygy.commonlibrary;

public final class CAccessories$$ExternalSyntheticBackport0 {
}
