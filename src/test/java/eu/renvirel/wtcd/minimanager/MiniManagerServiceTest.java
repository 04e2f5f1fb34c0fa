/*
 * Drives the service's handling of the rest periods answer directly, without MiniManagerRun: the
 * service is created offline, a handler on the main looper stands in the user screen's place and
 * records each answer type the service sends it, and two Prg_closed_data messages are posted one
 * after the other. The first carries one result and must fill CGlobalDatas.prg_closeds and answer
 * Show_prg_closed_data. The second carries an empty results array and must set the list to null
 * and answer Show_Prg_closed_warning. The last assertion compares the whole list of answers, so
 * their order counts too.
 */
package eu.renvirel.wtcd.minimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.SaveJsonStr;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

/** The service's answer to the rest periods request, which ShowRests and AbsenceEditor wait for. */
@RunWith(RobolectricTestRunner.class)
public class MiniManagerServiceTest {

    @Test
    public void restPeriodsAnswerShowsTheDataOrWarnsWhenThereIsNone() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the service runs offline, as MiniManagerRun.start(false) sets it,
        // so the request queue keeps its requests instead of sending them.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CAccessories.createRenviRelFolder(app, null);
        // The service is created and started with flags 0 and start id 1.
        ServiceController<MiniManagerService> service = Robolectric.buildService(MiniManagerService.class).create().startCommand(0, 1);
        final List<CGlobalHandlerTypes> answers = new ArrayList<>();
        // The callback returns true, so each message counts as handled. Each msg.what is mapped
        // back to its constant through CGlobalHandlerTypes.values, so answers holds the answer
        // types in the order they arrive.
        MiniGlobalDatas.handlertoenduser = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                answers.add(CGlobalHandlerTypes.values[msg.what]);
                return true;
            }
        });
        // The service's handler is read only after create, which is when the service puts it into
        // MiniGlobalDatas.
        Handler servicehandler = MiniGlobalDatas.handlerMiniManagerService;

        servicehandler.sendMessage(servicehandler.obtainMessage(CGlobalHandlerTypes.Prg_closed_data.ordinal(),
                new SaveJsonStr(0, CAccessories.CalendarNowUTC(), "{\"results\":[{\"actual_dt\":39600}]}", null)));
        // Idling the main looper runs the service's handling and then the answer it posts to
        // handlertoenduser, so both are done before the assertions below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CGlobalDatas.prg_closeds.size());
        assertEquals(39600, CGlobalDatas.prg_closeds.get(0).actual_dt);

        servicehandler.sendMessage(servicehandler.obtainMessage(CGlobalHandlerTypes.Prg_closed_data.ordinal(),
                new SaveJsonStr(0, CAccessories.CalendarNowUTC(), "{\"results\":[]}", null)));
        shadowOf(Looper.getMainLooper()).idle();
        // An empty results array leaves the list null rather than empty.
        assertNull(CGlobalDatas.prg_closeds);
        assertEquals(List.of(CGlobalHandlerTypes.Show_prg_closed_data, CGlobalHandlerTypes.Show_Prg_closed_warning), answers);
        // Robolectric keeps static fields from test to test, so the recording handler is removed
        // before the service ends.
        MiniGlobalDatas.handlertoenduser = null;
        service.destroy();
    }
}
