/*
 * Builds a bar of five image buttons (web service, events, owner data, fines, planning) inside a
 * RelativeLayout and drives it, laid out as a row or, in the flat-phone case, as a column. One
 * constructor only keeps four image views supplied by the caller and later swaps their drawables
 * and transparency. The other creates the five views itself, derives spacing from the parent's
 * measured size and positions them from a layout-change listener. Subscription-level methods map a
 * level to per-button enabled flags, which are stored in fields and read again whenever the
 * buttons are redrawn. Each click goes to the given Handler as a Message, and a shared pushed flag
 * blocks further clicks until clearButtonIsPushed is called.
 */
package eu.renvirel.stygy.commonlibrary.Cpagehandler;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.stygy.commonlibrary.R;

/**
 * Holds both layout state (sizes, last bounds, created views) and enable state. The enable flags
 * start as true except the web service one, so the first layout draws that button with its
 * not-enabled image.
 */
public class CFunctionButtons {
    /**
     * Read once when the class loads; when false, every log helper below returns without writing
     * anything.
     */
    static Boolean debug=CGlobalDatas.Debug_version;
    /**
     * Tag used by the one-argument log helpers.
     */
    static String group = "CFunctionButtons";

    /**
     * Reused as a variable only: each button gets its own new params instance, so no two views
     * share one.
     */
    RelativeLayout.LayoutParams params;
    /**
     * first forces the layout listener to place the buttons on its first callback even if the
     * bounds did not change; the enable flags choose between normal and not-enabled drawables in
     * Resize and lanscapeResize.
     */
    Boolean
            first = true
            ,eventsenabled = true,ownerdataenabled = true
            ,finesenabled = true,planningenabled = true
            ,webserviceenabled = false;

    /**
     * Set by whichever button is clicked first and cleared only by clearButtonIsPushed, so once a
     * message has gone to the handler all five buttons ignore clicks until it is reset.
     */
    Boolean ButtonIsPushed = false;

    /**
     * Last bounds passed to Resize or lanscapeResize, kept so the six-argument setenabled can
     * redraw at the same size; all zero before the first layout callback.
     */
    int LEFT = 0, TOP = 0, WIDTH = 0, HEIGHT = 0;
    /**
     * Each listener ignores clicks when there is no handler, and then leaves ButtonIsPushed
     * untouched so a later click can still get through.
     */
    View.OnClickListener webservicehandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (handler != null && !ButtonIsPushed) {
                ButtonIsPushed = true;
                // A disabled button still sends its message; arg1 tells the receiver whether that
                // button was enabled.
                sendmessagetohandler(CGlobalHandlerTypes.PushWebServicesbutton,webserviceenabled);
            }
        }
    };
    /**
     * Same pattern as the web service listener, reporting the events flag; the three listeners
     * below follow it for their own flags.
     */
    View.OnClickListener eventshandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (handler != null && !ButtonIsPushed) {
                ButtonIsPushed = true;
                sendmessagetohandler(CGlobalHandlerTypes.PushEventsbutton,eventsenabled);
            }
        }
    };
    View.OnClickListener ownerdatahandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (handler != null && !ButtonIsPushed) {
                ButtonIsPushed = true;
                sendmessagetohandler(CGlobalHandlerTypes.PushOwnerdatabutton,ownerdataenabled);
            }
        }
    };
    View.OnClickListener fineshandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (handler != null && !ButtonIsPushed) {
                ButtonIsPushed = true;
                sendmessagetohandler(CGlobalHandlerTypes.PushFinesbutton,finesenabled);
            }
        }
    };
    View.OnClickListener planninghandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (handler != null && !ButtonIsPushed) {
                ButtonIsPushed = true;
                sendmessagetohandler(CGlobalHandlerTypes.PushPlanningbutton,planningenabled);
            }
        }
    };

    Context context;

    /**
     * Caller-supplied views, used only by the four-Boolean setenabled; the layout constructor
     * leaves them unset.
     */
    ImageView imageevents,imageplanning,imagefines,imagewebaetr;
    /**
     * May be null; then clicks are dropped and sendmessagetohandler returns early.
     */
    Handler handler;
    Resources RES;

    /**
     * Outer margin around the bar, applied directly as layout margins.
     */
    int gap;
    int button_height;
    /**
     * Extra spacing between neighbouring buttons beyond gap, computed once from the parent's
     * measured size in the layout constructor and not recomputed when the layout later changes.
     */
    int intermediate_gap;

    /**
     * Used in the size and spacing formulas; the views and their positions are written out for
     * exactly five buttons, so changing this alone adds or removes no button.
     */
    static final  int noButtons=5;

    /**
     * Views created by the layout constructor and added to its RelativeLayout.
     */
    ImageView webservice, events,ownerdata, fines, planning;

    /**
     * Keeps references only: it creates no views, attaches no click listeners and leaves the size
     * fields at zero, so only the four-Boolean setenabled works on what it stores.
     */
    public CFunctionButtons(Context context, ImageView imagewebaetr, ImageView imageevents
            , ImageView imagefines, ImageView imageplanning
            , Handler handler) {
        this.context=context;
        this.imagewebaetr=imagewebaetr;
        this.imageevents=imageevents;
        this.imagefines=imagefines;
        this.imageplanning=imageplanning;
        this.handler=handler;
    }
    public CFunctionButtons(RelativeLayout view, int gap, int button_height, Boolean isphone_flat,Handler handler) {

        // The flat-phone path returns after CFunctionButtonsLandscape, which does the whole setup
        // itself, so nothing below runs twice.
        if (isphone_flat) {
            myLog("button_height = " + button_height);
            CFunctionButtonsLandscape(view, gap, button_height,handler);
            return;
        }
        RES=view.getResources();
        this.gap = gap;
        this.button_height = button_height;
        this.handler=handler;
        // Spacing comes from the parent's measured width, so the parent must already be measured.
        // Example: width 1000, button 150, gap 10 gives (1000 - 750 - 20) / 4 = 57 by integer
        // division, minus 10 = 47.
        intermediate_gap=((view.getMeasuredWidth()-button_height*noButtons-gap*2)/(noButtons-1))-gap;
        myLog("intermediate_gap = " + intermediate_gap+" gap = "+ this.gap);
        // The listener, not the constructor, does the placement: it runs Resize with the parent's
        // new width and height.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // Only changed, non-empty bounds trigger a new layout, while first lets the very
                // first callback through regardless.
                if (((left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) && left != right && top != bottom) || first) {
                    first = false;
                    myLog("right = " + right + " left = " + left
                    );
                    Resize(left,top,right - left, bottom-top);
                }
            }
        });
        // Context of the parent, also used later by Resize to load drawables.
        context = view.getContext();
        webservice=new ImageView(context);
        events = new ImageView(context);
        ownerdata = new ImageView(context);
        fines = new ImageView(context);
        planning = new ImageView(context);

        // Added in this order with no layout rules, so each view's position comes only from the
        // margins set in Resize.
        view.addView(webservice);
        view.addView(events);
        view.addView(ownerdata);
        view.addView(fines);
        view.addView(planning);
        webservice.setPadding(0,0,0,0);
        events.setPadding(0, 0, 0, 0);
        ownerdata.setPadding(0,0, 0,0);
        fines.setPadding(0, 0, 0, 0);
        planning.setPadding(0, 0, 0, 0);

        // All five buttons share ButtonIsPushed through these listeners.
        webservice.setOnClickListener(webservicehandler);
        events.setOnClickListener(eventshandler);
        ownerdata.setOnClickListener(ownerdatahandler);
        fines.setOnClickListener(fineshandler);
        planning.setOnClickListener(planninghandler);
    }

    /**
     * LEFT and TOP are stored but not used for placement: every position is a left margin derived
     * from WIDTH, button_height, gap and intermediate_gap, and every top margin equals gap.
     * Continuing the example (width 1000, button 150, gap 10, intermediate_gap 47), the left
     * margins come out as 10, 188, 397, 558 and 835.
     */
    protected void Resize(int LEFT,int TOP, int WIDTH,int HEIGHT) {
        this.LEFT=LEFT;
        this.TOP=TOP;
        this.WIDTH=WIDTH;
        this.HEIGHT=HEIGHT;

        int left=button_height+gap+gap/2+intermediate_gap/2;
        // boxwidth is used only as the right margin of the fines button.
        int boxwidth=button_height+gap;
        params=new RelativeLayout.LayoutParams(button_height,button_height);
        params.setMargins(gap,gap,gap/2-intermediate_gap/2,gap);
        webservice.setLayoutParams(params);
        webservice.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The enable flags are read on every call, so a redraw after setenabled picks up the new
        // drawables.
        if (webserviceenabled) {
            webservice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.webaetr));
        } else {
            webservice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.webaetrnotenabled));
        }

        params=new RelativeLayout.LayoutParams(button_height,button_height);
        params.setMargins(left,gap,gap+intermediate_gap,gap);
        events.setLayoutParams(params);
        events.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (eventsenabled) {
            events.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.events));
        } else {
            events.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.eventsnotenabled));
        }
        myLog("WIDTH = " + WIDTH + " boxwidth = " + left+" button_height = " + button_height);
        // Centres the third button on WIDTH, shifted left by half of gap and half of
        // intermediate_gap.
        int left0 = WIDTH / 2 - button_height / 2-gap/2-intermediate_gap/2;
        myLog("1. left = " + left0);
        params = new RelativeLayout.LayoutParams(button_height, button_height);
        params.setMargins(left0, gap, gap + intermediate_gap, gap);
        ownerdata.setLayoutParams(params);
        ownerdata.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (ownerdataenabled) {
            ownerdata.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ownerdata));
        } else {
            ownerdata.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ownerdatanotenebled));
        }
        myLog("WIDTH = " + WIDTH + " this.button_height = " + this.button_height
                + " gap = "+gap +" intermediate_gap = "+intermediate_gap);
        // The fourth and fifth positions are measured back from the right edge, so they follow
        // WIDTH rather than the spacing of the first two.
        int left2=WIDTH-gap*2-intermediate_gap*2-button_height*2-gap/2-intermediate_gap/2;
        myLog("2. left = " + left2);
        params = new RelativeLayout.LayoutParams(button_height, button_height);
        params.setMargins(left2, gap, left2 + boxwidth, gap);
        fines.setLayoutParams(params);
        fines.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        myLog(" finesenabled = " + finesenabled.toString());
        if (finesenabled) {
            fines.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fines));
        } else {
            fines.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.finesnotenabled));
        }
        left2=WIDTH-gap-button_height-gap/2;
        myLog("3. left = " + left2);
        params = new RelativeLayout.LayoutParams(button_height, button_height);
        params.setMargins(left2, gap, WIDTH-gap, gap);
        planning.setLayoutParams(params);
        planning.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        myLog(" planningenabled = " + planningenabled.toString());
        if (planningenabled) {
            planning.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.planning));
        } else {
            planning.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.planningnotenabled));
        }
    }

    /**
     * Maps a subscription level to the four flags of the caller-supplied views; a null level
     * returns with nothing changed. For the NULL constant, a JSON response enables all four,
     * otherwise a payment enables web service and events, otherwise only web service stays
     * enabled. simple enables web service and events; first_test and full enable all four. Levels
     * not listed leave everything as it was.
     */
    public void setenabled(SubscriptionLevels subscriptionLevel,Boolean hasJsonResponse,Boolean isPaymnent) {
        myLog("setenabled");
        if (subscriptionLevel==null) {
            return;
        }
        myLog("subscriptionLevel = " + subscriptionLevel.name());
        switch (subscriptionLevel) {
            case NULL:
                if (hasJsonResponse) {
                    myLog("hasJsonResponse");
                    setenabled(true, true, true, true);
                }  else if (isPaymnent) {
                    myLog("Hasddd");
                    setenabled(true, true, false, false);
                } else {
                    setenabled(true, false, false, false);
                }
                break;

            case simple:

                setenabled(true, true, false, false);
                break;
            case first_test:
                setenabled(true, true, true, true);
                break;
            case full:
                setenabled(true, true, true, true);
                break;
        }
    }
    /**
     * Same mapping as the three-argument form, but owner data is added and follows events in every
     * case. It goes through the six-argument setenabled, which redraws the buttons created by the
     * layout constructor; isLandscape picks the column or row layout for that redraw.
     */
    public void setenabled(SubscriptionLevels subscriptionLevel,Boolean isLandscape,Boolean hasJsonResponse,Boolean isPayment) {
        myLog("setenabled");
        if (subscriptionLevel==null) {
            return;
        }
        myLog("setenabled subscriptionLevel = " + subscriptionLevel.name());
        switch (subscriptionLevel) {
            case NULL:
                if (hasJsonResponse) {
                    myLog("hasJsonResponse");
                    setenabled(true,true, true, true,true,isLandscape);
                }  else if (isPayment) {
                    myLog("Hasddd");
                    setenabled(true,true, true, false, false,isLandscape);
                } else {
                    setenabled(true,false, false, false, false,isLandscape);
                }
                break;

            case simple:

                setenabled(true,true, true, false, false,isLandscape);
                break;
            case first_test:
                setenabled(true,true, true, true,true,isLandscape);
                break;
            case full:
                setenabled(true,true, true, true,true,isLandscape);
                break;
        }
    }

    /**
     * Re-arms all five buttons after a click; until this runs, every click is ignored.
     */
    public void clearButtonIsPushed() {
        ButtonIsPushed=false;
    }

    /**
     * Stores four flags and redraws the caller-supplied views at once: enabled buttons are fully
     * opaque, disabled ones get their not-enabled drawable at 0.6 alpha. ownerdataenabled is not
     * changed here, so the log line shows its current field value.
     */
    public void setenabled(Boolean webserviceenabled,Boolean eventsenabled, Boolean finesenabled, Boolean planningenabled) {
        myLog(
                "eventsenabled = " + eventsenabled.toString()
                        + " ownerdataenabled = " + ownerdataenabled.toString()
                        + " finesenabled = " + finesenabled.toString()
                        + " planningenabled = " + planningenabled.toString()
        );
        this.webserviceenabled = webserviceenabled;
        this.eventsenabled = eventsenabled;
        this.finesenabled = finesenabled;
        this.planningenabled = planningenabled;
        imagewebaetr.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (webserviceenabled) {
            imagewebaetr.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.webaetr));
            imagewebaetr.setAlpha(1.0f);
        } else {
            imagewebaetr.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.webaetrnotenabled));
            imagewebaetr.setAlpha(0.6f);
        }
        imageevents.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (eventsenabled) {
            imageevents.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.events));
            imageevents.setAlpha(1.0f);
        } else {
            imageevents.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.eventsnotenabled));
            imageevents.setAlpha(0.6f);
        }
        imagefines.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (finesenabled) {
            imagefines.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fines));
            imagefines.setAlpha(1.0f);
        } else {
            imagefines.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.finesnotenabled));
            imagefines.setAlpha(0.6f);
        }
        if (planningenabled) {
            imageplanning.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.planning));
            imageplanning.setAlpha(1.0f);
        } else {
            imageplanning.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.planningnotenabled));
            imageplanning.setAlpha(0.6f);
        }
    }

    /**
     * Stores all five flags, then lays the created buttons out again at the last bounds recorded
     * by the layout listener; these are still zero before the first callback. isLandscape selects
     * the positioning method, so passing the orientation chosen at construction keeps the result
     * consistent with the listener.
     */
    public void setenabled(Boolean webserviceenabled,Boolean eventsenabled, Boolean ownerdataenabled,Boolean finesenabled, Boolean planningenabled,Boolean isLandscape) {
        myLog(
                "eventsenabled = " + eventsenabled.toString()
                        + " ownerdataenabled = " + ownerdataenabled.toString()
                        + " finesenabled = " + finesenabled.toString()
                        + " planningenabled = " + planningenabled.toString()
        );
        this.webserviceenabled = webserviceenabled;
        this.eventsenabled = eventsenabled;
        this.ownerdataenabled = ownerdataenabled;
        this.finesenabled = finesenabled;
        this.planningenabled = planningenabled;

        if (! isLandscape) {
            Resize(LEFT, TOP, WIDTH, HEIGHT);
        } else {
            lanscapeResize(LEFT,TOP,WIDTH,HEIGHT);
        }
    }

    /**
     * what carries the enum ordinal, so the receiver decodes by position and reordering
     * CGlobalHandlerTypes changes the codes; arg1 is 1 for an enabled button and 0 otherwise.
     * obtainMessage reuses a pooled Message where one is available.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes type,Boolean message) {
        if (handler==null) {
            return;
        }
        Message msg=handler.obtainMessage();
        msg.what=type.ordinal();
        msg.arg1=message?1:0;
        handler.sendMessage(msg);
    }

    // Button size when all buttons and their gaps fit into the width, otherwise the height minus the outer gaps
    public static int countButtonssizes(int WIDTH, int HEIGHT,int gap,Boolean isphone_flat) {
        // Example: width 1000, gap 10 gives (1000 - 60) / 5 = 188, and 188 * 5 + 60 = 1000 fits,
        // so 188 is returned. The flat-phone case measures along the height instead.
        if (isphone_flat) {
            return countButtonssizeslandscape(WIDTH,HEIGHT,gap);
        }
        final int boy = WIDTH - gap * (noButtons + 1),height=HEIGHT-gap*2;
        final int button_height1 = boy / noButtons;
        if (button_height1*noButtons+(noButtons+1)*gap <= WIDTH) {
              return button_height1;
        }
        return height;
    }

    /**
     * Column counterpart of the row setup, with the same views, listeners and order, but
     * intermediate_gap comes from the measured height and the layout listener calls
     * lanscapeResize.
     */
    private void CFunctionButtonsLandscape(RelativeLayout view, int gap, int button_height, Handler handler) {
        myLog("CFunctionButtonsLandscape");
        RES=view.getResources();
        this.gap = gap;
        this.button_height = button_height;
        this.handler=handler;
        // Example: height 1000, button 150, gap 10 gives (1000 - 750 - 20) / 4 - 10 = 47.
        intermediate_gap=(view.getMeasuredHeight()-button_height*noButtons-gap*2)/(noButtons-1)-gap;
        myLog("view.getMeasuredHeight() = "+view.getMeasuredHeight()+" button_height = "+button_height+" intermediate_gap = " + intermediate_gap+" gap = "+ this.gap);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                if (((left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) && left != right && top != bottom) || first) {
                    first = false;
                    myLog("right = " + right + " left = " + left
                    );
                    lanscapeResize(left,top,right - left, bottom-top);
                }
            }
        });
        context = view.getContext();
        webservice=new ImageView(context);
        events = new ImageView(context);
        ownerdata = new ImageView(context);
        fines = new ImageView(context);
        planning = new ImageView(context);


        view.addView(webservice);
        view.addView(events);
        view.addView(ownerdata);
        view.addView(fines);
        view.addView(planning);
        webservice.setPadding(0,0,0,0);
        events.setPadding(0, 0, 0, 0);
        ownerdata.setPadding(0,0, 0,0);
        fines.setPadding(0, 0, 0, 0);
        planning.setPadding(0, 0, 0, 0);

        webservice.setOnClickListener(webservicehandler);
        events.setOnClickListener(eventshandler);
        ownerdata.setOnClickListener(ownerdatahandler);
        fines.setOnClickListener(fineshandler);
        planning.setOnClickListener(planninghandler);
    }

    /**
     * Centres every button horizontally with equal left and right margins and places each by its
     * top margin. With width 200, height 1000, button 150, gap 10 and intermediate_gap 47, the
     * left margin is 25 and the top margins are 10, 235, 397, 558 and 765.
     */
    protected void lanscapeResize(int LEFT,int TOP, int WIDTH,int HEIGHT) {
        myLog("lanscapeResize start WIDTH = "+WIDTH+" HEIGHT = "+HEIGHT);
        this.LEFT=LEFT;
        this.TOP=TOP;
        this.WIDTH=WIDTH;
        this.HEIGHT=HEIGHT;
        int left=(WIDTH-button_height)/2;
        params=new RelativeLayout.LayoutParams(button_height,button_height);
        params.setMargins(left,gap,left,gap/2+intermediate_gap/2);
        webservice.setLayoutParams(params);
        webservice.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (webserviceenabled) {
            webservice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.webaetr));
        } else {
            webservice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.webaetrnotenabled));
        }

        int top=button_height+gap+intermediate_gap+gap/2+intermediate_gap/2;
        myLog("lanscape button_height = " + button_height);
        params=new RelativeLayout.LayoutParams(button_height,button_height);
        params.setMargins(left,top,left,button_height+gap/2+intermediate_gap/2);
        events.setLayoutParams(params);
        events.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (eventsenabled) {
            events.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.events));
        } else {
            events.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.eventsnotenabled));
        }

        // Centres the third button on HEIGHT with the same half-gap shift as the row layout.
        top = HEIGHT / 2 - button_height / 2-gap/2-intermediate_gap/2;
        myLog("1. top = " + top + " this.button_height = " + this.button_height);
        params = new RelativeLayout.LayoutParams(button_height, button_height);
        params.setMargins(left, top, left, button_height+gap/2+intermediate_gap/2);
        ownerdata.setLayoutParams(params);
        ownerdata.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (ownerdataenabled) {
            ownerdata.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ownerdata));
        } else {
            ownerdata.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ownerdatanotenebled));
        }

        myLog("WIDTH = " + WIDTH + " this.button_height = " + this.button_height
                + " gap = "+gap +" intermediate_gap = "+intermediate_gap);
        // The last two buttons are measured up from the bottom edge, so they track HEIGHT.
        top=HEIGHT-gap*2-intermediate_gap*2-button_height*2-gap/2-intermediate_gap/2;
        myLog("2. left = " + top);
        params = new RelativeLayout.LayoutParams(button_height, button_height);
        params.setMargins(left, top, left, gap);
        fines.setLayoutParams(params);
        fines.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        myLog(" finesenabled = " + finesenabled.toString());
        if (finesenabled) {
            fines.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fines));
        } else {
            fines.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.finesnotenabled));
        }
        top=HEIGHT-gap-intermediate_gap-button_height-gap/2-intermediate_gap/2;
        myLog("3. left = " + top);
        params = new RelativeLayout.LayoutParams(button_height, button_height);
        params.setMargins(left, top, left, gap);
        planning.setLayoutParams(params);
        planning.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        myLog(" planningenabled = " + planningenabled.toString());
        if (planningenabled) {
            planning.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.planning));
        } else {
            planning.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.planningnotenabled));
        }
    }


    // Button size when all buttons and their gaps fit into the height, otherwise the width minus the outer gaps
    public static int countButtonssizeslandscape(int WIDTH, int HEIGHT,int gap) {
        // Example: height 1000, gap 10 gives (1000 - 60) / 5 = 188, and 188 * 5 + 60 = 1000 fits
        // exactly, so 188 is returned.
        final int boy = HEIGHT - gap * (noButtons + 1), width = WIDTH-gap*2;
        final int height2 = boy / noButtons;
        if (height2*noButtons+gap*(noButtons+1) <= HEIGHT) {
            return height2;
        }
        return width;
    }


    /**
     * Every logging path ends here and writes with Log.e, tagged with the given tag or with group.
     */
    private static void myLoge(String Tag, String info) {
        if (debug) {
            Log.e(Tag, info);
        }
    }

    private static void myLoge(String info) {
        if (debug) {
            myLoge(group, info);
        }
    }

    /**
     * Forwards to myLoge, so ordinary log calls also appear at error level.
     */
    private static void myLog(String Tag, String info) {
        if (debug) {
            myLoge(Tag, info);
        }
    }

    private static void myLog(String info) {
        if (debug) {
            myLog(group, info);
        }
    }

}
