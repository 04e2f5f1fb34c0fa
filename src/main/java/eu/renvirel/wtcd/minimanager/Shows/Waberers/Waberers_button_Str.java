/*
 * Holds a Waberers_pressed_button together with its Waberers_button_satements state in public
 * fields, which the constructor sets but which stay writable afterwards.
 */
package eu.renvirel.wtcd.minimanager.Shows.Waberers;

public class Waberers_button_Str {
    public Waberers_pressed_button waberers_pressed_button;
    public Waberers_button_satements waberers_button_satement;
    public Waberers_button_Str(Waberers_pressed_button pwaberers_pressed_button, Waberers_button_satements pwaberers_button_satement){
        waberers_pressed_button = pwaberers_pressed_button;
        waberers_button_satement = pwaberers_button_satement;
    }
}
