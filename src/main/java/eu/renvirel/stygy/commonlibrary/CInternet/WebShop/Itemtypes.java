/*
 * Kinds of shop item; ItemStr defaults to Null, constructors choose the others.
 */
package eu.renvirel.stygy.commonlibrary.CInternet.WebShop;

public enum  Itemtypes { device,subscription,Null }
