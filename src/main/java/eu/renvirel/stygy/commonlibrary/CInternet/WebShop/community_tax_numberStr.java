/*
 * Pairs a community tax number with a country code converted by CountriesAndCodes, plus an answer
 * that only the three-argument constructor sets and the other leaves null.
 */
package eu.renvirel.stygy.commonlibrary.CInternet.WebShop;

import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

public class community_tax_numberStr {
    public String community_tax_number  = null;
    public String country               = null;
    public String answer                = null;

    /**
     * A null country is replaced by the code derived from CGlobalDatas.LocalLanguage; the given or
     * derived code then passes through country_toWoocommerce_code before being stored.
     */
    public community_tax_numberStr(String community_tax_number,String country){
        if (country==null){
            country = CountriesAndCodes.language_to_country_code(CGlobalDatas.LocalLanguage);
        }
        this.community_tax_number = community_tax_number;
        this.country = CountriesAndCodes.country_toWoocommerce_code(country);

    }

    /**
     * Handles the country the same way as the two-argument constructor.
     */
    public community_tax_numberStr(String community_tax_number,String country,String answer){
        if (country==null){
            country = CountriesAndCodes.language_to_country_code(CGlobalDatas.LocalLanguage);
        }
        this.community_tax_number = community_tax_number;
        this.country = CountriesAndCodes.country_toWoocommerce_code(country);
        this.answer = answer;
    }
}
