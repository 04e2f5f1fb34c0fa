/*
 * Lets the user pick one absence type for a start day and an end day and hands the choice back to
 * the launching screen as an activity result. onCreate reads the start date and an optional preset
 * type from the Intent, shows both days, gives each type row its colour from MonthView and routes
 * every row tap through set_tick. set_tick keeps the chosen type in the static field type, with at
 * most one row ticked. The arrow images move the static date_to but never before date, and Save
 * returns date, date_to and the type name. A shared Prell flag, cleared by a short background
 * sleep, makes rows and arrows ignore repeated taps.
 */
package eu.renvirel.wtcd.minimanager.MonthView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.MonthView.Absence_type;

import java.util.Calendar;
import java.util.List;

/**
 * Dialog-sized activity whose state sits in three static fields, so the last chosen dates and type
 * are shared by every instance until onCreate sets them again.
 */
public class Set_Day_off extends AppCompatActivity {
    /**
     * Start day of the range, built from the "date" extra in each onCreate. The arrows never
     * change it.
     */
    private static Calendar date = null;
    /**
     * End day of the range. It starts as a copy of date, only the arrow buttons move it, and the
     * left arrow keeps it on or after date.
     */
    private static Calendar date_to = null;
    /**
     * Currently ticked type, or NULL when no row is ticked. set_tick is the only method that
     * changes it after onCreate resets it, and Save sends its name back.
     */
    private static Absence_type type=Absence_type.NULL;
    /**
     * Tap guard shared by every row and both arrows. A handler sets it to true and a background
     * thread clears it after a pause, so any tap blocks all the others for that time.
     */
    private Boolean Prell = false;
    /**
     * Set to this activity in onCreate before any drawable or string lookup, because set_tick and
     * getDayOfWeekString read resources through it.
     */
    private Context context = null;
    /**
     * Read once when the instance is created. It gates myLog, myLoge and myLog_workPeriods, but
     * not myLogAlways.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Log tag used by every logging helper in this class.
     */
    String group = "Set_Day_off";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass must run first. The action bar is then hidden before the layout is set,
        // so the window shows only the dialog content.
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_set_day_off);
        context = this;

        // Fills dm with the default display's pixel size, which the next lines use to size the
        // window.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Makes the window 90 percent of the screen in each direction. For example, a 1080 by 2340
        // display gives a 972 by 2106 window, since the int casts drop any fraction.
        getWindow().setLayout((int) (width * 0.9), (int) (height * 0.9));

        // The launching Intent is expected to carry "date" as epoch milliseconds and optionally
        // "type" as the name of an Absence_type constant.
        Intent i_intent = getIntent();
        if (i_intent == null)
            finish();

        date = Calendar.getInstance();
        // When the "date" extra is missing, getLongExtra returns its default, the current time, so
        // the screen opens on today.
        date.setTimeInMillis(i_intent.getLongExtra("date", Calendar.getInstance().getTimeInMillis()));
        // Cloned so that date_to can move on its own. Changing date_to never changes date.
        date_to = (Calendar) date.clone();

        // Stays NULL unless the "type" extra names a real constant, so a missing or bad extra
        // leaves no row ticked.
        Absence_type a_type = Absence_type.NULL;
        try {
            // Enum.valueOf needs the exact, case-sensitive constant name. A missing extra makes it
            // throw NullPointerException and an unknown name throws IllegalArgumentException, and
            // the empty catch swallows both.
            a_type= Absence_type.valueOf(i_intent.getStringExtra("type"));
            myLog("type:"+a_type.getClass());
        }
        catch(Exception e) {
        }

        /*********************************           date       ******************************************/
        final AppCompatTextView set_day_off_day = (AppCompatTextView) findViewById(R.id.set_day_off_day);
        // Shows the start day as the library's short date text with every occurrence of the year
        // string removed, then a space and the weekday abbreviation. For a date in 2024, each
        // "2024" in the formatted text is cut out before the weekday is added. This call needs
        // context, which is set earlier.
        set_day_off_day.setText(CAccessories.DatetoyyyyMMdd_short_ownlocale(date).replace(GetYear(date), "").concat(" ").concat(getDayOfWeekString(date.get(Calendar.DAY_OF_WEEK))));
        /*********************************           date_to       ******************************************/
        final AppCompatTextView set_day_off_day_to = (AppCompatTextView) findViewById(R.id.set_day_off_day_to);
        // Built the same way as the start-day text. Because date_to starts as a clone, both labels
        // read the same until an arrow is used.
        set_day_off_day_to.setText(CAccessories.DatetoyyyyMMdd_short_ownlocale(date_to).replace(GetYear(date_to), "").concat(" ").concat(getDayOfWeekString(date_to.get(Calendar.DAY_OF_WEEK))));
        /*********************************           日付を空白にする(free)       ******************************************/
        final LinearLayout set_day_off_delete_layout = (LinearLayout) findViewById(R.id.set_day_off_delete_layout);
        // The delete row selects Absence_type.delete. It is the only row that gets no MonthView
        // background colour here.
        set_day_off_delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that arrives while the shared guard is still set is dropped without
                // logging or changing the tick.
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_delete_layout");
                // Ticks delete, or clears it back to NULL if delete was already the chosen type,
                // because set_tick toggles.
                set_tick(Absence_type.delete);
                // The guard is cleared from a plain background thread after 1000 ms, so the UI
                // thread is never blocked while the pause runs.
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           普通      ******************************************/
        final LinearLayout set_day_off_Normal_layout = (LinearLayout) findViewById(R.id.set_day_off_Normal_layout);
        // Colours the row with the same MonthView constant as the matching type, so the picker
        // matches the month display.
        set_day_off_Normal_layout.setBackgroundColor(MonthView.NORMAL_COLOR);
        set_day_off_Normal_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the delete row. A second tap within the pause is ignored, while a
                // tap after the pause toggles the tick off again.
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_Normal_layout");
                // Passes NORMAL. If SZUL was ticked, set_tick first resets the SZUL image and then
                // ticks this row.
                set_tick(Absence_type.NORMAL);
                // Releases the guard after one second. Until then no other row or arrow reacts.
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           追加休      ******************************************/
        final LinearLayout set_day_off_Additional_Leave_layout = (LinearLayout) findViewById(R.id.set_day_off_Additional_Leave_layout);
        // The POT row is painted with MonthView.POT_COLOR, which pairs this row's colour with the
        // type it selects.
        set_day_off_Additional_Leave_layout.setBackgroundColor(MonthView.POT_COLOR);
        set_day_off_Additional_Leave_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_Additional_Leave_layout");
                // Chooses POT. A second accepted tap with POT already chosen leaves type NULL and
                // both the POT and delete images unticked.
                set_tick(Absence_type.POT);
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           病休     ******************************************/
        final LinearLayout set_day_off_Sick_Leave_layout = (LinearLayout) findViewById(R.id.set_day_off_Sick_Leave_layout);
        // The BETEG row takes MonthView.BETEG_COLOR. Every type row follows this pattern: the
        // colour constant has the same name as the type plus _COLOR.
        set_day_off_Sick_Leave_layout.setBackgroundColor(MonthView.BETEG_COLOR);
        set_day_off_Sick_Leave_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_Sick_Leave_layout");
                // Chooses BETEG through the toggle. For example, going from POT to BETEG resets
                // POT's image to no_32 and sets BETEG's image to yes_32.
                set_tick(Absence_type.BETEG);
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           Paternity    ******************************************/
        final LinearLayout set_day_off_Paternity_layout = (LinearLayout) findViewById(R.id.set_day_off_Paternity_layout);
        // The SZUL row uses MonthView.SZUL_COLOR.
        set_day_off_Paternity_layout.setBackgroundColor(MonthView.SZUL_COLOR);
        set_day_off_Paternity_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_Paternity_layout");
                // Selects SZUL, replacing whatever type was ticked before.
                set_tick(Absence_type.SZUL);
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           Full time compensation      ******************************************/
        final LinearLayout set_day_off_Full_Time_Compensation_layout = (LinearLayout) findViewById(R.id.set_day_off_Full_Time_Compensation_layout);
        // Colour for the MUNKAIDO_KEDV_TELJ row.
        set_day_off_Full_Time_Compensation_layout.setBackgroundColor(MonthView.MUNKAIDO_KEDV_TELJ_COLOR);
        set_day_off_Full_Time_Compensation_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_Full_Time_Compensation_layout");
                // Toggles MUNKAIDO_KEDV_TELJ in the single-choice group kept by set_tick.
                set_tick(Absence_type.MUNKAIDO_KEDV_TELJ);
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           Part time compensation      ******************************************/
        final LinearLayout set_day_off_Part_Time_Compensation_layout = (LinearLayout) findViewById(R.id.set_day_off_Part_Time_Compensation_layout);
        // Colour for the MUNKAIDO_KEDV_SZAKSZ row.
        set_day_off_Part_Time_Compensation_layout.setBackgroundColor(MonthView.MUNKAIDO_KEDV_SZAKSZ_COLOR);
        set_day_off_Part_Time_Compensation_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_Part_Time_Compensation_layout");
                // Toggles MUNKAIDO_KEDV_SZAKSZ. Only the static type changes, and nothing is sent
                // until Save is pressed.
                set_tick(Absence_type.MUNKAIDO_KEDV_SZAKSZ);
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           無給休暇      ******************************************/
        final LinearLayout set_day_off_Unpaid_layout = (LinearLayout) findViewById(R.id.set_day_off_Unpaid_layout);
        // The FIZ_NELKUL row gets MonthView.FIZ_NELKUL_COLOR.
        set_day_off_Unpaid_layout.setBackgroundColor(MonthView.FIZ_NELKUL_COLOR);
        set_day_off_Unpaid_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_Unpaid_layout");
                // Toggles FIZ_NELKUL.
                set_tick(Absence_type.FIZ_NELKUL);
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           Child       ******************************************/
        final LinearLayout set_day_off_Child_layout = (LinearLayout) findViewById(R.id.set_day_off_Child_layout);
        // The GYERMEK_GOND row gets its MonthView colour.
        set_day_off_Child_layout.setBackgroundColor(MonthView.GYERMEK_GOND_COLOR);
        set_day_off_Child_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_Child_layout");
                // Toggles GYERMEK_GOND.
                set_tick(Absence_type.GYERMEK_GOND);
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           Shift      ******************************************/
        final LinearLayout set_day_off_Shift_layout = (LinearLayout) findViewById(R.id.set_day_off_Shift_layout);
        // The CSUSZTATAS row gets its MonthView colour.
        set_day_off_Shift_layout.setBackgroundColor(MonthView.CSUSZTATAS_COLOR);
        set_day_off_Shift_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_Shift_layout");
                // Toggles CSUSZTATAS.
                set_tick(Absence_type.CSUSZTATAS);
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           Standby      ******************************************/
        final LinearLayout set_day_off_Standby_layout = (LinearLayout) findViewById(R.id.set_day_off_Standby_layout);
        // The ALLASIDO row gets its MonthView colour.
        set_day_off_Standby_layout.setBackgroundColor(MonthView.ALLASIDO_COLOR);
        set_day_off_Standby_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_Standby_layout");
                // Toggles ALLASIDO.
                set_tick(Absence_type.ALLASIDO);
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************          Rest day      ******************************************/
        final LinearLayout set_day_off_Rest_layout = (LinearLayout) findViewById(R.id.set_day_off_Rest_layout);
        // The PIHENONAP row gets its MonthView colour.
        set_day_off_Rest_layout.setBackgroundColor(MonthView.PIHENONAP_COLOR);
        set_day_off_Rest_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_Rest_layout");
                // Toggles PIHENONAP.
                set_tick(Absence_type.PIHENONAP);
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           Unexcused absence      ******************************************/
        final LinearLayout set_day_off_Unexcused_layout = (LinearLayout) findViewById(R.id.set_day_off_Unexcused_layout);
        // The IGAZOLATLAN row gets its MonthView colour.
        set_day_off_Unexcused_layout.setBackgroundColor(MonthView.IGAZOLATLAN_COLOR);
        set_day_off_Unexcused_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_Unexcused_layout");
                // Toggles IGAZOLATLAN.
                set_tick(Absence_type.IGAZOLATLAN);
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           海外出張       ******************************************/
        final LinearLayout set_day_off_Abroad_layout = (LinearLayout) findViewById(R.id.set_day_off_Abroad_layout);
        // The KULFOLD row gets its MonthView colour.
        set_day_off_Abroad_layout.setBackgroundColor(MonthView.KULFOLD_COLOR);
        set_day_off_Abroad_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_Abroad_layout");
                // Toggles KULFOLD.
                set_tick(Absence_type.KULFOLD);
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           Work elsewhere      ******************************************/
        final LinearLayout set_day_off_Elsewher_layout = (LinearLayout) findViewById(R.id.set_day_off_Elsewher_layout);
        // The MUNKA_MASHOL row gets its MonthView colour.
        set_day_off_Elsewher_layout.setBackgroundColor(MonthView.MUNKA_MASHOL_COLOR);
        set_day_off_Elsewher_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_Elsewher_layout");
                // Toggles MUNKA_MASHOL.
                set_tick(Absence_type.MUNKA_MASHOL);
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           Extraordinary      ******************************************/
        final LinearLayout set_day_off_Extraordinary_layout = (LinearLayout) findViewById(R.id.set_day_off_Extraordinary_layout);
        // The RENDKIVULI row gets its MonthView colour.
        set_day_off_Extraordinary_layout.setBackgroundColor(MonthView.RENDKIVULI_COLOR);
        set_day_off_Extraordinary_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_Extraordinary_layout");
                // Toggles RENDKIVULI.
                set_tick(Absence_type.RENDKIVULI);
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           Father      ******************************************/
        final LinearLayout set_day_off_Father_layout = (LinearLayout) findViewById(R.id.set_day_off_Father_layout);
        // The APANAP row gets its MonthView colour.
        set_day_off_Father_layout.setBackgroundColor(MonthView.APANAP_COLOR);
        set_day_off_Father_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_Father_layout");
                // Toggles APANAP.
                set_tick(Absence_type.APANAP);
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           Day off      ******************************************/
        final LinearLayout set_day_off_Day_Off_layout = (LinearLayout) findViewById(R.id.set_day_off_Day_Off_layout);
        // The SZABADNAP row gets its MonthView colour.
        set_day_off_Day_Off_layout.setBackgroundColor(MonthView.SZABADNAP_COLOR);
        set_day_off_Day_Off_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_Day_Off_layout");
                // Toggles SZABADNAP.
                set_tick(Absence_type.SZABADNAP);
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           Excused absence      ******************************************/
        final LinearLayout set_day_off_Excused_layout = (LinearLayout) findViewById(R.id.set_day_off_Excused_layout);
        // The IGAZOLT_TAVOLLET row gets its MonthView colour.
        set_day_off_Excused_layout.setBackgroundColor(MonthView.IGAZOLT_TAVOLLET_COLOR);
        set_day_off_Excused_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_Excused_layout");
                // Toggles IGAZOLT_TAVOLLET.
                set_tick(Absence_type.IGAZOLT_TAVOLLET);
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           その他      ******************************************/
        final LinearLayout set_day_off_Other_layout = (LinearLayout) findViewById(R.id.set_day_off_Other_layout);
        // The EGYEB row is the last of the type rows and gets its MonthView colour.
        set_day_off_Other_layout.setBackgroundColor(MonthView.EGYEB_COLOR);
        set_day_off_Other_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_Other_layout");
                // Toggles EGYEB. As with every row, the one-second guard starts right after the
                // tick changes.
                set_tick(Absence_type.EGYEB);
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        // Apply the type from the intent only after every row exists. set_tick toggles, so the
        // static type is first reset to NULL; a value left by an earlier instance would otherwise
        // untick the row instead of ticking it.
        type = Absence_type.NULL;
        // When a_type is NULL, set_tick finds type already equal to it, sets NULL again and
        // returns, so the screen opens with no row ticked.
        set_tick(a_type);
        /*********************************           保存      ******************************************/
        ((Button) findViewById(R.id.set_day_off_save)).setOnClickListener(new View.OnClickListener() {
            // Save does not check Prell, so it still works during the pause that follows a row or
            // arrow tap.
            @Override
            public void onClick(View v) {
                // A fresh result Intent that carries only the three values the caller reads back.
                Intent intent = new Intent();
                // Both days go back as epoch milliseconds. This matches the form in which "date"
                // arrived.
                long time=date.getTimeInMillis();
                long time_to=date_to.getTimeInMillis();
                intent.putExtra("date", time);
                intent.putExtra("date_to", time_to);
                // With nothing ticked, type is NULL and the string sent is "NULL", which
                // Absence_type.valueOf turns back into NULL on the receiving side.
                intent.putExtra("type", type.name());
                // RESULT_OK marks a saved choice. Leaving by a tap outside the window or by Back
                // sets no result here, so the activity's default result applies.
                setResult(RESULT_OK, intent);
                finish();
                finish();
            }
        });

        /*********************************           日付を左にする      ******************************************/
        ((ImageView) findViewById(R.id.set_day_off_day_to_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows share the row guard, so a row tap blocks the arrows for its one
                // second and an arrow tap blocks the rows for half a second.
                if (Prell)
                    return;
                Prell = true;
                myLog("set_day_off_day_to_left");
                // Moves the end day back one day. Calendar handles month and year edges, so 1
                // March becomes the last day of February.
                date_to.add(Calendar.DAY_OF_MONTH, -1);
                // Clamps the end day to the start day. If date is the 10th and date_to is also the
                // 10th, the step gives the 9th, which is before date, so date_to becomes a new
                // clone of date and stays the 10th.
                if(date_to.before(date))
                    date_to=(Calendar)date.clone();
                // Redraws only the end-day label, using the same format as in onCreate.
                set_day_off_day_to.setText(CAccessories.DatetoyyyyMMdd_short_ownlocale(date_to).replace(GetYear(date_to), "").concat(" ").concat(getDayOfWeekString(date_to.get(Calendar.DAY_OF_WEEK))));
                // Arrow taps use a shorter 500 ms guard than the one-second guard on the rows.
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           日付を右にする      ******************************************/
        ((ImageView) findViewById(R.id.set_day_off_day_to_right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prell)
                    return;
                Prell = true;
                // There is no upper limit, and Calendar rolls over, so 31 January plus one day
                // becomes 1 February.
                date_to.add(Calendar.DAY_OF_MONTH, 1);
                myLog("set_day_off_day_to_right");
                // Refreshes the end-day label after the move. The start-day label never changes
                // after onCreate.
                set_day_off_day_to.setText(CAccessories.DatetoyyyyMMdd_short_ownlocale(date_to).replace(GetYear(date_to), "").concat(" ").concat(getDayOfWeekString(date_to.get(Calendar.DAY_OF_WEEK))));
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                });
                thr.start();
            }
        });
        /*********************************           Activity外にクリック  Activityが閉じる      ******************************************/
        setFinishOnTouchOutside(true);
    }

    /*******************************************************************************************************************
     *　set_tick: clears the tick of the current type, then ticks type_dest (or unselects if it was already chosen)
     *******************************************************************************************************************/
void set_tick(Absence_type type_dest)
    {
        // Looks up all 20 tick images on every call. The delete image is first and the others
        // follow the row order.
        final ImageView set_day_off_delete_image = (ImageView) findViewById(R.id.set_day_off_delete_image);
        final ImageView set_day_off_Normal_image = (ImageView) findViewById(R.id.set_day_off_Normal_image);
        final ImageView set_day_off_Additional_Leave_image = (ImageView) findViewById(R.id.set_day_off_Additional_Leave_image);
        final ImageView set_day_off_Sick_Leave_image = (ImageView) findViewById(R.id.set_day_off_Sick_Leave_image);
        final ImageView set_day_off_Paternity_image = (ImageView) findViewById(R.id.set_day_off_Paternity_image);
        final ImageView set_day_off_Full_Time_Compensation_image = (ImageView) findViewById(R.id.set_day_off_Full_Time_Compensation_image);
        final ImageView set_day_off_Part_Time_Compensation_image = (ImageView) findViewById(R.id.set_day_off_Part_Time_Compensation_image);
        final ImageView set_day_off_Unpaid_image = (ImageView) findViewById(R.id.set_day_off_Unpaid_image);
        final ImageView set_day_off_Child_image = (ImageView) findViewById(R.id.set_day_off_Child_image);
        final ImageView set_day_off_Shift_image = (ImageView) findViewById(R.id.set_day_off_Shift_image);
        final ImageView set_day_off_Standby_image = (ImageView) findViewById(R.id.set_day_off_Standby_image);
        final ImageView set_day_off_Rest_image = (ImageView) findViewById(R.id.set_day_off_Rest_image);
        final ImageView set_day_off_Unexcused_image = (ImageView) findViewById(R.id.set_day_off_Unexcused_image);
        final ImageView set_day_off_Abroad_image = (ImageView) findViewById(R.id.set_day_off_Abroad_image);
        final ImageView set_day_off_Elsewher_image = (ImageView) findViewById(R.id.set_day_off_Elsewher_image);
        final ImageView set_day_off_Extraordinary_image = (ImageView) findViewById(R.id.set_day_off_Extraordinary_image);
        final ImageView set_day_off_Father_image = (ImageView) findViewById(R.id.set_day_off_Father_image);
        final ImageView set_day_off_Day_Off_image = (ImageView) findViewById(R.id.set_day_off_Day_Off_image);
        final ImageView set_day_off_Excused_image = (ImageView) findViewById(R.id.set_day_off_Excused_image);
        final ImageView set_day_off_Other_image = (ImageView) findViewById(R.id.set_day_off_Other_image);

        // First pass: the image of the type chosen so far is set back to the no_32 drawable. When
        // type is NULL, the default branch leaves every image as it is.
        switch (type) {
            case NORMAL:
                try {
                    // Each drawable swap has its own try/catch, so a failed lookup is logged
                    // through myLogAlways, even in a release build, and the toggle still goes on.
                    set_day_off_Normal_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                } catch (Exception e) {
                    myLogAlways("set_day_off_Normal_image no exception = " + e.getMessage());
                }
                break;
            case POT:
                try {
                    set_day_off_Additional_Leave_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                } catch (Exception e) {
                    myLogAlways("set_day_off_Additional_Leave_image no exception = " + e.getMessage());
                }
                break;
            case BETEG:
                try {
                    set_day_off_Sick_Leave_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                } catch (Exception e) {
                    myLogAlways("set_day_off_Sick_Leave_image no exception = " + e.getMessage());
                }
                break;
            case SZUL:
                try {
                    set_day_off_Paternity_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                } catch (Exception e) {
                    myLogAlways("set_day_off_Paternity_image no exception = " + e.getMessage());
                }
                break;
            case MUNKAIDO_KEDV_TELJ:
                try {
                    set_day_off_Full_Time_Compensation_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                } catch (Exception e) {
                    myLogAlways("set_day_off_Full_Time_Compensation_image no exception = " + e.getMessage());
                }
                break;
            case MUNKAIDO_KEDV_SZAKSZ:
                try {
                    set_day_off_Part_Time_Compensation_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                } catch (Exception e) {
                    myLogAlways("set_day_off_Part_Time_Compensation_image no exception = " + e.getMessage());
                }
                break;
            case FIZ_NELKUL:
                try {
                    set_day_off_Unpaid_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                } catch (Exception e) {
                    myLogAlways("set_day_off_Unpaid_image no exception = " + e.getMessage());
                }
                break;
            case GYERMEK_GOND:
                try {
                    set_day_off_Child_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                } catch (Exception e) {
                    myLogAlways("set_day_off_Child_image no exception = " + e.getMessage());
                }
                break;
            case CSUSZTATAS:
                try {
                    set_day_off_Shift_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                } catch (Exception e) {
                    myLogAlways("set_day_off_Shift_image no exception = " + e.getMessage());
                }
                break;
            case ALLASIDO:
                try {
                    set_day_off_Standby_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                } catch (Exception e) {
                    myLogAlways("set_day_off_Standby_image no exception = " + e.getMessage());
                }
                break;
            case PIHENONAP:
                try {
                    set_day_off_Rest_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                } catch (Exception e) {
                    myLogAlways("set_day_off_Rest_image no exception = " + e.getMessage());
                }
                break;
            case IGAZOLATLAN:
                try {
                    set_day_off_Unexcused_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                } catch (Exception e) {
                    myLogAlways("set_day_off_Unexcused_image no exception = " + e.getMessage());
                }
                break;
            case KULFOLD:
                try {
                    set_day_off_Abroad_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                } catch (Exception e) {
                    myLogAlways("set_day_off_Abroad_image no exception = " + e.getMessage());
                }
                break;
            case MUNKA_MASHOL:
                try {

                    // Same reset as the other cases for the MUNKA_MASHOL image.
                    set_day_off_Elsewher_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                } catch (Exception e) {
                    myLogAlways("set_day_off_Elsewher_image no exception = " + e.getMessage());
                }
                break;
            case RENDKIVULI:
                try {
                    set_day_off_Extraordinary_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                } catch (Exception e) {
                    myLogAlways("set_day_off_Extraordinary_image no exception = " + e.getMessage());
                }
                break;
            case APANAP:
                try {
                    set_day_off_Father_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                } catch (Exception e) {
                    myLogAlways("set_day_off_Father_image no exception = " + e.getMessage());
                }
                break;
            case SZABADNAP:
                try {
                    set_day_off_Day_Off_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                } catch (Exception e) {
                    myLogAlways("set_day_off_Day_Off_image no exception = " + e.getMessage());
                }
                break;
            case IGAZOLT_TAVOLLET:
                try {
                    set_day_off_Excused_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                } catch (Exception e) {
                    myLogAlways("set_day_off_Excused_image no exception = " + e.getMessage());
                }
                break;
            case EGYEB:
                try {
                    set_day_off_Other_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                } catch (Exception e) {
                    myLogAlways("set_day_off_Other_image no exception = " + e.getMessage());
                }
                break;
                // The delete row's image is reset like any type row, so delete takes part in the
                // single choice.
                case delete:
                    try {
                        set_day_off_delete_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
                    } catch (Exception e) {
                        // The text of this log line does not name the delete image, although the
                        // delete image is the one reset here.
                        myLogAlways("NORMAL no exception = " + e.getMessage());
                    }
                break;
            // NULL, and any constant without its own case, resets nothing.
            default:
                break;
        }
        // Choosing the type that is already chosen unticks it. Its image was reset above, so after
        // the return no row shows yes_32.
        if (type.equals(type_dest))
        {
            type = Absence_type.NULL;
            return;
        }
        // From here the new type is stored before its image is updated, so Save sees it even if
        // the drawable swap fails.
        type = type_dest;

        // Second pass: only the image of the new type gets the yes_32 drawable.
        switch (type) {
            case NORMAL:
                try {
                    set_day_off_Normal_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    // Gives the ticked image focus as well as the tick mark.
                    set_day_off_Normal_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("set_day_off_Normal_image no exception = " + e.getMessage());
                }
                break;
            case POT:
                try {
                    set_day_off_Additional_Leave_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    set_day_off_Additional_Leave_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("set_day_off_Additional_Leave_image no exception = " + e.getMessage());
                }
                break;
            case BETEG:
                try {
                    set_day_off_Sick_Leave_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    set_day_off_Sick_Leave_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("set_day_off_Sick_Leave_image no exception = " + e.getMessage());
                }
                break;
            case SZUL:
                try {
                    set_day_off_Paternity_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    set_day_off_Paternity_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("set_day_off_Paternity_image no exception = " + e.getMessage());
                }
                break;
            case MUNKAIDO_KEDV_TELJ:
                try {
                    set_day_off_Full_Time_Compensation_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    set_day_off_Full_Time_Compensation_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("set_day_off_Full_Time_Compensation_image no exception = " + e.getMessage());
                }
                break;
            case MUNKAIDO_KEDV_SZAKSZ:
                try {
                    set_day_off_Part_Time_Compensation_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    set_day_off_Part_Time_Compensation_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("set_day_off_Part_Time_Compensation_image no exception = " + e.getMessage());
                }
                break;
            case FIZ_NELKUL:
                try {
                    set_day_off_Unpaid_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    set_day_off_Unpaid_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("set_day_off_Unpaid_image no exception = " + e.getMessage());
                }
                break;
            case GYERMEK_GOND:
                try {
                    set_day_off_Child_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    set_day_off_Child_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("set_day_off_Child_image no exception = " + e.getMessage());
                }
                break;
            case CSUSZTATAS:
                try {
                    set_day_off_Shift_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    set_day_off_Shift_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("set_day_off_Shift_image no exception = " + e.getMessage());
                }
                break;
            case ALLASIDO:
                try {
                    set_day_off_Standby_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    set_day_off_Standby_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("set_day_off_Standby_image no exception = " + e.getMessage());
                }
                break;
            case PIHENONAP:
                try {
                    set_day_off_Rest_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    set_day_off_Rest_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("set_day_off_Rest_image no exception = " + e.getMessage());
                }
                break;
            case IGAZOLATLAN:
                try {
                    set_day_off_Unexcused_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    set_day_off_Unexcused_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("set_day_off_Unexcused_image no exception = " + e.getMessage());
                }
                break;
            case KULFOLD:
                try {
                    set_day_off_Abroad_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    set_day_off_Abroad_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("set_day_off_Abroad_image no exception = " + e.getMessage());
                }
                break;
            case MUNKA_MASHOL:
                try {

                    // Ticks and focuses the MUNKA_MASHOL image.
                    set_day_off_Elsewher_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    set_day_off_Elsewher_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("set_day_off_Elsewher_image no exception = " + e.getMessage());
                }
                break;
            case RENDKIVULI:
                try {
                    set_day_off_Extraordinary_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    set_day_off_Extraordinary_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("set_day_off_Extraordinary_image no exception = " + e.getMessage());
                }
                break;
            case APANAP:
                try {
                    set_day_off_Father_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    set_day_off_Father_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("set_day_off_Father_image no exception = " + e.getMessage());
                }
                break;
            case SZABADNAP:
                try {
                    set_day_off_Day_Off_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    set_day_off_Day_Off_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("set_day_off_Day_Off_image no exception = " + e.getMessage());
                }
                break;
            case IGAZOLT_TAVOLLET:
                try {
                    set_day_off_Excused_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    set_day_off_Excused_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("set_day_off_Excused_image no exception = " + e.getMessage());
                }
                break;
            case EGYEB:
                try {
                    set_day_off_Other_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    set_day_off_Other_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("set_day_off_Other_image no exception = " + e.getMessage());
                }
                break;
            case delete:
                try {
                    // Ticks and focuses the delete image, like the type cases.
                    set_day_off_delete_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
                    set_day_off_delete_image.requestFocus();
                } catch (Exception e) {
                    myLogAlways("NORMAL no exception = " + e.getMessage());
                }
                break;
            // A NULL destination cannot reach this switch while type is NULL, because the equality
            // check returns first. When another type was chosen, NULL lands here and leaves every
            // image unticked.
            default:
                break;
        }
    }

    /***********************************************************************************************
     *　getDayOfWeekString
     ***********************************************************************************************/
    private String getDayOfWeekString(int n_dayOfWeek) {
        // Maps a Calendar.DAY_OF_WEEK value to a short localized name from string resources and
        // logs each step when debug is on.
        myLog("dayOfWeek:" + n_dayOfWeek);
        // Calendar numbers the week from SUNDAY as 1 to SATURDAY as 7, so 1 gives su and 7 gives
        // sa. The value 0 is also mapped to 7 and so gives sa.
        switch (n_dayOfWeek == 0 ? 7 : n_dayOfWeek) {
            case 1:
                myLog((context.getString(R.string.su)));
                // Resources are read through context, so this method must not run before onCreate
                // sets that field.
                return (context.getString(R.string.su));
            case 2:
                myLog((context.getString(R.string.m)));
                return (context.getString(R.string.m));
            case 3:
                myLog((context.getString(R.string.tu)));
                return (context.getString(R.string.tu));
            case 4:
                myLog((context.getString(R.string.w)));
                return (context.getString(R.string.w));
            case 5:
                myLog((context.getString(R.string.th)));
                return (context.getString(R.string.th));
            case 6:
                myLog((context.getString(R.string.f)));
                return (context.getString(R.string.f));
            case 7:
                myLog((context.getString(R.string.sa)));
                return (context.getString(R.string.sa));
            // Any value outside 0 to 7 gives an empty string, so the label then ends with the
            // space added by the caller.
            default:
                myLog(".");
                return ("");
        }
    }

    /**
     * Returns the calendar's year as plain decimal text, for example "2024", which the callers cut
     * out of the formatted date.
     */
    private String GetYear(Calendar clndr) {
        return String.valueOf(clndr.get(Calendar.YEAR)).trim();
    }

    /*******************************************************************************************************************
     *　myLoge
     *******************************************************************************************************************/
    private void myLoge(String message) {
        // The one-argument myLoge does nothing unless debug is true.
        if (!debug)
            return;
        // Calls the two-argument overload with the class tag, which checks debug again and writes
        // with Log.e only.
        myLoge(group, message);
    }

    /*******************************************************************************************************************
     *　myLog
     *******************************************************************************************************************/
    private void myLog(String message) {
        // Release builds skip all of these messages at this point.
        if (!debug)
            return;
        // null is turned into the text "null" before it reaches either logger.
        if (message == null)
            message = "null";
        // Each debug message goes both to Log.e, through myLoge, and to the library's own logger.
        myLoge(group, message);
        CAccessories.myLog(group, message);
    }

    /*******************************************************************************************************************
     *　myLogAlways
     *******************************************************************************************************************/
    private void myLogAlways(String message) {
        // Unlike the other helpers, this one ignores debug, so the drawable failures in set_tick
        // are always recorded.
        if (message == null)
            message = "null";
        // Writes at error level to logcat and then to the library logger under the same tag.
        Log.e(group, message);
        CAccessories.myLog(group, message);
    }
    /*******************************************************************************************************************
     *　myLog_workPeriods
     *******************************************************************************************************************/
    private void myLog_workPeriods(List<WorkPeriod> workPeriods) {
        // Dumps a list of WorkPeriod entries, one log line each, only when debug is on.
        if (!debug)
            return;
        // A null list and an empty list both log the same "null" text and return.
        if (workPeriods == null || workPeriods.size() == 0) {
            myLog("workPeriods:\r\n" + "null");
            return;
        }
        for (WorkPeriod i : workPeriods) {
            // Each entry logs its start and end time in the library's yyyyMMddHHmmss form and the
            // name of its absence_type, with a CR LF at the end.
            myLog("startTime:" + CAccessories.DatetoyyyyMMddHHmmss(i.startTime) + " endTime:" + CAccessories.DatetoyyyyMMddHHmmss(i.endTime) + " absence_type" + i.absence_type.name() + "\r\n");
        }
    }

    /*******************************************************************************************************************
     *　myLoge
     *******************************************************************************************************************/
    private void myLoge(String group, String message) {
        // Two-argument form with a caller-chosen tag. It checks debug itself, so it is silent even
        // when called directly in a release build.
        if (!debug)
            return;
        // Logs at error level, so the messages show in logcat under the default filters.
        Log.e(group, message);
    }

    /*******************************************************************************************************************
     *　myLog
     *******************************************************************************************************************/
    private void myLog(String group, String message) {
        // Like myLog(String) but with a caller-chosen tag. It returns early when debug is false.
        if (!debug)
            return;
        // Writes to logcat first and then to the library logger with the same tag and text.
        Log.e(group, message);
        CAccessories.myLog(group, message);
    }
}
