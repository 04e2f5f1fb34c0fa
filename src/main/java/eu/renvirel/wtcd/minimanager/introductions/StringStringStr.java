/*
 * A plain holder for four public strings, ItemName, NoLaw, Article and LawExplanation, which the
 * constructors fill.
 */
package eu.renvirel.wtcd.minimanager.introductions;

public class StringStringStr {
    public String ItemName = null;
    public String NoLaw = null;
    public String Article = null;
    public String LawExplanation = null;

    /**
     * ItemName stays null with this constructor.
     */
    public StringStringStr(String noLaw, String article, String lawExplanation) {
        NoLaw = noLaw;
        Article = article;
        LawExplanation = lawExplanation;
        ItemName = null;
    }

    public StringStringStr(String itemName,String noLaw, String article, String lawExplanation) {
        ItemName = itemName;
        NoLaw = noLaw;
        Article = article;
        LawExplanation = lawExplanation;
    }

}
