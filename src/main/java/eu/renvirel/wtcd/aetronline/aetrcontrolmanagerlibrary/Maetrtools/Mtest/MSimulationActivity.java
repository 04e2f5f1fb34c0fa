/*
 * Lets a user pick a .ddd file, parse it, and start a simulated replay of its driver events from a
 * chosen UTC time at a chosen rate. Selecting a file in the spinner reads and parses it on a
 * background thread, which fills the activity's driver fields, event times and DynamicEvents list.
 * Pressing start parses the date, time and rate fields, copies the events after the begin time
 * into MStaticVariables.SimulationDynamicEventsQueue, queues the file in
 * MGlobalDriverData.dddQueue and broadcasts save_ddd_file. A receiver then waits for both
 * DddFileHasBeenSaved and Simulationdynamiceventhasbeenseved before it broadcasts start_simulation
 * and closes the activity.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication.MStaticVariables;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mddd_manages.MCreateDriverEventList;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MSimulationActivity extends Activity implements AdapterView.OnItemSelectedListener  {

    private String SelectedFile ="";
    /**
     * Raw list of MDriverEvent objects from the last parsed file; it stays null until the
     * selection thread finishes.
     */
    private ArrayList DynamicEvents = null;
    /**
     * Bytes of the selected file, written by the selection thread and read by the start handler,
     * which builds the queued file entry from them.
     */
    private byte[] data = null;
    String DriverId = "";
    String DriverFullFirsName = "";
    String DriverFirsName = "";
    String DriverLastName = "";
    String Numberplate = "";
    String CFilename = "";
    Calendar FirstEvent = null;
    Calendar LastEvent = null;
    /**
     * Set by the receiver when its action arrives and never cleared in this class;
     * start_simulation is sent only once both flags are true.
     */
    Boolean dddFileHasBeenSaved = false;
    Boolean Simulationdynamiceventhasbeenseved = false;
    /**
     * A single UTC calendar that the start handler updates in place and that Ready later reads for
     * the eventbegintime extra.
     */
    Calendar eventbegintime = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    /**
     * Replay rate sent with start_simulation; it stays 1 until the start handler parses the rate
     * field.
     */
    int rate = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msimulation);

        // Reset on every creation of this activity.
        MSettings.StartSettingActivityStatus = -1;

        Button btnStartSimulation = (Button) findViewById(R.id.start_simulation);
        btnStartSimulation.setOnClickListener(onClickButtonStartSimulation);

        AddSpinner();
        // The same two actions are registered again in onResume, so the receiver hears whichever
        // of them arrives first.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DddFileHasBeenSaved");
        intentFilter.addAction("Simulationdynamiceventhasbeenseved");
        registerReceiver(DddFileHasBeenSaved, intentFilter);

    }

    public void setBusDriver(View view) {
        // The cast requires the clicked view to be a CheckBox; its checked state becomes the
        // global MSettings.ISBUS flag.
        CheckBox myCheckBox = (CheckBox) view;
        myLog("setBusDriver " + myCheckBox.isChecked());
        MSettings.ISBUS = myCheckBox.isChecked();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Android throws when unregistering a receiver that is not registered; the empty catch
            // absorbs that.
            unregisterReceiver(DddFileHasBeenSaved);
        }catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("DddFileHasBeenSaved");
            intentFilter.addAction("Simulationdynamiceventhasbeenseved");
            registerReceiver(DddFileHasBeenSaved, intentFilter);
        }catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // onPause has usually unregistered the receiver already, so this call may throw, and
            // the catch swallows the exception.
            unregisterReceiver(DddFileHasBeenSaved);
        }catch (Exception e) {

        }
    }

    // Starts the simulation once both the ddd file and the dynamic events have been saved
    private final BroadcastReceiver DddFileHasBeenSaved = new BroadcastReceiver() {
        @Override

        public void onReceive(Context context, Intent intent) {
            // Each action sets its own flag and then tests both, so whichever of the two arrives
            // second calls Ready; their order does not matter.
            String action = intent.getAction();
            myLog("EventReceiver action = " + action);

            if (action.equals("DddFileHasBeenSaved")) {
                dddFileHasBeenSaved = true;
                myLog("DddFileHasBeenSaved");
                if ((Simulationdynamiceventhasbeenseved) && (dddFileHasBeenSaved)) {
                    Ready();
                }
            } else if (action.equals("Simulationdynamiceventhasbeenseved")) {
                Simulationdynamiceventhasbeenseved = true;
                myLog("Simulationdynamiceventhasbeenseved");
                if ((Simulationdynamiceventhasbeenseved) && (dddFileHasBeenSaved)) {
                    Ready();
                }
            }
        }
    };
    void Ready() {
        // The begin time goes out as epoch milliseconds in UTC, next to the rate, the selected
        // file name and the driver id parsed from that file.
        Intent intent = new Intent("start_simulation");
        intent.putExtra("eventbegintime", eventbegintime.getTimeInMillis());
        intent.putExtra("rate", rate);
        intent.putExtra("filename", SelectedFile);
        intent.putExtra("driverid", DriverId);
        sendBroadcast(intent);
        myLog("Ready");
        // Finishing right after the broadcast leaves the rest of the simulation to whatever
        // receives start_simulation.
        finish();
    }

    View.OnClickListener onClickButtonUploadDdd = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            myLog("onClickButtonUploadDdd");
            finish();
        }
    };

    View.OnClickListener onClickButtonStartSimulation = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            myLog("onClickButtonStartSimulation");
            EditText editTextDate = (EditText) findViewById(R.id.editTextDate);
            EditText editTextTime = (EditText) findViewById(R.id.editTextTime);
            EditText editTextRate = (EditText) findViewById(R.id.editTextRate);

            try {
                // Dots, colons, dashes, slashes and spaces are removed from both fields so they
                // reduce to bare digits for the yyyyMMdd and HHmmss patterns; a time typed as
                // 12:30:00 becomes 123000.
                String date = (editTextDate.getText().toString()).replace(".", "").replace(":", "").replace("-", "").replace("/", "").replace(" ", "");
                String time = (editTextTime.getText().toString()).replace(".", "").replace(":", "").replace("-", "").replace("/", "").replace(" ", "");

                // The single space between the two patterns matches the space put between date and
                // time in the parse call below.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HHmmss");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date d = formatter.parse(date + " " + time);
                eventbegintime.setTimeInMillis(d.getTime());
                // The rate is parsed only after the date, so a bad date ends the try block before
                // the rate or the queue is changed.
                rate = Integer.parseInt(editTextRate.getText().toString().trim());


                // Must run after eventbegintime is set, because only events later than it are
                // queued.
                AddtoSimulationDynamicEventsQueue(DynamicEvents, eventbegintime);


                String extension = GetFileExtension(SelectedFile);
                // String.replace removes every occurrence of the lower-case extension, so for
                // drv.ddd the result is drv. with the dot kept.
                CFilename = SelectedFile.replace(extension, "");

                // The bytes are parsed a second time here only to read VuGeneration for the entry.
                CreateDriverEventList_smart createDriverEventList = new CreateDriverEventList_smart(data, true,false);

                // The entry carries the raw bytes and their gzipped form, the parsed driver and
                // vehicle details, the first and last event times and MSettings.tachotime.
                DDDDatabaseFileStr fs = new DDDDatabaseFileStr(DriverId, createDriverEventList.VuGeneration, DriverFullFirsName, DriverLastName, Numberplate, CFilename, ".ddd", data.length, MSettings.tachotime, FirstEvent, LastEvent, false, data, CCompressData.gzip(data));
                fs.UploadDdd = false;

                // The entry is added to the global queue before save_ddd_file is broadcast, so it
                // is already queued when that broadcast is received.
                MGlobalDriverData.dddQueue.add(fs);
                Intent intent = new Intent("save_ddd_file");
                MSettings.context.sendBroadcast(intent);

            } catch (IOException e) {
            } catch (ParseException e) {
                Log.e("Simulation", e.getMessage());
            }

            // Sent after the try block, so this action goes out even when parsing the date or
            // building the entry failed.
            Simulationdynamiceventhasbeenseved();

        }
    };

    View.OnClickListener onClickButtonSwitchDemoMode = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            myLog("onClickButtonSwitchDemoMode");

        }
    };

    /**
     * While this is false, every logging helper below returns at once and nothing is written.
     */
    Boolean debug = false;
    String group = "SimulationActivity";
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void AddSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);
        // The spinner lists file names only; onItemSelected turns the chosen name into a path.
        List<String> list = getfilelist();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Android calls this for the first item once the adapter is set, so a file is loaded
        // without any user tap.
        SelectedFile = parent.getItemAtPosition(position).toString();
        myLog( "extension = " + SelectedFile );
        Toast.makeText(parent.getContext(), "Selected: " + SelectedFile, Toast.LENGTH_LONG).show();

        // File reading and parsing run off the UI thread; the fields it fills are read later by
        // the start handler, which needs this thread to have finished.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run() {

                try {

                    // The file is read from the RenviRel folder under external storage, built here
                    // apart from the MSettings.AETRControlfolder path that getfilelist scans.
                    String foldername = Environment.getExternalStorageDirectory().toString() + "/RenviRel/";
                    myLog( "AETRControlfolder = " + foldername + " SeletctedFile = " + SelectedFile   );

                    data = GetFile ( foldername.concat(SelectedFile) );
                    if ( data != null ) {
                        myLog("data.length = " + data.length );
                    }

                    // With null data the parse is expected to throw, and the outer catch then
                    // leaves every field as it was.
                    MCreateDriverEventList createDriverEventList = new MCreateDriverEventList(data);

                    // The driver id is stored both here and globally in MSettings.DriverId.
                    MSettings.DriverId = DriverId = createDriverEventList.DriverId;
                    DriverFullFirsName = createDriverEventList.DriverFirstName;
                    try {
                        // Only the first letter of the first name is kept; an empty or null name
                        // throws, which is ignored, leaving the earlier value.
                        DriverFirsName = createDriverEventList.DriverFirstName.substring(0, 1);
                        myLog( "DriverFirsName = " + DriverFirsName );
                    } catch (Exception eName) { }
                    DriverLastName = createDriverEventList.DriverSureName;
                    FirstEvent = createDriverEventList.FirstEventTime;
                    LastEvent = createDriverEventList.LastEventTime;
                    MSettings.Lasteventtime = LastEvent;

                    Numberplate = createDriverEventList.NumberPlate;
                    DynamicEvents = createDriverEventList.DynamicEvents;
                    myLog( "DynamicEvents is ready." );
                    // The C-file name is built from the tachograph time text with dots and colons
                    // removed and its space turned into an underscore, then the initial, surname
                    // and driver id, joined by underscores.
                    String date = MAccessories.DatetoyyyyMMddHHmm(MSettings.tachotime).replace(".", "").replace(":", "");
                    date = date.replace( " ", "_" );

                    CFilename = "C_".concat(date).concat("_").concat(DriverFirsName).concat("_").concat(DriverLastName).concat("_").concat(DriverId);
                    myLog( "CFilename = " + CFilename );

                } catch (Exception e) {
                    myLog("createDriverEventList Exception = " + e.getLocalizedMessage());
                }

            }
        });
        thread.start();

    }

    void AddtoSimulationDynamicEventsQueue(ArrayList DynamicEvents, Calendar eventbegintime) {
        // On null or empty input the method returns before replacing the static queue, so an
        // earlier queue is kept.
        if (DynamicEvents == null) return;
        if (DynamicEvents.size() == 0) return;

        // A new queue replaces the old one, so events from an earlier run are dropped rather than
        // merged.
        MStaticVariables.SimulationDynamicEventsQueue = new ConcurrentLinkedQueue();

        for (int i = 0; i < DynamicEvents.size(); i++) {
            MDriverEvent driverEvent = (MDriverEvent) DynamicEvents.get(i);
            // Every event is tagged with source M, including those left out of the queue.
            driverEvent.Source = "M";

            // Calendar.after is strict, so an event exactly at the begin time is not queued.
            if (driverEvent.time.after(eventbegintime)) {
                MStaticVariables.SimulationDynamicEventsQueue.add(driverEvent);
                myLog("driverEvent", driverEvent);
            }
        }
    }

    private List<String> getfilelist() {
        List<String> results = new ArrayList<String>();

        String path = MSettings.AETRControlfolder.concat("/");
        Log.d("Files", "Path: " + path);
        File f = new File(path);
        File file[] = f.listFiles();
        Log.d("Files", "Size: "+ file.length);
        // Only names whose extension, lower-cased, is ddd are kept, so both X.ddd and X.DDD
        // appear.
        for (int i=0; i < file.length; i++) {
            String extension = GetFileExtension(file[i].getName());
            if (extension.equals("ddd")) {
                myLog( "FileName:" + file[i].getName() +  " extension = " + extension   );
                results.add(file[i].getName());
            }

        }

        return results;
    }

    private String GetFileExtension(String fileName) {
        // With no dot, lastIndexOf gives -1 and the start index becomes 0, so the whole name is
        // returned lower-cased; Driver.DDD gives ddd.
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
    }

    private byte[] GetFile( String filename ) {
        byte[] bytes = null;
        File file = new File(filename);
        // The buffer is sized from the file length and filled by one read call; null is returned
        // if opening or reading throws.
        int size = (int) file.length();
        bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream( new FileInputStream(file) );
            buf.read(bytes, 0, bytes.length);
            buf.close();
            return bytes;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void SaveSimulationDynamicEvent() {
        myLog("" + "SaveSimulationDynamicEvent");
        Intent intent = new Intent ();
        intent.setAction( "SaveSimulationDynamicEvent");
        MSettings.context.sendBroadcast(intent);
    }

    private void Simulationdynamiceventhasbeenseved() {
        // Broadcast through the shared MSettings.context; this activity's receiver counts it as
        // one of its two conditions.
        Intent intent = new Intent ();
        intent.setAction( "Simulationdynamiceventhasbeenseved");
        MSettings.context.sendBroadcast(intent);
    }

    private void myLoge(String group, String message) {
        if ( !debug ) return;
        Log.e(group, message);
    }

    private void myLoge(String message) {
        if ( !debug ) return;
        myLoge( group, message );
    }

    /**
     * Writes the message both through MAccessories.myLog and, via myLoge, to the Android error log
     * under the same tag.
     */
    private void myLog(String group, String message) {
        if ( !debug ) return;
        MAccessories.myLog(group, message);
        myLoge( group, message  );
    }

    private void myLog(String message) {
        if ( !debug ) return;
        myLog( "SimulationActivity", message );
    }

    private void LogDynamicEvent ( String group, MDriverEvent  driverEvent ) {
        if ( !debug ) return;
        if (driverEvent != null) {
            // The class tag is used as the log tag and the caller's group as a prefix, with fields
            // split by quoted semicolons.
            myLog(this.group, group + "\";\" " + "tachograph_time = " + MAccessories.DatetoyyyyMMddHHmmss(driverEvent.time) + "\";\" staff = " + driverEvent.staff + "\";\" card_statement = " + driverEvent.card_statement.name() + "\";\" driver_id = \";\" driver_activity = " + driverEvent.type.name() + "\";\" Numberplate = " + driverEvent.Numberplate + "\";\" Odometer = " + driverEvent.Odometer + "\";\" DriverId = " + driverEvent.DriverId);
        }
    }

    /**
     * Overload taking an event instead of text; AddtoSimulationDynamicEventsQueue uses it to log
     * each queued event.
     */
    private void myLog(String group, MDriverEvent  driverEvent ) {
        if ( !debug ) return;
        LogDynamicEvent ( group,driverEvent );
    }

}
