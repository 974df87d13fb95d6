/*
 * Holds a point in time as a text value plus a zone tag, which is "DATE" for date-only values,
 * "UTC", "system" or a given zone. Every constructor and setter goes through assign. Invalid input
 * (empty text, null source, zero milliseconds) becomes an empty time tagged "DATE", so valid()
 * fails and is_date() succeeds. Values built from milliseconds are formatted through util_time.
 * Comparisons and conversions go back to milliseconds through util_time, with date-only values
 * handled as whole days.
 */
package com.belbelor.android;

import android.text.format.Time;

import com.belbelor.SDK_def;
import com.belbelor.SDK_util;

public class tzTime implements SDK_def {
    public static final int NEWYEARSEVE=3;
    public static final int NEXTMONTH=1;
    public static final int N_DAYS=2;
    public static final int TODAY=0;

    public String time;
    public String tz;

    /*** constructors ***/

    public tzTime () {assign("","");}
    public tzTime (String aTime) {assign(aTime);}
    public tzTime (String aTime,String aTZ) {assign(aTime,aTZ);}
    public tzTime (tzTime t) {assign(t,false);}
    public tzTime (tzTime t,boolean convertToUTC) {assign(t,convertToUTC);}
    public tzTime (long milliSecs,String aTZ) {assign(milliSecs,aTZ);}
    public tzTime (long milliSecs) {assign(milliSecs);}
    public tzTime (int mode,int n,int pos,String aTZ) {assign(mode,n,pos,aTZ);}

    public void assignInvalid () {time="";tz="DATE";}
    public void assign (String aTime,String aTZ) {
	if (SDK_util.empty(aTime)) assignInvalid();
	else {time=aTime;tz=SDK_util.empS_E(aTZ);}
    }
    /**
     * Infers the zone from the text. With no "T", or a "T" in first position, the value is a date.
     * An ending "Z" means UTC, and anything else is system time.
     */
    public void assign (String aTime) {
	if (SDK_util.empty(aTime)) {assignInvalid();}
	else {
	    time=aTime;
	    int i=time.indexOf("T");
	    if (i<=0) {
		tz="DATE";
	    } else {
		tz=time.endsWith("Z")? "UTC" : "system";
    }   }   }
    public void assign (tzTime t) {assign(t,false);}
    /**
     * Copies through the two-argument assign, so an empty source time also becomes invalid; the
     * UTC conversion is applied afterwards.
     */
    public void assign (tzTime t,boolean convertToUTC) {
	if (t==null) assignInvalid();
	else {assign(t.time,t.tz);if (convertToUTC) toUTC();}
    }
    public void assign (long milliSecs,String tz) {
	// Zero milliseconds is treated as "no time", not as the epoch.
	if (milliSecs==0) {assignInvalid();}
	else assign (util_time.Time8601(milliSecs,tz),tz);
    }
    public void assign (long milliSecs) {assign(milliSecs,"UTC");}
    /**
     * pos 0 sets midnight, pos -1 sets 23:59:00, and any other pos keeps the current time of day.
     * Days are then added in milliseconds, so nDays(3,0) yields today's midnight plus 259200000
     * ms.
     */
    public void assign (int mode,int n,int pos,String aTZ) {
	Time t=util_time.NowTime(false);
	switch (pos) {
	    case 0: t.hour=0; t.minute=0; t.second=0; break;
	    case -1: t.hour=23; t.minute=59; t.second=0; break;
	}
	if (mode==tzTime.NEXTMONTH) t.month++;
	if (mode==tzTime.NEWYEARSEVE) {t.month=11; t.monthDay=31;}
	long milliSecs=t.toMillis(true);
	milliSecs+=(long)n*1000*86400;
	assign(milliSecs,aTZ);
    }

    public void today (int pos) {assign(TODAY,0,pos,"");}
    public void tomorrow (int pos) {assign(TODAY,1,pos,"");}
    public void nDays (int n,int pos) {assign(TODAY,n,pos,"");}
    public void nextMonth (int pos) {assign(NEXTMONTH,0,pos,"");}
    public void nextMonth (int n,int pos) {assign(NEXTMONTH,n,pos,"");}
    public void newYearsEve (int pos) {assign(NEWYEARSEVE,0,pos,"");}

    /*** compare ***/

    public boolean eq_tz (tzTime t) {return eq_tz(this,t);}
    static public boolean eq_tz (tzTime tA,tzTime tB) {
	return SDK_util.eq(tA.tz,tB.tz);
    }
    public boolean eq (tzTime t) {return eq(this,t);}
    static public boolean eq (tzTime tA,tzTime tB) {
	boolean ret=false;
	// Two nulls are equal, and one null is not equal to anything. Otherwise the zone tags must
	// match, and date values are compared on their date part only.
	if (tA==null) {if (tB==null) ret=true;}
	else if (tB!=null) {
	    String a=tA.time;
	    String b=tB.time;
	    if (tA.eq_tz(tB)) {
		if (tA.is_date()) {
		    a=util_time.toDate(a,false);
		    b=util_time.toDate(b,false);
		}
		ret=SDK_util.eq(a,b);
    }   }   
	return ret;
    }
    public boolean eq_ms (tzTime t) {return eq_ms(this,t);}
    static public boolean eq_ms (tzTime tA,tzTime tB) {
	return (tA.TimeMilli()==tB.TimeMilli());
    }

    /*** verify ***/
    public boolean valid () {return !SDK_util.empty(time);}
    public boolean is_date () {return (!valid()||tz.equalsIgnoreCase("DATE"));}
    public boolean is_utc () {return (valid()&&tz.equalsIgnoreCase("UTC"));}
    public String disp () {
	return (!valid())? "--" : time+" "+SDK_util.Apo(tz);
    }
    public String disp (String txt) {return SDK_util.Ass(txt,disp());}

    /*** conversions ***/

    public long TimeMilli () {return util_time.TimeMilli(time,tz);}
    public long DateMilli () {return util_time.DateMilli(time,tz);}
    public void add (long offs) {
	if (offs!=0&&valid()) {
	    assign(TimeMilli()+offs,tz);
    }   }
    public void new_tz (String tz_to) {
	// Re-expresses the same instant in the target zone. A date value is afterwards reduced back to
	// a plain date.
	if (!SDK_util.eq(tz,tz_to)) assign(TimeMilli(),tz_to);
	if (is_date()) toDate();
    }

    public String HMS () {
	if (!valid()) return "---";
	Time t=GetTime(false);
	return t.hour+" "+t.minute+" "+t.second;
    }

    public long TimeMilliC (String tz_other) {
	// A date counts as the end of its day in the other value's zone. A date is therefore newer
	// than any time during that day.
	return is_date()? util_time.DateMilli(time,tz_other)+DAY : TimeMilli();
    }
    /**
     * An invalid or null argument makes both newerThan and olderThan false.
     */
    public boolean newerThan (tzTime t) {return !(t==null||SDK_util.empty(t.time))&&(TimeMilliC(t.tz)>t.TimeMilliC(tz));}
    public boolean olderThan (tzTime t) {return !(t==null||SDK_util.empty(t.time))&&(TimeMilliC(t.tz)<t.TimeMilliC(tz));}

    public void toDate () {assign(util_time.toDate(time),"DATE");}
    public void toUTC () {new_tz("UTC");}
    public void toSystem () {new_tz("system");}

    /*** disp functions ***/

    public String LDateTime (boolean withSecs,boolean commaSep,boolean dispDate,boolean dispTime) {
	return util_time.LDateTime(time,withSecs,commaSep,dispDate,dispTime);
    }
    public String LDateTime (boolean withSecs) {return LDateTime(withSecs,false,true,!is_date());}
    public String LTime () {return LDateTime(false,false,false,true);}
    public String LDate () {return LDateTime(false,false,true,false);}
    public String LDate (boolean asUTC) {
	return asUTC? LDate() : util_time.LDateTime(util_time.toDate(time),false,false,true,false);
    }

    public Time GetTime (boolean normalize) {return util_time.GetTime(time,tz,normalize);}
}
