/*
 * Shows the stored card statements in a list and passes taps on a row on to a service handler.
 * onCreate reads the statements from MiniGlobalDatas.database, turns each one into a map of
 * display strings and hands the maps to ListViewAdapter together with this activity's handler.
 * When a row is tapped, the adapter posts a ReUploaddddFile message carrying the row index.
 * MyCallback looks up the statement at that index in filesStatements and forwards the object to
 * MiniGlobalDatas.handlerMiniManagerService. Row indexes and list indexes match because
 * CreateHashMap builds one map per statement, in order. attachBaseContext applies the language
 * from MSettings before resources load, and with no database the activity closes at once.
 */
package eu.renvirel.wtcd.minimanager.Shows;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.FilesStatementStr;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ShowCardStatements extends FragmentActivity
{
    /**
     * Kept as a field because the handler callback resolves tapped row indexes against it, long
     * after onCreate has finished.
     */
    ArrayList<FilesStatementStr>filesStatements;
    public ArrayList<HashMap<String, String>> listviewinterface = null;

    private  Handler	handler 		= null ;    
    Boolean debug = true;
    String group = "ShowCardStatements";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The handler has to exist before the adapter is built below, because the adapter keeps
        // the reference it receives and drops taps when it is null.
        super.onCreate(savedInstanceState);
        // Create the handler for messages.
        createHandler();
        // Set the content view...
        setContentView(R.layout.fragment_show_card_statements);

        if (MiniGlobalDatas.database != null)
        {
            // If this returns null, no adapter is set and the screen stays open with an empty
            // list.
            filesStatements = MiniGlobalDatas.database.GetStatement();
            final ListView listView                 = (ListView)findViewById(R.id.CardStatementListView)              ;

            // Get the latest statements.
            if(filesStatements != null)
            {
                listviewinterface = CreateHashMap(filesStatements);
                // Set the statements.
                ListViewAdapter adapter =  new ListViewAdapter(ShowCardStatements.this,
                                                               listviewinterface      ,
                                                               handler);

                if (listView !=null)
                {
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();
                    listView.invalidate() ;
                }
                else
                {
                    myLog("listView == null");
                }
            }
            System.gc();;

        }
        else
        {
            // Close the activity.
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Uses MSettings.LocalLanguage, or else the device language, which is then stored back so
     * later calls agree. Setting the JVM default also changes the Locale.getDefault() used for
     * dates in CreateHashMap.
     */
    private Context updateBaseContextLocale(Context context)
    {
        String language = MSettings.LocalLanguage;

        if (language == null)
        {
            language = Locale.getDefault().getLanguage();
            MSettings.LocalLanguage = language;
        }

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    /**
     * Returns a new context whose resources use the given locale, leaving the passed context as it
     * was.
     */
    private Context updateResourcesLocale(Context context, Locale locale)
    {
        Configuration configuration = context.getResources().getConfiguration();

        configuration.setLocale(locale);

        return context.createConfigurationContext(configuration);
    }

    /**
     * Older route: changes the locale on the existing resources in place and returns the same
     * context instead of a new one.
     */
    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale)
    {
        Resources   resources   = context.getResources();
        Configuration configuration = resources.getConfiguration();

        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

    /**
     * Returns null for null input, otherwise one map per statement in the same order, so map i
     * always describes statement i, which the tap handling relies on.
     */
    private ArrayList<HashMap<String, String>> CreateHashMap(ArrayList<FilesStatementStr> filesStatements)
    {
        ArrayList<HashMap<String, String>> CardStatements ;
        HashMap<String, String>            hmap           ;

        if(filesStatements == null) return null ;

        CardStatements = new ArrayList<HashMap<String, String>>();

        for (int i = 0 ; i < filesStatements.size() ; i++)
        {
            hmap = new HashMap<String, String>();
            FilesStatementStr statement = filesStatements.get(i);


            // Example: surname "X", first name "Y", generation 2 and an empty fault give "X Y [2]
            // ", which trim turns into "X Y [2]".
            hmap.put("Name", statement.DriverSureName.concat(" ").concat(statement.DriverFirstName)
            .concat(" [").concat(String.valueOf(statement.Generation)).concat("] ").concat(statement.Fault).trim());
            // Formatted with the device locale but in the time zone of the vehicle host country
            // from MSettings.
            hmap.put("Date",
                    CAccessories.DatetoyyyyMMddHHmm(statement.CardWasRead, Locale.getDefault(),
                    CToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));

            // Example: with 3 failed attempts the text is the stored string, then " 3 ", then the
            // unsuccessful-upload string. A successful upload replaces all of it with the upload
            // time.
            String commander = getString(R.string.stored);

            if(statement.NoUploadAttemp  > 0)
            {
                commander = commander.concat(" ").concat(String.valueOf(
                        statement.NoUploadAttemp)).concat(" ").concat(getString(R.string.times_was_unsuccessfu_upload));
            }

            if(statement.UploadWasSuccessful)
            {
                commander = CAccessories.DatetoyyyyMMddHHmm(statement.UploadedTime, Locale.getDefault(),
                        CToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
            }

            hmap.put("Statement", commander);

            CardStatements.add(hmap);

        }
        return  CardStatements ;
    }


    private Handler createHandler()
    {
        // Returns the existing handler, so a second call cannot replace the one the adapter
        // already holds.
        if (handler !=null) return handler;

        MyCallback callback = new MyCallback();
        // Without an explicit looper this handler uses the calling thread's looper, which is the
        // main thread when called from onCreate, so callbacks run there.
        handler = new Handler(callback);
        return handler;
    }


    class MyCallback implements Handler.Callback
    {
        // Implements Callback...
        @Override
        public boolean handleMessage(Message message)
        {
            // Turns the ordinal back into the type, mirroring type.ordinal() on the adapter's
            // sending side.
            final CGlobalHandlerTypes type = CGlobalHandlerTypes.values[message.what];
            myLog("handleMessage = " + type.name());

            switch (type)
            {
                case ReUploaddddFile:
                {
                    try
                    {
                        int pos = message.arg1;
                        myLog("ReUploaddddFile position = " + pos);
                        // A null or empty list, or an index past the end, ends handling without
                        // forwarding; for example size 3 with pos 3 stops here.
                        if (filesStatements == null) break;
                        if (filesStatements.size() == 0) break;
                        if (filesStatements.size() <= pos) break;

                        FilesStatementStr filesStatement = filesStatements.get(pos);

                        if (filesStatement !=null)
                        {
                            myLog("filesStatement.datainfo_id = " + filesStatement.datainfo_id);
                        }
                        else
                        {
                            myLog("filesStatement==null");
                        }
                        // Forwarded even when the entry is null, in which case the service
                        // receives a null obj.
                        sendmessagetoservicehandler(type, filesStatement);
                    }
                    catch (Exception e)
                    {
                    }
                    break;
                }
            }
            // Every message counts as handled, including types that the switch does not list.
            return true;
        }
    }

    private void sendmessagetoservicehandler(CGlobalHandlerTypes type, FilesStatementStr filesStatement)
    {
        // With no service handler registered, the request is dropped.
        if (MiniGlobalDatas.handlerMiniManagerService == null ) return;

        Message message = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();

        message.what    = type.ordinal();
        // The statement object itself travels in obj; what carries the type's ordinal.
        message.obj  	 = filesStatement;


        MiniGlobalDatas.handlerMiniManagerService.sendMessage(message);
    }


    /**
     * Logs each statement through the single-statement overload, or one note when the list is null
     * or empty.
     */
    private void myLog(ArrayList<FilesStatementStr> filesStatement)
    {
        if (filesStatement == null)
        {
            myLog("filesStatement == null");
            return;
        }
        else if (filesStatement.size() == 0)
        {
            myLog("filesStatement.size == 0");
            return;
        }
        for (int i =0; i< filesStatement.size();i++)
        {
            myLog(filesStatement.get(i));
        }
    }
    private void myLog(FilesStatementStr filesStatement)
    {

        // Builds one semicolon-separated line with the driver name, the card read time and the
        // upload time, each time to the second.
        String str = "filesStatement = ;"
                .concat(filesStatement.DriverSureName)
                .concat(" ")
                .concat(filesStatement.DriverFirstName)
                .concat(";")
                .concat("CardWasRead  = ")
                .concat(CAccessories.DatetoyyyyMMddHHmmss(filesStatement.CardWasRead))
                .concat(";")
                .concat("UploadedTime = ")
                .concat(CAccessories.DatetoyyyyMMddHHmmss(filesStatement.UploadedTime))
                .concat(";")
                ;
        myLog(str);
    }



    private void myLoge(String tag, String m)
    {
        if (debug)
        {
            Log.e(tag, m);
        }
    }

    private void myLoge(String m)
    {
     
        if (debug)
        {
            myLoge(group, m);
        }
    }

    /**
     * Each debug line goes both to LAccessories.myLog and to Log.e under the same tag; here debug
     * is per instance, unlike the adapter's static flag.
     */
    private void myLog(String tag, String m)
    {
        if (debug)
        {
            LAccessories.myLog(tag, m);
            myLoge(tag, m);
        }
    }

    private void myLog(String m)
    {
        if (debug)
        {
            myLog(group, m);
        }
    }

}
