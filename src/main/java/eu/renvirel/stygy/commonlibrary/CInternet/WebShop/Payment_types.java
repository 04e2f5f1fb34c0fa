/*
 * Payment types; ItemStr uses recuring_bank_card for recurring purchases, otherwise Null.
 */
package eu.renvirel.stygy.commonlibrary.CInternet.WebShop;

public enum Payment_types { recuring_bank_card,bank_card,advancepayment,Null}
