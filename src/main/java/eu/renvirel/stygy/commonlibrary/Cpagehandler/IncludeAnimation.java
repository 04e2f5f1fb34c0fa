/*
 * Builds and swaps the status screen shown inside one LinearLayout container of the hosting
 * Activity. The layout is chosen from the device type (usb, bluetooth, downloader, front005,
 * front, join_to_company), the user's subscription state and the current animation state. Each
 * change goes through a SetAnimation overload that picks a layout id; the private
 * SetAnimation(int) inflates it and replaces the container's children, and helpers then fill
 * texts, progress bars, checkbox icons, number plate, driver names and last reading time into the
 * new views. The animation and card states are mirrored into static CGlobalDatas fields, and
 * several helpers read CGlobalDatas.device rather than the instance's own device. Views are looked
 * up by id under the container, so filling only works after the matching layout has been inflated,
 * and the context must be an Activity because it is cast to one for every lookup.
 */
package eu.renvirel.stygy.commonlibrary.Cpagehandler;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobals.Animationstatement;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.FilesStatementStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.UserStatement;
import eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors;
import eu.renvirel.stygy.commonlibrary.Ctools.CardStatements;
import eu.renvirel.stygy.commonlibrary.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps the screen state for one container and redraws it on demand. Every method touches Android
 * views, so calls are expected on the UI thread, as the view toolkit requires.
 */
public class IncludeAnimation {


    /**
     * Master switch for logging: while false, every myLog and myLoge call returns at once,
     * although string arguments are still built by the caller.
     */
    static Boolean debug = false;
    /**
     * Log tag passed by the one-argument myLog and myLoge overloads.
     */
    static String group="IncludeAnimation";

    /**
     * Cast to Activity on every view lookup, so a non-Activity context makes those lookups throw
     * ClassCastException.
     */
    Context context = null;
    /**
     * Device whose screens are drawn. Each constructor replaces front with front005, so the
     * instance keeps front005 even when front is passed in.
     */
    CDevice_types device = null;
    /**
     * Resource id of the host view. SetAnimation(int) casts it to LinearLayout, so the id must
     * name a LinearLayout in the Activity.
     */
    int animation_container = 0;
    /**
     * Current animation state, starting at waitfordevice. Most state changes also copy it into
     * CGlobalDatas.animationstatement, but the two-argument and four-argument SetAnimation
     * overloads only set this field.
     */
    Animationstatement animationstatement = Animationstatement.waitfordevice;
    /**
     * Vehicle number plate text. It is set only by SetNumberplate(String) and written into
     * whichever plate TextView the current state and card state select.
     */
    String Numberplate = null;
    /**
     * Last card state drawn by SetAnimation(CardStatements). An equal incoming value is skipped
     * there unless the device is front005 or downloader.
     */
    CardStatements tachographcardsstatement = null;
    /**
     * Driver surname, from Setlast_uploadtime or SetDriver_name(first, last, language). A blank or
     * null value stops SetDriver_name() before it writes anything.
     */
    String DriverLastName = null;

    String DriverFirstName=null;
    /**
     * Private copy of the names used for the two-card buttons. Entries 0 and 1 may be reformatted
     * from "a;b" into "a b" or "b a" by SetDriver_name(String[], String).
     */
    String[] DriversName=null;
    /**
     * Language code that decides name order. The value "hu" puts the second name part first;
     * show_last_uploadtime also treats null that way.
     */
    String Language = null;
    /**
     * Text shown in the fronttachographtext view by settexts. A null value hides that view instead
     * of clearing it.
     */
    String text1 = null;
    /**
     * Second line shown in fronttachographtext2. SetProgressBar(String, Calendar, int, int) fills
     * it with a formatted date.
     */
    String text2 = null;

    /**
     * Upload time text shown only on the join_to_company screen; Setlast_uploadtime ignores a null
     * value.
     */
    String last_uploadtime = null;

    /**
     * Last reading time for the vehicle. SetLastReadingTime(Calendar) stores it, and the
     * no-argument overload and the waitforstartreading branches replay it after a redraw.
     */
    Calendar Vehicle_lastUpload_time = null;

    /**
     * Value and maximum for the first front tachograph bar. SettachographProgressBar hides the bar
     * when the maximum is 0 or below.
     */
    int progressbar1set = 0;
    int progressbar1max = 10;
    /**
     * Value and maximum for the second bar. The maximum also decides whether
     * SetTachograph_progressbars and SetDriver_progressbars show their bars, even though those
     * bars use their own maximum values.
     */
    int progressbar2set = 0;
    int progressbar2max = 10;
    /**
     * Expiry text shown in the subscription stripe. Null hides the stripe; a blank value is
     * replaced in usb_first_test.
     */
    String expires_at = null;
    /**
     * Label put before expires_at as "label: date". show_expires_at calls concat on it, so it must
     * be non-null whenever expires_at is non-null.
     */
    String expires_at_message = null;

    /**
     * Subscription state that decides routing. SetAnimation(Animationstatement) turns null into
     * UserStatement.Null so its switch cannot throw.
     */
    UserStatement userStatement =  null;

    /**
     * Picks the registered variant of the usb waitfordevice button layout. The constructor that
     * takes a UserStatement sets it to true.
     */
    Boolean RegisteredUser = false;

    /**
     * Whether driver card download is selected. setcheckboxes draws it as the yes or no icon, and
     * the enablefunctionbystatement methods overwrite it from the card state.
     */
    public Boolean Drivercard_checkbox = true;

    /**
     * Whether tachograph download is selected, drawn and overwritten in the same way as
     * Drivercard_checkbox.
     */
    public Boolean Tachgraph_checkbox = true;

    /**
     * Settings text stored by settachographsettingstext(String).
     */
    String Tachographsettings = null;

    public ArrayList<HashMap<String, String>> listviewinterface = null;

    /**
     * Minimal constructor. The device must be non-null because equals is called on it, and the
     * first screen comes from the global animation state.
     */
    public IncludeAnimation(Context context, CDevice_types device,int animation_container)
    {
            myLog("***IncludeAnimation start");
            this.context = context;
            this.device = device;
            // Front is drawn with the front005 screens for the life of this instance.
            if (device.equals(CDevice_types.front))
                this.device = CDevice_types.front005;
            this.animation_container = animation_container;
            // SetAnimation() reads CGlobalDatas.animationstatement, so the first screen follows
            // the shared state rather than this field's waitfordevice default.
            SetAnimation();
    }

    /**
     * Constructor for a user with a subscription state. A null or NULL device falls back to usb,
     * and a null or Null state falls back to first_test. The user is always marked as registered.
     */
    public IncludeAnimation(Context context, CDevice_types device,int animation_container,UserStatement userStatement)
    {
        myLog("***IncludeAnimation start userStatement = " + (userStatement == null ? "null" : userStatement.name()));
        this.context = context;
        myLog("device = "+(device == null ? "null" : device.name()));
        // Both null and the NULL constant become usb, so the later equals calls and switches
        // cannot fail on a missing device.
        if (device == null) device = CDevice_types.usb;
        if (device.equals(CDevice_types.NULL))
            device = CDevice_types.usb;
        this.device = device;
        if (device.equals(CDevice_types.front))
            this.device = CDevice_types.front005;
        this.animation_container = animation_container;
        RegisteredUser = true;
        // Null or Null becomes first_test because SetAnimation(UserStatement) returns without
        // drawing on either value.
        if (userStatement == null) userStatement = UserStatement.first_test;
        if (userStatement.equals(UserStatement.Null))
            userStatement= UserStatement.first_test;
        myLog("userStatement = "+userStatement.name());
        // At this point animationstatement still holds its default waitfordevice. For a usb
        // device, first_test therefore goes through usb_first_test to the button layout with the
        // registered variant.
        SetAnimation(userStatement);

    }

    /**
     * Constructor with an explicit registered flag. It has no null fallback for the device, and it
     * draws from the global animation state like the minimal constructor.
     */
    public IncludeAnimation(Context context, CDevice_types device,int animation_container,Boolean RegisteredUser)
    {
        myLog("***IncludeAnimation start");
        this.context = context;
        this.device = device;
        if (device.equals(CDevice_types.front))
            this.device = CDevice_types.front005;
        this.animation_container = animation_container;
        this.RegisteredUser = RegisteredUser;
        SetAnimation();
    }

    /**
     * Full constructor. The expiry text and label are stored before the first draw so that
     * show_expires_at can show the stripe at once; device and user state get the same fallbacks as
     * the UserStatement constructor.
     */
    public IncludeAnimation(Context context, CDevice_types device,int animation_container,String expires_at, String expires_at_message,UserStatement userStatement,Boolean RegisteredUser)
    {
        myLog("***IncludeAnimation start userStatement = " + (userStatement == null ? "null" : userStatement.name()));
        this.context = context;
        myLog("device = "+(device == null ? "null" : device.name()));
        if (device == null) device = CDevice_types.usb;
        if (device.equals(CDevice_types.NULL))
            device = CDevice_types.usb;
        this.device = device;
        if (device.equals(CDevice_types.front))
            this.device = CDevice_types.front005;
        this.animation_container = animation_container;
        // Must be set before SetAnimation(userStatement) below, because show_expires_at runs at
        // the end of that call.
        this.expires_at = expires_at;
        this.expires_at_message = expires_at_message;
        this.RegisteredUser = RegisteredUser;
        myLog("expires_at_message = "+expires_at_message);
        myLog("expires_at = "+expires_at);
        if (userStatement == null) userStatement = UserStatement.first_test;
        if (userStatement.equals(UserStatement.Null))
            userStatement= UserStatement.first_test;
        myLog("userStatement = "+userStatement.name());
        SetAnimation(userStatement);
    }

    /**
     * Resets both the field and the global state to waitfordevice, then redraws through the stored
     * user state. If userStatement is null, SetAnimation(UserStatement) returns without drawing,
     * but the state is still reset.
     */
    public void WaitForCardReader()
    {
        myLog("WaitForCardReader");
        animationstatement = CGlobalDatas.animationstatement = Animationstatement.waitfordevice;
        SetAnimation(userStatement);
    }

    /**
     * Re-inflates the layout for the current field state, which also drops any text or progress
     * that was written into the old views.
     */
    public void Refresh()
    {
        myLog("Refresh");
        SetAnimation(animationstatement);
    }

    /**
     * Only stores values and does not redraw. A null expires_at keeps the previous date, while the
     * label is always replaced, even by null; the next draw shows the result.
     */
    public void SetAnimation(String expires_at,String expires_at_message)
    {
        if (expires_at!=null) {
            this.expires_at = expires_at;
            myLog("expires_at = "+expires_at);
        }
        this.expires_at_message = expires_at_message;
        myLog("expires_at_message = "+expires_at_message);

    }

    /**
     * Draws from the global animation state and then updates the stripe. It does nothing when no
     * real device is set.
     */
    public void SetAnimation()
    {
        if (device == null) return;
        if (device.equals(CDevice_types.NULL)) return;
        myLog("***SetAnimation 1.");
        SetAnimation(CGlobalDatas.animationstatement);
        show_expires_at();

    }


    /**
     * Routes by subscription state. first_test, unregistred and registred go to first_test(); the
     * two subscription states redraw from the global state; expired goes to expired_subscription.
     */
    public void SetAnimation(UserStatement userStatement)
    {
        myLog("SetAnimation start ");
        if (device == null)
            return;
            myLog("SetAnimation this.device = " + device.name());
        if (device.equals(CDevice_types.NULL)) return;
        if (userStatement == null) return;
        if (userStatement.equals(UserStatement.Null)) return;
        // Stored before dispatching because SetAnimation(Animationstatement) reads this field to
        // decide whether to route back here.
        this.userStatement = userStatement;
        myLog("SetAnimation start userStatement = " + userStatement.name());
        // Recursion ends after one round. first_test() reaches SetAnimationEndsstatement or
        // usb_first_test, which never call back, and the subscription branches find
        // fullsubscription or simplesubscription in SetAnimation(Animationstatement) and draw by
        // device.
        switch (userStatement)
        {
            case first_test:
                    first_test();
                break;
            case unregistred:
                    first_test();
                break;
            case registred:
                    first_test();
                break;
            case fullsubscription:
                SetAnimation();
                break;
            case simplesubscription:
                SetAnimation();
                break;
            case expired:
                expired_subscription();
                break;
        }
        // Runs after every branch so the stripe reflects expires_at on whatever layout was just
        // inflated.
        show_expires_at();
    }

    /**
     * Main state entry. The device must be non-null because its name is logged and it is switched
     * on. For the three trial-like user states, the state is stored and drawing goes through the
     * user-state path; other user states, including Null, draw straight by device.
     */
    public void SetAnimation(Animationstatement animationstatement)
    {
        myLog("***SetAnimation device = " + device.name()+" animationstatement = "+animationstatement.name());
        if (userStatement == null) userStatement = UserStatement.Null;
        myLog("this.userStatement = "+userStatement.name());
        // join_to_company skips the user-state routing and always reaches its own case in the
        // device switch.
        if (device.equals(CDevice_types.join_to_company)) {}
        else {
            switch (userStatement) {
                case first_test:
                case unregistred:
                case registred:
                    // Stored before delegating because first_test() and usb_first_test read
                    // this.animationstatement to choose a layout. Without it they would redraw the
                    // old state.
                    this.animationstatement = animationstatement;
                    CGlobalDatas.animationstatement = animationstatement;
                    SetAnimation(userStatement);
                    return;
                case fullsubscription:
                    break;
                case simplesubscription:
                    break;
                case expired:
                    break;
            }
        }

        // Device-specific layout choice. The front case is only reached if this.device holds
        // front, which the constructors replace with front005.
        switch (device) {
            case usb:
                usbSetAnimation(animationstatement);
                break;
            case bluetooth:
                bluetoothSetAnimation(animationstatement);
                break;
            case downloader:
                downloaderSetAnimation(animationstatement);
                break;
            case front005:
                front005SetAnimation(animationstatement);
                    break;
            case front:
                myLog( "SetAnimation front");
                    frontSetAnimation(animationstatement);
                    break;
            case join_to_company:
                {
                    myLog("join_to_company");
                    // Inflates the join screen, then writes the driver name and upload time into
                    // it; those helpers need the new views in place.
                    SetAnimation(R.layout.include_join_to_company);
                    show_last_uploadtime();
                }
                break;
        }
            // Stored only after drawing, so helpers called during the draw still see the previous
            // state, except in branches that set waitforstartreading themselves first.
            this.animationstatement = animationstatement;
            CGlobalDatas.animationstatement = animationstatement;
            show_expires_at();
            myLog("SetAnimation end");
    }


    /**
     * Indirect reading progress. It redraws only for indirectreading, and driverid selects the bar
     * set: 1 to 5 move the tachograph bars with a fixed day maximum per id, 6 moves the driver
     * card bar. For example, driverid 3 with progress 12 gives the step bar 3 of 5 and the day bar
     * 12 of 60. Any other id inflates the layout but sets no bar.
     */
    public void SetAnimation(Animationstatement animationstatement,int driverid,int progress,String day)
    {
        myLog("SetAnimation animationstatement = "+animationstatement.name());
        // Assigned before the check, so a non-matching state is still recorded here, though not in
        // CGlobalDatas, and nothing is redrawn.
        this.animationstatement = animationstatement;
        if  (!animationstatement.equals(Animationstatement.indirectreading)) return;
        SetAnimation(R.layout.include_show_indicator_statement);
        switch (driverid)
        {
            case 1:
                SetTachograph_progressbars(driverid,5,progress,30,day);
                break;
            case 2:
                SetTachograph_progressbars(driverid,5,progress,10,day);
                break;
            case 3:
                SetTachograph_progressbars(driverid,5,progress,60,day);
                break;
            case 4:
                SetTachograph_progressbars(driverid,5,progress,369,day);
                break;
            case 5:
                SetTachograph_progressbars(driverid,5,progress,32,day);
                break;
            case 6:
                // The driver bar's maximum starts at 105 and jumps to 269 once progress exceeds
                // it. Progress 100 shows 100 of 105; progress 120 shows 120 of 269.
                int bases= 105;
                if (progress > bases) bases = 269;
                SetDriver_progressbars(progress,bases);
                break;
        }

    }

    /**
     * Memory download progress, only for memoryisdownloading. The layout comes from the global
     * device: downloader and front005 each have their own, and other devices keep the current
     * layout and only try to move the bar.
     */
    public void SetAnimation(Animationstatement animationstatement,int progress)
    {
        this.animationstatement = animationstatement;
        if  (!animationstatement.equals(Animationstatement.memoryisdownloading)) return;
        switch(CGlobalDatas.device)
        {
            case downloader:
                SetAnimation(R.layout.include_memory_download);
                break;
            case front005:
                SetAnimation(R.layout.include_frontmemory_download);
                break;
        }
        // This lookup is outside any try block, so a missing container throws here instead of
        // being ignored as in the bar helpers.
        View hostView = ((Activity) context).findViewById(animation_container);
        ProgressBar drivercardproressbar = (ProgressBar) hostView.findViewById(R.id.memorydoenloadproressbar);
        if (drivercardproressbar!=null)
        {
            drivercardproressbar.setMax(10);
            // The bar has a fixed maximum of 10 and shows progress modulo 10, so it wraps every
            // ten steps. Progress 23 shows 3, and 30 shows an empty bar.
            drivercardproressbar.setProgress(progress % 10);
        }


    }

    /**
     * Fills the indicator layout. The first bar shows driverid out of maxdrivers, the day text
     * shows day, and the second bar shows daynumber out of maxdays. Any exception is swallowed,
     * and because daytext is set first, a layout without it leaves both bars unchanged.
     */
    private void SetTachograph_progressbars(int driverid,int maxdrivers,int daynumber,int maxdays,String day)
    {

        try
        {
            View hostView = ((Activity) context).findViewById(animation_container);
            ProgressBar tachographtrepproressbar = (ProgressBar) hostView.findViewById(R.id.tachographtrepproressbar);
            TextView daytext = (TextView) hostView.findViewById(R.id.daytext);
            daytext.setText(day);
            // Lets the day text shrink or grow between 4 and 60 dip in 1 dip steps so it fits its
            // box.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(daytext, 4, 60, 1, TypedValue.COMPLEX_UNIT_DIP);

            if (tachographtrepproressbar!=null)
            {
                if (maxdrivers>0)
                {
                    tachographtrepproressbar.setMax(maxdrivers);
                    tachographtrepproressbar.setProgress(driverid);
                    tachographtrepproressbar.setVisibility(View.VISIBLE);
                }
                else
                    tachographtrepproressbar.setVisibility(View.INVISIBLE);
            }

            ProgressBar tachographcounterproressbar = (ProgressBar) hostView.findViewById(R.id.tachographcounterproressbar);
            if (tachographcounterproressbar!=null)
            {
                // Visibility here follows the progressbar2max field, set by the six-argument
                // SetAnimation or SetProgressBar(int, int), not maxdays; a field value of 0 hides
                // this bar whatever maxdays is.
                if (progressbar2max>0)
                {
                    tachographcounterproressbar.setMax(maxdays);
                    tachographcounterproressbar.setProgress(daynumber);
                    tachographcounterproressbar.setVisibility(View.VISIBLE);
                }
                else
                    tachographcounterproressbar.setVisibility(View.INVISIBLE);
            }
        }
        catch(Exception ex)
        {

        }

    }

    /**
     * Moves the driver card reading bar to daynumber of maxdays. Like the tachograph bars, whether
     * it is shown depends on the progressbar2max field, and any exception is swallowed.
     */
    private void SetDriver_progressbars(int daynumber,int maxdays)
    {

        try
        {
            ProgressBar drivercardproressbar = null;
            {
                View hostView = ((Activity) context).findViewById(animation_container);
                drivercardproressbar = (ProgressBar) hostView.findViewById(R.id.drivercardreadingproressbar);
                if (drivercardproressbar!=null) {
                    if (progressbar2max > 0) {
                        drivercardproressbar.setMax(maxdays);
                        drivercardproressbar.setProgress(daynumber);
                        drivercardproressbar.setVisibility(View.VISIBLE);
                    } else
                        drivercardproressbar.setVisibility(View.INVISIBLE);
                }



            }
        }
        catch(Exception ex)
        {

        }

    }

    /**
     * Draws the device screen without the user-state routing, which is why the first_test paths
     * use it to end their recursion. Downloader and join_to_company have no case here, so they
     * keep their current view while the state is still stored.
     */
    private void SetAnimationEndsstatement(Animationstatement animationstatement)
    {
        myLog("SetAnimationEndsstatement device = " + device.name()+" animationstatement = "+animationstatement.name());
        switch(device)
        {
            case usb:
                usbSetAnimation(animationstatement);
                break;
            case bluetooth:
                bluetoothSetAnimation(animationstatement);
                break;
            case front005:
                front005SetAnimation(animationstatement);
                break;
            case front:
                frontSetAnimation(animationstatement);
                break;
        }
        this.animationstatement = animationstatement;
        CGlobalDatas.animationstatement = animationstatement;
        myLog("SetAnimation end");
    }

    /**
     * Maps each usb state to one layout. States without a case, such as the tachograph reading
     * states, leave the current view as it is.
     */
    private void usbSetAnimation(Animationstatement animationstatement)
    {
        myLog("usbSetAnimation = "+animationstatement.name());
        switch (animationstatement)
        {
            case waitfordevice:
                {
                    myLog("include_waitforusbdevice");
                    SetAnimation(R.layout.include_waitforusbdevice);
                }
                break;
            case waitforcard:
                    SetAnimation(R.layout.include_waitforusbdrivercard);
                break;
            case cardreading:
                {
                    myLog("include_usbcardreading");
                    SetAnimation(R.layout.include_usbcardreading);
                }
                break;
            case cardreadingwassuccesfull:
                SetAnimation(R.layout.include_usbcardreadingwassuccesfull);
                break;
            case WaitForWithdrawal:
                SetAnimation(R.layout.include_waitforwithdrawalusb);
                break;

        }
    }


    /**
     * cardreadingwassuccesfull and WaitForWithdrawal share the same withdrawal layout for
     * bluetooth.
     */
    private void bluetoothSetAnimation(Animationstatement animationstatement)
    {
            myLog("bluetoothSetAnimation = "+animationstatement.name());
        switch (animationstatement)
        {
            case waitfordevice:
                SetAnimation(R.layout.include_waitforbluetoothdevice);
                break;
            case waitforcard:
                SetAnimation(R.layout.include_waitforbluetoothdrivercard);
                break;
            case cardreading:
                SetAnimation(R.layout.include_bluetoothcardreading);
                break;
            case cardreadingwassuccesfull:
                SetAnimation(R.layout.include_waitforwithdrawalbluetooth);
                break;
            case WaitForWithdrawal:
                SetAnimation(R.layout.include_waitforwithdrawalbluetooth);
                break;

        }
    }

    /**
     * Downloader screens. The setup layout serves waitforcard, setable and waitforstartreading,
     * and the reading steps use the indicator layout with preset bar values. The name, plate and
     * reading time refresh runs for every state, but those helpers return early unless the device
     * check inside each one passes.
     */
    private void downloaderSetAnimation(Animationstatement animationstatement)
    {
        if (animationstatement == null) return;
            myLog("....downloaderSetAnimation = "+animationstatement.name());
        switch (animationstatement)
            {
                case waitfordevice:
                    SetAnimation(R.layout.include_wait_for_downloader_device);
                    break;
                case waitforcard:
                    {
                        myLog("include_setup_indirectdownloading case waitforcard");
                        SetAnimation(R.layout.include_setup_indirectdownloading);
                        settachographsettingstext();
                        // setcheckboxes has no null checks, so include_setup_indirectdownloading
                        // must contain both checkbox ImageViews or this throws.
                        setcheckboxes();
                        SetNumberplate();
                    }
                    break;
                case cardreading:
                    SetAnimation(R.layout.include_show_indicator_statement);
                    break;
                case cardreadingwassuccesfull:
                    SetAnimation(R.layout.include_frontcardreadingwassuccesfull);
                    setcheckboxes();
                    break;
                case blueToothAdapterisnotEnabled:
                        myLog("blueToothAdapterisnotEnabled include_bluetoothdoesnotwork");
                        SetAnimation(R.layout.include_bluetoothdoesnotwork);
                    break;
                case setable:
                    {
                        myLog("setable case waitforcard");
                        SetAnimation(R.layout.include_setup_indirectdownloading);
                        settachographsettingstext();
                        setcheckboxes();
                    }
                    break;
                case waitforstartreading:
                    {
                        myLog(" case waitforstartreading:");
                        SetAnimation(R.layout.include_setup_indirectdownloading);
                        setcheckboxes();
                        settachographsettingstext();
                        // Set before filling in, so that SetNumberplate, SetDriver_name and
                        // SetLastReadingTime take their waitforstartreading branches instead of
                        // seeing the previous state.
                        CGlobalDatas.animationstatement = this.animationstatement = Animationstatement.waitforstartreading;
                        SetNumberplate();
                        SetDriver_name();
                        SetLastReadingTime( this.Vehicle_lastUpload_time);
                    }
                    break;
                case tachographInitialization:
                    SetAnimation(R.layout.include_show_indicator_statement);
                    // Shows only the first text. Both bars get a maximum of 0, which
                    // SettachographProgressBar turns into hidden bars.
                    SetAnimation("Initialization",null,0,0,0,0);
                    break;
                case tachographreading:
                    {
                        myLog("tachographreading include_front_tachograph_reading");
                        SetAnimation(R.layout.include_show_indicator_statement);
                    }
                    break;
                case readtrep01:
                    SetAnimation(R.layout.include_show_indicator_statement);
                    // The first bar shows step 1 of 4 and the second shows 1 of 10; readtrep03 and
                    // readtrep05 move the first bar to 2 and 3.
                    SetAnimation("Read Trep01",null,1,4,1,10);
                    break;
                case readtrep02:
                    SetAnimation(R.layout.include_show_indicator_statement);
                    break;
                case readtrep03:
                    SetAnimation(R.layout.include_show_indicator_statement);
                    SetAnimation("Read Trep03",null,2,4,1,10);
                    break;
                case readtrep04:
                    SetAnimation(R.layout.include_show_indicator_statement);
                    // Same first bar as readtrep03, but the second bar's maximum is 500, so one
                    // step fills only 1/500 of it.
                    SetAnimation("Read Trep04",null,2,4,1,500);
                    break;
                case readtrep05:
                    SetAnimation(R.layout.include_show_indicator_statement);
                    SetAnimation("Read Trep05",null,3,4,1,10);
                    break;
            }
        // Runs after every case, including states with no layout change, so plate, name and time
        // are written again into whatever views exist.
        SetDriver_name();
        SetNumberplate();
        SetLastReadingTime();
    }

    /**
     * front005 screens: the same layouts as the downloader except that cardreadingwassuccesfull
     * shares the waitforstartreading branch, and the checkbox enablement is replayed from the
     * current flags.
     */
    private void front005SetAnimation(Animationstatement animationstatement)
    {
        if (animationstatement == null) return;
        myLog("....front005SetAnimation = "+animationstatement.name());
        switch (animationstatement)
        {
            case waitfordevice:
                SetAnimation(R.layout.include_waitforfrontdevice);
                break;
            case waitforcard:
            {
                myLog("include_setup_indirectdownloading case waitforcard");
                SetAnimation(R.layout.include_setup_indirectdownloading);
                setcheckboxes();
                SetNumberplate();
            }
            break;
            case cardreading:
                SetAnimation(R.layout.include_show_indicator_statement);
                break;
            case cardreadingwassuccesfull:
            // A successful card read is shown as the start-reading setup rather than a separate
            // success screen.
            case waitforstartreading:
            {
                myLog(" case waitforstartreading:");
                SetAnimation(R.layout.include_setup_indirectdownloading);
                setcheckboxes();
                CGlobalDatas.animationstatement = this.animationstatement = Animationstatement.waitforstartreading;
                SetNumberplate();
                SetDriver_name();
                SetLastReadingTime( this.Vehicle_lastUpload_time);
                // Passing the current flags keeps them as they are, but it dims or enables the two
                // function rows to match them on the new layout.
                enablefunctionbystatementfront005(Tachgraph_checkbox,Drivercard_checkbox);
                setcheckboxes();
            }
            break;

            case blueToothAdapterisnotEnabled:
                myLog("blueToothAdapterisnotEnabled include_bluetoothdoesnotwork");
                SetAnimation(R.layout.include_bluetoothdoesnotwork);
                break;
            case setable:
            {
                myLog("setable case waitforcard");
                SetAnimation(R.layout.include_setup_indirectdownloading);
                settachographsettingstext();
                setcheckboxes();
            }
            break;
            case tachographInitialization:
                SetAnimation(R.layout.include_show_indicator_statement);
                SetAnimation("Initialization",null,0,0,0,0);
                break;
            case tachographreading:
            {
                myLog("tachographreading include_front_tachograph_reading");
                SetAnimation(R.layout.include_show_indicator_statement);
            }
            break;
            case readtrep01:
                SetAnimation(R.layout.include_show_indicator_statement);
                SetAnimation("Read Trep01",null,1,4,1,10);
                break;
            case readtrep02:
                SetAnimation(R.layout.include_show_indicator_statement);
                break;
            case readtrep03:
                SetAnimation(R.layout.include_show_indicator_statement);
                SetAnimation("Read Trep03",null,2,4,1,10);
                break;
            case readtrep04:
                SetAnimation(R.layout.include_show_indicator_statement);
                SetAnimation("Read Trep04",null,2,4,1,500);
                break;
            case readtrep05:
                SetAnimation(R.layout.include_show_indicator_statement);
                SetAnimation("Read Trep05",null,3,4,1,10);
                break;
        }
        SetDriver_name();
        SetNumberplate();
        SetLastReadingTime();
    }

    /**
     * Front screens. Most states map to one layout, and waitforstartreading picks its layout from
     * the global card state. The tachograph reading states use the front reading layout with the
     * same preset bar values as the other devices.
     */
    private void frontSetAnimation(Animationstatement animationstatement)
    {
        if (animationstatement == null) return;
        myLog("frontSetAnimation x = "+animationstatement.name());
        switch (animationstatement)
        {
            case waitfordevice:
                SetAnimation(R.layout.include_waitforfrontdevice);
                break;
            case waitforcard:
                SetAnimation(R.layout.include_waitforfrontdrivercard);
                SetNumberplate();
                    break;
            case cardreading:
                SetAnimation(R.layout.include_front_cardreading);
                break;
            case cardreadingwassuccesfull:
                SetAnimation(R.layout.include_frontcardreadingwassuccesfull);
                break;
            case blueToothAdapterisnotEnabled:
                myLog("blueToothAdapterisnotEnabled include_bluetoothdoesnotwork");
                SetAnimation(R.layout.include_bluetoothdoesnotwork);
                break;
            case waitforstartreading:
                {
                    myLog(" case waitforstartreading:");
                    // The layout depends on which cards are inserted. That call returns without
                    // drawing when the global card state is null, or when it equals the stored one
                    // on a device other than front005 or downloader.
                    SetAnimation(CGlobalDatas.tachographcardsstatement);
                    CGlobalDatas.animationstatement = this.animationstatement = Animationstatement.waitforstartreading;
                    SetNumberplate();
                    SetDriver_name();
                    SetLastReadingTime( this.Vehicle_lastUpload_time);
                }
                break;
            case tachographInitialization:
                // Front uses its own tachograph reading layout, while downloader and front005 use
                // the indicator layout for the same states.
                SetAnimation(R.layout.include_front_tachograph_reading);
                SetAnimation("Initialization",null,0,0,0,0);
                break;
            case tachographreading:
                {
                    myLog("tachographreading include_front_tachograph_reading");
                    SetAnimation(R.layout.include_front_tachograph_reading);
                }
                break;
            case readtrep01:
                SetAnimation(R.layout.include_front_tachograph_reading);
                SetAnimation("Read Trep01",null,1,4,1,10);
                break;
            case readtrep02:
            SetAnimation(R.layout.include_front_tachograph_reading);
                break;
            case readtrep03:
                SetAnimation(R.layout.include_front_tachograph_reading);
                SetAnimation("Read Trep03",null,2,4,1,10);
                break;
            case readtrep04:
                SetAnimation(R.layout.include_front_tachograph_reading);
                SetAnimation("Read Trep04",null,2,4,1,500);
                break;
            case readtrep05:
                SetAnimation(R.layout.include_front_tachograph_reading);
                SetAnimation("Read Trep05",null,3,4,1,10);
                break;
        }
        SetDriver_name();
        SetNumberplate();
        SetLastReadingTime();
    }

    /**
     * Card state entry. The layout is chosen by CGlobalDatas.device, which must be set because it
     * is logged and switched on. For downloader and front005 each card state sets the setup layout
     * and enables the matching functions; for front a separate waiting layout is used per state.
     */
    public void SetAnimation(CardStatements tachographcardsstatement)
    {
        if (tachographcardsstatement == null) return;
        if (device == null) return;
        myLog("***tachographcardsstatement = "+tachographcardsstatement.name()+" device = "+CGlobalDatas.device.name());
            // Repeats are ignored on front and the other devices, while front005 and downloader
            // redraw even when the card state is unchanged.
            if (tachographcardsstatement.equals(this.tachographcardsstatement) && (!(device.equals(CDevice_types.front005))) && (!(device.equals(CDevice_types.downloader))))
            {
                myLog("leave SetAnimation");
                return;
            }
        // Stored before drawing so the name, plate and time helpers at the end see the new card
        // state.
        CGlobalDatas.tachographcardsstatement = tachographcardsstatement;
        this.tachographcardsstatement = tachographcardsstatement;
            switch(CGlobalDatas.device)
            {
            case downloader:
                {
                    myLog("downloader include_setup_indirectdownloading");
                        switch (tachographcardsstatement)
                        {
                            case noinserted:
                                {
                                    SetAnimation(R.layout.include_setup_indirectdownloading);
                                    // No card: both function rows are dimmed and both selections
                                    // cleared.
                                    enablefunctionbystatementdownloader(false,false);
                                }
                            break;
                            case onecardinserted:
                                {
                                    myLog("SetAnimation onecardinserted");
                                    CGlobalDatas.animationstatement = this.animationstatement = Animationstatement.waitforstartreading;
                                    SetAnimation(R.layout.include_setup_indirectdownloading);
                                    // One driver card: tachograph functions are off and driver
                                    // card download is on. Two cards behave the same, a driver
                                    // card plus company card turns both on, and a company card
                                    // alone turns on only the tachograph.
                                    enablefunctionbystatementdownloader(false,true);
                                    setcheckboxes();
                                }
                                break;
                                case twocardsinserted:
                                {
                                    myLog("SetAnimation onecardandcompanycardinserted");
                                    CGlobalDatas.animationstatement = this.animationstatement = Animationstatement.waitforstartreading;
                                    SetAnimation(R.layout.include_setup_indirectdownloading);
                                    enablefunctionbystatementdownloader(false,true);
                                    setcheckboxes();
                                }
                                break;
                                case onecardandcompanycardinserted:
                                {
                                    myLog("SetAnimation onecardandcompanycardinserted");
                                    CGlobalDatas.animationstatement = this.animationstatement = Animationstatement.waitforstartreading;
                                    SetAnimation(R.layout.include_setup_indirectdownloading);
                                    enablefunctionbystatementdownloader(true,true);
                                    setcheckboxes();
                                }
                                break;
                                case companycardinserted:
                                {
                                    CGlobalDatas.animationstatement = this.animationstatement = Animationstatement.waitforstartreading;
                                    SetAnimation(R.layout.include_setup_indirectdownloading);
                                    enablefunctionbystatementdownloader(true,false);
                                }
                                break;
                        }
                }
                // Returns before the shared refresh at the end, so the downloader and front005
                // branches never write name, plate or time here.
                return;
            case front005:
            {
                switch (tachographcardsstatement)
                {
                    case noinserted:
                    {
                        SetAnimation(R.layout.include_setup_indirectdownloading);
                        enablefunctionbystatementfront005(false,false);
                    }
                    break;
                    case onecardinserted:
                    {
                        myLog("SetAnimation onecardinserted");
                        CGlobalDatas.animationstatement = this.animationstatement = Animationstatement.waitforstartreading;
                        SetAnimation(R.layout.include_setup_indirectdownloading);
                        enablefunctionbystatementfront005(false,true);
                        setcheckboxes();
                    }
                    break;
                    case twocardsinserted:
                    {
                        myLog("SetAnimation onecardandcompanycardinserted");
                        CGlobalDatas.animationstatement = this.animationstatement = Animationstatement.waitforstartreading;
                        SetAnimation(R.layout.include_setup_indirectdownloading);
                        enablefunctionbystatementfront005(false,true);
                        setcheckboxes();
                    }
                    break;
                    case onecardandcompanycardinserted:
                    {
                        myLog("SetAnimation onecardandcompanycardinserted");
                        CGlobalDatas.animationstatement = this.animationstatement = Animationstatement.waitforstartreading;
                        SetAnimation(R.layout.include_setup_indirectdownloading);
                        enablefunctionbystatementfront005(true,true);
                        setcheckboxes();
                    }
                    break;
                    case companycardinserted:
                    {
                        CGlobalDatas.animationstatement = this.animationstatement = Animationstatement.waitforstartreading;
                        SetAnimation(R.layout.include_setup_indirectdownloading);
                        enablefunctionbystatementfront005(true,false);
                    }
                    break;
                }
            }
            return;
            case front:
                {
                    switch (tachographcardsstatement)
                    {
                        case noinserted:
                            {
                                SetAnimation(R.layout.include_waitforfrontdrivercard);
                            }
                        break;
                        case onecardinserted:
                            {
                                // A card that has already been read keeps the success screen.
                                // Otherwise the state moves to waitforstartreading with the
                                // single-card start screen.
                                if (animationstatement.equals(Animationstatement.cardreadingwassuccesfull))
                                {
                                    myLog("cardreadingwassuccesfull");
                                    SetAnimation(R.layout.include_frontcardreadingwassuccesfull);
                                }
                                else
                                {
                                    CGlobalDatas.animationstatement = this.animationstatement= Animationstatement.waitforstartreading;
                                    SetAnimation(R.layout.include_wait_for_frontstartcardreading);
                                    myLog("include_wait_for_frontstartcardreading");
                                }
                            }
                            break;
                        case twocardsinserted:
                        {
                            SetAnimation(R.layout.include_wair_for_front_start_two_cards_reading);
                            myLog("SetAnimation twocardsinserted");
                        }
                        break;
                        case onecardandcompanycardinserted:
                            {
                                myLog("SetAnimation onecardandcompanycardinserted");
                                if (animationstatement.equals(Animationstatement.cardreadingwassuccesfull))
                                {
                                    SetAnimation(R.layout.include_frontcardreadingwassuccesfull);
                                }
                                else
                                {
                                    CGlobalDatas.animationstatement = this.animationstatement= Animationstatement.waitforstartreading;
                                    SetAnimation(R.layout.include_wait_for_front_start_tachograph_or_card_reading);
                                }
                            }
                            break;
                        case companycardinserted:
                            {
                                CGlobalDatas.animationstatement = this.animationstatement= Animationstatement.waitforstartreading;
                                SetAnimation(R.layout.include_wait_for_front_start_tachograph_reading);
                            }
                            break;
                    }
                }
                // Only the front branch falls through to the name, plate and time refresh below.
                break;
        }
        SetDriver_name();
        SetNumberplate();
        SetLastReadingTime();
    }


    /**
     * Sets both selection flags from the card state, dims a disabled row to half opacity and hides
     * its check icon, then redraws both icons. Any choice the user made is overwritten. All four
     * views must exist in the current layout because none is null-checked.
     */
    void enablefunctionbystatementfront005(Boolean tachograph,Boolean drivercardbox)
    {
        myLog("enablefunctionbystatementfront005 tachograph = "+tachograph+" drivercard = "+drivercardbox);
        View hostView = ((Activity) context).findViewById(animation_container);
        LinearLayout tachographfuctions = (LinearLayout) hostView.findViewById(R.id.tachograpfuctions);
        ImageView tachgraph_checkbox = (ImageView) hostView.findViewById(R.id.tachgraph_checkbox);
        LinearLayout drivercarddownload = (LinearLayout) hostView.findViewById(R.id.drivercarddownload);
        ImageView drivercard_checkbox = (ImageView) hostView.findViewById(R.id.drivercard_checkbox);
        if (tachograph) {
                this.Tachgraph_checkbox = true;
                tachographfuctions.setAlpha(1f);
                tachgraph_checkbox.setVisibility(View.VISIBLE);
            }
            else
            {
                this.Tachgraph_checkbox = false;
                tachographfuctions.setAlpha(0.5f);
                tachgraph_checkbox.setVisibility(View.INVISIBLE);
            }

            if (drivercardbox)  {
                this.Drivercard_checkbox = true;
                drivercarddownload.setAlpha(1f);
                drivercard_checkbox.setVisibility(View.VISIBLE);
            }
            else
            {
                this.Drivercard_checkbox = false;
                drivercarddownload.setAlpha(0.5f);
                drivercard_checkbox.setVisibility(View.INVISIBLE);
            }

        setcheckboxes();
    }

    /**
     * Same enablement as the front005 version, for the downloader setup layout: the flags are
     * overwritten, disabled rows drop to half opacity and lose their check icon.
     */
    void enablefunctionbystatementdownloader(Boolean tachograph,Boolean drivercardbox)
    {
        View hostView = ((Activity) context).findViewById(animation_container);
        LinearLayout tachographfuctions = (LinearLayout) hostView.findViewById(R.id.tachograpfuctions);
        ImageView tachgraph_checkbox = (ImageView) hostView.findViewById(R.id.tachgraph_checkbox);
        LinearLayout drivercarddownload = (LinearLayout) hostView.findViewById(R.id.drivercarddownload);
        ImageView drivercard_checkbox = (ImageView) hostView.findViewById(R.id.drivercard_checkbox);
        if (tachograph) {
            Tachgraph_checkbox = true;
            tachographfuctions.setAlpha(1f);
            tachgraph_checkbox.setVisibility(View.VISIBLE);
        }
        else
        {
            Tachgraph_checkbox = false;
            tachographfuctions.setAlpha(0.5f);
            tachgraph_checkbox.setVisibility(View.INVISIBLE);
        }

        if (drivercardbox)  {
            Drivercard_checkbox = true;
            drivercarddownload.setAlpha(1f);
            drivercard_checkbox.setVisibility(View.VISIBLE);
        }
        else
        {
            Drivercard_checkbox = false;
            drivercarddownload.setAlpha(0.5f);
            drivercard_checkbox.setVisibility(View.INVISIBLE);

        }

        setcheckboxes();
    }


    /**
     * Copies text1 and text2 into the two front text views, hiding a view whose text is null.
     * Layouts without these views are skipped, and any exception is swallowed.
     */
    private void settexts()
    {
        try {

            View hostView = ((Activity) context).findViewById(animation_container);
            TextView fronttachographtext = (TextView) hostView.findViewById(R.id.fronttachographtext);
            if (fronttachographtext!=null) {

                if (text1!=null) {
                    fronttachographtext.setText(text1);
                    fronttachographtext.setVisibility(View.VISIBLE);
                }
                else
                    fronttachographtext.setVisibility(View.INVISIBLE);

            }
            TextView fronttachographtext2 = (TextView) hostView.findViewById(R.id.fronttachographtext2);
            if (fronttachographtext2!=null) {

                if (text2!=null) {
                    fronttachographtext2.setText(text2);
                    fronttachographtext2.setVisibility(View.VISIBLE);
                }
                else
                    fronttachographtext2.setVisibility(View.INVISIBLE);
            }
        }
        catch(Exception ex)
        {

        }

    }


    /**
     * Applies the four stored bar values. A maximum of 0 or below hides that bar instead of
     * setting it, and missing bars are skipped.
     */
    private void SettachographProgressBar()
    {
        try {
            View hostView = ((Activity) context).findViewById(animation_container);
            ProgressBar fronttachographproressbartreps = (ProgressBar) hostView.findViewById(R.id.fronttachographproressbartreps);
            if (fronttachographproressbartreps != null) {
                if (progressbar1max>0)
                {
                    fronttachographproressbartreps.setMax(progressbar1max);
                    fronttachographproressbartreps.setProgress(progressbar1set);
                    fronttachographproressbartreps.setVisibility(View.VISIBLE);
                }
                else
                    fronttachographproressbartreps.setVisibility(View.INVISIBLE);
            }
            ProgressBar fronttachographproressbartrep = (ProgressBar) hostView.findViewById(R.id.fronttachographproressbartrep);
            if (fronttachographproressbartrep != null) {
                if (progressbar2max>0)
                {
                    fronttachographproressbartrep.setMax(progressbar2max);
                    fronttachographproressbartrep.setProgress(progressbar2set);
                    fronttachographproressbartrep.setVisibility(View.VISIBLE);
                }
                else
                    fronttachographproressbartrep.setVisibility(View.INVISIBLE);
            }
        }
        catch(Exception ex)
        {

        }
    }

    /**
     * Stores two texts and four bar values, then shows them on the current layout. For example,
     * ("Read Trep01", null, 1, 4, 1, 10) shows one text, hides the second, and sets the bars to 1
     * of 4 and 1 of 10. Any failure is swallowed.
     */
    public void SetAnimation(String setresource1,String setresource2,int progressbar1set,int progressbar1max,int progressbar2set,int progressbar2max) {
        try {
            this.text1 = setresource1;
            this.text2 = setresource2;
            myLog("*** text1 = " + setresource1 + "  text2 = " + setresource2 + "   progressbar1set = " + progressbar1set + "  progressbar1max = " + progressbar1max + "  progressbar2set = " + progressbar2set + "  progressbar2max = " + progressbar2max);
            myLog("density = "+context.getResources().getDisplayMetrics().density);

            View hostView = ((Activity) context).findViewById(animation_container);

            // Runs before the bar fields are updated; it depends only on the two texts just
            // stored.
            settexts();

            this.progressbar1set = progressbar1set;
            this.progressbar1max =  progressbar1max;
            this.progressbar2set =  progressbar2set;
            this.progressbar2max = progressbar2max;

            SettachographProgressBar();
        }
        catch(Exception ex)
        {

        }
    }

    /**
     * Sets the first text, puts the formatted date of time into the second, and moves only the
     * first bar. The second bar keeps its stored values. This method has no try block, so a
     * failure here reaches the caller.
     */
    public void SetProgressBar(String setresource1,Calendar time,int max,int progress) {
        {
                View hostView = ((Activity) context).findViewById(animation_container);
                this.text1 = setresource1;
                text2 = CAccessories.DatetoyyyyMMdd_short(time,Locale.getDefault());
                myLog("***SetProgressBar text1 = " + setresource1+" time = "+ CAccessories.DatetoyyyyMMdd(time)+" max = "+max+" progress = "+progress);
                settexts();
                this.progressbar1set = progress;
                this.progressbar1max =  max;
                SettachographProgressBar();
        }
    }

    /**
     * Redraws the cardreading screen for the given device, then moves that screen's bar.
     * Downloader, front005 and front all use the front reading layout and frontproressbar. The
     * device argument is used here, not the field.
     */
    public void SetProgressBar(CDevice_types device, int max,int progress)
    {
        switch (device) {
            case usb :
                usbSetAnimation(Animationstatement.cardreading);
                SetProgressBar(R.id.usbproressbar,max,progress);
                break;
            case bluetooth :
                bluetoothSetAnimation(Animationstatement.cardreading);
                SetProgressBar(R.id.bluetooth_proressbar,max,progress);
                break;
            case downloader:
            case front005:
            case front:
                // Written with Log.e directly, so it is logged even when debug is false.
                Log.e("animationstatement", "Resize front");
                frontSetAnimation(Animationstatement.cardreading);
                SetProgressBar(R.id.frontproressbar,max,progress);
                break;
        }
    }


    /**
     * Moves only the second tachograph bar and re-shows the stored texts. A max of 0 or below
     * hides that bar.
     */
    public void SetProgressBar(int max,int progress) {
        myLog("***SetProgressBar max = "+max+" progress = "+progress);
        this.progressbar2max =  max;
        this.progressbar2set =  progress;
        SettachographProgressBar();
        settexts();
    }

    /**
     * Finds the bar anywhere in the Activity, not only under the container, and returns quietly if
     * the id is absent. Exceptions are swallowed.
     */
    private void SetProgressBar(int setresource,int max,int progress) {
        try
        {
            myLog("SetProgressBar setresource = "+setresource+" max = "+max+" progress = "+progress);
            ProgressBar progressbar = (ProgressBar) ((Activity) context).findViewById(setresource);
            if (progressbar==null) return;
            progressbar.setMax(max);
            progressbar.setProgress(progress);
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Stores upload time and names for the join_to_company screen without redrawing. A null time
     * makes the whole call a no-op, so the names are not updated either.
     */
    public void Setlast_uploadtime(String last_uploadtime, String drivername_first,String drivername_last)    {
        if (last_uploadtime==null) return;
        this.last_uploadtime = last_uploadtime;
        this.DriverLastName = drivername_last;
        this.DriverFirstName = drivername_first;
    }

    public void SetLastReadingTime()
    {
        // Replays the stored time. It does nothing while Vehicle_lastUpload_time is still null.
        SetLastReadingTime(Vehicle_lastUpload_time);
    }

    /**
     * Writes "date (Nd)" into the start-reading time view chosen by the card state, only in state
     * waitforstartreading and only when the global device is front or front005. If
     * DatesSubtructInDays returns 3, the text ends in " (3d)". Two cards, or no card, write
     * nothing.
     */
    public void SetLastReadingTime(Calendar time)
    {
        if (!((CGlobalDatas.device.equals(CDevice_types.front)) || (CGlobalDatas.device.equals(CDevice_types.front005)))) return;
            myLog("*** SetLastReadingTime start");
            // A null time returns before storing, so an earlier stored time is kept.
            if (time == null) {
                myLog("time == null");
                return;
            }
            myLog("SetLastReadingTime Vehicle_lastUpload_time = " + CAccessories.DatetoyyyyMMdd(time)+" animationstatement = "+animationstatement.name());
        // Stored before the state checks, so a later redraw can show the time even if nothing
        // could be written now.
        Vehicle_lastUpload_time = time;
            if (animationstatement == null) {
                myLog("last_statement == null");
                return;
            }
            // Computed once and shared by all three card-state branches below.
            String days = String.valueOf(CAccessories.DatesSubtructInDays(time));
            switch (animationstatement) {
                case waitforstartreading:
                    {
                        if (tachographcardsstatement == null) return;
                        switch (tachographcardsstatement)
                        {

                            case onecardinserted:
                            {
                                try {
                                    myLog("waitforstartreading time = " + CAccessories.DatetoyyyyMMdd_short(time,Locale.getDefault(),TimeZone.getDefault()));
                                    View hostView = ((Activity) context).findViewById(animation_container);
                                    TextView wait_for_startcardreading_time_message = hostView.findViewById(R.id.wait_for_startcardreading_time);
                                    if (wait_for_startcardreading_time_message == null) {
                                        myLog("waitforfrontdrivercard_message==null");
                                        return;
                                    }
                                    wait_for_startcardreading_time_message.setText(CAccessories.DatetoyyyyMMdd_short(time,Locale.getDefault(),TimeZone.getDefault()).concat(" (").concat(days).concat("d)"));
                                    myLog("SetLastReadingTime ready");
                                } catch (Exception ex) {
                                    myLog("waitforstartreading exception = " + ex.getLocalizedMessage());
                                }
                            }
                            break;
                            case onecardandcompanycardinserted:
                                {
                                try {
                                    myLog("waitforstartreading time = " + CAccessories.DatetoyyyyMMdd_short(time,Locale.getDefault(),TimeZone.getDefault()));
                                        View hostView = ((Activity) context).findViewById(animation_container);
                                        TextView wait_for_startcardreadingor_timeor_message = hostView.findViewById(R.id.wait_for_startcardreadingor_timeor);
                                        if (wait_for_startcardreadingor_timeor_message == null) {
                                            myLog("waitforfrontdrivercard_message==null");
                                            return;
                                        }
                                        wait_for_startcardreadingor_timeor_message.setText(CAccessories.DatetoyyyyMMdd_short(time,Locale.getDefault(),TimeZone.getDefault()).concat(" (").concat(days).concat("d)"));
                                        myLog("SetLastReadingTime ready");
                                } catch (Exception ex) {
                                    myLog("waitforstartreading exception = " + ex.getLocalizedMessage());
                                }
                                }
                                break;
                            case companycardinserted:
                                {
                                try {
                                    myLog("waitforstartreading time = " + CAccessories.DatetoyyyyMMdd_short(time,Locale.getDefault(),TimeZone.getDefault()));
                                        View hostView = ((Activity) context).findViewById(animation_container);
                                        TextView wait_for_starttachographreading_time_message = hostView.findViewById(R.id.wait_for_starttachographreading_time);
                                        if (wait_for_starttachographreading_time_message == null) {
                                            myLog("waitforfrontdrivercard_message==null");
                                            return;
                                        }
                                        wait_for_starttachographreading_time_message.setText(CAccessories.DatetoyyyyMMdd_short(time,Locale.getDefault(),TimeZone.getDefault()).concat(" (").concat(days).concat("d)"));
                                        myLog("SetLastReadingTime ready");
                                } catch (Exception ex) {
                                    myLog("waitforstartreading exception = " + ex.getLocalizedMessage());
                                }
                                }
                                break;
                        }
                    }
                    break;
            }
    }

    /**
     * Writes the stored plate into the view for the current state: the driver-card wait message in
     * waitforcard, or the start-reading message that matches the card state in
     * waitforstartreading. It returns at once when no plate is stored, and missing views end it
     * quietly.
     */
    private void SetNumberplate() {
        if (animationstatement==null) return;
        if (this.Numberplate == null) return;
            myLog("SetNumberplate this.Numberplate = " + this.Numberplate + " animationstatement = " + animationstatement.name());
            switch (animationstatement) {
                case waitforcard:
                    {
                        try {
                            myLog("NumberPlate = " + this.Numberplate);
                            View hostView = ((Activity) context).findViewById(animation_container);
                            TextView waitforfrontdrivercard_message = hostView.findViewById(R.id.waitforfrontdrivercard_message);
                            if (waitforfrontdrivercard_message == null) {
                                myLog("waitforfrontdrivercard_message==null");
                                return;
                            }
                            waitforfrontdrivercard_message.setText(this.Numberplate);
                        } catch (Exception ex) {

                        }
                    }
                break;
                case waitforstartreading:
                    {
                        try {
                            myLog("tachographcardsstatement = "+tachographcardsstatement.name());
                            if (tachographcardsstatement == null) return;
                            switch (tachographcardsstatement)
                            {

                                case onecardinserted:
                                    {
                                            myLog("waitforstartreading NumberPlate = " + this.Numberplate);
                                            View hostView = ((Activity) context).findViewById(animation_container);
                                            TextView wait_for_startcardreading_message = hostView.findViewById(R.id.wait_for_startcardreading_message);
                                            if (wait_for_startcardreading_message == null) {
                                                myLog("waitforfrontdrivercard_message==null");
                                                return;
                                            }
                                            wait_for_startcardreading_message.setText(this.Numberplate);
                                    }
                                break;
                                case onecardandcompanycardinserted:
                                    {
                                            myLog("waitforstartreading NumberPlate = " + this.Numberplate);
                                            View hostView = ((Activity) context).findViewById(animation_container);
                                            TextView wait_for_startcardreadingor_messageor = hostView.findViewById(R.id.wait_for_startcardreadingor_messageor);
                                            if (wait_for_startcardreadingor_messageor == null) {
                                                myLog("waitforfrontdrivercard_message==null");
                                                return;
                                            }
                                            wait_for_startcardreadingor_messageor.setText(this.Numberplate);
                                    }
                                break;
                                case companycardinserted:
                                    {
                                            myLog("waitforstartreading NumberPlate = " + this.Numberplate);
                                            View hostView = ((Activity) context).findViewById(animation_container);
                                            TextView wait_for_starttachographreading_message = hostView.findViewById(R.id.wait_for_starttachographreading_message);
                                            if (wait_for_starttachographreading_message == null) {
                                                myLog("waitforfrontdrivercard_message==null");
                                                return;
                                            }
                                            wait_for_starttachographreading_message.setText(this.Numberplate);
                                    }
                                    break;
                            }

                        } catch (Exception ex) {

                        }
                    }
                    break;
            }
    }

    /**
     * Accepts a plate only when the global device is front (front005 is excluded) and the text is
     * not null or blank, then writes it into the current layout.
     */
    public void SetNumberplate(String numberplate)  {
        if (!(CGlobalDatas.device.equals(CDevice_types.front))) return;
        if (numberplate == null) return;
        if (numberplate.trim().equals("")) return;
            myLog("***SetNumberplate start NumberPlate = " + numberplate);
            this.Numberplate = numberplate;
            SetNumberplate();
    }

    /**
     * Writes the driver's name as "last first" for one-card and card-plus-company states, and the
     * two names onto the two buttons for twocardsinserted. It needs the global device to be front
     * and a non-blank last name, even for the two-button case. A null first name makes concat
     * throw, and the catch leaves the view unchanged.
     */
    private void SetDriver_name() {
        if (!(CGlobalDatas.device.equals(CDevice_types.front))) return;
            myLog("SetDriver_name start");
            if (this.animationstatement == null) return;
            if (this.DriverLastName == null) return;
            if (this.DriverLastName.trim().equals("")) return;
            myLog("SetDriver_name start this.DriverLastName = " + this.DriverLastName + " this.DriverLastName = " + this.DriverLastName + " animationstatement = " + animationstatement.name());
        switch (animationstatement) {
                case waitforstartreading:
                   {
                        try {
                            if (tachographcardsstatement == null) return;
                            switch (tachographcardsstatement)
                            {

                            case onecardinserted:
                               {
                                    View hostView = ((Activity) context).findViewById(animation_container);
                                    TextView wait_for_startcardreading_message = hostView.findViewById(R.id.wait_for_startcardreading_drivername);
                                    if (wait_for_startcardreading_message == null) return;
                                    wait_for_startcardreading_message.setText(this.DriverLastName.concat(" ").concat(this.DriverFirstName));
                               }
                               break;
                            case twocardsinserted:
                                {
                                    myLog("twocardsinserted");
                                    if (this.DriversName==null) break;
                                        myLog("this.DriversName!=null");
                                    // Fewer than two names leaves both buttons as they are.
                                    if (this.DriversName.length<2) break;
                                    View hostView = ((Activity) context).findViewById(animation_container);
                                    Button wait_for_startcardreading_message0 = hostView.findViewById(R.id.cardreading_button0);
                                    Button wait_for_startcardreading_message1= hostView.findViewById(R.id.cardreading_button1);
                                    if ((wait_for_startcardreading_message0 == null) || (wait_for_startcardreading_message1== null))
                                        return;
                                    if (this.DriversName[0]!=null)
                                        wait_for_startcardreading_message0.setText(this.DriversName[0]);
                                    if (this.DriversName[1]!=null)
                                        wait_for_startcardreading_message1.setText(this.DriversName[1]);
                                }
                                break;
                            case onecardandcompanycardinserted:
                                    {
                                        View hostView = ((Activity) context).findViewById(animation_container);
                                        TextView wait_for_startcardreadingor_messageor = hostView.findViewById(R.id.wait_for_startcardreading_drivernameor);
                                        if (wait_for_startcardreadingor_messageor == null) {
                                            myLog("waitforfrontdrivercard_message==null");
                                            return;
                                        }
                                        wait_for_startcardreadingor_messageor.setText(this.DriverLastName.concat(" ").concat(this.DriverFirstName));
                                    }
                                    break;
                            }

                        } catch (Exception ex) {

                        }
                    }
                    break;
            }
    }

    /**
     * Takes names for up to two cards. With at least two entries it copies the array and turns
     * entries 0 and 1 of the form "a;b" into "b a" for language "hu", otherwise "a b"; entries
     * without a ';' stay as given. Then it writes them like SetDriver_name(). The language must be
     * non-null when an entry contains ';', because it is lower-cased without a check.
     */
    public void SetDriver_name(String[] drivername,String language)   {
        if (!(CGlobalDatas.device.equals(CDevice_types.front))) return;
        this.Language = language;
        if (this.animationstatement == null) return;
        if (drivername!=null)
        {
            if (drivername.length>=2)
            {
                this.DriversName = new String[drivername.length];
                // Arrays.copyOf makes a new array, so the reordering below does not change the
                // caller's array.
                this.DriversName = Arrays.copyOf(drivername,drivername.length);
                if (this.DriversName[0]!=null){
                        myLog("SetDriver_name this.DriversName[0] = " + this.DriversName[0]);
                    // Only the first two parts are used, so "a;b;c" becomes "a b" or "b a" and c
                    // is dropped.
                    String[] dv = this.DriversName[0].split(";");
                    if ((dv != null) && (dv.length >= 2)) {
                        String lang = Language.toLowerCase().trim();
                        if (lang.equals("hu"))
                            this.DriversName[0] = dv[1].concat(" ").concat(dv[0]);
                        else
                            this.DriversName[0] = dv[0].concat(" ").concat(dv[1]);
                    }
                }
                if (this.DriversName[1]!=null) {
                        myLog("SetDriver_name this.DriversName[1] = " + this.DriversName[1]);
                    String[] dv = this.DriversName[1].split(";");
                    if ((dv != null) && (dv.length >= 2)) {
                        String lang = Language.toLowerCase().trim();
                        if (lang.equals("hu"))
                            this.DriversName[1] = dv[1].concat(" ").concat(dv[0]);
                        else
                            this.DriversName[1] = dv[0].concat(" ").concat(dv[1]);
                    }
                }
            }
        }
        myLog("SetDriver_name array start this.DriverLastName = " + this.DriverLastName + " this.DriverLastName = " + this.DriverLastName + " tachographcardsstatement = " + (tachographcardsstatement == null ? "null" : tachographcardsstatement.name())+" animationstatement = "+animationstatement.name());
        switch (animationstatement) {
            case waitforstartreading:
                myLog("waitforstartreadingxxxxxxxxx");
                // Without a card state nothing is written, though the reformatted names stay
                // stored for the next draw.
                if (tachographcardsstatement == null) return;
                switch (tachographcardsstatement)
                {
                    case onecardinserted:
                    {
                        try {
                            View hostView = ((Activity) context).findViewById(animation_container);
                            TextView wait_for_startcardreading_message = hostView.findViewById(R.id.wait_for_startcardreading_drivername);
                            if (wait_for_startcardreading_message == null) return;
                                wait_for_startcardreading_message.setText(this.DriverLastName.concat(" ").concat(this.DriverFirstName));
                        } catch (Exception ex) {

                        }
                    }
                    break;
                    case twocardsinserted:
                    {
                            myLog("twocardsinserted");
                        if (this.DriversName==null) break;
                        if (this.DriversName.length<2) break;
                        try {
                            View hostView = ((Activity) context).findViewById(animation_container);
                            Button wait_for_startcardreading_message0 = hostView.findViewById(R.id.cardreading_button0);
                            Button wait_for_startcardreading_message1 = hostView.findViewById(R.id.cardreading_button1);
                            if ((wait_for_startcardreading_message0 == null) || (wait_for_startcardreading_message1 == null))
                                return;
                            if (this.DriversName[0] != null) {
                                    myLog("SetDriver_name this.DriversName[0] = " + this.DriversName[0]);
                                wait_for_startcardreading_message0.setText(this.DriversName[0]);
                            }
                            if (this.DriversName[1] != null) {
                                    myLog("SetDriver_name this.DriversName[1] = " + this.DriversName[1]);
                                wait_for_startcardreading_message1.setText(this.DriversName[1]);
                            }
                        } catch (Exception ex) {

                        }
                    }
                    break;
                    case onecardandcompanycardinserted:
                    {
                        try {
                            View hostView = ((Activity) context).findViewById(animation_container);
                            TextView wait_for_startcardreadingor_messageor = hostView.findViewById(R.id.wait_for_startcardreading_drivernameor);
                            if (wait_for_startcardreadingor_messageor == null) {
                                myLog("waitforfrontdrivercard_message==null");
                                return;
                            }
                            wait_for_startcardreadingor_messageor.setText(this.DriverLastName.concat(" ").concat(this.DriverFirstName));
                        } catch (Exception ex) {

                        }
                    }
                    break;
                }
                    break;
            }
    }

    /**
     * Stores first name, last name and language, then writes the name into the current front
     * layout. On other devices nothing is stored.
     */
    public void SetDriver_name(String driver_name_first,String driver_name_last,String language)  {
        if (!(CGlobalDatas.device.equals(CDevice_types.front))) return;
        myLog("***SetDriver_name  DriverFirstName = "+driver_name_first+"  DriverLastName = "+driver_name_last+"  Language = "+language);
        this.DriverFirstName = driver_name_first;
        this.DriverLastName = driver_name_last;
        this.Language = language;
        SetDriver_name();
    }




    private void settachographsettingstext()
    {

    }

    /**
     * Replaces the container's content with a freshly inflated layout. Inflating with a null
     * parent ignores the layout's root layout parameters, so explicit MATCH_PARENT parameters are
     * given when it is added. Old views are discarded, so any text or progress must be written
     * again after this call.
     */
    private void SetAnimation(int resource)
    {
        {
            myLog("SetAnimation resource = "+resource);
            LinearLayout animation_c = (LinearLayout) ((Activity) context).findViewById(animation_container);
            myLog("animation_container");
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            myLog("inflater");
            View hostView = inflater.inflate(resource, null);
            // Old children are removed only after inflation has succeeded, so a failing inflate
            // leaves the previous screen in place.
            animation_c.removeAllViews();
            myLog("removeAllViews");
            animation_c.addView(hostView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            animation_c.invalidate();
            myLog("SetAnimation finish");
            hostView.invalidate();
            animation_c.invalidate();
            animation_c.requestLayout();
            hostView.requestLayout();

        }
    }

    /**
     * Trial-path drawing. Usb gets the screens with buttons, while bluetooth, front005 and front
     * use their normal device screens. Downloader and join_to_company draw nothing here.
     */
    private void first_test()
    {
        if (device==null) return ;
        switch(device) {
            case usb:
                usb_first_test();
                break;
            case bluetooth:
                SetAnimationEndsstatement(animationstatement);
                break;
            case front005:
            case front:
                SetAnimationEndsstatement(animationstatement);
                break;
        }
    }

    /**
     * On waitfordevice, the registered flag picks between two button layouts. A null expires_at is
     * left as is. When it is blank, it is set to today (UTC) plus CGlobalDatas.testperiodindays
     * and shown at once. Other states use the normal device screens.
     */
    private void usb_first_test()
    {
        myLog("usb_first_test ");
        if (animationstatement == null) return;
        switch (animationstatement)
        {
            case waitfordevice:
                    {
                        myLog("usb_first_test waitfordevice");
                        // Registered users get the registered variant of the button layout; the
                        // choice comes from the constructor flag.
                        if (RegisteredUser)
                        {
                            myLog("include_waitforusbdevice_withbuttons_registered");
                            SetAnimation(R.layout.include_waitforusbdevice_withbuttons_registered);
                        }
                        else
                        {
                            myLog("include_waitforusbdevice_withbuttons");
                            SetAnimation(R.layout.include_waitforusbdevice_withbuttons);
                        }
                        // The stripe below lives inside the layout just inflated, so the expiry
                        // can only be shown after this point.
                        View hostView = ((Activity) context).findViewById(animation_container);
                        if ((this.expires_at != null) && this.expires_at.trim().equals("")) {
                            this.expires_at = CAccessories.DatetoyyyyMMdd(CAccessories.CalendarNowUTCAddDays(CGlobalDatas.testperiodindays));
                            show_expires_at();
                        }
                    }
                break;
                default:
                    {
                        myLog("usb_first_test default");
                        // Other usb states use the normal usb screens without user-state routing,
                        // which keeps SetAnimation(UserStatement) from being called again.
                        SetAnimationEndsstatement(animationstatement);
                    }
                break;
        }
    }

    /**
     * Only usb has an expired-subscription screen; other devices keep their current view.
     */
    private void expired_subscription()
    {
        if (device==null) return ;
        switch(device) {
            case usb:
                usb_expired();
                break;
        }
    }

    /**
     * waitfordevice shows the subscription layout. Other states go through
     * SetAnimation(Animationstatement), which for the expired user state draws by device and does
     * not call back here.
     */
    private void usb_expired()
    {
        if (animationstatement == null) return;
        switch (animationstatement)
        {
            case waitfordevice:
                SetAnimation(R.layout.include_waitforusbdevice_subscription);
                break;
            default:
                SetAnimation(animationstatement);
                break;
        }
    }

    /**
     * Shows "label: date" in the subscription stripe of the current layout, or hides the stripe
     * when expires_at is null. Downloader screens are skipped, and a layout without the stripe
     * ends the call quietly.
     */
    private void show_expires_at()
    {
        myLog("show_expires_at device = "+device.name());
        if ((device!=null) && (device.equals(CDevice_types.downloader))) return;
        TextView subscription = null;
        subscription = ((Activity) context).findViewById(animation_container).findViewById(R.id.subscription_expired_row_stripe);
        if (subscription == null) {
            myLog("subscription==null");
            return;
        }
        if (expires_at==null) {
            subscription.setVisibility(View.INVISIBLE);
            return;
        }
        else {
            // Example: label "L" and date "D" give the text "L: D".
            String message = this.expires_at_message.concat(": ").concat(this.expires_at);
            myLog("message = "+message);
            subscription.setText(message);
            subscription.setVisibility(View.VISIBLE);
        }
        myLog("show_expires_at");
    }


    /**
     * Fills the join_to_company screen with the driver name and upload time. With a language other
     * than "hu" the name is shown as "first last"; with "hu" or no language it is "last first".
     * Both text views must exist, and a null upload time leaves that view untouched.
     */
    private void show_last_uploadtime()
    {
        if (!this.device.equals(CDevice_types.join_to_company)) return;
        TextView uploadtime = null;
        TextView driver_name = null;
        View hostView = ((Activity) context).findViewById(animation_container);
        uploadtime = hostView.findViewById(R.id.uploadtime);
        driver_name = hostView.findViewById(R.id.driver_name);
        if ((DriverFirstName!=null) && (DriverLastName!=null))
        {
            if ((Language!=null) && (!Language.toLowerCase().equals("hu")))
                driver_name.setText(DriverFirstName.concat(" ").concat(DriverLastName));
                else
                driver_name.setText(DriverLastName.concat(" ").concat(DriverFirstName));
        }
        if (last_uploadtime == null) return;
        uploadtime.setText(last_uploadtime);
        uploadtime.setVisibility(View.VISIBLE);
        myLog("show_last_uploadtime");
    }

    /**
     * Builds one row map per entry with the keys Name, Date and Statement. Null input gives null,
     * and an empty list gives an empty list. Statement defaults to the stored text, adds the
     * failed upload count when it is above 0 (2 failures give "stored 2 " followed by the failure
     * text), and is replaced by the upload time when the upload succeeded.
     */
    private ArrayList<HashMap<String, String>> CreateHashMap(ArrayList<FilesStatementStr> listarray)
    {
        ArrayList<HashMap<String, String>> list2 = null;
        if (listarray == null) return null;
            list2 = new ArrayList<>();
            for(int i=0;i<listarray.size();i++)
            {
                FilesStatementStr statementstr = listarray.get(i);
                HashMap<String,String> firstlist=new HashMap<>();
                String Subscription = CJsonErrors.ToString(statementstr.jsonErrors);
                myLog("Subscription = "+Subscription);
                // Surname, first name, error text and fault are joined with spaces; trim removes
                // the trailing blanks when the error text or fault is empty.
                firstlist.put("Name",statementstr.DriverSureName.concat(" ").concat(statementstr.DriverFirstName).concat(" ").concat(Subscription).concat(statementstr.Fault).trim());
                firstlist.put("Date",CAccessories.DatetoyyyyMMddHHmm(statementstr.CardWasRead));
                String UploadStatement = context.getString(R.string.stored);
                if (statementstr.NoUploadAttemp>0)
                    UploadStatement = UploadStatement.concat(" ").concat(String.valueOf(statementstr.NoUploadAttemp)).concat(" ").concat(context.getString(R.string.times_was_unsuccessfu_upload));
                if (statementstr.UploadWasSuccessful)
                    UploadStatement = CAccessories.DatetoyyyyMMddHHmm(statementstr.UploadedTime);
                firstlist.put("Statement",UploadStatement);
                list2.add(firstlist);
            }
            return list2;
    }


    /**
     * Flips the tachograph selection and redraws both icons. The layout must contain both checkbox
     * views.
     */
    public void change_Ontachgraph_checkbox_statement()
    {
        Tachgraph_checkbox = !Tachgraph_checkbox;
        setcheckboxes();
    }

    /**
     * Flips the driver card selection and redraws both icons, under the same layout requirement.
     */
    public void change_drivercard_checkbox_statement()
    {
        myLog("change_drivercard_checkbox_statement");
        Drivercard_checkbox = !Drivercard_checkbox;
        setcheckboxes();
    }

    /**
     * Draws each selection flag as the yes or no icon. Both ImageViews are used without null
     * checks, so this may only run while a layout containing them is shown.
     */
    private void setcheckboxes()
    {

        myLog("setcheckboxes Drivercard_checkbox = "+Drivercard_checkbox+" Tachgraph_checkbox = "+Tachgraph_checkbox);
        View hostView = ((Activity) context).findViewById(animation_container);
        ImageView drivercard_checkbox = (ImageView) hostView.findViewById(R.id.drivercard_checkbox);
            if (Drivercard_checkbox)
            {
                drivercard_checkbox.setScaleType(ImageView.ScaleType.FIT_CENTER);
                drivercard_checkbox.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.yes_32));
            }
            else
            {
                drivercard_checkbox.setScaleType(ImageView.ScaleType.FIT_CENTER);
                drivercard_checkbox.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.no_32));
            }
        ImageView tachgraph_checkbox = (ImageView) hostView.findViewById(R.id.tachgraph_checkbox);
            if (Tachgraph_checkbox)
            {
                tachgraph_checkbox.setScaleType(ImageView.ScaleType.FIT_CENTER);
                tachgraph_checkbox.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.yes_32));
            }
            else
            {
                tachgraph_checkbox.setScaleType(ImageView.ScaleType.FIT_CENTER);
                tachgraph_checkbox.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.no_32));
            }
    }

    /**
     * Stores the settings text and then calls the private no-argument overload.
     */
    public void settachographsettingstext(String tachographsettings)
    {
        this.Tachographsettings = tachographsettings;
        settachographsettingstext();
    }

    private void settachographsettingsbuttontexts(String tachographsettings)
    {
    }

    /**
     * Writes to Log.e only while debug is on and CGlobalDatas.Endversion is false.
     */
    private static void myLoge(String group,String text)
    {
        if (!debug) return;
        if (CGlobalDatas.Endversion) return;
        Log.e(group,text);
    }

    private static void myLoge(String text)
    {
        if (!debug) return;
        myLoge(group,text);
    }

    /**
     * Each message goes to both CAccessories.myLog and Log.e through myLoge, so with logging on
     * every line appears in both places.
     */
    private static void myLog(String group, String text)
    {
        if (!debug) return;
        CAccessories.myLog(group,text);
        myLoge(group,text);
    }

    /**
     * Uses the class tag for all messages from this file.
     */
    private static void myLog(String text)
    {
        if (!debug) return;
        myLog(group,text);
    }

}
