/*
 * Lists upcoming tachograph service deadlines, one row per number plate, and removes an entry from
 * the diary after a Yes in a confirmation dialog. onCreate posts a load request to a main-thread
 * Handler, whose callback queries the database on a worker thread into the static Deadlines list.
 * The worker then posts Show_Deadlines, and the list view is rebuilt on the main thread. A click
 * position opens the dialog, and Yes posts Delete_item, which deletes by number plate on another
 * worker, reloads the list and redraws.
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
import android.view.Window;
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

public class NextService extends Activity {

    /**
     * Rows last handed to the adapter, keyed "Name" and "Date"; null when Deadlines is null at
     * redraw time.
     */
    public ArrayList<HashMap<String, String>> listviewinterface = new ArrayList<HashMap<String, String>>();
    /**
     * Read once per instance; when false, all logging below is skipped.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Static, so worker threads and dialog listeners always post to the current screen's handler.
     * It is null after that screen is destroyed, and every send checks for that.
     */
    static Handler myhandler;
    /**
     * This instance's own handler, compared in onDestroy so a newer instance's handler is left
     * intact.
     */
    private Handler ownhandler;
    /**
     * Shared between worker threads (writers) and the main thread (reader). A new instance first
     * shows the list left by an earlier one.
     */
    static ArrayList<DeadlineOfTachographDownloadStr> Deadlines;


    String group = "NextService";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_next_service);


        // Created before the first send, which would otherwise be dropped while myhandler is null.
        createmyhandler();
        sendmessagetomyhandler(CGlobalHandlerTypes.GetDeadlineOfNextTachographService);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Draws the current cached list straight away. Freshly loaded data arrives later through
        // Show_Deadlines.
        ShowDeadlines();


    }

    /**
     * Built again by each instance, so its answers reach the screen shown (and not a closed
     * earlier one). Created on the main thread, it delivers messages on the main looper, so worker
     * threads can trigger UI work through it.
     */
    private void createmyhandler() {
        MyCallback MC = new MyCallback();
        myhandler = new Handler(MC);
        ownhandler = myhandler;
        myLog("createmyhandler");
    }

    @Override
    protected void onDestroy() {
        // Removes queued messages, so a worker's Show_Deadlines is not delivered to this closed
        // screen.
        if (ownhandler != null) ownhandler.removeCallbacksAndMessages(null);
        // Clears the shared reference only when it still points at this instance's handler.
        if (myhandler == ownhandler) myhandler = null;
        ownhandler = null;
        super.onDestroy();
    }

    /**
     * Runs every case on the main thread, moving database reads and deletes to new threads that
     * answer with Show_Deadlines.
     */
    class MyCallback implements Handler.Callback {

        public boolean handleMessage(Message message) {
            // what must be a CGlobalHandlerTypes ordinal; the sends in this class set it that way.
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[message.what];
            myLog("handlerTypes = " + handlerTypes.name());
            switch (handlerTypes) {

                case NextTachographDownload_adapter_onclick_position:
                    try {
                        // Row position of the tapped entry.
                        final int position = message.arg1;
                        myLog("NextTachographDownload_adapter_onclick_position = " + position);
                        // A position at or past the end of the current list opens no dialog. For
                        // example, with 2 entries, only positions 0 and 1 do.
                        if (Deadlines != null)
                        if (Deadlines.size() > position) {
                            final  DeadlineOfTachographDownloadStr deadline = Deadlines.get(position);

                            myLog("NextTachographDownload_adapter_onclick_position position = " + position );
                            // The dialog shows the prompt and, on the next line, the number plate
                            // being deleted.
                            new AlertDialog.Builder(NextService.this)
                                    .setTitle(R.string.Delete_from_diary)
                                    .setMessage(NextService.this.getString(R.string.Do_you_want_to_delete_the_next_item)
                                            .concat("\n\r")
                                            .concat(deadline.NumberPlate) )
                                    .setIcon(R.drawable.cardreadersmalicon)
                                    .setCancelable(true)
                                    .setNegativeButton( R.string.No,
                                            new DialogInterface.OnClickListener() {

                                                // No leaves the diary unchanged and just closes the
                                                // dialog.
                                                public void onClick(DialogInterface dialog,
                                                                    int id) {

                                                }
                                            })
                                    .setPositiveButton( R.string.Yes,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {

                                                    // Sent through the handler, carrying the entry
                                                    // named in this dialog, so a list reloaded while
                                                    // the dialog was open does not change it.
                                                    if (myhandler != null)
                                                        myhandler.sendMessage(myhandler.obtainMessage(CGlobalHandlerTypes.Delete_item.ordinal(), position, 0, deadline));


                                                }
                                            }).show();
                        }
                    } catch (Exception ex) {
                        // Failures while building the dialog are only logged.
                        myLog("NextTachographDownload_adapter_onclick_position AlertDialog exception = " + ex.getLocalizedMessage());
                    }
                    break;

                case GetDeadlineOfNextTachographService:
                    try {
                        // Database read off the main thread.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (LGlobalData.DataBase != null) {

                                        // Stored before the redraw is posted, so ShowDeadlines
                                        // sees the new list.
                                        Deadlines = LGlobalData.DataBase.GetDeadlineOfNextTachographService();
                                        // A null result is kept in Deadlines, but no redraw
                                        // follows.
                                        if (Deadlines == null)
                                            return;
                                        myLog("Deadlines.size = " + Deadlines.size());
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
                        // instanceof also fails for null, so a message without a deadline deletes
                        // nothing.
                        if (message.obj instanceof DeadlineOfTachographDownloadStr) {
                                final  DeadlineOfTachographDownloadStr deadline = (DeadlineOfTachographDownloadStr) message.obj;
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (LGlobalData.DataBase == null)
                                                return;

                                            // The diary entry is removed by the number plate shown
                                            // in the dialog.
                                            LGlobalData.DataBase.DeleteNextServicelFromDiary(deadline.NumberPlate);
                                            // Reloaded so the following redraw omits the removed
                                            // entry.
                                            Deadlines = LGlobalData.DataBase.GetDeadlineOfNextTachographService();


                                            // Posted from the worker; handled on the main thread.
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


            // true marks the message as consumed, so the Handler's own handleMessage is skipped.
            return true;

        }
    }

    /**
     * Main-thread redraw of the list view from the shared Deadlines, with a new adapter that is
     * given myhandler.
     */
    private void ShowDeadlines() {
        myLog("ShowCradStatements start");

        if (LGlobalData.DataBase == null) {
            myLog("LGlobalData.DataBase == null");
            return;
        }

        try {
            // Runs on the calling thread. A non-null result is the only condition for rebuilding
            // the rows; its data is not read.
            ArrayList<FilesStatementStr> filesStatementStrs = LGlobalData.DataBase.GetStatement();
            ListView listview;
            listview = (ListView) this.findViewById(R.id.NextServiceListView);
            if (filesStatementStrs != null) {
                // Yields null when Deadlines is null, and that null reaches the adapter.
                listviewinterface = CreateHashMap(Deadlines);
                NextTachographDownload_adapter adapter = new NextTachographDownload_adapter(NextService.this, listviewinterface, myhandler);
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
     * One row map per deadline: "Name" is the number plate alone, and "Date" is the deadline
     * formatted short in the default locale. A null list gives null.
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
            String button_name = deadline.NumberPlate;

            hashmap.put("Name", button_name);
            hashmap.put("Date",  CAccessories.DatetoyyyyMMdd_short(deadline.Deadline, Locale.getDefault()));

            listviewinterface.add(hashmap);
        }
        return listviewinterface;

    }


    /**
     * Sends a bare command, or nothing when no handler is installed.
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
     * Also fills arg1, which the click case reads as the row position.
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
     * In debug builds, each message goes both to LAccessories.myLog and to the error-level system
     * log.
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
