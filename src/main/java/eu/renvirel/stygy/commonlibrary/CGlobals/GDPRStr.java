/*
 * Pairs a file with a language; the constructor takes the file first, then the language.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

public class GDPRStr {

   public    String language;
    public    String file;


    public GDPRStr(String file,String idioma) {
        this.file = file;
        language = idioma;
    }
}
