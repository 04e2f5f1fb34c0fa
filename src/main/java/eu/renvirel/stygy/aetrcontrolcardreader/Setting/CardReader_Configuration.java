/*
 * Edits five boolean flags of a DownloaderConfigurationStr through a static working copy cloned
 * from CGlobalDatas.downloaderConfiguration. onResume pushes the copy into the checkboxes, each
 * click handler writes one flag back to it, and the save handler clones the copy into the global,
 * hands it to the database when one exists, and finishes. The global is written nowhere else. The
 * copy survives recreation through the static field or, if that was lost, through 0/1 ints in the
 * saved bundle. A days screen is opened for result; the container is dimmed until it returns, and
 * then the days label is refreshed from CGlobalDatas.trep02.
 */
package eu.renvirel.stygy.aetrcontrolcardreader.Setting;

import CalleTec.LGlobalData;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.TextViewCompat;

import eu.renvirel.stygy.aetrcontrolcardreader.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.DownloaderConfigurationStr;

public class CardReader_Configuration extends AppCompatActivity {
    /**
     * Static so that edits survive recreation within the same process. A start without saved state
     * always replaces it with a new clone.
     */
    static DownloaderConfigurationStr olddownloaderConfiguration;
    /**
     * The request code that onActivityResult matches to recognise the days screen.
     */
    final int Set_days_activity = 5401;
    /**
     * Set to the newest instance in onCreate; onclickChoosedays builds and launches the days
     * screen through it.
     */
    public static CardReader_Configuration MAINACTIVITY;

    Boolean debug = CGlobalDatas.Debug_version;
    String group = "DownloaderConfig";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();

        MAINACTIVITY = this;
        setContentView(R.layout.activity_card_reader__configuration);

        // The copy is cloned on a fresh start, or when the static copy was lost with the process;
        // then the unsaved edits are taken back from the bundle. Otherwise the static copy is kept.
        boolean restore = savedInstanceState != null && olddownloaderConfiguration == null;
        if(savedInstanceState == null || olddownloaderConfiguration == null){olddownloaderConfiguration = (DownloaderConfigurationStr) CGlobalDatas.downloaderConfiguration.clone();} //ez az eredeti értéke az ablak megnyitásakor
        if(restore)
        {
            // Each flag comes back from a 1/0 int. The default is the value just cloned from the
            // global, so a missing key keeps the global setting.
            olddownloaderConfiguration.Overview = savedInstanceState.getInt("Overview", olddownloaderConfiguration.Overview ? 1 : 0) == 1;
            olddownloaderConfiguration.Activities = savedInstanceState.getInt("Activities", olddownloaderConfiguration.Activities ? 1 : 0) == 1;
            olddownloaderConfiguration.EventsandFaults = savedInstanceState.getInt("EventsandFaults", olddownloaderConfiguration.EventsandFaults ? 1 : 0) == 1;
            olddownloaderConfiguration.DetailedSpeed = savedInstanceState.getInt("DetailedSpeed", olddownloaderConfiguration.DetailedSpeed ? 1 : 0) == 1;
            olddownloaderConfiguration.TechnicalData = savedInstanceState.getInt("TechnicalData", olddownloaderConfiguration.TechnicalData ? 1 : 0) == 1;
        }
        myLog("onCreate");
        // Fills the days label at creation; it is refreshed again when the days screen returns
        // RESULT_OK.
        settrep2buttontext();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Alpha is reset first and for every result, which undoes the dimming from
        // onclickChoosedays even on cancel or for another request code.
        LinearLayout container = findViewById(R.id.downloader_config_container);
        container.setAlpha(1);
        super.onActivityResult(requestCode, resultCode, data);
        myLog("onActivityResult = "+ requestCode);
        if(Set_days_activity == requestCode)
        {
            if(RESULT_OK == resultCode)
            {
                // The label is refreshed only on RESULT_OK, so a cancelled days screen leaves the
                // previous text.
                try {
                    settrep2buttontext();
                }catch(Exception ex){}
            }
        }
    }

    void settrep2buttontext()
    {
        TextView Activities_days = (TextView) findViewById(R.id.Activities_days);
        // When trep02 is null, the label keeps whatever text it already had.
        if(CGlobalDatas.trep02 != null)
        {
            String text = "";
            switch (CGlobalDatas.trep02)
            {
                case automatic:
                    text = "Automatic";
                    break;
                case days90:
                    text = "90".concat(" ").concat(getString((R.string.days)));
                    break;
                case oneyear:
                    text = "1".concat(" ").concat(getString((R.string.Year)));
                    break;
                case setabledays:
                    // The number comes from CGlobalDatas.setabledays; for example, 30 gives "30 "
                    // followed by the localized days string.
                    text = String.valueOf(CGlobalDatas.setabledays).concat(" ").concat(getString((R.string.days)));
                    break;
                default:
                    text = "";
                    break;
            }
            Activities_days.setText(text);
            // Uniform auto-size from 4 to 60 in steps of 1. The final 1 is
            // TypedValue.COMPLEX_UNIT_DIP, so the bounds are in dp.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(Activities_days,4,60,1,1);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        myLog("onResume");

        // The checkboxes are set only here, so after recreation or a return from the days screen
        // they again show the working copy.
        fillstatement();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Flags are stored as 1/0 ints under the keys onCreate reads back; onCreate uses them only
        // when the static copy did not survive.
        super.onSaveInstanceState(outState);
        // Put some values in the savedInstanceState bundle using its keys

        outState.putInt("Overview", (olddownloaderConfiguration.Overview ? 1 : 0));
        outState.putInt("Activities", (olddownloaderConfiguration.Activities ? 1 : 0));
        outState.putInt("EventsandFaults", (olddownloaderConfiguration.EventsandFaults ? 1 : 0));
        outState.putInt("DetailedSpeed", (olddownloaderConfiguration.DetailedSpeed ? 1 : 0));
        outState.putInt("TechnicalData", (olddownloaderConfiguration.TechnicalData ? 1 : 0));




    }

    void fillstatement()
    {
        CheckBox Chb_Overview = findViewById(R.id.Overview);
        CheckBox Chb_Activities = findViewById(R.id.Activities);
        CheckBox Chb_Events_and_Faults = findViewById(R.id.Events_and_Faults);
        CheckBox Chb_Detailed_Speed = findViewById(R.id.Detailed_Speed);
        CheckBox Chb_Technical_Data = findViewById(R.id.Technical_Data);

        Chb_Overview.setChecked(olddownloaderConfiguration.Overview);
        Chb_Activities.setChecked(olddownloaderConfiguration.Activities);
        Chb_Events_and_Faults.setChecked(olddownloaderConfiguration.EventsandFaults);
        Chb_Detailed_Speed.setChecked(olddownloaderConfiguration.DetailedSpeed);
        Chb_Technical_Data.setChecked(olddownloaderConfiguration.TechnicalData);
    }

    /**
     * Each click handler reads its own checkbox and writes one flag into the working copy only.
     * CGlobalDatas stays unchanged until OnclickSaveButton runs.
     */
    public void ClickOverview(View view)
    {
        CheckBox Chb_Overview = findViewById(R.id.Overview);
        olddownloaderConfiguration.Overview = Chb_Overview.isChecked();
    }

    public void ClickActivities(View view)
    {
        CheckBox Chb_Activities = findViewById(R.id.Activities);
        olddownloaderConfiguration.Activities = Chb_Activities.isChecked();
    }

    public void ClickEvents_and_Faults(View view)
    {
        CheckBox Chb_Events_and_Faults = findViewById(R.id.Events_and_Faults);
        olddownloaderConfiguration.EventsandFaults = Chb_Events_and_Faults.isChecked();
    }

    public void ClickDetailed_Speed(View view)
    {
        CheckBox Chb_Detailed_Speed = findViewById(R.id.Detailed_Speed);
        olddownloaderConfiguration.DetailedSpeed = Chb_Detailed_Speed.isChecked();
    }

    public void ClickTechnical_Data(View view)
    {
        CheckBox Chb_Technical_Data = findViewById(R.id.Technical_Data);
        olddownloaderConfiguration.TechnicalData = Chb_Technical_Data.isChecked();
    }

    public void OnclickSaveButton(View view)
    {
        // A clone goes into the global, so later changes to the static copy's flags cannot reach
        // it through a shared reference.
        CGlobalDatas.downloaderConfiguration = (DownloaderConfigurationStr) olddownloaderConfiguration.clone(); //lecsere az új konstansokat a régire
        if(LGlobalData.DataBase != null)
        {
            // The database receives the working copy itself, not the clone stored in the global.
            LGlobalData.DataBase.SAVE_downloaderConfiguration(olddownloaderConfiguration);
        }
        finish();
    }

    public void onclickChoosedays(View view)
    {
        myLog("onclickChoosedays");
        LinearLayout container = findViewById(R.id.downloader_config_container);
        // Dims the form to half opacity while the days screen is open; onActivityResult restores
        // it.
        container.setAlpha((float) 0.5);
        Intent activity = new Intent(CardReader_Configuration.MAINACTIVITY, set_days.class);
        CardReader_Configuration.MAINACTIVITY.startActivityForResult(activity, Set_days_activity);
    }



    /**
     * These logging helpers do nothing unless debug (CGlobalDatas.Debug_version) is true. myLog
     * sends each message to both CAccessories.myLog and Log.e, using the "DownloaderConfig" tag
     * when none is given.
     */
    private void myLoge(String tag, String msg) {
        if(debug) {Log.e(tag, msg);}
    }
    private void myLoge(String msg) {
        if(debug) {myLoge(group, msg);}
    }
    private void myLog(String tag, String msg) {
        if(debug) {
            CAccessories.myLog(tag, msg);
            myLoge(tag, msg);
        }
    }
    private void myLog(String msg) {
        if(debug){myLog(group, msg);}
    }

}
