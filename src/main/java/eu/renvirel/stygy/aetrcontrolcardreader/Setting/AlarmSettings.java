/*
 * Shows an alarm-setting screen with one checkbox mirroring LGlobalData.FrequentlyNotification. As
 * in About, a container layout listener sets the header text, loads the checkbox state and sizes
 * the header, icon, checkbox and image from the frame size whenever the bounds change to a
 * non-zero size. changestatementofalarmfrevency copies the checkbox state back into LGlobalData
 * and, when a DataBase instance exists, calls its addAlarmSetting.
 */
package eu.renvirel.stygy.aetrcontrolcardreader.Setting;

import CalleTec.LGlobalData;

import Evsarel.LToolTextMetric;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.stygy.aetrcontrolcardreader.R;

public class AlarmSettings extends FragmentActivity
{
    Context context = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_settings);
        context = this;

        RelativeLayout container = findViewById(R.id.container_alarmsettings);
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom)
                {
                    if ((left != right) && (top != bottom)) //nem kell pl 0 magasságúre állítni az objektumot mert nem látjuk
                    {
                        TextView TValarmsettingheadertext = (TextView) findViewById(R.id.alarmsettingheadertext);
                        TValarmsettingheadertext.setText(getString((R.string.Alarm_setting)));

                        ImageView ICalarmsettingheadericon = (ImageView) findViewById(R.id.alarmsettingheadericon);
                        CheckBox ChBextfrequently = (CheckBox) findViewById(R.id.alarmsettingfreqvently);
                        // The state is loaded on every layout pass, so after a resize the box
                        // again shows the global value. Because the handler below writes that
                        // global at once, no pending click is lost.
                        ChBextfrequently.setChecked(LGlobalData.FrequentlyNotification);


                        int default_margin = 0;
                        int frame_width = right - left;
                        int frame_height = bottom - top;

                        int header_height = (int) (0.10 * frame_height);   //az ablak fejlécének a magassága
                        // Landscape bases the header on the width, so both orientations of one
                        // screen get the same value: 1080x1920 and 1920x1080 both give 192.
                        if (frame_width > frame_height)
                        {
                            header_height = (int) (0.10 * frame_width); //a nagyobbik méretből számolunk
                        }

                        // With a 192 header this gives margin = 19 and a square 192-px icon.
                        int margin = (int) (0.10 * header_height); //Az elemek közötti margó
                        int iconwidth = (header_height * 72) / 72;

                        //az ablak fejlecének a formatálása
                        RelativeLayout.LayoutParams layoutParams_aboutheadertext = new RelativeLayout.LayoutParams(frame_width, header_height);
                        layoutParams_aboutheadertext.setMargins(default_margin, default_margin, default_margin, default_margin);
                        TValarmsettingheadertext.setLayoutParams(layoutParams_aboutheadertext);
                        TValarmsettingheadertext.setPadding(iconwidth, default_margin, default_margin, default_margin);

                        //a header ikon formatálása
                        RelativeLayout.LayoutParams layoutParams_headericon = new RelativeLayout.LayoutParams(iconwidth, header_height);
                        layoutParams_headericon.setMargins(default_margin, default_margin, default_margin, default_margin);
                        ICalarmsettingheadericon.setLayoutParams(layoutParams_headericon);

                        //Frequintly
                        int alarmsettingfreqvently_y = default_margin + 3 * margin + header_height;
                        // The checkbox top is three margins below the header, which is 0 + 57 +
                        // 192 = 249 when margin is 19.
                        RelativeLayout.LayoutParams layoutParams_alarmsettingfreqvently = new RelativeLayout.LayoutParams(frame_width, header_height);
                        layoutParams_alarmsettingfreqvently.setMargins(margin, alarmsettingfreqvently_y, margin, default_margin);
                        ChBextfrequently.setLayoutParams(layoutParams_alarmsettingfreqvently);
                        // Integer division, so a margin of 19 gives 9 px of side padding.
                        ChBextfrequently.setPadding(margin / 2, default_margin, margin / 2, default_margin);

                        // The image starts at 249 + 95 + 192 = 536, leaving 1384 px of height in
                        // portrait (1920 high) but 544 px in landscape (1080 high).
                        int Image_y = alarmsettingfreqvently_y + 5 * margin + header_height; //Az elemek vertikális elhelyezkedése
                        int Image_height = frame_height - Image_y;
                        int Image_width = frame_width;

                        RelativeLayout.LayoutParams layoutParams_Image = new RelativeLayout.LayoutParams(Image_width, Image_height);
                        layoutParams_Image.setMargins(margin, Image_y, margin, header_height);
                        ImageView img = (ImageView) findViewById(R.id.alarmsettingimageView);
                        img.setLayoutParams(layoutParams_Image);
                        img.setBackgroundColor(Color.TRANSPARENT); //áttetszővé tesszük

                        TValarmsettingheadertext.setGravity(Gravity.CENTER_VERTICAL);

                        //asszem megyek egyesével minden elemnek megkeresem a legnagyobb betuméretet
                        //TEXT méret meghatározás

                        float SelectedTextSize = 0;
                        // The same ratio of 0.6 is used for both the header and the checkbox.
                        float ratio = (float) (0.6);

                        int horizontalMargins = 2 * margin;

                        SelectedTextSize = LToolTextMetric.CalcMaxFontSize(TValarmsettingheadertext, frame_width-horizontalMargins, header_height, ratio);
                        // The header keeps the full computed size, while the checkbox label below
                        // is reduced to 80%.
                        float selectedsize = SelectedTextSize;
                        TValarmsettingheadertext.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedsize);


                        SelectedTextSize = LToolTextMetric.CalcMaxFontSize(ChBextfrequently, frame_width-horizontalMargins, header_height, ratio);
                        selectedsize = SelectedTextSize * 0.8F;
                        ChBextfrequently.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedsize);

                    }
                }
            }
        });

    }


    /**
     * Reads the checkbox on each call and stores the value in LGlobalData before the database
     * write. When DataBase is null, this method keeps the value only in LGlobalData.
     */
    public void changestatementofalarmfrevency(View view)
    {
        CheckBox ChBextfrequently = (CheckBox) findViewById(R.id.alarmsettingfreqvently);
        LGlobalData.FrequentlyNotification = ChBextfrequently.isChecked();
        //kiírjuk az adatbázisban
        if(LGlobalData.DataBase != null)
        {
            LGlobalData.DataBase.addAlarmSetting();
        }
    }
}
