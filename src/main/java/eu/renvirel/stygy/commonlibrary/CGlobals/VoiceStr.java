/*
 * Holds one piece of text to be spoken, with its language, voice gender, speaking rate, index and
 * flags.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

public class VoiceStr {

    public String text;
    public String language = "en";
    public Gender gender =  Gender.female;

    public Integer speaking_rate = 100;
    public int index = -1;
    public Boolean played = false;

    public String voice_base64EncodedString = null;

    //'last_item', 'skip_alltranslate_check', 'change_picture'

    public Boolean last_item = false;
    public Boolean skip_alltranslate_check = false;
    public Boolean change_picture = false;




    /**
     * Every default is overwritten, and a null boxed argument replaces the false or 100 default
     * with null.
     */
    public VoiceStr(String text, String language, Gender gender, Integer speaking_rate, Boolean last_item, Boolean skip_alltranslate_check, Boolean change_picture){
        this.text = text;

        this.language = language;
        this.gender = gender;
        this.speaking_rate = speaking_rate;
        this.last_item = last_item;
        this.skip_alltranslate_check = skip_alltranslate_check;
        this.change_picture = change_picture;

    }

    /**
     * Keeps the defaults: female, rate 100, index -1, and false flags.
     */
    public VoiceStr(String text, String language){
        this.text = text;

        this.language = language;
    }
}
