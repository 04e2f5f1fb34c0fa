/*
 * Shows a list of upcoming driver card download deadlines read from the app database, and deletes
 * one after the user confirms it in a dialog. Work is routed through one main-thread Handler.
 * onCreate posts a load request, and the callback starts a worker thread that fills the static
 * Deadlines list and posts Show_Deadlines back to redraw the list view. A row click, arriving as a
 * position, opens the dialog. Yes posts Delete_item, whose worker deletes the entry by card id,
 * reloads the list and again posts Show_Deadlines.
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

public class NextDriverCardDownload extends Activity {

    /**
     * Row data last given to the adapter, one map per deadline with keys "Name" and "Date". It is
     * replaced on each redraw and becomes null when Deadlines is null.
     */
    public ArrayList<HashMap<String, String>> listviewinterface = new ArrayList<HashMap<String, String>>();
    /**
     * Read once per instance; when false, every log helper below does nothing.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Shared by worker threads and dialog listeners to reach the screen that is showing. It is
     * null once the owning instance is destroyed, and every send checks for that.
     */
    static Handler myhandler;
    /**
     * Remembers which handler this instance created. onDestroy then clears only its own messages
     * and does not null out a handler installed by a newer instance.
     */
    private Handler ownhandler;
    /**
     * Written by worker threads and read on the main thread by ShowDeadlines and the click case.
     * Being static, a new instance starts with the list left by an earlier one.
     */
    static ArrayList<DeadlineOfTachographDownloadStr> Deadlines;


    String group = "NextDriverCardDownload";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_driver_card_download);


        // The handler must exist before the first send, because sendmessagetomyhandler drops
        // messages while myhandler is null.
        createmyhandler();
        // Only queues the request; the database query runs on a worker thread started by the
        // callback.
        sendmessagetomyhandler(CGlobalHandlerTypes.GetDeadlineOfNextDriverCardDownload);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws from whatever Deadlines holds now. On first start this runs before the load
        // thread finishes, so the fresh list appears only when Show_Deadlines arrives.
        ShowDeadlines();


    }

    /**
     * The static handler is built again by each instance, so its answers reach the screen shown
     * (and not a closed earlier one). Being created on the main thread, it runs
     * handleMessage on the main looper, so worker threads can trigger UI updates through it.
     */
    private void createmyhandler() {
        MyCallback MC = new MyCallback();
        myhandler = new Handler(MC);
        ownhandler = myhandler;
        myLog("createmyhandler");
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages, such as a Show_Deadlines posted by a worker, so nothing is
        // delivered to this closed screen.
        if (ownhandler != null) ownhandler.removeCallbacksAndMessages(null);
        // Clears the shared reference only if no newer instance has replaced it.
        if (myhandler == ownhandler) myhandler = null;
        ownhandler = null;
        super.onDestroy();
    }

    /**
     * Handles each request on the main thread. The cases that touch the database hand their work
     * to a new thread and report back with Show_Deadlines.
     */
    class MyCallback implements Handler.Callback {

        public boolean handleMessage(Message message) {
            // message.what must be an ordinal of CGlobalHandlerTypes, as the sends in this class
            // set it; it is used as an index into values.
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[message.what];
            myLog("handlerTypes = " + handlerTypes.name());
            // Types with no case here skip the switch and are still reported as handled.
            switch (handlerTypes) {

                case NextTachographDownload_adapter_onclick_position:
                    try {
                        // arg1 carries the row position of the tapped entry.
                        final int position = message.arg1;
                        // Bounds check against the current list. For example, with 3 deadlines,
                        // position 2 opens the dialog for the last entry and position 3 shows
                        // nothing.
                        if (Deadlines != null)
                        if (Deadlines.size() > position) {
                            final  DeadlineOfTachographDownloadStr deadline = Deadlines.get(position);
                            myLog("NextTachographDownload_adapter_onclick_position position = " + position );
                            // The dialog text is the prompt, then first name and surname, then
                            // card id, with "\n\r" between lines.
                            new AlertDialog.Builder(NextDriverCardDownload.this)
                                    .setTitle(R.string.Delete_from_diary)
                                    .setMessage(NextDriverCardDownload.this.getString(R.string.Do_you_want_to_delete_the_next_item)
                                            .concat("\n\r")
                                            .concat(deadline.firstname)
                                            .concat(" ")
                                            .concat(deadline.surename)
                                            .concat("\n\r")
                                            .concat(deadline.Cardid) )
                                    .setIcon(R.drawable.cardreadersmalicon)
                                    .setCancelable(true)
                                    .setNegativeButton( R.string.No,
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog,
                                                                    int id) {

                                                }
                                            })
                                    .setPositiveButton( R.string.Yes,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {

                                                    // Deletion goes back through the handler rather than
                                                    // running here, carrying the entry named in this
                                                    // dialog, since Deadlines may have been reloaded
                                                    // while the dialog was open.
                                                    if (myhandler != null)
                                                        myhandler.sendMessage(myhandler.obtainMessage(CGlobalHandlerTypes.Delete_item.ordinal(), position, 0, deadline));


                                                }
                                            }).show();
                        }
                    } catch (Exception ex) {

                    }
                    break;
                case GetDeadlineOfNextDriverCardDownload:
                    try {
                        // Keeps the database read off the main thread.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (LGlobalData.DataBase != null) {

                                        // The result replaces the shared list before any redraw is
                                        // posted, so ShowDeadlines reads the new data.
                                        Deadlines = LGlobalData.DataBase.GetDeadlineOfNextDriverCardDownload();
                                        // A null result is still stored in Deadlines, but no
                                        // redraw is posted.
                                        if (Deadlines == null)
                                            return;
                                        myLog("Deadlines.size = " + Deadlines.size());
                                        // Called from the worker thread; the message is handled
                                        // later on the main thread.
                                        sendmessagetomyhandler(CGlobalHandlerTypes.Show_Deadlines);

                                    }
                                } catch (Exception ex) {
                                    myLog("GetDeadlineOfTachographDownload exception = " + ex.getLocalizedMessage());
                                }
                            }
                        });

                        thread.start();
                    } catch (Exception ex) {

                    }
                    break;

                case Show_Deadlines:
                    ShowDeadlines();
                    break;

                case Delete_item:
                    try {
                        // This check also rejects a null obj, so only messages carrying a deadline
                        // delete anything.
                        if (message.obj instanceof DeadlineOfTachographDownloadStr) {
                                final  DeadlineOfTachographDownloadStr deadline = (DeadlineOfTachographDownloadStr) message.obj;
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (LGlobalData.DataBase == null)
                                                return;

                                            // Deletes by the card id of the entry shown in the
                                            // dialog, not by list position.
                                            LGlobalData.DataBase.DeleteDriverCardDownloadDiary(deadline.Cardid);
                                            // Reloaded after the delete so the redraw no longer
                                            // shows the removed entry.
                                            Deadlines = LGlobalData.DataBase.GetDeadlineOfNextDriverCardDownload();


                                            sendmessagetomyhandler(CGlobalHandlerTypes.Show_Deadlines);


                                        } catch (Exception ex) {
                                            myLog("Delete_item exception = " + ex.getLocalizedMessage());
                                        }
                                    }
                                });

                                thread.start();


                            }

                    }catch (Exception ex){

                    }

                    break;
            }


            // Returning true tells the Handler the message is consumed, so its own handleMessage
            // is not called.
            return true;

        }
    }

    /**
     * Rebuilds the list view from the shared Deadlines on the main thread, giving the adapter a
     * fresh row list and myhandler.
     */
    private void ShowDeadlines() {
        myLog("ShowCradStatements start");

        if (LGlobalData.DataBase == null) {
            myLog("LGlobalData.DataBase == null");
            return;
        }

        try {
            // Queried on the calling thread. The result only decides whether the rows are rebuilt;
            // its contents are not used here.
            ArrayList<FilesStatementStr> filesStatementStrs = LGlobalData.DataBase.GetStatement();
            ListView listview;
            listview = (ListView) this.findViewById(R.id.NextCardDownloadListView);
            // When GetStatement returns null, the adapter already set is left in place.
            if (filesStatementStrs != null) {
                // Null when Deadlines is null, and that null is passed on to the adapter.
                listviewinterface = CreateHashMap(Deadlines);
                NextTachographDownload_adapter adapter = new NextTachographDownload_adapter(NextDriverCardDownload.this, listviewinterface, myhandler);
                listview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
            }
            listview.invalidate();

            myLog("ShowCradStatements end");
            System.gc();

        } catch (Exception ex) {
            myLog("ShowCradStatements exception = " + ex.getLocalizedMessage());
        }


    }

    /**
     * Turns each deadline into one row map. "Name" holds the entry text and "Date" holds the
     * deadline, formatted short in the default locale.
     */
    private ArrayList<HashMap<String, String>> CreateHashMap(ArrayList<DeadlineOfTachographDownloadStr> _Deadlines) {
        if (_Deadlines == null)
            return null;

        ArrayList<HashMap<String, String>> listviewinterface = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < _Deadlines.size(); i++) {

             DeadlineOfTachographDownloadStr deadline;
            deadline = _Deadlines.get(i);
            myLog("CreateHashMap Deadline = " +  CAccessories.DatetoyyyyMMddHHmmss(deadline.Deadline));

            HashMap<String, String> hashmap = new HashMap<String, String>();
            String button_name;
            // With a birthday, the text is the name, then the birthday, then the card id. For
            // example, first name A, surname B and card C1 give "A B\n\r<birthday>\n\rC1", and
            // without a birthday "A B\n\rC1".
            if (deadline.Birthday != null)
                button_name = deadline.firstname.concat(" ")
                        .concat(deadline.surename)

                        .concat("\n\r")
                        .concat(CAccessories.DatetoyyyyMMdd_short(deadline.Birthday, Locale.getDefault()))

                        .concat("\n\r")
                        .concat(deadline.Cardid);
            else
                button_name = deadline.firstname.concat(" ")
                        .concat(deadline.surename)

                        .concat("\n\r")
                        .concat(deadline.Cardid);


            hashmap.put("Name", button_name);
            hashmap.put("Date",  CAccessories.DatetoyyyyMMdd_short(deadline.Deadline, Locale.getDefault()));

            listviewinterface.add(hashmap);
        }
        return listviewinterface;

    }


    /**
     * Posts a bare command. It silently does nothing when no handler is installed, for example
     * after this screen was destroyed.
     */
    private void sendmessagetomyhandler(CGlobalHandlerTypes command) {
        if (myhandler == null) {
            return;
        }
        Message msg = myhandler.obtainMessage();

        msg.what = command.ordinal();

        myhandler.sendMessage(msg);

    }

    /**
     * Same as above, but also sets arg1, the field the click case reads as the row position.
     */
    private void sendmessagetomyhandler(CGlobalHandlerTypes command, int arg1) {
        if (myhandler == null) {
            return;
        }
        Message msg = myhandler.obtainMessage();

        msg.what = command.ordinal();
        msg.arg1 = arg1;

        myhandler.sendMessage(msg);

    }


    private void myLoge(String key, String meassage) {

        if (debug) {
            Log.e(key, meassage);
        }

    }

    private void myLoge(String meassage) {

        if (debug) {
            myLoge(group, meassage);
        }

    }


    /**
     * Writes each debug message twice: through LAccessories.myLog and as an error-level entry in
     * the system log.
     */
    private void myLog(String key, String meassage) {

        if (debug) {
            LAccessories.myLog(key, meassage);
            myLoge(key, meassage);
        }

    }

    private void myLog(String meassage) {

        if (debug) {
            myLog(group, meassage);

        }

    }
}
