/*
 * Product groups that GetPrice and ItemStr match against product entries.
 */
package eu.renvirel.stygy.commonlibrary.CInternet.WebShop;

public enum PaymentGroups
{
    basic,full,tachographDownload,minimalwage,frontdevice,microusb,usbc,bluetoothcardreader,Null
}
