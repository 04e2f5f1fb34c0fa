/*
 * Shows the upcoming tachograph download deadlines, one row per vehicle, and lets the user delete
 * an entry from the diary. onCreate builds a message handler and posts
 * GetDeadlineOfTachographDownload. That case reads the deadlines from LGlobalData.DataBase on a
 * worker thread into the static Deadlines list, then posts Show_Deadlines, which rebuilds the list
 * view on the main thread. A tap on a row in NextTachographDownload_adapter comes back as its
 * position and opens a confirmation dialog. Yes posts Delete_item, which deletes on another worker
 * thread, reloads Deadlines and posts Show_Deadlines again. Every step between threads passes
 * through the static handler, with CGlobalHandlerTypes ordinals as message codes.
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
import eu.renvirel.stygy.commonlibrary.CGlobals.DeadlineOfTachographDownloadStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.FilesStatementStr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class NextTachographDownload extends Activity {
    Boolean debug = true;
    String group = "NextTachographDownload";
    /**
     * This handler is static and is built again by each instance, so its answers reach the screen
     * shown. Handler(callback) binds to the looper of the thread that
     * creates it, here the main thread, so handleMessage always runs on the UI thread.
     */
    static Handler myhandler;
    /**
     * The handler this instance created, kept so onDestroy can tell whether the static myhandler
     * still belongs to this instance or has been replaced by a newer one.
     */
    private Handler ownhandler;
    /**
     * Latest deadlines loaded from the database, written by worker threads and read on the main
     * thread. Being static, it outlives an instance, so a new screen starts with whatever the last
     * load left. Its order matches the rows shown, which is what lets a row position index into
     * it.
     */
    static ArrayList<DeadlineOfTachographDownloadStr> Deadlines;

    /**
     * Row data handed to the adapter; each map has a "Name" key holding the number plate and a
     * "Date" key holding the short date.
     */
    public ArrayList<HashMap<String, String>> listviewinterface = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_tachograph_download);

        // The handler must exist before the first message is sent, because sendmessagetomyhandler
        // drops messages while myhandler is null.
        createmyhandler();
        sendmessagetomyhandler(CGlobalHandlerTypes.GetDeadlineOfTachographDownload);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // May run before the worker thread started in onCreate has filled Deadlines; the list is
        // drawn again when that thread's Show_Deadlines message arrives.
        ShowDeadlines();
    }

    private void createmyhandler() {
        MyCallback handlerCallback = new MyCallback();
        myhandler = new Handler(handlerCallback);
        ownhandler = myhandler;
        myLog("createhandlerforservice");
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages of this instance so that a queued Show_Deadlines or Delete_item
        // is not handled after the activity is gone; the static field is cleared only if no newer
        // instance has replaced it.
        if (ownhandler != null) ownhandler.removeCallbacksAndMessages(null);
        if (myhandler == ownhandler) myhandler = null;
        ownhandler = null;
        super.onDestroy();
    }

    /**
     * Rebuilds the list view from Deadlines with a fresh adapter. It returns early when there is
     * no database, and it replaces the rows only when GetStatement returns a list. A null
     * Deadlines gives a null row list, which the adapter counts as zero rows. Any exception is
     * logged and the view is left as it was.
     */
    private void ShowDeadlines() {
        myLog("ShowCradStatements start");
        if (LGlobalData.DataBase == null) {
            myLog("LGlobalData.DataBase == null");
            return;
        }
        try {
            ArrayList<FilesStatementStr> Statements = LGlobalData.DataBase.GetStatement();
            ListView ShowStatement_listView = (ListView) findViewById(R.id.NextDownloadListView);
            if (Statements != null) {
                listviewinterface = CreateHashMap(Deadlines);
                // The adapter gets myhandler, so row taps come back to this activity as
                // NextTachographDownload_adapter_onclick_position messages.
                NextTachographDownload_adapter adapter = new NextTachographDownload_adapter(this, listviewinterface, myhandler);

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
     * Turns each deadline into one row map in the same order, so row c shows Deadlines entry c.
     * Returns null for a null list and an empty list for an empty one.
     */
    private ArrayList<HashMap<String, String>> CreateHashMap(ArrayList<DeadlineOfTachographDownloadStr> deadlines) {
        if (deadlines == null) return null;
        ArrayList<HashMap<String, String>> listviewinterface = new ArrayList<HashMap<String, String>>();
        for (int c = 0; c < deadlines.size(); c++) {
            DeadlineOfTachographDownloadStr deadline = deadlines.get(c);

            myLog("CreateHashMap Deadline = " + CAccessories.DatetoyyyyMMddHHmmss(deadline.Deadline));
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("Name", deadline.NumberPlate);
            // The short date is formatted in the device's default locale.
            hashMap.put("Date", CAccessories.DatetoyyyyMMdd_short(deadline.Deadline, Locale.getDefault()));
            listviewinterface.add(hashMap);
        }
        return listviewinterface;
    }

    /**
     * Posts a bare message whose what is the enum ordinal. It can be called from the worker
     * threads, since the message is handled on the looper the handler was built on. Nothing is
     * sent once onDestroy has cleared myhandler.
     */
    private void sendmessagetomyhandler(CGlobalHandlerTypes msgtext) {
        if (myhandler == null) return;
        Message msg = myhandler.obtainMessage();
        msg.what = msgtext.ordinal();
        myhandler.sendMessage(msg);
    }

    /**
     * Like the bare version, but arg1 also carries a number such as a row position.
     */
    private void sendmessagetomyhandler(CGlobalHandlerTypes msgtext, int arg1) {
        if (myhandler == null) return;
        Message msg = myhandler.obtainMessage();
        msg.what = msgtext.ordinal();
        msg.arg1 = arg1;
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
     * Dispatches each message sent to myhandler. The what code is turned back into a
     * CGlobalHandlerTypes by indexing CGlobalHandlerTypes.values, so sender and receiver rely on
     * the same enum order. It returns true for every message, including types with no case here.
     */
    class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = " + handlerTypes.name());
            switch (handlerTypes) {
                case GetDeadlineOfTachographDownload:
                    try {
                        // The database read runs off the main thread; only the repaint request
                        // goes back to the UI thread. A missing database or a null result ends the
                        // thread without posting Show_Deadlines, which leaves the old list on
                        // screen.
                        Thread thread1 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (LGlobalData.DataBase == null) return;
                                    Deadlines = LGlobalData.DataBase.GetDeadlineOfTachographDownload();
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
                        myLog("NextTachographDownload_adapter_onclick_position = " + position);
                        // The position is a row index from the adapter. With 3 deadlines the rows
                        // are 0 to 2, and a tap that reports position 3 after the list shrank is
                        // ignored.
                        if (Deadlines == null || Deadlines.size() <= position) break;
                        DeadlineOfTachographDownloadStr deadline = Deadlines.get(position);
                        myLog("NextTachographDownload_adapter_onclick_position position = " + position);
                        // The dialog shows the number plate so the user sees which vehicle will be
                        // removed; No only closes it.
                        new AlertDialog.Builder(NextTachographDownload.this)
                                .setTitle(R.string.Delete_from_diary)
                                .setMessage(getString(R.string.Do_you_want_to_delete_the_next_item).concat("\n\r").concat(deadline.NumberPlate))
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
                                                // The delete is posted as its own message rather
                                                // than done here, and carries the entry named in
                                                // the dialog.
                                                if (myhandler != null)
                                                    myhandler.sendMessage(myhandler.obtainMessage(CGlobalHandlerTypes.Delete_item.ordinal(), position, 0, deadline));
                                            }
                                        })
                                .show();

                    } catch (Exception e) {
                        myLog("NextTachographDownload_adapter_onclick_position AlertDialog exception = " + e.getLocalizedMessage());
                    }
                    break;
                case Delete_item:
                    try {
                        int position = msg.arg1;
                        final DeadlineOfTachographDownloadStr deadline;
                        // Uses the entry attached by the dialog when there is one. A message
                        // without it falls back to the row index, checked against the current
                        // list.
                        if (msg.obj instanceof DeadlineOfTachographDownloadStr) {
                            deadline = (DeadlineOfTachographDownloadStr) msg.obj;
                        } else {
                            if (Deadlines == null || Deadlines.size() <= position) break;
                            deadline = Deadlines.get(position);
                        }
                        // Deletes by number plate, then reloads the list and posts Show_Deadlines.
                        // A null reload is stored as well, and the adapter then counts a null row
                        // list as zero rows.
                        Thread thread1 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (LGlobalData.DataBase == null) return;
                                    LGlobalData.DataBase.DeletedownloadMfileFromDiary(deadline.NumberPlate);
                                    Deadlines = LGlobalData.DataBase.GetDeadlineOfTachographDownload();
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
