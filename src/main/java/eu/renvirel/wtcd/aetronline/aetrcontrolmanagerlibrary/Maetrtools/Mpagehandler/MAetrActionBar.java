/*
 * Builds an action bar inside a given RelativeLayout or LinearLayout. It creates a menu image, a
 * fines image, a staff image and a clock text view, adds them to that layout, and positions them
 * in pixels from the layout's size each time the layout changes. A tap on the menu or fines image
 * posts a message to the handler passed in; when no handler was given, it broadcasts an intent
 * through MSettings.context instead. Callers then drive the bar with SetText, for visibility and
 * the staff icon, and with SetTextClock. Both use views that exist only after a constructor has
 * run its mAetrActionBar setup.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalViewData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolImage;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolTextMetric;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

public class MAetrActionBar
	{
	public enum ButtonStaffType
		{
		Null,
		Staff,
		NoStaff,
		Out
		}
	public enum ImageMenuType
		{
		Null,
		Menu,
		Dummy
		}

	/**
	 * Chooses what Resize loads into the menu image and whether that image stays clickable. With
	 * Null, no drawable is loaded and the image is not clickable.
	 */
	ImageMenuType imageMenuType;

	Context      CONTEXT;
	Resources    RES;
	ImageView    imageMenu;
	ImageView    imageFine;
	ImageView    imageStaff;
	TextView     textviewClock;
	Handler      handler = null;
	RelativeLayout.LayoutParams params;
	/**
	 * Makes the first layout callback run Resize even when the bounds did not change.
	 */
	Boolean first = true;
	/**
	 * Starts at Null, so the first SetText with Staff, NoStaff or Out always loads an icon.
	 * Passing Null never loads one.
	 */
	ButtonStaffType last_staff     = ButtonStaffType.Null;
	View.OnClickListener myhandlerMenu  = new  View.OnClickListener()
		{public void onClick(View v)
			{
			// A null handler selects the broadcast path. The two-argument RelativeLayout
			// constructor never sets handler, so bars built with it always broadcast.
			if (handler == null)
				{
				ShowSimulationSettings();
				return;
				}
			sendmessagetohandler(CGlobalHandlerTypes.Show_menu);
			}
		};
		View.OnClickListener myhandlerFine  = new  View.OnClickListener()
		{public void onClick(View v)
			{
			if (handler == null)
				{
				ShowFines();
				return;
				}
			sendmessagetohandler(CGlobalHandlerTypes.Show_fines);
			}
		};
		View.OnClickListener myhandlerStaff = new  View.OnClickListener()
		{public void onClick(View v)
			{
			}
		};
		View.OnClickListener myhandlerCock  = new  View.OnClickListener()
		{public void onClick(View v)
			{
			}
		};
	Boolean debug =false;
	String group  ="MAetrActionBar";

	public MAetrActionBar (LinearLayout linearlayout, ImageMenuType imageMenuType, Handler handler)
		{
		this.handler=handler;
		this.imageMenuType = imageMenuType;
		mAetrActionBar(linearlayout);
		}
	/**
	 * Leaves handler null, so menu and fines taps send broadcasts rather than messages.
	 */
	public MAetrActionBar (RelativeLayout relativelayout, ImageMenuType imageMenuType)
		{
		this.imageMenuType = imageMenuType;
		mAetrActionBar(relativelayout);
		}


	public MAetrActionBar (RelativeLayout relativelayout, ImageMenuType imageMenuType, Handler  handler)
		{
		this.handler=handler;
		this.imageMenuType = imageMenuType;
		mAetrActionBar(relativelayout);
		}
	/**
	 * Registers the layout listener before the children exist. No layout pass runs during this
	 * call, so Resize runs later and finds all four views created and added.
	 */
	public void mAetrActionBar (RelativeLayout relativelayout)
		{

		RES=relativelayout.getResources();

		relativelayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {@Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
			// Since && binds tighter than ||, this reads as (bounds changed and size nonzero) or
			// first. On the first callback, Resize therefore runs even for a 0x0 layout.
			if ( ((left != oldLeft)||(top != oldTop)|| (right != oldRight)|| (bottom != oldBottom)) && (left != right)&&(top != bottom) || (first==true))
				{

				// Passes the origin as 0,0, so the margins set in Resize are relative to this
				// layout's own top-left corner.
				Resize(0, 0, right-left, bottom-top);
				first=false;
				}
			}});
		relativelayout.setBackgroundColor(RES.getColor(R.color.actionbar_background));
		CONTEXT = relativelayout.getContext();

		imageMenu=new ImageView(CONTEXT);
		imageFine=new ImageView(CONTEXT);
		imageStaff=new ImageView(CONTEXT);
		textviewClock=new TextView(CONTEXT);

		relativelayout.addView(imageMenu);
		relativelayout.addView(imageFine);
		relativelayout.addView(imageStaff);
		relativelayout.addView(textviewClock);

		textviewClock.setTextColor(RES.getColor(R.color.actionbar_clock_text));
		textviewClock.setBackgroundColor(Color.TRANSPARENT);
		imageMenu.setPadding(0,0,0,0);
		imageFine.setPadding(0,0,0,0);
		imageStaff.setPadding(0,0,0,0);
		textviewClock.setPadding(0,0,0,0);

		textviewClock.setTypeface(null, Typeface.BOLD);
		textviewClock.setGravity(Gravity.CENTER);

		imageMenu.setOnClickListener(myhandlerMenu);
		imageFine.setOnClickListener(myhandlerFine);
		imageStaff.setOnClickListener(myhandlerStaff);
		textviewClock.setOnClickListener(myhandlerCock);

		}
	/**
	 * Does the same setup as the RelativeLayout version. Its children later receive
	 * LinearLayout.LayoutParams, which applyParams builds from the same margins.
	 */
	public void mAetrActionBar (LinearLayout linearlayout)
		{
		RES=linearlayout.getResources();

		linearlayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {@Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
			if ( ((left != oldLeft)||(top != oldTop)|| (right != oldRight)|| (bottom != oldBottom)) && (left != right)&&(top != bottom) || (first==true))
				{

				Resize(0, 0, right-left, bottom-top);
				first=false;
				}
			}});
		linearlayout.setBackgroundColor(RES.getColor(R.color.actionbar_background));
		CONTEXT = linearlayout.getContext();

		imageMenu=new ImageView(CONTEXT);
		imageFine=new ImageView(CONTEXT);
		imageStaff=new ImageView(CONTEXT);
		textviewClock=new TextView(CONTEXT);

		linearlayout.addView(imageMenu);
		linearlayout.addView(imageFine);
		linearlayout.addView(imageStaff);
		linearlayout.addView(textviewClock);

		textviewClock.setTextColor(RES.getColor(R.color.actionbar_clock_text));
		textviewClock.setBackgroundColor(Color.TRANSPARENT);
		imageMenu.setPadding(0,0,0,0);
		imageFine.setPadding(0,0,0,0);
		imageStaff.setPadding(0,0,0,0);
		textviewClock.setPadding(0,0,0,0);

		textviewClock.setTypeface(null, Typeface.BOLD);
		textviewClock.setGravity(Gravity.CENTER);

		imageMenu.setOnClickListener(myhandlerMenu);
		imageFine.setOnClickListener(myhandlerFine);
		imageStaff.setOnClickListener(myhandlerStaff);
		textviewClock.setOnClickListener(myhandlerCock);

		}


	protected  void SetSize(int width, int height)
		{

		Resize(0,0, width, height);
		}

	/**
	 * Sets the clock text as given. Its width was fixed in Resize, not measured from this text.
	 */
	public void SetTextClock(String text)
		{

			textviewClock.setText(text);
		}
	/**
	 * INVISIBLE rather than GONE keeps each image's space, so hiding one does not shift the
	 * others.
	 */
	public void SetText(boolean menu, boolean fine, ButtonStaffType staff)
		{
		Log.e("SetText","menu = "+menu+" fine = "+fine+" staff = "+staff.name());
		if (menu==true )imageMenu.setVisibility(View.VISIBLE);
		if (menu==false)imageMenu.setVisibility(View.INVISIBLE);
		if (fine==true )imageFine.setVisibility(View.VISIBLE);
		if (fine==false)imageFine.setVisibility(View.INVISIBLE);

		// Reloads the staff icon only when the type changes, so repeated calls with the same type
		// cost nothing.
		if (staff!=last_staff)
			{
			last_staff=staff;
			if ( staff == ButtonStaffType.Staff ) MToolImage.ScaledLoad(RES, R.drawable.actionbar_staff,imageStaff);
			if ( staff == ButtonStaffType.NoStaff ) MToolImage.ScaledLoad(RES, R.drawable.actionbar_nostaff, imageStaff);
			if ( staff == ButtonStaffType.Out     ) MToolImage.ScaledLoad(RES, R.drawable.actionbar_out,     imageStaff);
			}
		}
	/**
	 * Example with height=100, width=1000 and PadSIZE=10. The menu gets margin 20 and size 87x60,
	 * placed at x=10. Fines gets margin 10 and size 79x80, placed at x=107. Staff is 87x80 with
	 * left margin 500-43=457, which centres it. The clock's right edge lands at x=990.
	 */
	protected void Resize(int x, int y, int width, int height)
		{
		int PadSIZE   = MGlobalViewData.PadSIZE();myLog("x PadSIZE = "+PadSIZE);

        int menuheight = height*20/100;
		int h0   = height - 2*menuheight;  	// menu image height, with a margin of menuheight above and below
        int Lmenu = h0*145/100;
        int menuleft = x + PadSIZE;
        int fineleft = menuleft + PadSIZE + Lmenu;
        int staffmargin = menuheight/2;
        int h1   = height - 2*staffmargin; 	// fine and staff image height, with a margin of staffmargin above and below
        int width_fine = h1*99/100;
        int staffwidth = h1*109/100;
        int staffright = width/2 - staffwidth/2;
        int clockmargin = width - PadSIZE;
		// The text size is set before measuring, so the width is computed at 40% of the bar
		// height. It is measured from MGlobalViewData.lengthformat_clock, not from the current
		// clock text.
		int heightclocktext = 40 * height / 100;
		textviewClock.setTextSize(TypedValue.COMPLEX_UNIT_PX,heightclocktext);
		int Lclock = (int) MToolTextMetric.TextWidth(textviewClock,MGlobalViewData.lengthformat_clock);

		// The params field is reassigned for each view, so each view gets its own LayoutParams
		// object. After Resize, the field holds only the clock's params.
		params = new RelativeLayout.LayoutParams(Lmenu, h0);
		params.setMargins(menuleft, y+menuheight, 0 , 0);
		applyParams(imageMenu, params);
		params = new RelativeLayout.LayoutParams(width_fine, h1);
		params.setMargins(fineleft, y+staffmargin, 0 , 0);
		applyParams(imageFine, params);
		params = new RelativeLayout.LayoutParams(staffwidth, h1);
		params.setMargins(staffright, y+staffmargin, 0 , 0);
		applyParams(imageStaff, params);
		params = new RelativeLayout.LayoutParams(Lclock,height);
		// Placing the clock's left edge at clockmargin-Lclock keeps its right edge PadSIZE pixels
		// from the bar's right edge.
		params.setMargins(clockmargin-Lclock, 0, 0 , 0);
		applyParams(textviewClock, params);

		// Images are loaded after their views receive their sizes, and this happens again on every
		// resize.
		if (imageMenuType== ImageMenuType.Menu)
			MToolImage.ScaledLoad(RES, R.drawable.actionbar_menu,imageMenu);
		if (imageMenuType== ImageMenuType.Dummy)
			MToolImage.ScaledLoad(RES, R.drawable.minimanager_icon_1024,imageMenu, ImageView.ScaleType.CENTER_INSIDE);

		MToolImage.ScaledLoad(RES, R.drawable.actionbar_fine,imageFine);
		// Must run after setOnClickListener, which makes the view clickable. With Dummy, the icon
		// is shown but taps are ignored.
		imageMenu.setClickable(imageMenuType== ImageMenuType.Menu);
		}
	public View GetMenuView()
		{
		return imageMenu;
		}
	/**
	 * Copies the margins into LinearLayout.LayoutParams when the parent is a LinearLayout.
	 * Otherwise the RelativeLayout params are used as they are.
	 */
	private void applyParams(View view, RelativeLayout.LayoutParams p)
		{
		if (view.getParent() instanceof LinearLayout)
			view.setLayoutParams(new LinearLayout.LayoutParams(p));
		else
			view.setLayoutParams(p);
		}
	/**
	 * The receiver gets the enum's ordinal in what. Reordering CGlobalHandlerTypes therefore
	 * changes the codes the receiver sees.
	 */
	private void sendmessagetohandler(CGlobalHandlerTypes code)
		{
		if (handler==null) return;
		Message msg = handler.obtainMessage();
		msg.what=code.ordinal();
		handler.sendMessage(msg);
		}

	/**
	 * Receivers must register for this exact action string. The broadcast goes through
	 * MSettings.context, so that context must be set before the first tap.
	 */
	private void ShowSimulationSettings()
		{

		Intent broadcast = new Intent();
		broadcast.setAction("ShowSimulationSettings");
		MSettings.context.sendBroadcast(broadcast);
		}
		private void ShowFines()
		{

		Intent broadcast = new Intent();
		broadcast.setAction("ShowFines");
		MSettings.context.sendBroadcast(broadcast);
		}

	/**
	 * Every logging helper below returns at once unless debug is true. Since debug starts false,
	 * the myLog call in Resize normally does nothing.
	 */
	private void myLoge(String text)
		{
		if (!debug) return;
		myLoge(group,text);
		}
	/**
	 * Writes the text twice: once to Log.e through myLoge, and once to MAccessories.myLog, both
	 * under the class tag.
	 */
	private void myLog(String text)
		{
		if (!debug) return;
		myLoge(group,text);
		MAccessories.myLog(group,text);
		}
	private void myLoge(String group, String text)
		{
		if (!debug) return;
		Log.e(group, text);
		}
	private void myLog(String group,String text)
		{
		if (!debug) return;
		Log.e(group, text);
		MAccessories.myLog(group,text);
		}
	/**
	 * Joins the event's fields into one line, prefixed by the group argument. It passes that line
	 * to myLog(String), which logs it under the class tag.
	 */
	private void myLog(String group,MDynamicEventStr dynamicstr)
		{
		if (!debug) return;
		myLog(   group
				+" time ="
				+MAccessories.DatetoyyyyMMddHHmmss(dynamicstr.tachograph_time)
				+" card_statement = " 	+dynamicstr.card_statement.name()
				+" type = " 			+dynamicstr.driver_type
				+" staff = "			+dynamicstr.staff.toString()
				+" driver_activity = "	+dynamicstr.driver_activity.name()
				+" slot_number = "      +dynamicstr.slot_number
				+" driver_id = "        +dynamicstr.driver_id
				+" Odometer = "         +dynamicstr.Odometer
				+" Numberplate = "      +dynamicstr.Numberplate
				);
		}
	/**
	 * Passes the class tag as the text argument of the two-argument overload.
	 */
	private void myLog(MAETRstr value)
		{
		if (!debug) return;
		myLog(group,value);
		}
	private void myLog(String text,MAETRstr value)
		{
		if (!debug) return;
		MAccessories.myLog(group, text, value);
		}
	}
