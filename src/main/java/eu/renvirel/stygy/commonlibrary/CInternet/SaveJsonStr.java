package eu.renvirel.stygy.commonlibrary.CInternet;

import java.util.Calendar;

public class SaveJsonStr
{
    /**
     * Every constructor starts jsonError at Json_RESULT_OK.
     */
    public SaveJsonStr(int fileid, Calendar date, String reponse, String Card_id)
    {
        jsonError = CJsonErrors.Json_RESULT_OK;
        this.fileid   = fileid;
        this.date     = date;
        this.reponse  = reponse;
        this.Card_id  = Card_id;
    }
    public SaveJsonStr(int fileid, Calendar date, String reponse, String Card_id, Calendar created)
    {
        jsonError = CJsonErrors.Json_RESULT_OK;
        this.fileid   = fileid;
        this.date     = date;
        this.reponse  = reponse;
        this.Card_id  = Card_id;
        this.created = created;
    }

    /**
     * The String argument is stored in reponse, and the Calendar goes in date.
     */
    public SaveJsonStr(Calendar		calendar, String date)
    {
        jsonError = CJsonErrors.Json_RESULT_OK;
        this.date = calendar;
        reponse = date;
    }
    /**
     * The given jsonError replaces OK, so passing null leaves jsonError null.
     */
    public SaveJsonStr(Calendar		calendar, String date, CJsonErrors jsonError)
    {
        this.jsonError = CJsonErrors.Json_RESULT_OK;
        this.date = calendar;
        reponse = date;
        this.jsonError = jsonError;
    }

    public int		fileid = 0;
    public Calendar date = null;
    public Calendar created = null;
    public String reponse = null;
    public String		Card_id = null;

    public CJsonErrors     jsonError;
}
