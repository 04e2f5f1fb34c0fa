package eu.renvirel.stygy.aetrcontrolcardreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import CalleTec.LGlobalData;
import LDatabase.LManageDDDDataBases;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.GetDddFromAssets;

/**
 * Upload of a read card through MyService as it runs, against the back-end stand-in: the
 * card file that the USB reader hands over with CardReadingWasSuccessfull is saved, and it goes to
 * api/cardreader-upload only after the company's working-term check is granted; while the check is
 * refused, nothing is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderUploadTest {

    private BackendStandIn backend;
    /** What the service sends to the main screen: the CGlobalHandlerTypes and, for errors, their code. */
    private final List<Object> toMainScreen = new CopyOnWriteArrayList<>();

    @Before
    public void startTheBackEndAndANewProcess() {
        backend = BackendStandIn.start();
        CardReaderProgram.endPreviousProcess();
        LGlobalData.CompanyWorkingTerm_is_right = false;
        LGlobalData.CompanyWorkingtermWasChecked_at = null;
        LManageDDDDataBases.ShouldUploadDDDDatas = null;
    }

    @After
    public void stopTheBackEndAndTheProcess() {
        backend.stop();
        CardReaderProgram.endPreviousProcess();
    }

    @Test
    public void aReadCardIsUploadedOnlyAfterTheWorkingTermCheckIsGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone is on Wi-Fi: the program uploads over mobile data only when the user allows it.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        connectivity.setActiveNetworkInfo(wifi);
        // as MainActivity does before it starts the service
        LGlobalData.AETRControlfolder = CAccessories.createRenviRelFolder(app, null);
        Handler mainScreen = new Handler(Looper.getMainLooper(), msg -> {
            toMainScreen.add(CGlobalHandlerTypes.values[msg.what]);
            if (msg.obj instanceof CJsonErrors) toMainScreen.add(msg.obj);
            return true;
        });
        Intent intent = new Intent(app, MyService.class).putExtra("messenger", new Messenger(mainScreen));
        MyService service = Robolectric.buildService(MyService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        String terminal = LGlobalData.IMEI;

        // the USB reader's message after a card was read (LManageUSBCradReader)
        byte[] card = new GetDddFromAssets(app.getAssets()).ddd;
        String fileName = "C_20250314_0530_B_MINTA_H1DEMO0000471101";
        DDDDatabaseFileStr read = new DDDDatabaseFileStr("H1DEMO0000471101", 1, "BELA", "MINTA", fileName, card, CCompressData.gzip(card));
        sendToService(CGlobalHandlerTypes.CardReadingWasSuccessfull, read);

        // The start and the saved file each ask for the working term; the stand-in refuses both.
        waitFor(() -> count(CJsonErrors.Json_AETRAPI_ERROR_COMPANY_WORKINGTERM_ENDED) >= 2
                && toMainScreen.contains(CGlobalHandlerTypes.UploaddddFile));
        waitFor(() -> false, 3000);
        assertEquals(2, backend.requests("workingterm-check").size());
        assertTrue("nothing reaches the back end without the working term", backend.requests("cardreader-upload").isEmpty());
        assertFalse(LGlobalData.CompanyWorkingTerm_is_right);

        // The company's working term is granted; the next minute tick checks it again and uploads.
        backend.grantWorkingTerm(terminal);
        sendToService(CGlobalHandlerTypes.click_minute, null);
        waitFor(() -> toMainScreen.contains(CGlobalHandlerTypes.UploadSaved));

        assertTrue(LGlobalData.CompanyWorkingTerm_is_right);
        assertEquals(1, backend.uploads().size());
        BackendStandIn.Upload upload = backend.uploads().get(0);
        assertEquals(fileName + ".ddd", upload.filename);
        assertEquals(terminal, upload.terminal);
        assertEquals("H1DEMO0000471101", upload.driverId);
        assertArrayEquals("the card file arrives whole", card, upload.data);
        assertEquals("the saved file is marked uploaded", 0, LGlobalData.DataBase.GetShouldUploadDDDFiles_No());
    }

    private void sendToService(CGlobalHandlerTypes type, Object obj) {
        Message msg = CGlobalDatas.handlerMyService.obtainMessage(type.ordinal(), obj);
        CGlobalDatas.handlerMyService.sendMessage(msg);
    }

    private long count(Object o) {
        return toMainScreen.stream().filter(o::equals).count();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 60000);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper, where the service handles its messages, until the condition holds. */
    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
