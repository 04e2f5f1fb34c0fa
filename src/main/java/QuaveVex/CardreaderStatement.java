/*
 * Lists the states a card reader can be in, plus Null.
 */
package QuaveVex;

public enum CardreaderStatement {
    WaitForWithdrawal,
    CardReading,
    WaitForCardInsertation,
    Waitfrocardreader,
    Null
}
