/*
 * Lists named states from Bluetooth adapter and device waiting, through card and tachograph
 * reading steps, to memory download, with no data or behaviour attached.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

public enum Animationstatement {
    blueToothAdapterisnotEnabled,
    waitfordevice,
    waitforcard,
    waitforstartreading,
    setable,
    cardreading,
    cardreadingwassuccesfull,
    tachographInitialization,
    tachographreading,
    readtrep01,
    readtrep02,
    readtrep03,
    readtrep04,
    readtrep05,
    WaitForWithdrawal,
    WaitForWithdrawal_expired,
    indirectreading,
    memoryisdownloading
}
