/*
 * Shows the drivers whose driver cards are due for renewal, with name, optional birthday and card
 * id in each row, and lets the user delete an entry from the diary. onCreate posts
 * GetDeadlineOfRenewDriverCard. A worker thread then loads the static Deadlines list from
 * LGlobalData.DataBase and posts Show_Deadlines, and the list view is rebuilt on the main thread.
 * A row tap comes back from NextTachographDownload_adapter as a position and opens a confirmation
 * dialog. Yes posts Delete_item, which deletes by card id on another thread and reloads the list.
 * The static handler carries every step, with CGlobalHandlerTypes ordinals as message codes.
 */
package eu.renvirel.stygy.aetrcontrolcardreader.Diary;

import CalleTec.LGlobalData;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import eu.renvirel.stygy.aetrcontrolcardreader.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.DeadlineOfTachographDownloadStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.FilesStatementStr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class RenewDriverCard extends Activity {
    Boolean debug = CGlobalDatas.Debug_version;
    String group = "RenewDriverCard";
    /**
     * This handler is static and is built again by each instance, so its answers reach the screen shown.
     * Being created on the main thread, it runs handleMessage on the UI thread.
     */
    static Handler myhandler;
    /**
     * The handler built by this instance, compared in onDestroy so that a newer instance's handler
     * is not cleared.
     */
    private Handler ownhandler;
    /**
     * Renewal entries from the last load. Being static, they are shared with later instances. Row
     * positions index into this list because CreateHashMap keeps its order.
     */
    static ArrayList<DeadlineOfTachographDownloadStr> Deadlines;

    /**
     * Row maps for the adapter: "Name" holds the driver text block and "Date" the short deadline
     * date.
     */
    public ArrayList<HashMap<String, String>> listviewinterface = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew_driver_card);
        // The handler must exist before the first send, since the send methods drop messages while
        // myhandler is null.
        createmyhandler();
        sendmessagetomyhandler(CGlobalHandlerTypes.GetDeadlineOfRenewDriverCard);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // May draw before the loading thread has filled Deadlines; its Show_Deadlines message
        // draws the list again.
        ShowDeadlines();
    }

    private void createmyhandler() {
        MyCallback handlerCallback = new MyCallback();
        myhandler = new Handler(handlerCallback);
        ownhandler = myhandler;
        myLog("createmyhandler");
    }

    @Override
    protected void onDestroy() {
        // Removes this instance's pending messages and clears the static handler only if no newer
        // instance has replaced it.
        if (ownhandler != null) ownhandler.removeCallbacksAndMessages(null);
        if (myhandler == ownhandler) myhandler = null;
        ownhandler = null;
        super.onDestroy();
    }

    /**
     * Rebuilds the list view from Deadlines with a new adapter. There is no work without a
     * database, and the rows are replaced only when GetStatement returns a list. A null Deadlines
     * gives zero rows, and exceptions are only logged.
     */
    private void ShowDeadlines() {
        myLog("ShowCradStatements start");
        if (LGlobalData.DataBase == null) {
            myLog("LGlobalData.DataBase == null");
            return;
        }
        try {
            ArrayList<FilesStatementStr> Statements = LGlobalData.DataBase.GetStatement();
            ListView ShowStatement_listView = (ListView) findViewById(R.id.RenewDriverCardListView);
            if (Statements != null) {
                listviewinterface = CreateHashMap(Deadlines);
                // The download screen's adapter is reused here; it needs only maps with "Date" and
                // "Name" keys, and its taps come back to this activity through myhandler.
                NextTachographDownload_adapter adapter =
                        new NextTachographDownload_adapter(this, listviewinterface, myhandler);

                ShowStatement_listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
            }
            ShowStatement_listView.invalidate();
            myLog("ShowCradStatements end");
            System.gc();
        } catch (Exception e) {
            myLog("ShowCradStatements exception = " + e.getLocalizedMessage());
        }


    }

    /**
     * Builds one row map per entry in list order, so row c shows entry c. Returns null for a null
     * list.
     */
    private ArrayList<HashMap<String, String>> CreateHashMap(ArrayList<DeadlineOfTachographDownloadStr> deadlines) {
        if (deadlines == null) return null;
        ArrayList<HashMap<String, String>> listviewinterface = new ArrayList<HashMap<String, String>>();
        for (int c = 0; c < deadlines.size(); c++) {
            DeadlineOfTachographDownloadStr deadline = deadlines.get(c);

            myLog("CreateHashMap Deadline = " + CAccessories.DatetoyyyyMMddHHmmss(deadline.Deadline));
            HashMap<String, String> hashMap = new HashMap<String, String>();
            // The "Name" text is stacked on lines joined by "\n\r": first the first name and
            // surname, then the birthday if it is set, then the card id. A driver with no birthday
            // therefore gets two lines, the name and then the card id.
            if (deadline.Birthday != null) {
                hashMap.put("Name", deadline.firstname.concat(" ")
                        .concat(deadline.surename).concat("\n\r")
                        .concat(CAccessories.DatetoyyyyMMdd(deadline.Birthday)).concat("\n\r")
                        .concat(deadline.Cardid));
            } else {
                hashMap.put("Name", deadline.firstname.concat(" ")
                        .concat(deadline.surename).concat("\n\r")
                        .concat(deadline.Cardid));
            }
            // The deadline date is formatted in the device's default locale.
            hashMap.put("Date", CAccessories.DatetoyyyyMMdd_short(deadline.Deadline, Locale.getDefault()));
            listviewinterface.add(hashMap);
        }
        return listviewinterface;
    }

    private void sendmessagetomyhandler(CGlobalHandlerTypes msgtext) {
        if (myhandler == null) return;
        Message msg = myhandler.obtainMessage();
        msg.what = msgtext.ordinal();
        myhandler.sendMessage(msg);
    }

    private void sendmessagetomyhandler(CGlobalHandlerTypes msgtext, int arg1) {
        if (myhandler == null) return;
        Message msg = myhandler.obtainMessage();
        msg.what = msgtext.ordinal();
        msg.arg1 = arg1;
        myhandler.sendMessage(msg);
    }

    /**
     * Carries an object as well as a number; the dialog uses it to send the entry it showed
     * together with that entry's position.
     */
    private void sendmessagetomyhandler(CGlobalHandlerTypes msgtext, int arg1, Object obj) {
        if (myhandler == null) return;
        Message msg = myhandler.obtainMessage();
        msg.what = msgtext.ordinal();
        msg.arg1 = arg1;
        msg.obj = obj;
        myhandler.sendMessage(msg);
    }

    private void myLoge(String group, String mess) {
        if (debug) Log.e(group, mess);
    }

    private void myLoge(String mess) {
        if (debug) myLoge(group, mess);
    }

    private void myLog(String group, String Mess) {
        if (debug) {
            LAccessories.myLog(group, Mess);
            myLoge(group, Mess);
        }
    }

    private void myLog(String Mess) {
        if (debug) myLog(group, Mess);
    }

    /**
     * Handles every message on myhandler. It maps the what code back to a CGlobalHandlerTypes
     * through CGlobalHandlerTypes.values, so the enum order must match on both sides. Each message
     * is reported as handled.
     */
    class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = " + handlerTypes.name());
            switch (handlerTypes) {
                case GetDeadlineOfRenewDriverCard:
                    try {
                        // Loads the renewal deadlines off the main thread and asks for a repaint
                        // only when a list came back; a missing database or a null result leaves
                        // the current rows in place.
                        Thread thread1 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (LGlobalData.DataBase == null) return;
                                    Deadlines = LGlobalData.DataBase.GetDeadlineOfRenewDriverCard();
                                    if (Deadlines == null) return;
                                    myLog("Deadlines.size = " + Deadlines.size());
                                    sendmessagetomyhandler(CGlobalHandlerTypes.Show_Deadlines);
                                } catch (Exception e) {
                                    myLog("GetDeadlineOfTachographDownload exception = " + e.getLocalizedMessage());
                                }
                            }
                        });
                        thread1.start();
                    } catch (Exception e) {
                    }
                    break;
                case Show_Deadlines:
                    ShowDeadlines();
                    break;
                case NextTachographDownload_adapter_onclick_position:
                    try {
                        int position = msg.arg1;
                        // Ignores positions past the end of the list. With 4 entries, positions 0
                        // to 3 open the dialog and position 4 does nothing.
                        if (Deadlines == null || Deadlines.size() <= position) break;
                        DeadlineOfTachographDownloadStr deadline = Deadlines.get(position);
                        myLog("NextTachographDownload_adapter_onclick_position position = " + position);
                        // The message names the driver and card id so the user can see which
                        // renewal will be removed; No just closes the dialog.
                        new AlertDialog.Builder(RenewDriverCard.this)
                                .setTitle(R.string.Delete_from_diary)
                                .setMessage(getString(R.string.Do_you_want_to_delete_the_next_item)
                                        .concat("\n\r").concat(deadline.firstname)
                                        .concat(" ").concat(deadline.surename)
                                        .concat("\n\r").concat(deadline.Cardid))
                                .setIcon(R.drawable.cardreadersmalicon)
                                .setCancelable(true)
                                .setNegativeButton(R.string.No,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int whichButton) {
                                            }
                                        })
                                .setPositiveButton(R.string.Yes,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The delete is posted as its own message and
                                                // carries the entry named in this dialog.
                                                sendmessagetomyhandler(CGlobalHandlerTypes.Delete_item, position, deadline);
                                            }
                                        })
                                .show();

                    } catch (Exception e) {
                    }
                    break;
                case Delete_item:
                    try {
                        int position = msg.arg1;
                        // Stops only when there is no attached entry and the position is outside
                        // the list. With an attached entry the index is not used at all. For
                        // example, position 5 with a 4-entry list and no object is ignored.
                        if (!(msg.obj instanceof DeadlineOfTachographDownloadStr)
                                && (Deadlines == null || Deadlines.size() <= position)) break;
                        DeadlineOfTachographDownloadStr deadline = msg.obj instanceof DeadlineOfTachographDownloadStr
                                ? (DeadlineOfTachographDownloadStr) msg.obj : Deadlines.get(position);
                        Thread thread1 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (LGlobalData.DataBase == null) return;
                                    // The delete is keyed on the card id. The reload and
                                    // Show_Deadlines then redraw the rows from what the database
                                    // now holds.
                                    LGlobalData.DataBase.DeleteDriverCardRenewalFromDiary(deadline.Cardid);
                                    Deadlines = LGlobalData.DataBase.GetDeadlineOfRenewDriverCard();
                                    sendmessagetomyhandler(CGlobalHandlerTypes.Show_Deadlines);
                                } catch (Exception e) {
                                    myLog("Delete_item exception = " + e.getLocalizedMessage());
                                }
                            }
                        });
                        thread1.start();
                    } catch (Exception e) {
                    }
                    break;
            }
            return true;
        }
    }
}
