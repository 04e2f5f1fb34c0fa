/*
 * Holds process-wide static references that activities and services share: the program state, the
 * database manager, the message handlers between components and the speech output. Each starts
 * null until some component assigns it.
 */
package eu.renvirel.wtcd.minimanager.MiniGlobals;

import android.os.Handler;

import eu.renvirel.stygy.commonlibrary.CProgramStatement;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MManageDDDDataBase;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;

public class MiniGlobalDatas {
    public static CProgramStatement programStatement = CProgramStatement.mainactivity;
    public static MManageDDDDataBase database = null;
    public static Handler handlerMiniManagerService = null;
    /**
     * AbsenceEditor puts its own handler here in onCreate and clears it in onDestroy.
     */
    public static Handler handlertoenduser = null;
    public static Handler handlerMyTachoService = null;
    public static Text_To_Google_Voice text_to_google_voice = null;
}
