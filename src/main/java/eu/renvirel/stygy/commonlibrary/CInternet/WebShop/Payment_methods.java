/*
 * Payment methods that ActivePaymentMethodSTR tracks; Null matches none of its flags.
 */
package eu.renvirel.stygy.commonlibrary.CInternet.WebShop;

public enum Payment_methods { simple,barion,paypal,bacs,Null}
