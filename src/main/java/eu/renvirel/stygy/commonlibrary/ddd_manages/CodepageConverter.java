/*
 * Decodes a byte range into a trimmed string, picking the character set by a numeric codepage
 * index into a table of charset names.
 */
package eu.renvirel.stygy.commonlibrary.ddd_manages;

public class CodepageConverter {
    private static String[] CODEPAGES = {
            "",            /* 0 */
            "ISO-8859-1",  /* 1: default */
            "ISO-8859-2",  /* 2*/
            "ISO-8859-3",           /* 3*/
            "",
            "ISO-8859-5",           /* 5*/
            "",
            "ISO-8859-7",           /* 7*/
            "",
            "ISO-8859-9",           /* 9*/
            "",
            "",
            "",
            "ISO-8859-13",          /* 13*/
            "",
            "ISO-8859-15",          /* 15*/
            "ISO-8859-16",          /* 16*/
            "","","","","","","","","","","","","","","","","","","","","","","","","","","","","",
            "","","","","","","","","","","","","","","","","","","","","","","","","","","","",
            "","","","",""   ,     "",    "","","",
            "KOI8-R",    /* 80*/    "",    "",    "",
            "",
            "KOI8-U"     /* 85*/
    };

    /**
     * Converts the bytes given to a string.
     *
     * @param buffer byte array, which should be made into a string
     * @return new string
     */
    public static String TOSTRING(byte[] buffer, int offset, int size, byte codepage) {
        // An index outside the table, or one that points at a blank entry, falls back to index 1,
        // ISO-8859-1, so codepage 4 and codepage -3 both decode as ISO-8859-1. Any exception, such
        // as an offset or size outside the buffer, returns an empty string.
        try {
            if (codepage < 0 || codepage >= CODEPAGES.length)
                codepage = 1; // use default
            if (CODEPAGES[codepage].trim().equals(""))
                codepage = 1; // use default
            String retval = new String(buffer, offset, size, CODEPAGES[codepage]);
            if (retval.equals(""))
                codepage = buffer[1];
            retval = new String(buffer, offset, size, CODEPAGES[codepage]);
            // trim removes leading and trailing spaces and control characters from the decoded
            // text.
            return retval.trim();
        } catch (Exception e) {
            return "";
        }
    }

}
