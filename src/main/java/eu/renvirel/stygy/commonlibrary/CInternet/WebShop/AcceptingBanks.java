/*
 * Enumerates accepted payment providers; its last member is named Null.
 */
package eu.renvirel.stygy.commonlibrary.CInternet.WebShop;

public enum AcceptingBanks {
          simplepay,barion,paypal,google,Null
}
