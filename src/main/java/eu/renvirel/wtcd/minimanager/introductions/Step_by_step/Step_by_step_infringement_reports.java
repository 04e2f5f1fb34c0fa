/*
 * Fragment for the infringement-reports step. It shows the user name, taken from the driver's
 * licence number, and a password derived from the driver birthday, each prefixed with a localized
 * label. It also offers two tappable layouts that notify the step-by-step introduction screen: one
 * sends Push_step_by_step_via_internet_button and the other
 * Push_step_by_step_on_app_activity_button. All view setup happens when the main-looper Handler in
 * Step_by_step_introduce.handler_step_by_step_infringement_reports processes show_data. onCreate
 * posts that message, as does onViewCreated after the field was cleared. Both click listeners
 * share one Prell flag, and onDestroyView removes queued messages and nulls the handler field.
 */
package eu.renvirel.wtcd.minimanager.introductions.Step_by_step;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;

public class Step_by_step_infringement_reports extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Single debounce flag for both click listeners, so an accepted tap on either layout blocks
     * taps on both for one second. It is volatile because a background thread clears it.
     */
    private volatile Boolean Prell = false;
    /**
     * Read once at construction; every logging helper below checks this copy.
     */
    Boolean debug = CGlobalDatas.Debug_version.booleanValue();
    String group = "Step_by_step_infringement_reports";

    public Step_by_step_infringement_reports() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Step_by_step_infringement_reports.
     */
    public static Step_by_step_infringement_reports newInstance(String param1, String param2) {
        Step_by_step_infringement_reports fragment = new Step_by_step_infringement_reports();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the plain constructor was used, and both params then stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // show_data is queued and handled on the main looper after onCreate returns. If getView()
        // is still null at that point, the catch in handleMessage absorbs the failure and nothing
        // is set up.
        createhandler();
        sendmessagetohandler_this(CGlobalHandlerTypes.show_data);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_step_by_step_infringement_reports, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view recreated from the back stack gets no onCreate, so the handler cleared in
        // onDestroyView is set up again here and show_data is posted for the new view.
        if (Step_by_step_introduce.handler_step_by_step_infringement_reports == null) {
            createhandler();
            sendmessagetohandler_this(CGlobalHandlerTypes.show_data);
        }
    }

    /**
     * Removes pending messages of any earlier handler before replacing it with a new main-looper
     * Handler, so an old show_data cannot run against this view.
     */
    private void createhandler() {
        if (Step_by_step_introduce.handler_step_by_step_infringement_reports != null) Step_by_step_introduce.handler_step_by_step_infringement_reports.removeCallbacksAndMessages(null);
        Step_by_step_introduce.handler_step_by_step_infringement_reports = null;
        if (Step_by_step_introduce.handler_step_by_step_infringement_reports == null) {
            {
                myLog("createhandler");
                Step_by_step_introduce.handler_step_by_step_infringement_reports = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(android.os.Message msg) {

                        // Senders store the enum ordinal in msg.what, and this maps it back to the
                        // handler type. An out-of-range what throws before the try block.
                        CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
                        myLog("handlerTypes = " + handlerTypes.name());

                        switch (handlerTypes) {
                            case show_data:
                                try {
                                    // In demo mode the image with id step_by_step_infringment_id
                                    // gets R.drawable.fines_click_128. Otherwise it keeps the
                                    // image from the layout.
                                    if (CGlobalDatas.DemoMode) {
                                        ImageView imageView = (ImageView) getView().findViewById(R.id.step_by_step_infringment_id);
                                        imageView.setImageResource(R.drawable.fines_click_128);
                                    }
                                    TextView textView = getView().findViewById(R.id.step_by_step_user_name);
                                    // The label and value are joined with ": ". If
                                    // R.string.User_name is "User" and the licence number is
                                    // "D123", the field shows "User: D123". A null licence number
                                    // makes concat throw, and the catch then skips the rest of
                                    // this case, including both click listeners.
                                    textView.setText(getString(R.string.User_name).concat(": ").concat(MSettings.driver_s_license_number));
                                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                                            textView, 4, 60, 1,
                                            TypedValue.COMPLEX_UNIT_DIP);
                                    textView = getView().findViewById(R.id.step_by_step_password);
                                    // The password value comes from
                                    // CAccessories.DatetoPasswordyyyyMMdd applied to
                                    // MSettings.DriverBirthday and gets the R.string.Password
                                    // label, joined with ": " in the same way.
                                    textView.setText(getString(R.string.Password).concat(": ").concat(CAccessories.DatetoPasswordyyyyMMdd(MSettings.DriverBirthday)));
                                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                                            textView, 4, 60, 1,
                                            TypedValue.COMPLEX_UNIT_DIP);
                                    LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.step_by_step_via_internet_id);
                                    // Listeners are installed on each show_data run, and each one
                                    // replaces the previous listener on that layout.
                                    linearLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Taps at 0 ms on this layout and at 300 ms on the
                                            // other send only
                                            // Push_step_by_step_via_internet_button, because the
                                            // flag is shared and still true at 300 ms. A tap at
                                            // 1100 ms on either layout is accepted again.
                                            if (Prell) return;
                                            Prell = true;
                                            // Only the message type is sent. If the introduction
                                            // screen's handler is null, the message is dropped,
                                            // but the flag still stays set for one second.
                                            sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_step_by_step_via_internet_button);
                                            // Prell
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    myLog("wait_for_usb onclick");
                                                    try {
                                                        // Prell control
                                                        Thread.sleep(1000);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Runs even when the sleep is interrupted, because
                                                    // the catch only prints the stack trace and falls
                                                    // through.
                                                    Prell = false;
                                                }
                                            }).start();

                                        }
                                    });
                                    // The second layout follows the same debounce pattern with the
                                    // same flag, but sends
                                    // Push_step_by_step_on_app_activity_button instead.
                                    linearLayout = (LinearLayout) getView().findViewById(R.id.step_by_set_on_app_id);
                                    linearLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (Prell) return;
                                            Prell = true;
                                            sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_step_by_step_on_app_activity_button);
                                            // Prell
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    myLog("wait_for_usb onclick");
                                                    try {
                                                        // Prell control
                                                        Thread.sleep(1000);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Clears the shared flag after the one-second sleep,
                                                    // interrupted or not, which re-enables both layouts.
                                                    Prell = false;
                                                }
                                            }).start();
                                        }
                                    });


                                } catch (Exception ex) {
                                }
                                break;

                        }

                    }
                };
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing queued messages and nulling the shared field keeps them from reaching the
        // destroyed view. The null is also what makes onViewCreated rebuild the handler for the
        // next view.
        if (Step_by_step_introduce.handler_step_by_step_infringement_reports != null) Step_by_step_introduce.handler_step_by_step_infringement_reports.removeCallbacksAndMessages(null);
        Step_by_step_introduce.handler_step_by_step_infringement_reports = null;
        super.onDestroyView();
    }

    private void sendmessagetohandler_this(CGlobalHandlerTypes messagetyp) {
        // Returns without effect once onDestroyView has cleared this fragment's handler, so a
        // message sent after that is lost.
        if (Step_by_step_introduce.handler_step_by_step_infringement_reports == null) return;
        Message msg = Step_by_step_introduce.handler_step_by_step_infringement_reports.obtainMessage();
        msg.what = messagetyp.ordinal();
        Step_by_step_introduce.handler_step_by_step_infringement_reports.sendMessage(msg);
    }

    private void sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes messagetyp) {
        // Sends only the message type to the introduction screen's handler, and drops the message
        // silently when that handler is null.
        if (Step_by_step_introduce.handler_step_by_step_introduce == null) return;
        Message msg = Step_by_step_introduce.handler_step_by_step_introduce.obtainMessage();
        msg.what = messagetyp.ordinal();
        Step_by_step_introduce.handler_step_by_step_introduce.sendMessage(msg);
    }


    private void myLoge(String Tag, String Text) {
        if (debug) Log.e(Tag, Text);
    }

    private void myLoge(String Text) {
        if (debug) myLoge(group, Text);
    }

    private void myLog(String Tag, String Text) {
        // In debug builds each message goes both to LAccessories.myLog and, through myLoge, to the
        // Android error log under the same tag.
        if (debug) {
            LAccessories.myLog(Tag, Text);
            myLoge(Tag, Text);
        }
    }

    private void myLog(String Text) {
        if (debug) myLog(group, Text);
    }

}
