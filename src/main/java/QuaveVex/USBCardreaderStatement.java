/*
 * Five named states of a USB card reader session, plus Null.
 */
package QuaveVex;

public enum USBCardreaderStatement {

	Waitfrocardreader, 
	WaitForCardInsertation,
	CardReading,
	WaitForWithdrawal,
	Null
	
}
