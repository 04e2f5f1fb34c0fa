/*
 * Fragment that fills two text fields with the driver's licence number and a password string built
 * from the stored driver birthday, both read from MSettings. All view updates go through a
 * main-looper Handler kept in the shared field
 * Step_by_step_introduce.handler_step_by_step_demo_uploading_data. onCreate builds the handler and
 * posts show_data, and so does onCreateView once that field has been cleared. The handler writes
 * both texts when it processes that message. Other senders can replace either text by posting
 * Send_driver_s_license_number or Send_DriverBirthday_password with a String in obj. onDestroyView
 * drops queued messages and clears the field, so the next view gets a fresh handler.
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
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;

public class Step_by_step_demo_uploading_data extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private Boolean Prell = false;
    /**
     * Read once when the fragment object is constructed. Every logging helper below checks this
     * copy, so a later change to CGlobalDatas.Debug_version does not affect an existing instance.
     */
    Boolean debug = CGlobalDatas.Debug_version.booleanValue();
    /**
     * Log tag used by the one-argument myLog and myLoge overloads.
     */
    String group = "Step_by_step_demo_uploading_data";



    public Step_by_step_demo_uploading_data() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Step_by_step_demo_uploading_data.
     */
    public static Step_by_step_demo_uploading_data newInstance(String param1, String param2) {
        Step_by_step_demo_uploading_data fragment = new Step_by_step_demo_uploading_data();
        // The values go into an arguments Bundle so the framework can hand them back when it
        // re-creates the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the plain constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // show_data is only queued here and is handled on the main looper after onCreate returns.
        // If getView() is still null at that moment, the exception is absorbed by the catch in
        // handleMessage and nothing is shown.
        createhandler();
        sendmessagetohandler_this(CGlobalHandlerTypes.show_data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The field is null when onDestroyView cleared it while this fragment instance lived on,
        // and onCreate is not called again. The handler is rebuilt, and show_data is queued so it
        // runs after this method returns the inflated view.
        if (Step_by_step_introduce.handler_step_by_step_demo_uploading_data == null) {
            createhandler();
            sendmessagetohandler_this(CGlobalHandlerTypes.show_data);
        }
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_step_by_step_demo_uploading_data, container, false);
    }

    /**
     * Replaces any earlier handler. Pending messages of the old one are removed first so none of
     * them runs against this fragment's view, and then a new Handler bound to the main looper is
     * stored in the shared field. Because of that binding, handleMessage runs on the main thread
     * even when a message is posted from another thread.
     */
    private void createhandler() {
        if (Step_by_step_introduce.handler_step_by_step_demo_uploading_data != null) Step_by_step_introduce.handler_step_by_step_demo_uploading_data.removeCallbacksAndMessages(null);
        Step_by_step_introduce.handler_step_by_step_demo_uploading_data = null;
        if (Step_by_step_introduce.handler_step_by_step_demo_uploading_data == null) {
            {
                myLog("createhandler");
                Step_by_step_introduce.handler_step_by_step_demo_uploading_data = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(android.os.Message msg) {

                        // Senders store the enum ordinal in msg.what, so this maps it back to the
                        // handler type. A what value outside the array range throws here, before
                        // any try block is entered.
                        CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
                        myLog("handlerTypes = " + handlerTypes.name());

                        switch (handlerTypes) {
                            case show_data:
                                try {
                                    // Each text is auto-sized uniformly between 4 and 60 dip in
                                    // 1-dip steps, so its size adapts to the space the field has
                                    // within that range.
                                    TextView textView = getView().findViewById(R.id.step_by_step_user_name);
                                    textView.setText(MSettings.driver_s_license_number);
                                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                                            textView, 4, 60, 1,
                                            TypedValue.COMPLEX_UNIT_DIP);
                                    textView = getView().findViewById(R.id.step_by_step_password);
                                    // The password text is not stored separately; it is derived
                                    // from MSettings.DriverBirthday by
                                    // CAccessories.DatetoPasswordyyyyMMdd each time show_data
                                    // runs.
                                    textView.setText(CAccessories.DatetoPasswordyyyyMMdd(MSettings.DriverBirthday));
                                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                                            textView, 4, 60, 1,
                                            TypedValue.COMPLEX_UNIT_DIP);
                                } catch (Exception ex) {
                                }
                                break;
                            case Send_driver_s_license_number:
                                try {
                                    // msg.obj must hold a String. Any other type raises a
                                    // ClassCastException that the empty catch swallows, leaving
                                    // the field unchanged, while a null obj sets empty text.
                                    String str = (String) msg.obj;
                                    TextView textView = getView().findViewById(R.id.step_by_step_user_name);
                                    textView.setText(str);
                                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                                            textView, 4, 60, 1,
                                            TypedValue.COMPLEX_UNIT_DIP);
                                } catch (Exception ex) {
                                }
                                break;
                            case Send_DriverBirthday_password:
                                try {
                                    // Same contract as the licence-number case, applied to the
                                    // password field.
                                    String str = (String) msg.obj;
                                    TextView textView = getView().findViewById(R.id.step_by_step_password);
                                    textView.setText(str);
                                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                                            textView, 4, 60, 1,
                                            TypedValue.COMPLEX_UNIT_DIP);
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
        // Removing queued messages and nulling the shared field keeps messages from reaching a
        // view that no longer exists. The null is also what makes onCreateView rebuild the handler
        // for the next view.
        if (Step_by_step_introduce.handler_step_by_step_demo_uploading_data != null) Step_by_step_introduce.handler_step_by_step_demo_uploading_data.removeCallbacksAndMessages(null);
        Step_by_step_introduce.handler_step_by_step_demo_uploading_data = null;
        super.onDestroyView();
    }

    /**
     * Posts a message that carries only its type in what to the introduction screen's handler. If
     * that handler is not set, the message is dropped without error.
     */
    private void sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes messagetyp) {
        if (Step_by_step_introduce.handler_step_by_step_introduce == null) return;
        Message msg = Step_by_step_introduce.handler_step_by_step_introduce.obtainMessage();
        msg.what = messagetyp.ordinal();
        Step_by_step_introduce.handler_step_by_step_introduce.sendMessage(msg);
    }

    /**
     * Targets this fragment's own handler and returns silently when onDestroyView has already
     * cleared it, so a message sent then is lost.
     */
    private void sendmessagetohandler_this(CGlobalHandlerTypes messagetyp) {
        if (Step_by_step_introduce.handler_step_by_step_demo_uploading_data == null) return;
        Message msg = Step_by_step_introduce.handler_step_by_step_demo_uploading_data.obtainMessage();
        msg.what = messagetyp.ordinal();
        Step_by_step_introduce.handler_step_by_step_demo_uploading_data.sendMessage(msg);
    }


    private void myLoge(String Tag, String Text) {
        if (debug) Log.e(Tag, Text);
    }

    private void myLoge(String Text) {
        if (debug) myLoge(group, Text);
    }

    /**
     * In debug builds each message goes both to LAccessories.myLog and, through myLoge, to the
     * Android error log under the same tag.
     */
    private void myLog(String Tag, String Text) {
        if (debug) {
            LAccessories.myLog(Tag, Text);
            myLoge(Tag, Text);
        }
    }

    private void myLog(String Text) {
        if (debug) myLog(group, Text);
    }

}
