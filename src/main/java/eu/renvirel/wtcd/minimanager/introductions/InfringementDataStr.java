/*
 * Holds one titled group of infringement cards; its card list starts empty and the caller fills
 * it.
 */
package eu.renvirel.wtcd.minimanager.introductions;

import java.util.ArrayList;

public class InfringementDataStr {

    public String Name;
    public ArrayList<infringement_cardStr> infringements = null;

    public InfringementDataStr(String Name){
        super();
        this.Name = Name;
        this.infringements = new ArrayList<infringement_cardStr>();
    }
}
