/*
 * Holds one place lookup result with coordinates and name; ids and importance use -1 as unset,
 * coordinates default to 0, strings to null.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

public class GeocodeStr {
    public int placeid = -1;
    public int osmid = -1;
    public String osmtype = null;
    public double lon = 0;
    public double lat = 0;
    public String placename = null;
    public String Class = null;
    public String type = null;
    public double importance = -1;

    public GeocodeStr() {

    }
}
