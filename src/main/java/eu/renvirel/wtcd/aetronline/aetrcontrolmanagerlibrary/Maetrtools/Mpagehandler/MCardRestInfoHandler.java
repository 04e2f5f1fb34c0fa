/*
 * Builds a card of eight square image buttons inside the RelativeLayout it is given, with a bold
 * label drawn over each image, laid out as two rows of four. The constructor creates and attaches
 * the views. Resize places and sizes them. SetText applies a state to each button and sets the
 * label of the last one. A tap on an image broadcasts an intent carrying the button's type and its
 * last applied state, then shows a toast; Disabled buttons do nothing. The lastbuttonstate_*
 * fields are shared: SetText's helpers write them and the click listener reads them. Label padding
 * depends on the label text, so it is set only by Resize.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolImage;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolTextMetric;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolToast;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

public class MCardRestInfoHandler
{
	/**
	 * Filled by SetText from the two '|' separated parts of its last argument. TEXT45_APPROACHING
	 * becomes the Rest45 label and TEXT45_ACCURATE goes into that button's toast.
	 */
	String             TEXT45_APPROACHING  = "";
	String             TEXT45_ACCURATE     = "";

	/**
	 * Holds the state whose image last loaded, per button. Starting at Null means the first
	 * SetText call with any real state always loads the image. The click listener forwards this
	 * value, so a button tapped before any SetText reports Null.
	 */
	ButtonStateType    lastbuttonstate_break15 = ButtonStateType.Null;
	ButtonStateType    lastbuttonstate_break30 = ButtonStateType.Null;
	ButtonStateType    lastbuttonstate_break45 = ButtonStateType.Null;
	ButtonStateType    lastbuttonstate_rest9   = ButtonStateType.Null;
	ButtonStateType    lastbuttonstate_rest9_3 = ButtonStateType.Null;
	ButtonStateType    lastbuttonstate_rest11  = ButtonStateType.Null;
	ButtonStateType    lastbuttonstate_rest24  = ButtonStateType.Null;
	ButtonStateType    lastbuttonstate_rest45  = ButtonStateType.Null;

	Context     CONTEXT;
	Resources   RES;
	RelativeLayout LAYOUT;
	TextView  textviewBreak15;
	TextView  textviewBreak30;
	TextView  textviewBreak45;
	TextView  textviewRest9;
	TextView  textviewRest9_3;
	TextView  textviewRest11;
	TextView  textviewRest24;
	TextView  textviewRest45;

	ImageView imageBreak15;
	ImageView imageBreak30;
	ImageView imageBreak45;
	ImageView imageRest9;
	ImageView imageRest9_3;
	ImageView imageRest11;
	ImageView imageRest24;
	ImageView imageRest45;

	/**
	 * Scratch reference reused by Resize; each view still gets its own newly built LayoutParams
	 * instance.
	 */
	RelativeLayout.LayoutParams params;

	/**
	 * cardlayout must be a RelativeLayout, or the cast below throws ClassCastException. Views are
	 * only created and attached here; they get no size or position until Resize runs.
	 */
	public MCardRestInfoHandler( View cardlayout )
	{
		CONTEXT = cardlayout.getContext();
		RES     = CONTEXT.getResources();

		LAYOUT = (RelativeLayout) cardlayout;

		textviewBreak15 = new TextView( CONTEXT );
		textviewBreak30 = new TextView( CONTEXT );
		textviewBreak45 = new TextView( CONTEXT );
		textviewRest9   = new TextView( CONTEXT );
		textviewRest9_3 = new TextView( CONTEXT );
		textviewRest11  = new TextView( CONTEXT );
		textviewRest24  = new TextView( CONTEXT );
		textviewRest45  = new TextView( CONTEXT );
		imageBreak15    = new ImageView( CONTEXT );
		imageBreak30    = new ImageView( CONTEXT );
		imageBreak45    = new ImageView( CONTEXT );
		imageRest9      = new ImageView( CONTEXT );
		imageRest9_3    = new ImageView( CONTEXT );
		imageRest11     = new ImageView( CONTEXT );
		imageRest24     = new ImageView( CONTEXT );
		imageRest45     = new ImageView( CONTEXT );

		// IMAGES below TEXTS
		LAYOUT.addView( imageBreak15 );
		LAYOUT.addView( imageBreak30 );
		LAYOUT.addView( imageBreak45 );
		LAYOUT.addView( imageRest9 );
		LAYOUT.addView( imageRest9_3 );
		LAYOUT.addView( imageRest11 );
		LAYOUT.addView( imageRest24 );
		LAYOUT.addView( imageRest45 );

		LAYOUT.addView( textviewBreak15 );
		LAYOUT.addView( textviewBreak30 );
		LAYOUT.addView( textviewBreak45 );
		LAYOUT.addView( textviewRest9 );
		LAYOUT.addView( textviewRest9_3 );
		LAYOUT.addView( textviewRest11 );
		LAYOUT.addView( textviewRest24 );
		LAYOUT.addView( textviewRest45 );

		textviewBreak15.setBackgroundColor( Color.TRANSPARENT );
		textviewBreak30.setBackgroundColor( Color.TRANSPARENT );
		textviewBreak45.setBackgroundColor( Color.TRANSPARENT );
		textviewRest9.setBackgroundColor(   Color.TRANSPARENT );
		textviewRest9_3.setBackgroundColor( Color.TRANSPARENT );
		textviewRest11.setBackgroundColor(  Color.TRANSPARENT );
		textviewRest24.setBackgroundColor(  Color.TRANSPARENT );
		textviewRest45.setBackgroundColor(  Color.TRANSPARENT );

		// The Rest45 label gets no text here; it is only set by SetText from its text45 argument.
		textviewBreak15.setText( "15" );
		textviewBreak30.setText( "30" );
		textviewBreak45.setText( "45" );
		textviewRest9.setText(   "9" );
		textviewRest9_3.setText( "3+9" );
		textviewRest11.setText(  "11" );
		textviewRest24.setText(  "24" );

		textviewBreak15.setTypeface( null, Typeface.BOLD );
		textviewBreak30.setTypeface( null, Typeface.BOLD );
		textviewBreak45.setTypeface( null, Typeface.BOLD );
		textviewRest9.setTypeface(   null, Typeface.BOLD );
		textviewRest9_3.setTypeface( null, Typeface.BOLD );
		textviewRest11.setTypeface(  null, Typeface.BOLD );
		textviewRest24.setTypeface(  null, Typeface.BOLD );
		textviewRest45.setTypeface(  null, Typeface.BOLD );

		imageBreak15.setPadding( 0, 0, 0, 0 );
		imageBreak30.setPadding( 0, 0, 0, 0 );
		imageBreak45.setPadding( 0, 0, 0, 0 );
		imageRest9.setPadding(   0, 0, 0, 0 );
		imageRest9_3.setPadding( 0, 0, 0, 0 );
		imageRest11.setPadding(  0, 0, 0, 0 );
		imageRest24.setPadding(  0, 0, 0, 0 );
		imageRest45.setPadding(  0, 0, 0, 0 );

		// Only the images listen for clicks. The labels are not made clickable, so a tap on a
		// label falls through to the image beneath it.
		imageBreak15.setOnClickListener( myhandlerButton );
		imageBreak30.setOnClickListener( myhandlerButton );
		imageBreak45.setOnClickListener( myhandlerButton );
		imageRest9.setOnClickListener(   myhandlerButton );
		imageRest9_3.setOnClickListener( myhandlerButton );
		imageRest11.setOnClickListener(  myhandlerButton );
		imageRest24.setOnClickListener(  myhandlerButton );
		imageRest45.setOnClickListener(  myhandlerButton );

	}

	/**
	 * Finds the tapped button by reference comparison against the eight image fields. Type, label
	 * text and last stored state are taken from that button; a view that matches none keeps
	 * ButtonType.Null and ButtonStateType.Null.
	 */
	View.OnClickListener myhandlerButton = new View.OnClickListener()
	{
		public void onClick( View view )
		{
			ButtonType       buttontype     = ButtonType.Null;
			ButtonStateType  buttonstatetype= ButtonStateType.Null;
			String text = "";

			if ( view == imageBreak15 )
			{
				buttontype  = ButtonType.Break15;
				text        = "Break " + textviewBreak15.getText().toString();
				buttonstatetype = lastbuttonstate_break15;
			}
			if ( view == imageBreak30 )
			{
				buttontype  = ButtonType.Break30;
				text        = "Break " + textviewBreak30.getText().toString();
				buttonstatetype = lastbuttonstate_break30;
			}
			if ( view == imageBreak45 )
			{
				buttontype  = ButtonType.Break45;
				text        = "Break " + textviewBreak45.getText().toString();
				buttonstatetype = lastbuttonstate_break45;
			}
			if ( view == imageRest9 )
			{
				buttontype  = ButtonType.Rest9;
				text        = "Rest " + textviewRest9.getText().toString();
				buttonstatetype = lastbuttonstate_rest9;
			}
			if ( view == imageRest9_3 )
			{
				buttontype  = ButtonType.Rest9_3;
				text        = "Rest " + textviewRest9_3.getText().toString();
				buttonstatetype = lastbuttonstate_rest9_3;
			}
			if ( view == imageRest11 )
			{
				buttontype  = ButtonType.Rest11;
				text        = "Rest " + textviewRest11.getText().toString();
				buttonstatetype = lastbuttonstate_rest11;
			}
			if ( view == imageRest24 )
			{
				buttontype  = ButtonType.Rest24;
				text        = "Rest " + textviewRest24.getText().toString();
				buttonstatetype = lastbuttonstate_rest24;
			}
			if ( view == imageRest45 )
			{
				buttontype  = ButtonType.Rest45;
				// Unlike the other buttons, the toast uses the second part of text45 rather than
				// the label currently shown.
				text        = "Rest " + TEXT45_ACCURATE;
				buttonstatetype = lastbuttonstate_rest45;
			}

			// A Disabled button produces neither a broadcast nor a toast. Null, Enabled and
			// Selected states all go through.
			if ( buttonstatetype.equals( ButtonStateType.Disabled ) )
			{
				return;
			}

			// Receivers listen for the action string "pressbutton_breakrest". Both extras are enum
			// values, which are Serializable, so they travel through putExtra(String,
			// Serializable).
			Intent intent = new Intent( "pressbutton_breakrest" );
			intent.putExtra( "buttontype", buttontype );
			intent.putExtra( "PRESSBUTTON_BREAKREST_statebuttontype", buttonstatetype );
			CONTEXT.sendBroadcast( intent );

			MToolToast.Show( CONTEXT, text, 1.5 );
		}
	};

	/**
	 * Only matters in Resize when the buttons are shrunk. Center moves each row toward the middle
	 * by half the lost size, while TopBottom keeps the rows flush with the top and bottom edges.
	 */
	public enum AlignMode
	{
		TopBottom, Center;
	}

	/**
	 * Null marks a button whose state has never been applied; the three mapping methods below
	 * return 0 for it.
	 */
	public enum ButtonStateType
	{
		Null, Disabled, Enabled, Selected;
	}

	public enum ButtonType
	{
		Null, Break15, Break30, Break45, Rest9, Rest9_3, Rest11, Rest24, Rest45;
	}

	/**
	 * The arguments are applied in button order: the top row's Break15, Break30, Break45 and
	 * Rest9, then the bottom row's Rest9_3, Rest11, Rest24 and Rest45. text45 must not be null.
	 * Label padding is not recomputed here, so call Resize afterwards if the Rest45 label text
	 * changes.
	 */
	public void SetText( ButtonStateType statebutton_break15, ButtonStateType statebutton_break30, ButtonStateType statebutton_break45, ButtonStateType statebutton_rest9, ButtonStateType statebutton_rest9_3, ButtonStateType statebutton_rest11, ButtonStateType statebutton_rest24, ButtonStateType statebutton_rest45, String text45 )
	{
		// The '|' is escaped because split takes a regular expression. Trailing empty parts are
		// dropped. Examples: "a|b" gives {"a","b"}, "a|" gives {"a"} and "|b" gives {"","b"}.
		String texts[] = text45.split( "\\|" );

		      TEXT45_APPROACHING = "";
		      TEXT45_ACCURATE    = "";
		// With one part both texts take it; with two the second overrides TEXT45_ACCURATE. An
		// empty text45 splits to {""}, so both texts end up empty.
		if ( texts.length >= 1 )
		{
			      TEXT45_ACCURATE    =
			      TEXT45_APPROACHING = texts[ 0 ];
		}
		if ( texts.length >= 2 )
		{
			      TEXT45_ACCURATE    = texts[ 1 ];
		}

		textviewRest45.setText(TEXT45_APPROACHING);

		SetButtonStateBreak15( statebutton_break15 );
		SetButtonStateBreak30( statebutton_break30 );
		SetButtonStateBreak45( statebutton_break45 );
		SetButtonStateRest9(   statebutton_rest9 );
		SetButtonStateRest9_3( statebutton_rest9_3 );
		SetButtonStateRest11(  statebutton_rest11 );
		SetButtonStateRest24(  statebutton_rest24 );
		SetButtonStateRest45(  statebutton_rest45 );
	}

	/**
	 * Drawable family for the three Break buttons; the Rest buttons use
	 * ButtonStateTypeToPihenoImageResId below. Returns 0 for Null, which names no resource.
	 */
	private int ButtonStateTypeToSzunetImageResId( ButtonStateType buttonstatetype )
	{
		if ( buttonstatetype == ButtonStateType.Disabled )
		{
			return R.drawable.restplanning_szunet_gombfade;
		}
		if ( buttonstatetype == ButtonStateType.Enabled )
		{
			return R.drawable.restplanning_szunet_gomb;
		}
		if ( buttonstatetype == ButtonStateType.Selected )
		{
			return R.drawable.restplanning_szunet_gomb_kivalasztott;
		}
		return 0;
	}

	private int ButtonStateTypeToPihenoImageResId( ButtonStateType buttonstatetype )
	{
		if ( buttonstatetype == ButtonStateType.Disabled )
		{
			return R.drawable.restplanning_piheno_gombfade;
		}
		if ( buttonstatetype == ButtonStateType.Enabled )
		{
			return R.drawable.restplanning_piheno_gomb;
		}
		if ( buttonstatetype == ButtonStateType.Selected )
		{
			return R.drawable.restplanning_piheno_gomb_kivalasztott;
		}
		return 0;
	}

	/**
	 * Shared by all eight labels. Returns 0 for Null, and Resources.getColor throws
	 * NotFoundException for id 0, so callers must pass a non-Null state.
	 */
	private int ButtonStateTypeToColorResId( ButtonStateType buttonstatetype )
	{
		if ( buttonstatetype == ButtonStateType.Disabled )
		{
			return R.color.                 restinfo_text_disabled;
		}
		if ( buttonstatetype == ButtonStateType.Enabled )
		{
			return R.color.                 restinfo_text_enabled;
		}
		if ( buttonstatetype == ButtonStateType.Selected )
		{
			return R.color.                 restinfo_text_selected;
		}
		return 0;
	}

	/**
	 * Returns early when the state equals the stored one, so repeated SetText calls do not reload
	 * images. The stored state changes only when ScaledLoad reports success, so a failed load is
	 * retried on the next call with the same state. The label colour is set either way.
	 */
	private void SetButtonStateBreak15( ButtonStateType buttonstatetype )
	{
		if ( buttonstatetype == lastbuttonstate_break15 )
		{
			return;
		}
		boolean succes = true;

		      succes = MToolImage.ScaledLoad( RES, ButtonStateTypeToSzunetImageResId ( buttonstatetype ), imageBreak15 );
		if ( succes )
		{
			   lastbuttonstate_break15 = buttonstatetype;
		}

		textviewBreak15.setTextColor( RES.getColor( ButtonStateTypeToColorResId( buttonstatetype ) ) );
	}
	/**
	 * Same steps as SetButtonStateBreak15, for the second top-row button.
	 */
	private void SetButtonStateBreak30( ButtonStateType buttonstatetype )
	{
		if ( buttonstatetype == lastbuttonstate_break30 )
		{
			return;
		}
		boolean succes = true;

		      succes = MToolImage.ScaledLoad( RES, ButtonStateTypeToSzunetImageResId ( buttonstatetype ), imageBreak30 );
		if ( succes )
		{
			   lastbuttonstate_break30 = buttonstatetype;
		}

		textviewBreak30.setTextColor( RES.getColor( ButtonStateTypeToColorResId( buttonstatetype ) ) );
	}
	/**
	 * Same steps as SetButtonStateBreak15, for the third top-row button.
	 */
	private void SetButtonStateBreak45( ButtonStateType buttonstatetype )
	{
		if ( buttonstatetype == lastbuttonstate_break45 )
		{
			return;
		}
		boolean succes = true;

		      succes = MToolImage.ScaledLoad( RES, ButtonStateTypeToSzunetImageResId ( buttonstatetype ), imageBreak45 );
		if ( succes )
		{
			   lastbuttonstate_break45 = buttonstatetype;
		}

		textviewBreak45.setTextColor( RES.getColor( ButtonStateTypeToColorResId( buttonstatetype ) ) );
	}
	/**
	 * First of the five Rest buttons, which take their images from the Piheno drawable family
	 * instead of the Szunet one.
	 */
	private void SetButtonStateRest9( ButtonStateType buttonstatetype )
	{
		if ( buttonstatetype == lastbuttonstate_rest9 )
		{
			return;
		}
		boolean succes = true;

		      succes = MToolImage.ScaledLoad( RES, ButtonStateTypeToPihenoImageResId ( buttonstatetype ), imageRest9 );
		if ( succes )
		{
			   lastbuttonstate_rest9 = buttonstatetype;
		}

		textviewRest9.setTextColor( RES.getColor( ButtonStateTypeToColorResId( buttonstatetype ) ) );
	}

	/**
	 * Same steps as SetButtonStateRest9, for the first bottom-row button.
	 */
	private void SetButtonStateRest9_3( ButtonStateType buttonstatetype )
	{
		if ( buttonstatetype == lastbuttonstate_rest9_3 )
		{
			return;
		}
		boolean succes = true;

		succes = MToolImage.ScaledLoad( RES, ButtonStateTypeToPihenoImageResId ( buttonstatetype ), imageRest9_3 );
		if ( succes )
		{
			lastbuttonstate_rest9_3 = buttonstatetype;
		}

		textviewRest9_3.setTextColor( RES.getColor( ButtonStateTypeToColorResId( buttonstatetype ) ) );
	}

	/**
	 * Same steps as SetButtonStateRest9, for the second bottom-row button.
	 */
	private void SetButtonStateRest11( ButtonStateType buttonstatetype )
	{
		if ( buttonstatetype == lastbuttonstate_rest11 )
		{
			return;
		}
		boolean succes = true;

		      succes = MToolImage.ScaledLoad( RES, ButtonStateTypeToPihenoImageResId ( buttonstatetype ), imageRest11 );
		if ( succes )
		{
			   lastbuttonstate_rest11 = buttonstatetype;
		}

		textviewRest11.setTextColor( RES.getColor( ButtonStateTypeToColorResId( buttonstatetype ) ) );
	}
	/**
	 * Same steps as SetButtonStateRest9, for the third bottom-row button.
	 */
	private void SetButtonStateRest24( ButtonStateType buttonstatetype )
	{
		if ( buttonstatetype == lastbuttonstate_rest24 )
		{
			return;
		}
		boolean succes = true;

		      succes = MToolImage.ScaledLoad( RES, ButtonStateTypeToPihenoImageResId ( buttonstatetype ), imageRest24 );
		if ( succes )
		{
			   lastbuttonstate_rest24 = buttonstatetype;
		}

		textviewRest24.setTextColor( RES.getColor( ButtonStateTypeToColorResId( buttonstatetype ) ) );
	}
	/**
	 * Same steps as SetButtonStateRest9, for the last bottom-row button. Its label text comes from
	 * SetText, not from the state.
	 */
	private void SetButtonStateRest45( ButtonStateType buttonstatetype )
	{
		if ( buttonstatetype == lastbuttonstate_rest45 )
		{
			return;
		}
		boolean succes = true;

		      succes = MToolImage.ScaledLoad( RES, ButtonStateTypeToPihenoImageResId ( buttonstatetype ), imageRest45 );
		if ( succes )
		{
			   lastbuttonstate_rest45 = buttonstatetype;
		}

		textviewRest45.setTextColor( RES.getColor( ButtonStateTypeToColorResId( buttonstatetype ) ) );
	}

	/**
	 * Places the buttons in a box starting at xoffset/yoffset within the parent, sized width by
	 * height, with vspace between the two rows. Margins are used as absolute left/top positions,
	 * because no RelativeLayout rules are added.
	 */
	public void Resize( int xoffset, int yoffset, int width, int height, AlignMode alignmode, int vspace )
	{
		// Buttons are square, and two rows of them plus vspace fill the height. The three gaps
		// between the four columns share what width is left; this can go negative when the width
		// is too small.
		int size = (height-vspace)/2;
		int hspace = (width-(size*4))/3;

		int y0 =                            yoffset;
		int y1 = (yoffset+height);
		int y2 = y1-size;

		// The gap is acceptable at one eighth of a button. Four buttons plus three gaps of size/8
		// take 35*size/8, so size = width*8/35 is the largest square that still keeps that gap.
		if ( hspace < size/8 )              // shrink the buttons when the horizontal gap would be too small
		{
			// Example: width 400, height 210, vspace 10 gives size 100 and hspace 0, which is
			// below 12. So newsize = 3200/35 = 91 and hspace = (400-364)/3 = 12. In Center mode y0
			// moves down (100-91)/2 = 4, and y2 ends 4 above the bottom edge.
			int newsize = width*8/35;
			hspace = (width-(newsize*4))/3;

			if( alignmode == AlignMode.Center )
			y0 += (( size - newsize )/2);
			if( alignmode == AlignMode.Center )
			y2 = y1-newsize-(( size - newsize )/2);

			size = newsize;
		}

		// Columns are placed symmetrically around the centre. Continuing the example, x0 =
		// xoffset+200-97 = +103, x2 = +206 and x3 = +309. With the first column at xoffset and a
		// width of 91, each gap is 12.
		int x0 = (xoffset+ (width/2)          -(size + hspace /2));
		int x2 = (xoffset+ (width/2)          +(         hspace /2));
		int x3 = (xoffset+ (width  )          -(size));

		// Labels get the same square and position as their images, so text padding measured from
		// the square's top-left corner positions the text on the image.
		params = new RelativeLayout.LayoutParams( size, size );
		params.setMargins( xoffset, y0, 0, 0 );
		imageBreak15.setLayoutParams( params );

		params = new RelativeLayout.LayoutParams( size, size );
		params.setMargins( x0, y0, 0, 0 );
		imageBreak30.setLayoutParams( params );

		params = new RelativeLayout.LayoutParams( size, size );
		params.setMargins( x2, y0, 0, 0 );
		imageBreak45.setLayoutParams( params );

		params = new RelativeLayout.LayoutParams( size, size );
		params.setMargins( x3, y0, 0, 0 );
		imageRest9.setLayoutParams( params );

		params = new RelativeLayout.LayoutParams( size, size );
		params.setMargins( xoffset, y2, 0, 0 );
		imageRest9_3.setLayoutParams( params );

		params = new RelativeLayout.LayoutParams( size, size );
		params.setMargins( x0, y2, 0, 0 );
		imageRest11.setLayoutParams( params );

		params = new RelativeLayout.LayoutParams( size, size );
		params.setMargins( x2, y2, 0, 0 );
		imageRest24.setLayoutParams( params );

		params = new RelativeLayout.LayoutParams( size, size );
		params.setMargins( x3, y2, 0, 0 );
		imageRest45.setLayoutParams( params );

		// TEXTS above IMAGES
		params = new RelativeLayout.LayoutParams( size, size );
		params.setMargins( xoffset, y0, 0, 0 );
		textviewBreak15.setLayoutParams( params );

		params = new RelativeLayout.LayoutParams( size, size );
		params.setMargins( x0, y0, 0, 0 );
		textviewBreak30.setLayoutParams( params );

		params = new RelativeLayout.LayoutParams( size, size );
		params.setMargins( x2, y0, 0, 0 );
		textviewBreak45.setLayoutParams( params );

		params = new RelativeLayout.LayoutParams( size, size );
		params.setMargins( x3, y0, 0, 0 );
		textviewRest9.setLayoutParams( params );

		params = new RelativeLayout.LayoutParams( size, size );
		params.setMargins( xoffset, y2, 0, 0 );
		textviewRest9_3.setLayoutParams( params );

		params = new RelativeLayout.LayoutParams( size, size );
		params.setMargins( x0, y2, 0, 0 );
		textviewRest11.setLayoutParams( params );

		params = new RelativeLayout.LayoutParams( size, size );
		params.setMargins( x2, y2, 0, 0 );
		textviewRest24.setLayoutParams( params );

		params = new RelativeLayout.LayoutParams( size, size );
		params.setMargins( x3, y2, 0, 0 );
		textviewRest45.setLayoutParams( params );

		// Break labels are drawn at 38 percent of the button size and Rest labels at 20 percent,
		// in pixels. These sizes are set before the padding below, which reads each TextView's
		// text metrics.
		textviewBreak15.setTextSize( TypedValue.COMPLEX_UNIT_PX, size*38/100 );
		textviewBreak30.setTextSize( TypedValue.COMPLEX_UNIT_PX, size*38/100 );
		textviewBreak45.setTextSize( TypedValue.COMPLEX_UNIT_PX, size*38/100 );
		textviewRest9.setTextSize(   TypedValue.COMPLEX_UNIT_PX, size*20/100 );
		textviewRest9_3.setTextSize( TypedValue.COMPLEX_UNIT_PX, size*20/100 );
		textviewRest11.setTextSize(  TypedValue.COMPLEX_UNIT_PX, size*20/100 );
		textviewRest24.setTextSize(  TypedValue.COMPLEX_UNIT_PX, size*20/100 );
		textviewRest45.setTextSize(  TypedValue.COMPLEX_UNIT_PX, size*20/100 );

		// Sets the point inside the square where each label is centred. At size 100, a Break label
		// centres at (40,18) and a Rest label at (50,28); half the measured text width and height
		// is subtracted from these offsets.
		int paddingx0 = size*40/100; int paddingx5 = size*50/100;
		int paddingy0 = size*18/100; int paddingy5 = size*28/100;

		// The extra MToolTextMetric.AccentSpace term is subtracted from the top padding only.
		// Right and bottom padding stay 0, since the TextView is exactly the button's size.
		textviewBreak15.setPadding( paddingx0-(int)MToolTextMetric.TextWidth(    textviewBreak15)/2, paddingy0-(int)MToolTextMetric.TextHeight(    textviewBreak15)/2-MToolTextMetric.AccentSpace( textviewBreak15), 0 ,0 );
		textviewBreak30.setPadding( paddingx0-(int)MToolTextMetric.TextWidth(    textviewBreak30)/2, paddingy0-(int)MToolTextMetric.TextHeight(    textviewBreak30)/2-MToolTextMetric.AccentSpace( textviewBreak30), 0 ,0 );
		textviewBreak45.setPadding( paddingx0-(int)MToolTextMetric.TextWidth(    textviewBreak45)/2, paddingy0-(int)MToolTextMetric.TextHeight(    textviewBreak45)/2-MToolTextMetric.AccentSpace( textviewBreak45), 0 ,0 );
		textviewRest9.setPadding(   paddingx5-(int)MToolTextMetric.TextWidth(    textviewRest9)/2,   paddingy5-(int)MToolTextMetric.TextHeight(    textviewRest9)/2-MToolTextMetric.AccentSpace(   textviewRest9), 0 ,0 );
		textviewRest9_3.setPadding( paddingx5-(int)MToolTextMetric.TextWidth(    textviewRest9_3)/2, paddingy5-(int)MToolTextMetric.TextHeight(    textviewRest9_3)/2-MToolTextMetric.AccentSpace( textviewRest9_3), 0 ,0 );
		textviewRest11.setPadding(  paddingx5-(int)MToolTextMetric.TextWidth(    textviewRest11)/2,  paddingy5-(int)MToolTextMetric.TextHeight(    textviewRest11)/2-MToolTextMetric.AccentSpace(  textviewRest11), 0 ,0 );
		textviewRest24.setPadding(  paddingx5-(int)MToolTextMetric.TextWidth(    textviewRest24)/2,  paddingy5-(int)MToolTextMetric.TextHeight(    textviewRest24)/2-MToolTextMetric.AccentSpace(  textviewRest24), 0 ,0 );
		textviewRest45.setPadding(  paddingx5-(int)MToolTextMetric.TextWidth(    textviewRest45)/2,  paddingy5-(int)MToolTextMetric.TextHeight(    textviewRest45)/2-MToolTextMetric.AccentSpace(  textviewRest45), 0 ,0 );
	}

}
