/*
 * Lists the posting declarations held in CGlobalDatas.postings and opens a declaration's PDF in a
 * viewer app when a ListViewPosition message arrives. onCreate creates the handler before it
 * builds the adapter, because the adapter receives that handler. The message carries a PostingsStr
 * whose id selects the file through pdffile. The handler turns that file into a content URI and
 * starts a viewer with read access granted. The log helpers stay silent unless the debug flag was
 * on at construction, except myLogAlways.
 */
package eu.renvirel.wtcd.minimanager.Posting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.IMI.Posting_ConfirmationStr;
import eu.renvirel.stygy.commonlibrary.IMI.PostingsStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

import java.io.File;

/**
 * Lists every entry of CGlobalDatas.postings in a ListView. The adapter is given this activity's
 * handler so list items can post messages back; a row's click shows the declaration's PDF.
 */
public class Show_all_posting_declarations extends AppCompatActivity {
    /**
     * Held per instance and handed to the adapter, which is how messages from the list reach this
     * screen.
     */
    Handler handler=null;
    /**
     * Static, so it keeps referring to the most recently created screen even after that screen is
     * closed.
     */
    static Context context;
    /**
     * Copied from the global when the instance is built, so a later change to the global does not
     * affect this screen.
     */
    Boolean debug= CGlobalDatas.Debug_version;
    String group="Show_all_posting_declarations";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_show_all_posting_declarations);
        context=this;
        // This call must come before the adapter is built; with the order reversed, the adapter
        // would be given a null handler.
        createhandler();

        Show_all_posting_declarations_adapter show_all_posting_declarations_adapter;
        ListView Decision_list=null;

        show_all_posting_declarations_adapter=new Show_all_posting_declarations_adapter(this,CGlobalDatas.postings,handler);
        Decision_list = (ListView) this.findViewById(R.id.posting_list_view);
        Decision_list.setAdapter(show_all_posting_declarations_adapter);
    }


    private Handler createhandler () {
        if (handler==null) {
            myLog("createhandler");
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    CGlobalHandlerTypes handlerTypes;
                    // msg.what must be a CGlobalHandlerTypes ordinal; a value outside the array
                    // throws here, outside any try block.
                    handlerTypes=CGlobalHandlerTypes.values[msg.what];
                    myLog("handlerTypes = "+handlerTypes.name());
                    switch (handlerTypes) {
                        case Json_Invalid_TerminalId:
                            try {

                            } catch (Exception e) {}
                            break;
                        // A row's click: the declaration's PDF goes to a viewer through the FileProvider.
                        case ListViewPosition:
                            try {
                                // The FileProvider authority is the package name plus .provider,
                                // and the file must lie under a path that provider exposes, or
                                // getUriForFile throws. For example, id 42 resolves to
                                // posting_declaration_42.pdf in the files folder. Read permission
                                // is granted so the viewer can open the content URI.
                                startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(Show_all_posting_declarations.this,
                                        getPackageName() + ".provider", pdffile(Show_all_posting_declarations.this, ((PostingsStr) msg.obj).id)), "application/pdf").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                            } catch (Exception e) {
                                // No viewer app, an obj that is not a PostingsStr or an unknown
                                // authority all end here, and the error is only logged, in debug
                                // builds.
                                myLog("ListViewPosition exception = " + e.getMessage());
                            }
                            break;
                    } // end of switch
                } // end of handleMessage
            };
        }
        return handler;
    } // end of createhandler

    /**
     * Where MiniManagerService keeps a declaration's PDF: the program's files folder (a root of its
     * FileProvider), named by its pdf_id.
     */
    public static File pdffile(Context context, int pdf_id) {
        // Whether the file exists is not checked; the caller gets the path either way.
        return new File(context.getFilesDir(), "posting_declaration_" + pdf_id + ".pdf");
    }

    private void myLoge(String logging) {
        if (!debug){
            return;
        }
        myLoge(group,logging);
    }

    /**
     * Null text is logged as the word null, to Logcat at error level and to CAccessories.myLog.
     */
    private void myLog(String logging) {
        if (!debug){
            return;
        }
        if (logging==null) {
            logging="null";
        }
        myLoge(group,logging);
        CAccessories.myLog(group,logging);
    }

    /**
     * Logs even when debug is off, unlike every other helper here.
     */
    private void myLogAlways(String logging){
        if (logging==null) {
            logging="null";
        }
        Log.e(group,logging);
        CAccessories.myLog(group,logging);
    }

    private void myLoge(String group, String logging) {
        if (!debug){
            return;
        }
        Log.e(group,logging);
    }

    private void myLog(String group, String logging) {
        if (!debug){
            return;
        }
        Log.e(group,logging);
        CAccessories.myLog(group,logging);
    }
    private void myLog(String title, MAETRstr package_array) {
        if (!debug){
            return;
        }
        MAccessories.myLog(group,title,package_array);
    }

    /**
     * Builds one line from the three fields, using "is empty" for null values. Each branch appends
     * text, so both semicolon separators are always added.
     */
    private void myLog(Posting_ConfirmationStr posting_confirmation) {
        String logstring;
        if (!debug){
            return;
        }
        if (posting_confirmation==null) {
            myLog("posting_confirmation is empty");
            return;
        }
        logstring = "";

        if (posting_confirmation.licence_number==null) {
            logstring = logstring.concat("licence_number is empty");
        } else {
            logstring = logstring.concat("licence_number:").concat(posting_confirmation.licence_number);
        }
        if (!logstring.trim().equals("")) logstring = logstring.concat(";");
        if (posting_confirmation.birthday==null) {
            logstring = logstring.concat("birthday is empty");
        } else {
            logstring = logstring.concat("birthday:").concat(posting_confirmation.birthday);
        }
        if (!logstring.trim().equals("")) logstring = logstring.concat(";");
        if (posting_confirmation.Numberplate==null) {
            logstring = logstring.concat("Numberplate is empty");
        } else {
            logstring = logstring.concat("Numberplate:").concat(posting_confirmation.Numberplate);
        }
        myLog(logstring);
    }
}
