/*
 * Converts between Android Time objects, ISO 8601 basic strings as produced by format2445, Unix
 * milliseconds and localized display text. Strings are parsed through GetTime, whose zone argument
 * treats "system" as the device zone and "DATE" as an all-day value kept in GMT with its time
 * fields zeroed; an empty zone means no switch. TimeMilli turns strings into milliseconds, and the
 * Time8601 overloads turn milliseconds back. The LDateTime family chains these into DateFormat
 * output in the default locale.
 */
package com.belbelor.android;

import android.text.format.Time;
import android.util.TimeFormatException;

import com.belbelor.SDK_def;
import com.belbelor.SDK_util;
import com.belbelor.enabled;

import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class util_time implements SDK_def
  {
  // Zeiten
  // ======

  public static Time NowTime(boolean asUTC) // Aktuelle Systemzeit [asUTC]
    {
    // Time starts in the default zone; with asUTC the same instant is moved to GMT.
    Time t = new Time();
    t.setToNow();
    if (asUTC)
      t.switchTimezone("GMT");
    return t;
    }
  
  public static String Now8601(boolean asUTC)
    { return NowTime(asUTC).format2445(); }
    
  public static long TodayMilli(boolean asUTC)
    {
    Time t = NowTime(asUTC);
    t.hour   = 0;
    t.minute = 0;
    t.second = 0;
    // Midnight of the current day in the chosen zone; passing true makes toMillis ignore the
    // stored daylight flag.
    return t.toMillis(true);
    }

  public static String SystemTZ() // Die Zeitzone des Gerätes
    {
    Time t = NowTime(false);
    return t.timezone;
    }

  public static String toDate(String time, boolean full)
    {
    String t;
    if (full)
      t = "T000000";
    else
      t = "T";
    if (time == null)
      time = null;
    else
      {
      // Cuts at the first match past index 0, so "yyyymmddThhmmss" becomes "yyyymmdd". With full
      // set, only a midnight suffix T000000 is removed and other times stay whole.
      int i = time.indexOf(t);
      if (i > 0)
        time = time.substring(0, i);
      }
    return time;
    }
    
  public static String toDate(String time)
    { return toDate(time, false); }

  public static long DateMilli(String time, String tz)
    {
    // Only the date part is parsed, so the result is the start of that day in zone tz.
    return TimeMilli(toDate(time), tz);
    }

  public static String tzInfo(String tz) // tz holen (und besser an Java anpassen)
    {
    // With enabled.javaZoneOut the passed zone is ignored and the device zone is mapped instead.
    if (enabled.javaZoneOut)
      tz = SystemTZ();
    // Names not listed in this chain pass through unchanged.
    if (tz.equals("GMT"))
    	tz = "UTC";
    else if (tz.equals("Pacific/Midway"))
    	tz = "Pacific/Apia";
    else if (tz.equals("America/Costa_Rica"))
    	tz = "America/Mexico_City";
    else if (tz.equals("America/Caracas"))
    	tz = "America/La_Paz";
    else if (tz.equals("America/Barbados"))
    	tz = "America/La_Paz";
    else if (tz.equals("America/Detroit"))
    	tz = "America/New_York";
    else if (tz.equals("Africa/Brazzaville"))
        tz = "Africa/Lagos";
    else if (tz.equals("Europe/Amsterdam") || tz.equals("Europe/Belgrade") || 
             tz.equals("Europe/Brussels")  || tz.equals("Europe/Sarajevo") || tz.equals("Europe/Zurich"))
    	tz = "CET/CEST";
    else if (tz.equals("Africa/Harare"))
    	tz = "Africa/Johannesburg";
    else if (tz.equals("Europe/Athens"))
    	tz = "Europe/Istanbul";
    else if (tz.equals("Europe/Helsinki"))
    	tz = "FLE";
    else if (tz.equals("Asia/Kuwait"))
    	tz = "Asia/Riyadh";
    else if (tz.equals("Asia/Tiflis"))
    	tz = "Etc/GMT-3";
    else if (tz.equals("Asia/Erivan"))
    	tz = "Asia/Baku";
    else if (tz.equals("Asia/Oral"))
    	tz = "Asia/Karachi";
    else if (tz.equals("Asia/Beijing") || tz.equals("Asia/Hongkong"))
      tz = "Asia/Shanghai";
    else if (tz.equals("Asia/Kuala_Lumpur"))
    	tz = "Asia/Singapore";
    else if (tz.equals("Pacific/Guam"))
    	tz = "Pacific/Port_Moresby";

    return tz;
    }
    
  public static String Time8601(Time t)
    { return t.format2445(); }

  public static String Time8601(long milliSecs, String tz)
    { // milliSecs: Millisekunden ab 1970
    // "system" becomes the empty zone, which skips the conversion and leaves the Time in the
    // default zone.
    if (tz.equalsIgnoreCase("system"))
      tz = "";
    boolean allDay = tz.equalsIgnoreCase("DATE");
    boolean convert = !allDay && !tz.equals("");
    if (allDay)
      tz = "GMT";

    Time t = new Time();
    // Setting the milliseconds in GMT and then switching to tz keeps the instant and yields tz's
    // wall-clock fields.
    if (convert)
      t.switchTimezone("GMT");
    t.set(milliSecs);
    
    if (convert || allDay)
      t.switchTimezone(tz);
    t.allDay = allDay;
    // All-day values read the date in GMT and drop the time of day.
    if (allDay)
      {
      t.hour   = 0;
      t.minute = 0;
      t.second = 0;
      }
    return Time8601(t);
    }

  public static String Time8601(long milliSecs, boolean asUTC)
    { // Erzeuge ISO8601 gemäss Unix-Zeit und Zeitzone)
    // 0 stands for no time and yields an empty string.
    if (milliSecs == 0)
  		return "";
  	else
      {
      String s;
      Time t = new Time();
      t.set(milliSecs);
      if (asUTC)
        t.switchTimezone("GMT");
      s = t.format2445();
      // The Z suffix marks the UTC form.
      if (asUTC)
        s += "Z";
      return s;
      }
    }

  public static String Today(String tz)
    { // Aktuelle Zeit als ISO-String
    return Time8601(SDK_util.Now(), tz);
    }

  public static Time GetTime(String iso8601, String tz, boolean normalize)
    { // normalize: ungültige Felder werden korrigiert
    Time t = new Time();
    boolean isZ = false;
    // An empty string returns a fresh Time with no fields parsed.
    if (!SDK_util.empty(iso8601))
      {
      isZ = iso8601.endsWith("Z");
      if (SDK_util.eqIgnore(tz, "system"))
        tz = SystemTZ();
      boolean allDay = tz.equalsIgnoreCase("DATE");
      if (allDay)
        {
        tz = "GMT";
        isZ = false;
        }
      boolean convert = !SDK_util.empty(tz);
      // Dashes are removed so that extended dates reach Time.parse in the basic form.
      if (iso8601.contains("-"))
        {
        iso8601 = iso8601.replace("-","");
        }
      try
        {
        // The zone is set before parsing, so the parsed wall-clock fields are read in tz.
        if (convert)
          t.switchTimezone(tz);

        t.parse(iso8601);
        t.allDay = allDay;
        
        // A trailing Z moves the result to GMT after parsing; all-day input clears this flag
        // because it already uses GMT.
        if (isZ)
          t.switchTimezone("GMT");
          
        if (allDay)
          {
          t.hour   = 0;
          t.minute = 0;
          t.second = 0;
          }
        if (normalize)
          t.normalize(false);
        }
      catch (TimeFormatException e)
        {// ungültige Zeit wird ignoriert
        }
      }
    // On a parse error the Time is returned as far as it was set, not as null.
    return t;
    }

  public static long TimeMilli(String iso8601, String tz) // die Umrechnung in Unix-Zeit (ISO8601)
    {
    long l;
    // Empty or unparseable input gives 0, the value that Time8601 and LDateTime treat as no time.
    if (SDK_util.empty(iso8601))
      l = 0;
    else
      {
      l = 0;
      try
        {
        // GetTime drops parse errors, so the string is parsed here first.
        new Time().parse(iso8601.replace("-", ""));
        l = GetTime(iso8601, tz, false).toMillis(true);
        }
      catch (TimeFormatException e)
        {}
      catch (IllegalArgumentException e)
        {}
      }
    return l;
    }

  public static long TimeMilli(String iso8601, boolean allDay)
    { // die Umrechnung in Unix-Zeit (ISO8601)
    // All-day strings are read as DATE, and others with no zone switch.
    return TimeMilli(iso8601, allDay ? "DATE" : "");
    }

  public static java.util.Date GetDate(Time t)
    {
    // The fields are taken in the Time's own zone. t.month is 0-based, as Calendar expects.
    GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone(t.timezone));
  	cal.set(t.year, t.month, t.monthDay, t.hour, t.minute, t.second);
    return cal.getTime();
    } 

  public static String LDateTime(Time t, boolean withSecs, boolean commaSep, boolean dispDate, boolean dispTime)
    {
    java.util.Date d = GetDate(t);
    String ds = "";
    if (dispDate)
      {
      // A SHORT date, plus a SHORT time or a MEDIUM time when seconds are wanted, in the default
      // locale, joined by a comma or two spaces.
      DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
      ds += df.format(d);
      }
    if (dispDate && dispTime)
      ds += "" + (commaSep ? ", " : "  ");
    if (dispTime)
      {
      DateFormat tf = DateFormat.getTimeInstance(withSecs ? DateFormat.MEDIUM : DateFormat.SHORT);
      ds += tf.format(d);
      }
    return ds;
    }

  public static String LDateTime(String iso8601, boolean withSecs, boolean commaSep, boolean dispDate, boolean dispTime)
    { // ISO8601-String in lokales Datum
    if (iso8601.equals(""))
      return "";
    else
      {
      // Parsed with no zone switch and normalized before display.
      Time t = GetTime(iso8601, "", true);
      return LDateTime(t, withSecs, commaSep, dispDate, dispTime);
      }
    }
  
  public static String LDateTime(String iso8601)
    { return LDateTime(iso8601, false, false, true, true); }

  public static String LDate(String iso8601)
    { return LDateTime(iso8601, false, false, true, false); }

  public static String LTime(String iso8601)
    { return LDateTime(iso8601, false, false, false, true); }
   
  public static String LDateTime(long milliSecs, boolean withSecs, boolean commaSep, boolean dispDate, boolean dispTime)
    { // long (Unix-Milli-Secs) in lokales (tz) Datum für Anzeigezwecke    
    // Milliseconds go through a UTC string with Z. GetTime keeps that instant and GetDate turns it
    // into a Date, which DateFormat shows in the default zone. 0 gives "---".
    return milliSecs == 0 ? "---" : LDateTime(Time8601(milliSecs, true), withSecs, commaSep, dispDate, dispTime);
    }

  public static String LDateTime(long milliSecs, boolean withSecs)
    { return LDateTime(milliSecs, withSecs, false, true, true); }

  public static String LDateTime_Now(boolean withSecs, boolean commaSep, boolean dispDate, boolean dispTime)
    { return LDateTime(SDK_util.Now(), withSecs, commaSep, dispDate, dispTime); }
  
  public static String LDate_Today()
    { return LDateTime_Now(false, false, true, false); }
  
  /**
   * Adds the DAY constant to the current time and shows only the date.
   */
  public static String LDate_Tomorrow()
    { return LDateTime(SDK_util.Now() + DAY, false, false, true, false); }
  }
