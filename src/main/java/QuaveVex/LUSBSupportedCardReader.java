/*
 * Three outcomes for classifying an attached USB card reader.
 */
package QuaveVex;

public enum LUSBSupportedCardReader {

	unsupported,
	supported,
	uninterested

}
