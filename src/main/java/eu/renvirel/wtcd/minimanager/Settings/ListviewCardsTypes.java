/*
 * Declares nineteen enum constants, starting with Null, whose ordinals follow their order of
 * declaration.
 */
package eu.renvirel.wtcd.minimanager.Settings;

public enum ListviewCardsTypes {
    Null,
    cardreading,
    cardreadinganytime,
    downloadtachograph,
    emails,
    events,
    driversdata,
    fines,
    evaluation,
    webservices,
    minimalwage,
    legal_assistance,
    order,
    entry,
    frontdevice,
    microusbCdevice,
    microusbDevice,
    basic,
    full;
}
