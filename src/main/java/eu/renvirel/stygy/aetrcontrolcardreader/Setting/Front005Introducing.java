/*
 * Shows an introduction screen whose demo-video handler opens a video address chosen per language
 * through YoutubeSwitcherTools, falling back to a fixed address when the lookup returns null.
 */
package eu.renvirel.stygy.aetrcontrolcardreader.Setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import eu.renvirel.stygy.aetrcontrolcardreader.R;
import eu.renvirel.stygy.commonlibrary.Ctools.YoutubeSwitcherTools;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;

public class Front005Introducing extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_front005_introducing);
    }

    public void onplaycarreaderdemovideo(View view)
    {
        String wtchistoryvideoId = "https://youtu.be/0D_vSzhgcAE";
        // Looked up by the key "IntroduceFront005" and MSettings.LocalLanguage; a null result
        // selects the fixed address above.
        String url_address = YoutubeSwitcherTools.GetSwitcher(MSettings.YoutubeSwitcher,"IntroduceFront005",MSettings.LocalLanguage);
        if(url_address == null){url_address = wtchistoryvideoId;}

        // ACTION_VIEW leaves it to Android to choose an app that can open the URI.
        Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse((url_address)));
        startActivity(myIntent);
    }
}
