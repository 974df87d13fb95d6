/*
 * Static helpers that find, build and restyle Android views for an activity. Most lookups go
 * through findView, and the View-based overloads skip a null view, so a zero id or a missing view
 * makes many setters do nothing. Sizes are given in dip and converted with util.Dip before they
 * are applied. New text views, buttons and edit fields get fixed text sizes and black text. Title
 * styles the shared title bar from the setup, enabled and profile settings. TimeDate_Picker
 * prepares a Time value for a date/time picker, registers click handlers and then calls
 * updateDisplay to fill the date and time buttons.
 */
package com.belbelor.android;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;

public class util_disp
{

/**
 * LinLay and setLayout pass these same instances to every view that uses them, so changing their
 * fields would change all of those views.
 */
public static ViewGroup.LayoutParams 	wwLayout	= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);	// width=WRAP_CONTENT height=WRAP_CONTENT
public static ViewGroup.LayoutParams 	fwLayout	= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);	// width=FILL_PARENT height=WRAP_CONTENT

/**
 * Casts v to ImageView, so a caller passing a nonzero dr_id must pass an image view. A dr_id of 0
 * leaves the current image untouched.
 */
private static void SetImg(View v, int dr_id)
//####################################################
{
	if (v != null && dr_id != 0)
	{
		ImageView iv = (ImageView)v;
		iv.setImageResource(dr_id);
	}
}

/**
 * INVISIBLE hides the view but keeps its space in the layout, unlike VGone.
 */
public static int VInvs(boolean visible)
//#################################
{
	if (visible)
		return android.view.View.VISIBLE;
	return android.view.View.INVISIBLE;
}

/**
 * GONE removes the view from the layout, so its neighbours close up the space.
 */
public static int VGone(boolean visible)
//#################################
{
	if (visible)
		return android.view.View.VISIBLE;
	return android.view.View.GONE;
}

/**
 * Returns null for a null activity or a zero id, so the callers' null checks turn the whole call
 * into a no-op.
 */
private static View findView(Activity activity, int a_id)
//####################################################
{
	if (activity != null && a_id != 0)
		return activity.findViewById(a_id);
	return null;
}

/**
 * A null view counts as not visible, and both INVISIBLE and GONE give false.
 */
public static boolean IsVisible(View v)
//#################################
{
	return (v != null && v.getVisibility() == View.VISIBLE);
}

public static boolean IsVisible(Activity activity, int a_id)
//#################################
{
	return IsVisible(findView(activity, a_id));
}


public static void Visible(View v, boolean visible)
//####################################################
{
	if (v != null)
		v.setVisibility(VInvs(visible));
}

/**
 * Visibility is set before the image, and both steps skip a view that could not be found.
 */
public static void Visible(Activity activity, int a_id, int dr_id, boolean visible)
//####################################################
{
	View v = findView(activity, a_id);
	Visible(v, visible);
	SetImg(v, dr_id);
}

public static void Visible(Activity activity, int a_id, boolean visible)
//####################################################
{
	Visible(activity, a_id, 0, visible);
}

public static void VisibleGone(View v, boolean visible)
//####################################################
{
	if (v != null)
		v.setVisibility(VGone(visible));
}

/**
 * Same as the Visible overload, but a hidden view gives up its space.
 */
public static void VisibleGone(Activity activity, int a_id, int dr_id, boolean visible)
//####################################################
{
	View v = findView(activity, a_id);
	VisibleGone(v, visible);
	SetImg(v, dr_id);
}

public static void VisibleGone(Activity activity, int a_id, boolean visible)
//####################################################
{
	VisibleGone(activity, a_id, 0, visible);
}

/**
 * Applies one flag to both views so that a pair such as a label and its icon always shows or hides
 * together.
 */
public static void VisibleGone2(View v1, View v2, boolean visible)
//####################################################
{
	VisibleGone(v1, visible);
	VisibleGone(v2, visible);
}

public static void VisibleGone2(Activity activity, int txtID, int iconID, boolean visible)
//####################################################
{
	VisibleGone(activity, txtID, visible);
	VisibleGone(activity, iconID, visible);
}

/**
 * A negative width means FILL_PARENT, while zero or more is taken as dip. For example, width 100
 * becomes util.Dip(activity, 100) pixels. The size goes to setTextSize, which reads it as scaled
 * pixels.
 */
public static TextView TxtView(Activity activity, String t, int size, boolean bold, int width)
//####################################################
{
	int w = ViewGroup.LayoutParams.FILL_PARENT;
	if (width >= 0)
		w = util.Dip(activity, width);

	TextView tv = new TextView(activity);
	tv.setLayoutParams(new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
	tv.setTextSize(size);
	tv.setTextColor(Color.BLACK);
	tv.setText(t);
	if (bold) tv.setTypeface(null, Typeface.BOLD);
	return tv;
}

public static TextView TxtView(Activity activity, String t, int size, boolean bold)
//####################################################
{
	return TxtView(activity, t, size, bold, -1);
}

/**
 * Defaults are 11sp, not bold, and full parent width.
 */
public static TextView TxtView(Activity activity, String t)
//####################################################
{
	return TxtView(activity, t, 11, false, -1);
}

/**
 * The two leading spaces indent the title text. White replaces the black set by TxtView.
 */
public static TextView TitleView(Activity activity, String t, int width)
//####################################################
{
	TextView tv = TxtView(activity, "  " + t, 16, false, width);
	tv.setTextColor(Color.WHITE);
	return tv;
}

/**
 * The id comes from setup.title_txt, and Title relies on the activity's layout containing that
 * view.
 */
public static TextView TitleRsc(Activity activity)
//####################################################
{
	return (TextView)activity.findViewById(setup.title_txt);
}

/**
 * Each style step runs only when its setting is nonzero or enabled. The screenshot step runs last,
 * so its red bar and black text override the earlier colours.
 */
public static void Title(final Activity activity, String title)
//####################################################
{
	TextView tv = TitleRsc(activity);
	// An empty title keeps the text already in the layout. title must not be null.
	if (!title.equals(""))
		tv.setText(title);

	if (setup.titleColor != 0)
		tv.setTextColor(setup.titleColor);

	if (enabled.smallTitle)
		tv.setTextSize(16);

	LinearLayout la = (LinearLayout)activity.findViewById(setup.title_bar);
	if (profile.draw_title != 0)
		la.setBackgroundResource(profile.draw_title);

	if (enabled.screenshot_red && screenshot.active())
	{
		la.setBackgroundColor(Color.RED);
		tv.setTextColor(Color.BLACK);
	}
}

public static void Title(final Activity activity, int titleID)
//####################################################
{
	Title(activity, util.RS(activity, titleID));
}

/**
 * Passing "" applies only the styling and leaves the layout's title text as it is.
 */
public static void Title(Activity activity)		// no title
//####################################################
{
	Title(activity, "");
}

public static Button ButtonView(Activity activity)
//####################################################
{
	Button b = new Button(activity);
	b.setTextSize(14);
	b.setTextColor(Color.BLACK);
	return b;
}

/**
 * The background comes from R.color.edit. Padding is 5dip left and right and 10dip top and bottom,
 * converted by setPadding.
 */
public static EditText EditTextView(Activity activity)
//####################################################
{
	EditText t = new EditText(activity);
	t.setTextSize(14);
	t.setTextColor(Color.BLACK);
	t.setBackgroundColor(activity.getResources().getColor(R.color.edit));
	setPadding(activity, t, 5, 10, 5, 10);
	return t;
}

/**
 * A red button gets normal weight and Color.RED, while any other gets bold with the colour
 * resource textCol. button_id is a string resource id for setText.
 */
public static void SButton(Activity activity, int button_id, boolean isRed, Button b, int textCol)
//####################################################
{
	int tf = Typeface.BOLD;
	if (isRed)
		tf = Typeface.NORMAL;

	int c;
	if (isRed)
		c = Color.RED;
	else
		c = activity.getResources().getColor(textCol);

	b.setText(button_id);
	b.setTypeface(null, tf);
	b.setTextColor(c);
}

/**
 * Each side is converted from dip on its own.
 */
public static void setPadding(Activity activity, View v, int l, int t, int r, int b)	// v != null
//####################################################
{
	if (v != null)
		v.setPadding(util.Dip(activity, l), util.Dip(activity, t), util.Dip(activity, r), util.Dip(activity, b));
}

public static void setW(Activity activity, TextView v, int width)	// v != null
//####################################################
{
	if (v != null)
		v.setWidth(util.Dip(activity, width));
}

/**
 * The found view must be a TextView or the cast fails. A missing view is skipped by setW.
 */
public static void setW(Activity activity, int a_id, int width)
//####################################################
{
	TextView v = (TextView)activity.findViewById(a_id);
	setW(activity, v, width);
}

/**
 * util.BlkWidth produces a dip width first, which setW then converts to pixels.
 */
public static void setBlkW(Activity activity, TextView v, int width)	// v != null
//####################################################
{
	setW(activity, v, util.BlkWidth(activity, width));
}

public static void setH(Activity activity, TextView v, int height)	// v != null
//####################################################
{
	if (v != null)
		v.setHeight(util.Dip(activity, height));
}

public static void setWH(Activity activity, TextView v, int width, int height)	// v != null
//####################################################
{
	setW(activity, v, width);
	setH(activity, v, height);
}

/**
 * fw picks the shared FILL_PARENT-width params, and otherwise wrap-content is used on both axes.
 */
private static LinearLayout LinLay(Activity activity, boolean fw, int orientation)
//###########################################
{
	LinearLayout la = new LinearLayout(activity);
	la.setLayoutParams(fw? fwLayout: wwLayout);
	la.setOrientation(orientation);
	return la;
}

public static LinearLayout LinLay_HORIZONTAL(Activity activity)
//###########################################
{
	return LinLay(activity, false, LinearLayout.HORIZONTAL);
}

public static LinearLayout LinLay_HORIZONTAL_FW(Activity activity)
//###########################################
{
	return LinLay(activity, true, LinearLayout.HORIZONTAL);
}

public static LinearLayout LinLay_VERTICAL(Activity activity)
//###########################################
{
	return LinLay(activity, false, LinearLayout.VERTICAL);
}

public static LinearLayout LinLay_VERTICAL_FW(Activity activity)
//###########################################
{
	return LinLay(activity, true, LinearLayout.VERTICAL);
}

/**
 * part2 selects the bar2_color resource instead of bar_color.
 */
public static LinearLayout LogBar(Activity activity, boolean part2)
//###########################################
{
	return LogBar(activity, part2? R.color.bar2_color: R.color.bar_color);
}

public static LinearLayout LogBar(Activity activity, int colRsc)	// activity != null
//###########################################
{
	LinearLayout la = LinLay_HORIZONTAL(activity);
	// Replaces the shared wrap-content params from LinLay with full width and a fixed height of
	// 23dip.
	la.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, util.Dip(activity, 23)));

	int tbColor = activity.getResources().getColor(colRsc);
	la.setBackgroundColor(tbColor);
	return la;
}

/**
 * A negative size means WRAP_CONTENT, while zero or more is in dip. For example, w=-1 and h=40
 * gives a wrap-content width and a height of util.Dip(activity, 40).
 */
public static void setLayoutWH(Activity activity, View v, int w, int h)
//####################################################
{
	if (v != null)
	{
		if (w >= 0)
			w = util.Dip(activity, w);
		else
			w = ViewGroup.LayoutParams.WRAP_CONTENT;

		if (h >= 0)
			h = util.Dip(activity, h);
		else
			h = ViewGroup.LayoutParams.WRAP_CONTENT;

		v.setLayoutParams(new ViewGroup.LayoutParams(w, h));
	}
}

public static void setLayoutW(Activity activity, View v, int w)
//####################################################
{
	setLayoutWH(activity, v, w, -1);
}

public static void setLayoutH(Activity activity, View v, int h)
//####################################################
{
	setLayoutWH(activity, v, -1, h);
}

public static void setLayout(Activity activity, View v)
//####################################################
{
	if (v != null)
		v.setLayoutParams(wwLayout);
}

/**
 * A width of 0 means full parent width, and any other width is in dip. The height is a fixed 1
 * pixel, so the view draws a thin horizontal rule in col.
 */
public static TextView SepLine(Activity activity, int col, int width)
//####################################################
{
	if (width == 0)
		width = ViewGroup.LayoutParams.FILL_PARENT;
	else
		width = util.Dip(activity, width);
	TextView tv = new TextView(activity);
	tv.setBackgroundColor(col);
	tv.setLayoutParams(new ViewGroup.LayoutParams(width, 1));
	return tv;
}

public static TextView SepLine(Activity activity)
//###########################################
{
	return SepLine(activity, activity.getResources().getColor(R.color.ltgray), 0);
}

/**
 * Draws a black rule 320dip wide.
 */
public static TextView SepLineB(Activity activity)
//###########################################
{
	return SepLine(activity, Color.BLACK, 320);
}

public static TextView SetTextView(Activity activity, int a_id, String txt)
//###########################################
{	// set TextView txt for (TextView)activity.findViewById(a_id)
	// A zero id returns null without a lookup. Otherwise the found view must be a TextView.
	return (a_id == 0 ? null : SetTextView(activity.findViewById(a_id), txt));
}

public static TextView SetTextView(View v, String txt)
//####################################################
{	// set TextView txt for TextView v
	TextView tv = null;
	// A null v casts to null, and no text is set.
	tv = (TextView)v;
	if (tv != null)
		tv.setText(txt);
	return tv;
}

public static EditText SetEditText(Activity activity, int a_id, String txt, String def)
//####################################################
{	// set EditText txt for (EditText)activity.findViewById(a_id)
	return (a_id == 0 ? null : SetEditText(activity.findViewById(a_id), txt, def));
}

public static EditText SetEditText(View v, String txt, String def)
//####################################################
{	// set EditText txt for EditText v
	// An empty txt is replaced by def. txt must not be null when v is found.
	EditText te = (EditText)v;
	if (v != null)
		te.setText(txt.equals("") ? def : txt);
	return te;
}

public static EditText SetEditText(Activity activity, int a_id, String txt)
//####################################################
{	// set EditText txt for (EditText)activity.findViewById(a_id)
	return SetEditText(activity, a_id, txt, "");
}

/**
 * Each wrapper reads a field's text and passes it through an SDK_util cleaning function. A null
 * field gives "".
 */
public static String EditText_CutSP_SCCL(EditText t)
//#######
{
	return (t == null ? "" : SDK_util.CutSP_SCCL(t.getText().toString()));
}

public static String EditText_CutSP_Spec(EditText t)
//#######
{
	return (t == null ? "" : SDK_util.CutSpec(t.getText().toString()));
}

public static String EditText_CutSP_CLE(EditText t)
//#######
{
	return (t == null ? "" : SDK_util.CutSP_CLE(t.getText().toString(), false));
}

public static String EditText_CutSP_CLT(EditText t)
//#######
{
	return (t == null ? "" : SDK_util.CutSP_CLT(t.getText().toString()));
}

public static String Button_CutSP_SCCL(Button t)
//#######
{
	return (t == null ? "" : SDK_util.CutSP_SCCL(t.getText().toString()));
}

/**
 * Formats dt.time as ISO 8601 through TimeMilli and Time8601, then splits it into localized date
 * and time strings. The three button ids must resolve to buttons in the layout.
 */
public static void updateDisplay(Activity activity, tzTime dt, boolean allDayCFG, int cln_txting, int pickDateO, int pickDate, int pickTime, boolean curVisible, boolean viewNum)
//###########################################
{
	String IETF 	= util_time.Time8601(util_time.TimeMilli(dt.time, false), true);
	String Day		= util_time.LDate(IETF);
	String Time		= util_time.LTime(IETF);

	// When allDayCFG is false, the day text becomes a single space and viewNum is forced true.
	// Only the pickDateO button can then show, and pickDate and pickTime are hidden.
	if (!allDayCFG)
	{
		Day = " ";
		viewNum = true;
	}

	TextView aTXT = (TextView)activity.findViewById(cln_txting);
	util.ActiveView(aTXT, allDayCFG);
	VisibleGone(aTXT, curVisible);

	Button DO = (Button)activity.findViewById(pickDateO);
	// pickDateO shows only when viewNum and curVisible are both true. The date and time pair shows
	// only when viewNum is false, so at most one group is visible.
	VisibleGone(DO, viewNum && curVisible);
	DO.setText(Day);

	Button D = (Button)activity.findViewById(pickDate);
	VisibleGone(D, !viewNum && curVisible);
	D.setText(Day);

	Button T = (Button)activity.findViewById(pickTime);
	VisibleGone(T, !viewNum && curVisible);
	T.setText(Time);
}

/**
 * Copies dt into forceTime, then pins the clock for date-only values. An end date gets 23:59:00
 * and a start date gets 00:00:00. Afterwards it registers click handling on the four views and
 * refreshes them through updateDisplay.
 */
public static void TimeDate_Picker(final Activity activity, tzTime dt, boolean allDayCFG, Time forceTime, int cln_txting, int pickDateO, final int pickDate, final int pickTime, boolean curVisible, boolean endFlag, boolean viewNum)
//###########################################
{
	boolean allDay = dt.is_date();
	long time = util_time.TimeMilli(dt.time, allDay);
	// A zero result, meaning no usable time, falls back to the current time.
	if (time == 0)
		time = util_time.TimeMilli(util_time.Now8601(false), "");

	forceTime.set(time);
	// Clearing allDay makes Time use the hour and minute fields below instead of ignoring them as
	// it does for all-day values.
	forceTime.allDay = false;
	if (allDay)
	{
		if (endFlag)	// set 2359
		{
			forceTime.hour = 23;
			forceTime.minute = 59;
			forceTime.second = 0;
		}
		else
		{
			forceTime.hour = 0;
			forceTime.minute = 0;
			forceTime.second = 0;
		}
	}

	util.Clicker(activity, cln_txting);
	util.Clicker(activity, pickDateO);
	util.Clicker(activity, pickDate);
	util.Clicker(activity, pickTime);

	updateDisplay(activity, dt, allDayCFG, cln_txting, pickDateO, pickDate, pickTime, curVisible, viewNum);
}
}
