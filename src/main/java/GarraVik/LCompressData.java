/*
 * Declares an empty public class with no fields or methods.
 */
package GarraVik;

public class LCompressData {
}
