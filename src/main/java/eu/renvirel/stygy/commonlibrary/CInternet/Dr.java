package eu.renvirel.stygy.commonlibrary.CInternet;

/**
 * Has no fields or methods, so instances carry no state.
 */
public class Dr
{
}
