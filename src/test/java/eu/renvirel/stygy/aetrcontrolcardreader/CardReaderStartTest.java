package eu.renvirel.stygy.aetrcontrolcardreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import CalleTec.LGlobalData;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobals.Animationstatement;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.testsupport.Screen;

/**
 * Start command of the card-reader program (README: mvn -B test -Dtest=CardReaderStartTest):
 * MainActivity starts MyService, the service builds its database and answers Database_is_ready,
 * the activity asks for StartDevice and the screen waits for the (USB) card reader. Offline, no
 * device. Prints the screen's texts and writes target/card-reader-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardReaderStartTest {

    @Test
    public void startsFromMainActivityAndWaitsForTheCardReader() throws Exception {
        CardReaderProgram.endPreviousProcess();
        CardReaderProgram program = CardReaderProgram.launch();
        MainActivity activity = program.activity;
        assertTrue("MyService answers Database_is_ready", program.databaseReadyAnswered);
        assertTrue("the database file is created", new File(LGlobalData.AETRControlfolder, "RenviRel.db3").exists());

        // The USB reader manager, started on StartDevice, reports WaitForCardReader from its thread.
        try {
            program.waitForTheCardReaderScreen();
        } finally {
            System.out.println("--- card-reader start screen ---\n" + Screen.texts(activity) + "--------------------------------");
            File png = Screen.png(activity, new File("target/card-reader-start.png"));
            System.out.println("screen picture: " + png.getAbsolutePath());
        }
        assertEquals(CDevice_types.usb, LGlobalData.device);
        assertEquals(Animationstatement.waitfordevice, CGlobalDatas.animationstatement);
    }
}
