/*
 * Looks up a link in a list of switcher entries by name and language, with English as the fallback
 * language.
 */
package eu.renvirel.stygy.commonlibrary.Ctools;

import eu.renvirel.stygy.commonlibrary.CGlobals.YoutubeSwitcherStr;

import java.util.ArrayList;

public class YoutubeSwitcherTools {


    /**
     * Names and languages are compared case-insensitively after trimming. The method returns null
     * for a null or empty list or when nothing matches. Null entries are skipped, and a null
     * languagecode skips straight to the English pass. For example, entries ("Intro","de") and ("
     * intro ","EN") searched with "intro" and "fr" return the second entry's link.
     */
    public static String GetSwitcher(ArrayList<YoutubeSwitcherStr> list, String youtube, String languagecode)
    {
        if(list==null) return null;
        if(list.size()==0) return null;


        if(languagecode!=null)
        {
            for (int i = 0; i < list.size(); i++) {

                YoutubeSwitcherStr switcher=list.get(i);

                if(switcher==null) continue;

                if (youtube.toLowerCase().trim().equals(switcher.name.toLowerCase().trim()) && languagecode.toLowerCase().trim().equals(switcher.language.toLowerCase().trim())) {
                        return switcher.link;
                }
            }
        }

        // Fall back to the English link
        for(int i = 0; i < list.size(); i++) {

            if(list.get(i)==null) continue;

            if (youtube.toLowerCase().trim().equals(list.get(i).name.toLowerCase().trim()) && "en".toLowerCase().trim().equals(list.get(i).language.toLowerCase().trim())) {
                return list.get(i).link;
            }
        }

        return null;
    }




}
