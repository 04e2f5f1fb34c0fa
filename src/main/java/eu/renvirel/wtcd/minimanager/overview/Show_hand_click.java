/*
 * Shows a fixed layout that reads no data, and closes itself when a view wired to finish_activity
 * is clicked.
 */
package eu.renvirel.wtcd.minimanager.overview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;

public class Show_hand_click extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_hand_click);
    }
    /**
     * Closes this screen.
     */
    public void finish_activity(View view) {
        finish();
    }
}
