/*
 * Stripe categories; Null is the default stored in a new CDemo_Stripe.
 */
package eu.renvirel.stygy.commonlibrary.Cpagehandler;

public
    enum CStripe_types {
        events,
        ownerdata,
        fines,
        planning,
        subscription,
        Null;
    }
