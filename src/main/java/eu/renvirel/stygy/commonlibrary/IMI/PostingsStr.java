/*
 * Holds a posting's id, country and language, plus a paired declaration id and language; ints
 * start at -1 and strings at null.
 */
package eu.renvirel.stygy.commonlibrary.IMI;

public class PostingsStr {
    public  int id;

    public int countryId;

    public String Lang;

    public int dec_pair_id;

    public String dec_pair_lang;

    public PostingsStr() {
        id=-1;
        countryId=-1;
        Lang=null;
        dec_pair_id=-1;
        dec_pair_lang=null;
    }
}
