/*
 * Plain holder for a name, link and language string, set field by field or all at once through the
 * three-argument constructor.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

public class YoutubeSwitcherStr {
    public String name = null;
    public String link= null;
    public String language = null;

    public YoutubeSwitcherStr () {}
    public YoutubeSwitcherStr(String name, String link, String language){
        this.name = name;
        this.link = link;
        this.language = language;
    }

}
