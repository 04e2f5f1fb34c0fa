/*
 * Lists four rest-button identifiers as a plain enum without fields or methods.
 */
package eu.renvirel.wtcd.minimanager.Shows.Waberers;

public enum Waberers_pressed_button {
    button_rest_9,
    button_rest_11,
    button_rest_24,
    button_rest_45
}
