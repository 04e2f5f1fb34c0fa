package BravoNo.LBluetoothCommunication;

import CalleTec.LGlobalData;

import BravoNo.LCommunicationFault.LTrepReadingFault;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * State in the static fields (From, trep01, the trep01 flags, trep02days) is shared by every
 * instance and kept between runs, so a trep01 read once is not read again while trep01ready stays
 * true.
 */
public class LGetFrontVehicleUnit {
    private static Calendar From = null;
    private static byte[] trep01 = null;
    private static Boolean trep01shouldread;
    private static Boolean trep01ready;
    private static ConcurrentLinkedQueue trep02days;
    private static Boolean TachographIsTooOld;
    private static Boolean IsSmartTachograph;
    private static LTrepReadingFault trepReadingFault;
    static String group;
    LBluetoothmodule bluetoothmodule = null;
    Boolean oldversionfirmwareversion;

    class TachographReadTrep1ProcessThread extends Thread {
        Boolean Isinterupted = false;
        Calendar Vehicle_lastReading_time = null;

        public void tachographProcess() throws IOException {

            // Waits up to 100 rounds of 500 ms (about 50 s) for direct writing to stop, sending
            // StopDirectWrite each round; an interrupted sleep does not count toward the limit.
            int counter = 100;
            while ((!LManageFrontBluetooth.FinishDirectWrite) && (counter > 0)) {
                sendingmessagetoManageFrontBluetoothHandler(CGlobalHandlerTypes.StopDirectWrite);
                try {
                    Thread.sleep(500);
                    counter -= 1;
                } catch (InterruptedException e) {

                }
            }
            if (counter <= 0) {
                // Failures are reported only through the exception message code, which every catch
                // below passes on unchanged.
                throw new IOException("10");
            }

            int repeat;
            Boolean rightprocess;

            LManageKLine manageKLine = new LManageKLine(LGlobalData.BluetoothModuleSoftwareVersionNumber);
            // The start date is set once, to 91 days before now in UTC, and then kept by later
            // runs.
            if (From == null) {
                From = LAccessories.CalendarNowUTCAddDays(-91);
            }

            // Five passes by default, or one per ten trep02days entries when that is more; for
            // example 80 entries give 8, and 59 entries give 5.
            repeat = 5;
            if ((trep02days != null) && (trep02days.size() / 10 > 5)) {
                repeat = trep02days.size() / 10;
            }
            Boolean EndTachographreadprocess = false;
            try {
                trepReadingFault = new LTrepReadingFault();

                if (bluetoothmodule != null) {
                    // Newer firmware gets 0xef and up to 3 tries for a reply. An IOException ends
                    // the tries and is only logged. Older firmware gets 0xd0 with no reply, then a
                    // 500 ms pause.
                    if (!oldversionfirmwareversion) {
                        int repeat_Stop_Oldevents = 3;
                        byte[] return1 = null;
                        try {
                            while ((return1 == null) && (repeat_Stop_Oldevents > 0)) {
                                return1 = bluetoothmodule.WriteWithAnswer(CreatePeterFrame((byte) 0xef));
                                if (return1 == null) {
                                    myLog("Stop_Oldevents repeat_Stop_Oldevents = " + repeat_Stop_Oldevents);
                                    repeat_Stop_Oldevents -= 1;
                                }
                            }
                            myLog("Stop_Oldevents reply = " + LAccessories.byteArrayToHex(return1));
                        } catch (IOException e) {
                            myLog("Stop_Oldevents IOException = " + e.getLocalizedMessage());
                        }
                    } else {
                        bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte) 0xd0));
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                } else {
                    // Without a module the read is skipped; the finally block then also returns at
                    // its first check.
                    return;
                }

                do {
                    if (Isinterupted) {
                        EndTachographreadprocess = true;
                        break;
                    }

                    rightprocess = false;
                    if (Isinterupted) {
                        EndTachographreadprocess = true;
                        break;
                    }

                    try {
                        if (bluetoothmodule != null) {
                            bluetoothmodule.ClearBuffers();
                            // The K-line pointer is stepped back four times before every
                            // initialisation attempt for a tachograph flagged as too old.
                            if (TachographIsTooOld) {
                                manageKLine.reducepointer();
                                manageKLine.reducepointer();
                                manageKLine.reducepointer();
                                manageKLine.reducepointer();
                            }
                            // The labels are never targeted. Each plain break inside these blocks
                            // leaves the outer do loop, not the block.
                            StartTachographreadprocess:
                            {
                                myLogAlways("manageKLine.SLineInitialisation()");
                                byte[] answerSLiitialisation = null;
                                if (bluetoothmodule != null) {
                                    answerSLiitialisation = bluetoothmodule.WriteWithAnswer(manageKLine.SLineInitialisation());
                                    myLogAlways("SLineInitialisation answer = " + LAccessories.byteArrayToHex(answerSLiitialisation));
                                } else {
                                    EndTachographreadprocess = true;
                                    break;
                                }

                                UploadingRequestAnswer:
                                {
                                    int answerRepeat = 1;

                                    if (answerSLiitialisation != null) {
                                        if ((Byte.valueOf(answerSLiitialisation[0])).compareTo(Byte.valueOf((byte) 0x81)) == 0) {
                                            //answer 0x81: the tachograph has a fatal fault
                                            //Send StopCommunication command to Blueooth module
                                            ReceiveDataFromBluetooth(LGetFrontTrepsFromTachograph.StopCommunication, (byte) 0xc2);
                                            sendingmessagetoServicehandler(CGlobalHandlerTypes.TachographHasFatalfault);
                                            throw new IOException("201");
                                        } else if ((Byte.valueOf(answerSLiitialisation[0])).compareTo(Byte.valueOf((byte) 0x88)) == 0) {
                                            answerRepeat = 0;
                                            rightprocess = true;
                                        } else {
                                            Compare(LGetFrontTrepsFromTachograph.UploadingRequestAnswer, answerSLiitialisation);
                                            myLog("rightprocess = true;");
                                            rightprocess = true;
                                        }
                                    } else {
                                        myLog("answer == null");
                                        if (Isinterupted) {
                                            EndTachographreadprocess = true;
                                            break;
                                        }

                                        // A missing reply steps the pointer back once, but the
                                        // pass still fails below with "201".
                                        manageKLine.reducepointer();
                                    }

                                    if (answerSLiitialisation == null) {
                                        myLog("answer == null Repeat = " + answerRepeat);
                                        throw new IOException("201");
                                    }

                                    myLog("rightprocess = " + rightprocess.toString());

                                    if (rightprocess) {
                                        myLog("UploadingRequestAnswer is right");
                                        //continue K-Line protocol
                                        try {
                                            if (Isinterupted) {
                                                EndTachographreadprocess = true;
                                                break;
                                            }

                                            // Trep01 is fetched only when it was requested and has
                                            // not already been read.
                                            if (trep01shouldread && !trep01ready) {
                                                myLog("start GetTrep01");
                                                if (Isinterupted) {
                                                    EndTachographreadprocess = true;
                                                    break;
                                                }

                                                int gettrep01repeat = 5;

                                                do {
                                                    try {
                                                        // A smart tachograph is read through GetTrep21; its
                                                        // result is still kept in trep01.
                                                        if (IsSmartTachograph) {
                                                            trep01 = GetTrep21();
                                                        } else {
                                                            trep01 = GetTrep01();
                                                        }
                                                        myLog("result trep01 = " + LAccessories.byteArrayToHex(trep01));
                                                        myLog("gettrep01repeat = " + gettrep01repeat);
                                                        gettrep01repeat -= 1;
                                                    } catch (IOException tr) {
                                                        // Codes "12" and "22" lead to another attempt; any
                                                        // other failure becomes "101".
                                                        if (tr.getMessage().equals("12") || tr.getMessage().equals("22")) {

                                                        } else {
                                                            throw new IOException("101");
                                                        }
                                                    }
                                                }
                                                while ((trep01 == null) && (gettrep01repeat > 0));
                                                if (trep01 != null) {
                                                    // A reply of two bytes or fewer counts as invalid,
                                                    // the same as no reply.
                                                    if (trep01.length > 2) {
                                                        CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(trep01, true, false);
                                                        //last Vehicle Unit reading date/time
                                                        if (CGlobalDatas.createdrivereventlist.LastDownloadTime != null) {
                                                            myLog("LastDownloadTime = " + CAccessories.DatetoyyyyMMddHHmmss(CGlobalDatas.createdrivereventlist.LastDownloadTime));
                                                            // Cloned so the global reading time does not share
                                                            // its Calendar with the event list.
                                                            LGlobalData.Vehicle_lastReading_time = (Calendar) CGlobalDatas.createdrivereventlist.LastDownloadTime.clone();
                                                            sendingmessagetoServicehandler(CGlobalHandlerTypes.Show_Vehicle_lastUpload_time, CGlobalDatas.createdrivereventlist.LastDownloadTime);
                                                        }
                                                        if ((CGlobalDatas.createdrivereventlist.LastDownloadTime != null) && (LGlobalData.VehicleUnitLastReadDate != null)) {
                                                            myLogAlways("LastDownloadTime = " + LAccessories.DatetoyyyyMMddHHmmss(CGlobalDatas.createdrivereventlist.LastDownloadTime) + " VehicleUnitLastReadData = " + LAccessories.DatetoyyyyMMddHHmmss(LGlobalData.VehicleUnitLastReadDate));
                                                        }

                                                        if (Isinterupted) {
                                                            EndTachographreadprocess = true;
                                                            break;
                                                        }

                                                        // A successful read ends the whole loop, so at most
                                                        // one trep01 is taken per process.
                                                        trep01ready = true;
                                                        EndTachographreadprocess = true;
                                                    } else {
                                                        //not correct trep01
                                                        throw new IOException("101");
                                                    }
                                                } else {
                                                    //not correct trep01
                                                    throw new IOException("101");
                                                }
                                            }
                                        } catch (IOException ioet) {
                                            // Rethrown with the message only, so callers can match
                                            // the code; the cause and stack trace are not kept.
                                            String msg;

                                            msg = ioet.getMessage();
                                            myLog("Ioexception = " + msg);

                                            throw new IOException(msg);
                                        }
                                        JustWaiting:
                                        {
                                            if (Isinterupted) {
                                                EndTachographreadprocess = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            EndTachographreadprocess = true;
                            break;
                        }
                    } catch (IOException ioe) {
                        String msg;

                        msg = ioe.getMessage();
                        myLog("Ioexception = " + msg);

                        throw new IOException(msg);
                    }
                } while ((repeat > 0) && !(EndTachographreadprocess));
            } catch (IOException ioException) {
                String msg;

                msg = ioException.getMessage();
                myLog("Ioexception = " + msg);

                throw new IOException(msg);
            } catch (Exception Ex) {

                LAccessories.myLogError(group, "TachographProcessThread exception = " + Ex.getLocalizedMessage());
            } finally {

                myLog("finally StopCommunication");
                // The module is checked again before each cleanup step. A return here ends the
                // cleanup without the toast, and it also discards any exception still being thrown
                // from the try.
                if (bluetoothmodule == null) {
                    return;
                }
                try {
                    // The transfer is exited before communication is stopped. A failure in either
                    // step is ignored so that the later steps still run.
                    byte[] answer = ReceiveDataFromBluetooth(LGetFrontTrepsFromTachograph.RequestTransferExit, (byte) 0x77);
                    myLog("RequestTransferExit answer = " + CAccessories.byteArrayToHex(answer));
                } catch (IOException ioe) {

                }
                if (bluetoothmodule == null) {
                    return;
                }
                try {
                    byte[] answer = ReceiveDataFromBluetooth(LGetFrontTrepsFromTachograph.StopCommunication, (byte) 0xc2);
                    myLog("StopCommunication answer = " + CAccessories.byteArrayToHex(answer));
                } catch (IOException ioe) {

                }
                if (bluetoothmodule == null) {
                    return;
                }
                try {
                    // The K-line is restarted only after a 5 s pause. An interrupt only prints the
                    // trace, and the cleanup goes on.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                myLog("finally Start_K_Line");
                if (bluetoothmodule != null) {
                    bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte) 0x8f));
                }

                myLog("finally OldEvents");
                if (bluetoothmodule != null) {
                    // OldEvents is sent last, after the K-line restart frame 0x8f.
                    bluetoothmodule.WriteWithoutAnswer(LManageFrontBluetooth.OldEvents);
                }
                LAccessories.toast("Finish downloading tachograph");
            }
        }
    }

}
