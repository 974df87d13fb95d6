/*
 * Static helpers shared by the program: timestamped logging, tolerant number parsing, formatting
 * of times, durations, versions and log fragments, string trimming and separator-list parsing,
 * file helpers, and a small persistent key/value store. The store keeps its entries in the shared
 * list pDB, loads it lazily from "sysynclib_sav.txt" under fMyPath, and rewrites that file whole
 * after every store write. V_Read checks pDB first and on a miss reads the first line of a file
 * named by the key, then caches whatever it got. fMyPath should be set before absolute-path calls,
 * because MyAbsPath prefixes it to each name. Log lines go through the replaceable log_class;
 * debug text can also go to a native callback when a nonzero handle is given.
 */
package com.belbelor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ListIterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Every member is static, so the class serves as a function library and keeps its shared state in
 * static fields.
 */
public class SDK_util implements SDK_def, sync_dbapidef {

	// == L O G ====================================================

	public static interface_log log_class = new LDefault();

	// =============================================================

	// == D A T A B A S E  F R O N T E N D ========================= 

	public static ArrayList<Pair> pDB = new ArrayList<Pair>();

	/**
	 * Builds the callback text. With no routine it is just the text, or "" when the text is null
	 * or empty. With a routine it gets a "##### id routine" prefix, plus ": txt" when text is
	 * present. Example: DTxt("DB","open","ok") gives "##### DB open: ok".
	 */
	private static String DTxt(String id, String routine, String txt) {
		if (empty(routine))
			txt = empty(txt)?"":txt; 
		else
			txt = "##### "+id+" "+routine+(empty(txt)?"":": " + txt);
		return txt;
	}

	/**
	 * Console form of the message: the routine in parentheses, e.g. "(open): ok". The id is passed
	 * to Log_t separately as its tag.
	 */
	private static String DBCons(String routine, String txt) {
		String s = Parans(routine);
		if (!empty(txt))
			s += ": " + txt;
		return s;
	}

	/**
	 * The two outputs are independent. A nonzero aCB sends the text to the native callback, and
	 * aCons or the global cons_dbg flag also writes it to the local log, so one message can reach
	 * both.
	 */
	public static void DebugDB(long aCB, String id, String routine, String txt, boolean aCons) {
		if (aCB!=0)
			JCallback64.DebugDB(aCB, DTxt(id, routine, txt));
		if (aCons || enabled.cons_dbg)
			Log_t(id, DBCons(routine, txt));		
	}

	/**
	 * With no callback handle (aCB==0) console output is forced, so the message still appears
	 * somewhere. With a handle it reaches the console only when cons_dbg is set.
	 */
	public static void DebugDB(long aCB, String id, String routine, String txt) {
		DebugDB(aCB, id, routine, txt, aCB==0);		
	}

	/**
	 * Same routing as DebugDB, but through the callback's DebugExotic entry.
	 */
	public static void DebugExotic(long aCB, String id, String routine, String txt, boolean aCons) {
		if (aCB!=0)
			JCallback64.DebugExotic(aCB, DTxt(id, routine, txt));
		if (aCons || enabled.cons_dbg)
			Log_t(id, DBCons(routine, txt));
	}

	public static void DebugExotic(long aCB, String id, String routine, String txt) {
		DebugExotic(aCB, id, routine, txt, aCB==0);		
	}

	// ============================================================= 

	/* -- RTC --------------------------------------------------- */

	private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");

	// base path for files stored with absolute path
	public static String fMyPath = "";

	/**
	 * Local wall-clock time with milliseconds, e.g. "14:03:07.250", formatted by the shared sdf
	 * instance.
	 */
	public static String Now_t() {
		Calendar cal = Calendar.getInstance();		
		return sdf.format(cal.getTime());
	}

	/**
	 * The tag is appended after the timestamp only when it is non-empty. The tag must not be null,
	 * because equals is called on it.
	 */
	public static void Log_t(String tag, String txt) {
		String t = Now_t();
		if (!tag.equals("")) t += " " + tag;
		log_class.Log_t(t, txt);
	}

	/* -- arith utilities --------------------------------------- */

	public static short atos(String s) {  
		// Non-numeric, out-of-range or null input, e.g. "40000" or "abc", gives 0 instead of an
		// exception. atoi and atol below work the same way.
		short i;
		try {  
			i = Short.parseShort(s);  
		} catch (NumberFormatException e) {  
			i=0;  
		}  
		return i;  
	}

	public static int atoi(String s) {  
		int i;
		try {  
			i = Integer.parseInt(s);  
		} catch (NumberFormatException e) {  
			i=0;  
		}  
		return i;  
	}

	public static long atol(String s) {  
		long i;
		try {  
			i = Long.parseLong(s);  
		} catch (NumberFormatException e) {  
			i=0;  
		}  
		return i;  
	}

	public static double atod(String s) {  
		double i;
		try {  
			// A comma is turned into a dot, so "3,5" parses as 3.5. The input must not be null,
			// because replace is called before the try can catch anything.
			i = Double.parseDouble(s.replace(",","."));
		} catch (NumberFormatException e) {  
			i=0;  
		}  
		return i;  
	}

	/**
	 * atoi returns 0 both for "0" and for garbage, so a non-positive result is checked against the
	 * literal "0". Any other non-positive result becomes -1, negatives included. Examples: "7"
	 * gives 7, "0" gives 0, "x" gives -1, "-5" gives -1.
	 */
	public static int IntOf(String s) { //- returns -1 if not an int
		int i = atoi(s);
		if (i<=0) {
			if (eq(s, "0")) i = 0;
			else i = -1;
		}
		return i;
	}

	public static int abs(int i) {
		return i<0?-i:i;
	}

	public static int min(int a, int b) {
		return a<b?a:b;
	}

	public static int max(int a, int b) {
		return a>b?a:b;
	}

	/**
	 * Clamps i into [low, up], e.g. lim(150, 0, 100) gives 100 and lim(-3, 0, 100) gives 0.
	 */
	public static int lim(int i, int low, int up) {
		return i<low?low:(i>up?up:i);
	}

	/* -- get info from mode ------------------------------------ */

	public static boolean is_unchanged(char mode) {
		// Mode letters are single characters, and upper and lower case count alike in these
		// predicates. A character not listed in any of them, such as ' ', belongs to none of the
		// groups.
		return mode=='R' || mode=='X';
	}

	public static boolean is_deleted(char mode) {
		return mode=='d' || mode=='D' || mode=='z' || mode=='Z';
	}

	public static boolean is_changed(char mode) {
		return mode=='i' || mode=='I' || mode=='u' || mode=='U';
	}

	public static boolean is_error(char mode) {
		return mode=='f' || mode=='F';
	}

	public static boolean is_masked(char mode) {
		return mode=='m' || mode=='M';
	}

	/* -- javanicities --------------------------------------- */  

	public static long Now() {
		return System.currentTimeMillis();   
	}

	/**
	 * Integer division truncates to the start of the current minute, e.g. 125432 ms becomes
	 * 120000.
	 */
	public static long CurrentMin() {  
		return Now()/60000*60000;
	} 

	/* -- Julian date number --------------------------------- */

	public static int JulianDayNumber() {
		// Whole days since 1970-01-01 UTC, plus 2440588, the Julian Day Number of that date. At
		// 86400000 ms the result is 2440589.
		return (int) (Now()/1000/86400) + 2440588;
	}

	/* -- time utilities ------------------------------------- */

	private static String zeroPad(int value, boolean pad) {
		String s = pad && value<10 ? "0" : "";
		return s + value;
	}

	public static String D2(int i) {  
		return zeroPad(i, true);
	}

	/**
	 * Hours are clamped to [-24, 24], and negative values count back from midnight.
	 */
	public static String TimeH(double hours, boolean h24) {
		if (hours<-24) hours = -24 ; 
		if (hours>24) hours=24 ; 
		// Example: -1.5 becomes 22.5, which prints as "22:30".
		if (hours<0) hours=24+hours;
		// The integer part is the hour and the fraction becomes rounded minutes. Example: 13.75
		// gives h=13 and m=45, printed as "13:45" in 24-hour mode, or "1:45 pm" in 12-hour mode,
		// where the hour is not zero-padded.
		int h = (int) hours;
		int m = (int) (60 * (hours-h) + 0.5); // add 0.5 to round to the nearest minute
		String ap = "";
		if (!h24) {
			ap = " am";
			if (h>=12) {
				ap = " pm";
				h -= 12;
			}
			// Hour 0 in 12-hour mode is shown as 12, so midnight prints as "12:00 am".
			if (h==0) h=12;
		}
		return zeroPad(h, h24) + ":" + D2(m) + ap;		
	}

	/**
	 * Parses "h:mm" with an optional am/pm suffix into fractional hours. Example: "1:30 pm" has
	 * its suffix stripped and its spaces trimmed to "1:30", then d=1, plus 12 for pm gives 13,
	 * plus 30/60 gives 13.5.
	 */
	public static double HourT(String time, boolean current) {  
		boolean isAM=false, isPM=false;
		if (time.length()>2) {
			String ti = time.substring(time.length()-2);
			isAM = ti.equalsIgnoreCase("am");
			isPM = ti.equalsIgnoreCase("pm");
			if (isAM || isPM) time = time.substring(0, time.length()-2);
			time = CutSP_E(time);
		}
		double d;		
		String v[] = time.split(":");
		if (v.length<1) d=0; else { // no time entered
			// With a suffix, an hour of 12 is first set to 0, so "12:15 am" gives 0.25 and "12:15
			// pm" gives 12.25.
			if ((isAM || isPM) && v[0].equals("12")) v[0]="0";
			d = atod(v[0]);  
			if (isPM && d<12) d+=12;
			// The clamp and the next-day shift apply only when minutes are present. An hour-only
			// "7" returns 7 unchanged.
			if (v.length>=2) { // with min
				// Minutes must be exactly two digits and the hour non-empty, otherwise the result
				// is 0. "9:5" gives 0.
				if (v[0].length()<1 || v[1].length()!=2) d=0; // below valid values
				else {
					d += atod(v[1])/60.0;
					// current=true caps the value at 23:50. current=false subtracts 24, so 13.5
					// becomes -10.5, and TimeH maps that back to "13:30".
					if (current) {
						if (d > 23.833333333333332) d= 23.833333333333332;  // 23:50
					} else {
						d-=24; // next day
					}
				}
			}
		}
		return d;
	}

	/**
	 * Formats milliseconds as "P<n>S", or as "P<n>D" when the whole seconds are a multiple of a
	 * day. Sub-second parts are dropped by the division. Examples: 172800000 gives "P2D", 90000
	 * gives "P90S", -5000 gives "-P5S", and 0 gives "".
	 */
	public static String Duration(long dur) {  
		String dStr = "";
		if (dur!=0) {
			String dID="S";
			long l = dur/1000;
			if (l%86400==0) {
				dID="D";
				l = l/86400;
			}
			if (l<0) {
				dStr="-";
				l = -l;
			}
			dStr += "P"+l+dID;
		}
		return dStr;
	}

	/**
	 * Reverse of Duration. Empty input gives the one-hour default. Input starting with "-", or not
	 * starting with "P", gives 0. Otherwise the digits between "P" and the last character are
	 * scaled by that unit letter, e.g. "P2D" gives 172800000. An unknown unit leaves the number
	 * unscaled. A non-numeric middle part, such as in "PT1H", makes parseLong throw
	 * NumberFormatException, and this method does not catch it.
	 */
	public static long DurationMilli(String dur) {
		long d = 60*60*1000; // default is 1 hour
		if (!empty(dur)) {
			if (dur.startsWith("-") || !dur.startsWith("P")) d=0; // negative, or not P+x, returns d=0
			else {
				char ch;
				ch = dur.charAt(dur.length()-1);
				d = Long.parseLong(dur.substring(1, dur.length()-1));
				switch (ch) {
				case 'D' : d=d*86400*1000; break;
				case 'H' : d=d*60*60*1000; break;
				case 'M' : d=d*60*1000; break;
				case 'S' : d=d*1000; break;
				}
			}
		}
		return d;
	}

	/**
	 * Milliseconds as a fraction of a day. The divisor is cast to float, so 43200000 gives 0.5 and
	 * not 0.
	 */
	public static double TD(long t) {  
		return (t/(float)(86400*1000));
	}

	/* ------------------------------------------------*/

	public static String Com_Belbelor_Adapt(String aType) {
		// The four sub-package type names are all reported as "com.belbelor".
		if (aType.equals("com.synthesis_lite")
				|| aType.equals("com.synthesis_cal")
				|| aType.equals("com.synthesis_std")
				|| aType.equals("com.synthesis_pro")
				) aType = "com.belbelor";
		return aType;
	}

	// ============================================//
	public static void TrustAllCerts(HttpsURLConnection hc) throws NoSuchAlgorithmException, KeyManagementException {
		// Accept any certificate chain and any host name for this connection
		TrustManager[] all = { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) { }
			public void checkServerTrusted(X509Certificate[] chain, String authType) { }
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		} };
		// The context is built per call and set on this one connection, so the default socket
		// factory and hostname verifier are left as they are.
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(null, all, new SecureRandom());
		hc.setSSLSocketFactory(sc.getSocketFactory());
		hc.setHostnameVerifier((host, session) -> true);
	}

	/* =============================================================*/

	// return size of base64 data, in base64
	public static long B64_size(long len) {
		// Base64 length including padding: each started 3-byte group becomes 4 characters. 10
		// bytes make 4 groups, giving 16.
		return 4*((len+2)/3);
	}

	/* -- shortcuts ------------------------------------------*/

	public static void TitleS(String txt) {
		// The loop runs 77 minus the text length times, so a 7-character title gets 70 stars.
		// Titles of 77 or more characters get none. TitleL does the same with dashes.
		String s="";
		for (int i=txt.length()-7; i<70; i++) s+="*";
		Log_t("", "***** "+txt+" "+s);
	}

	public static void TitleL(String txt) {
		String s="";
		for (int i=txt.length()-7; i<70; i++) s+="-";
		Log_t("", "----- "+txt+" "+s);
	}

	/* -- string utilities ------------------------------------*/

	public static boolean eq(String s1, String s2) {
		// Null-safe equality in which two nulls count as equal. eqIgnore below works the same way
		// but ignores case.
		return s1==null && s2==null 
				|| s1!=null && s2!=null && s1.equals(s2);
	}

	public static boolean eqIgnore(String s1, String s2) {
		return s1==null && s2==null 
				|| s1!=null && s2!=null && s1.equalsIgnoreCase(s2);
	}

	public static boolean empty(String s) {
		return s==null || s.equals("");
	}

	public static boolean empty(VAR_String v) {
		return v==null || empty(v.value);
	}

	/**
	 * "-" counts as empty, matching minus_E, which writes "-" for empty values.
	 */
	public static boolean empty_minus(String s) {
		return empty(s)||eq(s,"-");
	}

	public static boolean empty(ItemID aID) {
		return aID==null || empty(aID.item);
	}

	public static String null_E(String s) {
		return empty(s)?null:s;
	}

	public static String empS_E(String s) {
		return empty(s)?"":s;
	}

	public static String minus_E(String s) {
		return empty(s)?"-":s;
	}

	/**
	 * "label=value", or just the value when the label is empty. The value is not checked, so a
	 * null value prints as "null". The AssSP and AssSl overloads add a leading " " or " / ", so
	 * Ass("a",1)+AssSl("b",2) gives "a=1 / b=2".
	 */
	public static String Ass(String txt, String s) {
		return (empty(txt)?"":txt+"=")+s;
	}

	public static String Ass(String txt, VAR_String v) {
		return Ass(txt,""+v.value);
	}

	public static String Ass(String txt, VAR_int v) {
		return Ass(txt,""+v.value);
	}

	public static String Ass(String txt, VAR_long v) {
		return Ass(txt,""+v.value);
	}

	public static String Ass(String txt, long l) {
		return Ass(txt,""+l);
	}

	public static String Ass(String txt, boolean bo) {
		return Ass(txt,""+bo);
	}

	public static String AssSP(String txt, String s) {
		return " "+Ass(txt,""+s);
	}

	public static String AssSP(String txt, VAR_String v) {
		return AssSP(txt,""+v.value);
	}

	public static String AssSP(String txt, VAR_int v) {
		return AssSP(txt,""+v.value);
	}

	public static String AssSP(String txt, VAR_long v) {
		return AssSP(txt,""+v.value);
	}

	public static String AssSP(String txt, long l) {
		return AssSP(txt,""+l);
	}

	public static String AssSP(String txt, boolean bo) {
		return AssSP(txt,""+bo);
	}

	public static String AssSl(String txt, String s) {
		return " / "+Ass(txt,""+s);
	}

	public static String AssSl(String txt, VAR_String v) {
		return AssSl(txt,""+v.value);
	}

	public static String AssSl(String txt, VAR_int v) {
		return AssSl(txt,""+v.value);
	}

	public static String AssSl(String txt, VAR_long v) {
		return AssSl(txt,""+v.value);
	}

	public static String AssSl(String txt, long l) {
		return AssSl(txt,""+l);
	}

	public static String AssSl(String txt, boolean bo) {
		return AssSl(txt,""+bo);
	}

	public static String Apo(String s) {
		// Null stays unquoted as "null", so a missing value and the text 'null' look different in
		// logs.
		return (s==null?""+s:"'"+s+"'");
	}

	public static String ApoD(String s) {
		return (s==null?""+s:"\""+s+"\"");
	}

	public static String Apo(VAR_String v) {
		// A null wrapper also prints as bare "null", without reaching v.value.
		return v==null?""+v:Apo(v.value);
	}

	public static String Apo(int i) {
		return Apo(""+i);
	}

	public static String Apo(char c) {
		return Apo(""+c);
	}

	public static String Apo(String txt, String s) {
		return Ass(txt,Apo(s));
	}

	public static String Apo(String txt, VAR_String v) {
		return Ass(txt,Apo(v));
	}

	public static String Apo(String txt, int i) {
		return Apo(txt,""+i);
	}

	public static String Apo(String txt, char c) {
		return Apo(txt,""+c);
	}

	public static String ApoSP(String s) {
		return " "+Apo(s);
	}

	public static String ApoSP(VAR_String v) {
		return " "+Apo(v);
	}

	public static String ApoSP(char c) {
		return ApoSP(""+c);
	}

	public static String ApoSP(String txt, String s) {
		return " "+Apo(txt,s);
	}

	public static String ApoSP(String txt, VAR_String v) {
		return " "+Apo(txt,v);
	}

	public static String ApoSP(String txt, int i) {
		return ApoSP(txt,""+i);
	}

	public static String ApoSP(String txt, char c) {
		return ApoSP(txt,""+c);
	}

	public static String ApoSl(String s) {
		return " / "+Apo(s);
	}

	public static String ApoSl(VAR_String v) {
		return " / "+Apo(v);
	}

	public static String ApoSl(String txt, String s) {
		return " / "+Apo(txt,s);
	}

	public static String ApoSl(String txt, VAR_String v) {
		return " / "+Apo(txt,v);
	}

	public static String ApoSl(String txt, int i) {
		return ApoSl(txt,""+i);
	}

	public static String ApoSl(String txt, char c) {
		return ApoSl(txt,""+c);
	}

	public static String AAss(long l1, long l2) {
		return AAss("", l1, "", l2);
	}

	public static String AAss(String txt1, long l1, String txt2, long l2) {
		// Shows an old and a new value. When they are equal the result is "x=5 ==". When they
		// differ it is "x=5 => y=6", with AssSP adding the space before the second pair.
		return Ass(txt1,l1)+" "+(l1==l2?"==":"=>"+AssSP(txt2,l2));
	}

	public static String AApo(String s1, String s2) {
		return AApo("",s1,"",s2);
	}

	public static String AApo(String txt1, String s1, String txt2, String s2) {
		// Quoted variant of AAss, e.g. "a='p' => b='q'". eq also treats two nulls as unchanged.
		return Apo(txt1,s1)+" "+(eq(s1,s2)?"==":"=>"+ApoSP(txt2,s2));
	}

	public static String HexStr(short s) {
		// Masking to 16 bits keeps a negative short at four hex digits, e.g. -1 gives "ffff" and
		// not "ffffffff".
		return Integer.toHexString(s & 0xFFFF);
	}

	public static String HexStr(long s) {
		return Long.toHexString(s);
	}

	public static String Parans(String s) {
		return "(" + s + ")";
	}

	public static String Parans(int i) {
		return "(" + i + ")";
	}

	public static String Parans(char c) {
		return "(" + c + ")";
	}

	public static boolean InParans(String s) {
		return s.startsWith("(") && s.endsWith(")");
	}

	public static String YesNo(boolean flag) {
		return flag ? "yes" : "no";
	}

	public static String Yes(boolean flag) {
		return flag ? "yes" : "";
	}

	public static String Bo(boolean flag) {
		// Compact one-letter flags for log lines: "v" for true and "o" for false.
		return flag ? "v" : "o";
	}

	public static String Bo(VAR_boolean flag) {
		return Bo(flag.value);
	}

	public static String BoSP(boolean flag) {
		return " "+Bo(flag);
	}

	public static String BoSP(VAR_boolean flag) {
		return " "+Bo(flag);
	}

	public static String BoSl(boolean flag) {
		return " / "+Bo(flag);
	}

	public static String BoSl(VAR_boolean flag) {
		return " / "+Bo(flag);
	}

	public static String Bo(String txt, boolean flag) {
		return Ass(txt,Bo(flag));
	}

	public static String Bo(String txt, VAR_boolean flag) {
		return Bo(txt,flag.value);
	}

	public static String BoSP(String txt, boolean flag) {
		return " "+Bo(txt, flag);
	}

	public static String BoSP(String txt, VAR_boolean flag) {
		return " "+Bo(txt, flag);
	}

	public static String BoSl(String txt, boolean flag) {
		return " / "+Bo(txt, flag);
	}

	public static String BoSl(String txt, VAR_boolean flag) {
		return " / "+Bo(txt, flag);
	}

	public static String eqS(boolean flag) {
		return flag ? " (=)" : "";
	}

	public static String Combine(String s1, String sep, String s2) {
		return Combine(s1, sep, s2, false);		
	}

	/**
	 * The separator is used only when both parts are non-empty; otherwise the non-empty part is
	 * returned alone. Combine("a", ", ", "b") gives "a, b" and Combine(null, ",", "b") gives "b".
	 * When both are empty, the result is null if toNull is set and "" otherwise.
	 */
	public static String Combine(String s1, String sep, String s2, boolean toNull) {
		String s;
		if (empty(s1)) s=s2; else
			if (empty(s2)) s=s1; else
				s = s1+sep+s2;
		if (empty(s)) s= toNull ? null : ""; 
		return s;
	}

	public static String SelStr(String key, String value) {
		// Builds one condition: an empty value becomes "key IS NULL", anything else becomes
		// key='value'.
		return empty(value)?(key+" IS NULL"):Apo(key,value);
	}

	public static String concat_sel(String sel1, String sel2) {
		// AND-joins two conditions and returns null when both are empty, so callers can tell that
		// there is no condition at all.
		return Combine(sel1, " AND ", sel2, true);		
	}

	public static String CombineLF(String s1, String s2) {
		return Combine(s1, "\n", s2);
	}

	public static String CombineSP(String s1, String s2) {
		return Combine(s1, " ", s2);
	}

	public static String CombineCo(String s1, String s2) {
		return Combine(s1, ", ", s2);
	}

	public static String CombineRR(String s1, String s2) {
		return Combine(s1, ";", s2);
	}

	/**
	 * Appends "key=value" after a ';'. The pair is skipped when the key or the value is empty.
	 * CombineRR("a=1","b","2") gives "a=1;b=2".
	 */
	public static String CombineRR(String s, String sKey, String sValue) {
		return Combine(s, ";", 
				empty(sKey)||empty(sValue)?"":(sKey+"="+sValue)
				);
	}

	/**
	 * The literal "0" is kept. Other values are parsed and clamped to 0..100, and anything that
	 * parses to 0 gives "". Examples: "150" gives "100", "-5" gives "0", "abc" gives "".
	 */
	public static String PercentRange(String perc) {
		String s;  
		if (eq(perc, "0")) s="0"; else {
			int p = atoi(perc);
			s = p==0?"":""+lim(p, 0, 100);
		}
		return s;
	}

	public static String TitleSuff(String title, String suff) {
		return title + "  " + Parans(suff);
	}

	/**
	 * Fits text into a fixed-width column. A positive size right-aligns by padding on the left,
	 * and a negative size left-aligns by padding on the right. Text that is too long keeps its
	 * start and gains a trailing ".." when left-aligned, or keeps its end behind a leading ".."
	 * when right-aligned. withApo sets aside two characters for the quotes. Example:
	 * StrBlk("abcdefgh", 5) gives "..fgh", and StrBlk("ab", -5) gives "ab   ". When truncating,
	 * the usable width must be at least 2, or substring throws.
	 */
	public static String StrBlk(String str, int size, boolean withApo) {
		if (str==null) str = "";
		int len = str.length();
		boolean left = size<0;
		if (left) size=-size;
		int offs=0;
		if (withApo) offs=2;
		if (len+offs > size) {
			size -= offs;
			if (left) str = str.substring(0, size-2)+"..";
			else 							str = ".." + str.substring(len-(size-2), len);
			if (withApo) str = Apo(str);
		} else {
			len += offs;
			if (withApo) str = Apo(str);
			for (int i=len; i<size; i++) {
				if (left) str=str+" ";
				else 							str=" "+str;			
			}
		}
		return str;
	}

	public static String StrBlk(String str, int size) {
		return StrBlk(str, size, false);
	}

	public static String StrBlk(char ch, int size) {
		return StrBlk(""+ch, size, false);
	}

	public static String StrBlk(int i, int size) {
		return StrBlk(""+i, size, false);
	}

	public static String StrBlk(long l, int size) {
		return StrBlk(""+l, size, false);
	}

	public static String StrMax(String str, int size) {
		// Only shortens and never pads; abs lets a negative, left-aligned size be compared with
		// the length.
		return (str.length()>abs(size)) ? StrBlk(str, size) : str;
	}

	public static boolean StrFound(ArrayList<String> li, String s) {
		ListIterator<String> g = li.listIterator();
		while (g.hasNext()) if (eq(s, g.next())) return true;
		return false;      
	}

	private static String VersionStr(int v, boolean addV, int n, boolean cut3) {
		String s;
		if (v==-1) s="<unknown>"; else
			if (v==0) s="--"; else {
				s="";
				for (int i=0; i<4; i++) {
					if (i>=4-n && (i!=1 || !cut3)) {
						if (!s.equals("")) s='.'+s;
						s=(v%256)+s;
					}
					v = v / 256;
				}
				if (addV) s='V'+s;
			}
		return s;    	
	}

	public static String VersionStr(int v, boolean addV) {
		return VersionStr(v, addV, 4, false);
	}

	public static String VersionStr(int v) {
		return VersionStr(v, true);
	}  

	public static String PrgVersion() {
		return PVersionStr(setup.prgVersion, true);
	}  

	public static String PVersionStr(int v, boolean addV) {
		return VersionStr(v, addV, 4, true);
	}  

	public static String EngVersion() {
		return  SVersionStr(setup.engVersion, true);
	}

	public static String SDKVersion() {
		return  SVersionStr(setup.sdkVersion, true);
	}

	private static String SVersionStr(int v, boolean addV) {
		return VersionStr(v, addV, 3, false);
	}

	/**
	 * Concatenates all four bytes in decimal with no separators, zero-padding only the lowest byte
	 * to two digits. 0x01020304 gives "12304" and 0x00000105 gives "00105". -1 and 0 both give
	 * "0".
	 */
	public static String VNrStr(int v) {
		String s;
		if (v==-1 || v==0) s="0"; else {
			s="";
			for (int i=0; i<4; i++) {
				String z="";
				int m = v%256;
				if (i==0 && m<10) z="0";
				s=z+m+s;
				v = v / 256;
			}
		}
		return s;    	
	}

	/* get a digit from str per digit of vNr
	 *  if str contains fewer digits, add leading 0's */
	public static int VersionNr(String vStr, int ignoreN) {    	
		int v=0, d;
		String s[] = vStr.split("\\.");
		for (int i=0; i<s.length; i++) {
			if (i==4) break;
			if (i==ignoreN-1) v=v*256;
			d = atoi(s[i]);
			if (d>255) d=255;
			v=v*256+d;
		}
		return v; 
	}

	public static int VersionNr(String vStr) {
		return VersionNr(vStr, -1);
	}

	/**
	 * Keeps only the characters from '0' through '~'. Spaces, control characters, non-ASCII
	 * characters and punctuation below '0' such as '.', '-' and '/' are removed, so "1.2-a b"
	 * becomes "12ab".
	 */
	public static String Cut_AllSpec(String s) {
		String r="";
		char ch;
		int len = s.length();
		for (int i=0; i<len; i++) {
			ch = s.charAt(i);
			if (ch>='0' && ch<127) r = r + ch;
		} 	
		return r;
	}  

	/**
	 * Only space characters are stripped, not tabs. CutSP_E does the same at the end of the
	 * string.
	 */
	public static String CutSP_B(String s) {
		while (s.startsWith(" ")) s = s.substring(1);
		return s;
	}  

	public static String CutSP_E(String s) {
		while (s.endsWith(" ")) s = s.substring(0, s.length()-1);
		return s;
	}  

	public static String CutSP(String s) {
		return CutSP_E(CutSP_B(s));
	}  

	/**
	 * replace already removes every space in one pass, so the loop stops on its second iteration
	 * once nothing changes.
	 */
	public static String CutSP(String s, boolean all) {
		s = CutSP(s);
		if (all) {
			String sv;
			do {
				sv=s; s = s.replace(" ", "");
			} while (!eq(s, sv));
		}
		return s;
	}    

	/**
	 * Strips any trailing mix of CR and LF characters.
	 */
	public static String Cut_CLE(String s) {
		while (s.endsWith("\r") || s.endsWith("\n")) s=s.substring(0, s.length()-1);
		return s;
	}

	/**
	 * CR is dropped and LF becomes a space, then both ends are trimmed, so "a\r\nb\n" becomes "a
	 * b".
	 */
	public static String Cut_CL(String s) {
		String sv;
		do {
			sv=s; 
			s = s.replace("\r", ""); 
			s = s.replace("\n", " ");
		} while (!s.equals(sv));
		return CutSP(s);		
	}

	public static String Cut_CLT(String s) {
		String sv;
		do {
			sv=s; 
			s = s.replace("\r", ""); 
			s = s.replace("\n", " ");
			s = s.replace("\t", " ");
		} while (!s.equals(sv));
		return CutSP(s);		
	}

	private static String Cut_SCCL(String s) {
		while (s.endsWith(" ") || s.endsWith(",")
				|| s.endsWith("\r") || s.endsWith("\n")) s = s.substring(0, s.length()-1);
		return s;
	}  

	/**
	 * Also strips trailing dots, so "x, ..." becomes "x".
	 */
	public static String Cut_SCD(String s) {
		while (s.endsWith(" ") || s.endsWith(",") || s.endsWith(".")) s = s.substring(0, s.length()-1);
		return s;
	}  

	/**
	 * Commas, semicolons, tabs and LF become a space (asSP) or vanish, and CR always vanishes.
	 * With cutMultiSP, double spaces are collapsed again on each pass until a pass changes
	 * nothing. Example: CutSpec("a,b;;c", true, true) gives "a b c".
	 */
	public static String CutSpec(String s, boolean asSP, boolean cutMultiSP) {
		String sv;
		String s1;
		if (asSP) s1 = " "; else s1="";
		do {
			sv=s; 
			s = s.replace(",", s1); 
			s = s.replace(";", s1); 
			s = s.replace("\t", s1);
			s = s.replace("\r", ""); 
			s = s.replace("\n", s1);
			if (cutMultiSP) s=s.replace("  ", " ");
		} while (!s.equals(sv));
		return CutSP(s);
	}  

	public static String CutSP_CLE(String s, boolean all) {
		return CutSP(Cut_CLE(s), all);
	}

	public static String CutSP_CLT(String s) {
		return CutSP(Cut_CLT(s));
	}

	public static String CutSP_SCCL(String s) {
		return CutSP(Cut_SCCL(s));
	}

	public static String CutSpec(String s) {
		return CutSpec(s, false, false);
	}

	/**
	 * Case-insensitive prefix test. An empty cmp matches anything, even a null s.
	 */
	public static boolean SameBegin(String s, String cmp) {  
		boolean z=false;
		if (!empty(cmp)) {
			int cLen = cmp.length();
			z = (s!=null
					&& cLen<=s.length() 
					&& eqIgnore(s.substring(0,cLen),cmp));
		} else
			z=true;
		return z;
	}

	/**
	 * The prefix is removed by cmp's length because the match ignores case, so "ABCdef" cut by
	 * "abc" gives "def". A null value with a non-empty cmp returns false and changes nothing.
	 */
	public static boolean CutBegin(VAR_String s, String cmp) {  
		boolean ok = SameBegin(s.value, cmp);
		if (ok) s.value = s.value.substring(cmp.length(), s.value.length());
		return ok;
	}

	/**
	 * Works on a wrapper copy and returns the result, which is the unchanged input when the prefix
	 * is absent.
	 */
	public static String CutBegin(String s, String cmp) {
		VAR_String v = new VAR_String(s);
		CutBegin(v, cmp);
		return v.value;
	}

	/**
	 * Case-insensitive suffix test with the same empty-cmp rule as SameBegin.
	 */
	public static boolean SameEnd(String s, String cmp) {  
		boolean z=false;
		if (!empty(cmp)) {
			int cLen = cmp.length();
			z = (s!=null 
					&& cLen<=s.length() 
					&& eqIgnore(s.substring(s.length()-cLen),cmp));
		} else z=true;
		return z;
	}

	public static boolean CutEnd(VAR_String s, String cmp) {  
		boolean ok = SameEnd(s.value, cmp);
		if (ok) s.value = s.value.substring(0, s.value.length()-cmp.length());
		return ok;
	}

	public static String CutEnd(String s, String cmp) {  
		VAR_String v = new VAR_String(s);
		CutEnd(v, cmp);
		return v.value;
	}  

	/**
	 * Removes a trailing "_<digits>" index: "name_12" becomes "name". The scan walks backwards
	 * only over digits, so "name_", "name_x1" and "12" stay unchanged.
	 */
	public static String CutIndex(String s) {   	
		char c;
		boolean num=false;
		for (int i=s.length()-1; i>=0; i--) {
			c = s.charAt(i);
			if (c=='_' && num) {
				s = s.substring(0, i); break;
			}
			num = c>='0' && c<='9';
			if (!num) break;
		}
		return s;
	}

	/**
	 * Removes one item from a sep-separated list, whether it sits at the start, at the end or in
	 * the middle, e.g. CutItem("a;b;c", "b", ";") gives "a;c". A list equal to the item becomes
	 * "". The start and end cuts ignore case, but the middle replacement is case-sensitive.
	 */
	public static String CutItem(String s, String item, String sep) {  	
		if (empty(s)) s=""; else
			if (empty(item)) ; else 
				if (eq(s,item)) {
					s = "";
				} else {
					VAR_String r = new VAR_String(s);
					CutBegin(r, item+sep);
					CutEnd(r, sep+item);
					s = r.value.replace(sep+item+sep, sep);
				}
		return s;
	}

	/**
	 * Returns the first item that begins with item, up to the next separator, or "" when none is
	 * found. A match past position 0 is searched again as sep+item, so text inside another item is
	 * skipped. The separator is dropped with i+1, which assumes sep is one character long.
	 * Example: GetItem("a=1;b=2;c=3", "b=", ";") finds ";b=" at 3, takes "b=2;c=3", and cuts it to
	 * "b=2".
	 */
	public static String GetItem(String s, String item, String sep) {  	
		int i;
		if (empty(s)) s=""; else {
			i = s.indexOf(item);
			if (i>0) i = s.indexOf(sep+item);
			if (i<0) s=""; else {
				if (i>0) s = s.substring(i+1);
				i = s.indexOf(sep);
				if (i>0) s = s.substring(0, i);
			}
		}  	
		return s;
	}  

	/**
	 * item is made to end with "=" when it has none, and i marks that "=". Then the whole
	 * "key=value" pair is fetched and removed from s.value. Example: with s="a=1;b=2" and item
	 * "b", the call returns "2" and leaves s as "a=1". With cutIdent false it would return "b=2".
	 */
	public static String GetItem(VAR_String s, String item, String sep, boolean cutIdent) {  	
		String r;
		int i;
		i = item.indexOf("=");
		if (i<0) {
			item=item+"=";
			i = item.length()-1;
		}
		r = GetItem(s.value, item, sep);
		if (empty(r)) r=""; else {
			s.value = CutItem(s.value, r, sep);
			if (cutIdent) r=r.substring(i+1, r.length());
		}
		return r;
	}

	public static String GetItem(VAR_String s, String item) {  	
		return GetItem(s, item, ";", true);
	}    

	/**
	 * Replaces literal text. The scan resumes after the inserted text, so a replacement that
	 * contains the search text is not searched again: ReplaceAll("aa", "a", "ab") gives "abab". A
	 * null s gives "".
	 */
	public static String ReplaceAll(String s, String search, String replace) {
		int i;
		int n = 0;
		if (s==null) s=""; else
			while (true) {
				i = s.indexOf(search, n);
				if (i<0) break;
				String l = s.substring(0, i);
				String r = s.substring(i+search.length(), s.length());
				s = l + replace + r;
				n = i+replace.length();
			}
		return s;
	}

	/* .. utilities for "MapInfo" ................................. */

	private static String Pair(String item, String parent) {
		// Gives "(item)" or "(item,parent)", with a null item printed as empty.
		if (item==null) item="";
		return Parans(parent==null || parent.equals("")?item:item+","+parent);
	}

	/**
	 * Local and remote ids in parentheses, followed by the flags in hex and the ident, e.g.
	 * "(L1,R1) 1a 3".
	 */
	public static String MapInfo(MapID mID) {
		return Pair(mID.localID, mID.remoteID) 
				+ " " + HexStr(mID.flags) 
				+ " " + Integer.toString(mID.ident);
	}

	/* -- file system utilities ----------------------------------*/

	private static File F_OK(String fName) {
		// Returns a File only when the name is non-empty and the path exists, whether as a file or
		// a directory. Otherwise it returns null, so FileSize gives -1 for a missing file.
		File f = null;
		if (!empty(fName)) {
			f = new File(fName);
			if (!f.exists()) f=null;
		}
		return f;		
	}

	public static boolean FileFound(String fName) {
		return F_OK(fName)!=null;
	}

	public static boolean FileFound(String fDesc, String fName) {
		boolean ok = F_OK(fName)!=null;
		Log_t("FileFound", Apo(fDesc, fName)+" / ok="+ok);
		return ok;
	}

	public static long FileSize(String fName) {
		File f = F_OK(fName);
		return f==null?-1:f.length();
	}

	/**
	 * A missing file is skipped; exceptions from delete are logged and not rethrown.
	 */
	public static void DeleteFile(String fName) {
		File f = F_OK(fName);
		if (f!=null)
			try {
				f.delete();
			} catch (Exception e) {
				Log_t("DeleteFile", Apo("err", e.getMessage()));
			}
	}

	/**
	 * Creates an empty file only when it does not exist yet; an IOException is ignored.
	 */
	public static void CreateFile(String fName) {
		if (!empty(fName) && !FileFound(fName)) { 
			try {
				new File(fName).createNewFile();
			} catch (IOException e) {} 
		}
	}

	/**
	 * mkdir creates only the last path level, so its parent must already exist. Success is judged
	 * by checking existence again afterwards.
	 */
	public static boolean CreatePath(String fName) {
		File f = new File(fName);
		
		boolean ok = f.exists();

		if (!ok) {
			f.mkdir();
			ok = f.exists();			
		}
		return ok;
	}

	/**
	 * Copies in 4 KB chunks and counts the bytes. ok becomes true only when the end of the input
	 * is reached. A missing source or a destination that cannot be opened leaves ok false without
	 * a stack trace. try-with-resources closes both streams on every path, and the explicit close
	 * calls before it are repeats that these streams allow.
	 */
	public static void Copy(String src, String dst, boolean dbg) {
		int nTot=0;
		boolean ok=false;

		// Input and output streams, closed also when a read or write fails
		try (InputStream rd = new FileInputStream(src); OutputStream wr = new FileOutputStream(dst)) {
			byte fileBuffer[] = new byte[4096];

			// Read data from file and write to out (4096 bytes a time)
			while (true) {
				int nBytes = rd.read(fileBuffer, 0, fileBuffer.length);
				if (nBytes == -1) break;
				wr.write(fileBuffer, 0, nBytes);
				nTot+=nBytes;
			}

			rd.close();
			wr.close();
			ok = true;

		} catch(FileNotFoundException fnfe) {
		} catch(IOException ioe) {
			ioe.printStackTrace();
		} 

		if (dbg) Log_t("Copy", Apo(src)+" => "+Apo(dst)+" ok="+ok+" / nTot="+nTot);
	}

	/**
	 * The destination is deleted first so the rename can take its name.
	 */
	public static void Rename(String src, String dst) {
		File s = new File(src);
		File d = new File(dst);
		d.delete();
		s.renameTo(d);
	}

	/**
	 * A flat copy of the direct entries of path1 through Copy with logging on. A subdirectory
	 * entry cannot be opened as a stream, so it is logged with ok=false.
	 */
	public static void CopyDir(String path1, String path2) {
		boolean ok1 = FileFound(path1);
		Log_t("CopyDir", Apo("path1", path1)+" ok="+ok1);

		if (ok1) {			
			String sL[] = new File(path1).list();
			if (sL.length!=0) {
				boolean ok2 = CreatePath(path2);	  			

				Log_t("CopyDir", Apo("path2", path2)+" ok="+ok2+" / len="+sL.length);
				for (int i=0; i<sL.length; i++) {
					Copy(ConcatPaths(path1, sL[i]), ConcatPaths(path2, sL[i]), true);
				}
			}
		}
	}

	/* -- localhost storage utilities ----------------------------*/

	// devID_mode=0: stable deviceID, with _ALTA suffix when an alternate deviceID is used
	// devID_mode=1: stable deviceID without _ALTA suffix
	// devID_mode=2: like 0, but "-" when no alternate deviceID is used
	public static String Stable_DeviceID(int devID_mode) {  
		// On the first call the id is built from custom.deviceID plus a sub-package suffix and
		// stored under deviceID.txt. Later calls reuse the stored value even if those settings
		// change.
		String sdi = VA_Read("deviceID.txt");
		if (empty(sdi)) {

			sdi = custom.deviceID; // subpackaged
            if (setup.subPkgName.equals("synthesis_lite")) sdi+="_lite"; else 
      			if (setup.subPkgName.equals("synthesis_cal")) sdi+="_cal"; else
      			if (setup.subPkgName.equals("synthesis_std")) sdi+="_std"; else 
      				if (setup.subPkgName.equals("synthesis_pro")) sdi+="_pro";

			VA_Write("deviceID.txt", sdi, false);
		}

		if (devID_mode!=1) {
			// The profile's alternate id wins over the global one and adds the profile number.
			// Example: a stored "abc_pro" with profile 2 active gives "abc_pro_ALTA2". Mode 2
			// yields "-" only when neither alternate is in use.
			if (profile.useAltDeviceID) sdi+="_ALTA"+profile.curProfile;
			else {
				if (enabled.useAltDeviceID) sdi+="_ALTA"; else
					if (devID_mode==2) sdi="-";
			}
		}

		return sdi;
	}

	/* -- key/value storage utilities -----------------------------*/

	private static void ShowP(Pair p, boolean fnd, boolean isNew, char mode) {
	}

	/**
	 * Turns a file path into a store key. The fMyPath-plus-separator prefix and the ".txt" suffix
	 * are removed, ignoring case, and two names are shortened. With fMyPath "/data/app",
	 * "/data/app/deviceID.txt" becomes "deviceID" and then "dev".
	 */
	private static String AdaptKey(String key) {
		String s = CutEnd(CutBegin(key, fMyPath + File.separator), ".txt");
		if (eq(s, "deviceID")) s="dev";
		if (eq(s, "version")) s="ver";
		return s;		
	}

	/**
	 * Loads the store only while pDB is null or empty. A "cnt" entry is added only when nothing
	 * could be loaded.
	 */
	private static void Get_pDB() {
		if (pDB==null || pDB.isEmpty()) 
			pDB = L_ReadP("sysynclib_sav.txt", true, false);
		if (pDB.isEmpty()) pDB.add(new Pair("cnt", "0", ' '));		
	}

	private static void V_DB_Write(String key, String value, char mode) {
		if (key.startsWith("/sdcard/download")) return; // files in the public download folder are not stored

		boolean fnd=false;  
		String s = AdaptKey(key);
		Get_pDB();

		// Every write raises the "cnt" entry by one and updates only the first entry whose key
		// matches. Later duplicates are left alone. A missing key is appended with the given mode,
		// and then the whole list is saved. An entry with an empty value stays in memory but is
		// not written to the file by L_WriteP.
		ListIterator<Pair> pI = pDB.listIterator();
		while (pI.hasNext()) {
			Pair p = pI.next();
			boolean match;
			if (eq(p.key, "cnt")) {
				p.value = ""+(atoi(p.value)+1);
				match = false;
			} else {
				match = (!fnd && eq(p.key, s));
				if (match) {
					p.value = value;
					fnd=true;
				}	
			}
			ShowP(p, match, false, mode);  
		}

		if (!fnd) {
			Pair p = new Pair(s, value, mode);
			pDB.add(p);
			ShowP(p, true, true, mode);
		}

		L_WriteP("sysynclib_sav.txt", pDB, true, false);
	}

	/**
	 * Returns the first matching value, or null when the key is absent. null therefore means "not
	 * cached", while "" means an empty value is cached.
	 */
	private static String V_DB_Read(String key) {
		String s = AdaptKey(key);
		Get_pDB(); 

		ListIterator<Pair> pI = pDB.listIterator();
		while (pI.hasNext()) {
			Pair p = pI.next();
			if (eq(p.key, s)) {
				return p.value;
			}
		}

		return null;
	}

	/**
	 * A path2 that starts with the separator wins outright. Otherwise the two paths are joined
	 * with one separator, which is left out when either side is empty. ("/data","a.txt") gives
	 * "/data/a.txt", ("/data","/x") gives "/x", and (null,"a") gives "a".
	 */
	public static String ConcatPaths(String path1, String path2) {
		boolean emp1 = empty(path1), emp2 = empty(path2);
		String p = "";
		if (emp2 || !SameBegin(path2, File.separator)) {
			if (path1!=null) p += path1;
			if (!emp1 && !emp2) p += File.separator;
			if (path2!=null) p += path2;			
		} else
			p = path2;

		return p;
	}

	public static String MyAbsPath(String aSub) {
		return ConcatPaths(fMyPath, aSub);	
	}

	public static ArrayList<String> L_Read(String fName, boolean abs, boolean dbg) { // returns null if nothing was read
		boolean ok=true;
		String v;
		ArrayList<String> sL=null;

		if (empty(fName)) sL=null; else {
			if (abs) fName = MyAbsPath(fName);

			// "<name>_SV" is the temporary file L_Write fills before renaming, so data from a
			// write stopped between deleting the target and renaming is still found.
			if (!FileFound(fName)) fName = fName+"_SV";

			try {
				BufferedReader inp = new BufferedReader(new FileReader(fName), 4096);

				while (true) {
					v = inp.readLine();
					if (v==null) break;
					if (sL==null) sL = new ArrayList<String>();
					sL.add(new String(v));

					if (dbg)
						Log_t("L_Read", Apo(fName)+": "+Apo(v));	
				}

				inp.close();
			} catch (IOException e) {
				ok=false;
			}

			if (dbg)
				Log_t("L_Read", Apo(fName)+" ok="+ok);	
		}

		// null results for an empty file or an unreadable file. Lines read before an error are
		// still returned.
		return sL;  	  
	}

	/**
	 * Each line is split at its first ':', so "ver:1.2:3" gives key "ver" and value "1.2:3". Lines
	 * with no ':' or with one at position 0 are skipped. Every entry gets mode 'f'.
	 */
	public static ArrayList<Pair> L_ReadP(String fName, boolean abs, boolean dbg) {
		int i;
		ArrayList<String> sL = L_Read(fName, abs, dbg);
		ArrayList<Pair> pL = new ArrayList<Pair>();        

		if (sL!=null && !sL.isEmpty()) {
			ListIterator<String> sI = sL.listIterator();
			while (sI.hasNext()) {
				String s = sI.next();
				i = s.indexOf(":");
				if (i>0) {
					String key = s.substring(0, i), val = s.substring(i+1);
					pL.add(new Pair(key, val, 'f'));
				}
			}
		}  	

		return pL;  	  
	}

	/**
	 * Writes the lines to "<name>_SV", then deletes the target and renames the _SV file onto it. A
	 * null or empty list deletes both files instead; ok=false there only affects the debug log.
	 */
	public static void L_Write(String fName, ArrayList<String> sL, boolean abs, boolean dbg) {
		boolean ok=true;

		if (abs) fName = MyAbsPath(fName);

		String fName_SV = fName+"_SV";

		try {
			if (sL==null || sL.size()==0) {            	
				DeleteFile(fName_SV);
				DeleteFile(fName);
				ok = false;
			} else {
				try (BufferedWriter out = new BufferedWriter(new FileWriter(fName_SV), 4096)) {

					ListIterator<String> sI = sL.listIterator();
					while (sI.hasNext()) {
						String v = sI.next(); 

						out.write(v);
						out.newLine();

						if (dbg)
							Log_t("L_Write", Apo(fName_SV)+": "+Apo(v));
					}  		

					out.close();                
				}

				DeleteFile(fName);
				File fSV=new File(fName_SV);
				fSV.renameTo(new File(fName));
			}

		} catch (IOException e) {
			ok=false;
		}

		if (dbg)
			Log_t("L_Write", Apo(fName)+" ok="+ok);

	}  	

	/**
	 * Stores one "key:value" line per pair, the form L_ReadP parses back.
	 */
	public static void L_WriteP(String fName, ArrayList<Pair> pL, boolean abs, boolean dbg) {
		ArrayList<String> sl = new ArrayList<String>();

		ListIterator<Pair> pI = pL.listIterator();
		while (pI.hasNext()) {
			Pair p = pI.next();
			if (!empty(p.value)) // avoid empty items
				sl.add(p.key+":"+p.value);
		}

		L_Write(fName, sl, abs, dbg);
	}

	/**
	 * A cache hit returns the cached value, or vDefault when the cached value is empty. With
	 * use_sav_txt set, the file is deleted because the store holds the value.
	 */
	public static String V_Read(String key, String vDefault, boolean abs, boolean dbg) {
		boolean ok=true;
		String fName, value;

		if (abs) fName = MyAbsPath(key); else fName = key;
				
		value = V_DB_Read(fName); 
		if (value!=null) {
			if (enabled.use_sav_txt) DeleteFile(fName);
			if (!empty(value)) vDefault = value;
		} else {
			// On a miss the first line of the file is read. A missing file keeps vDefault, and
			// that default is then cached: reading a missing "x.txt" with default "5" stores "5"
			// and returns it. An empty file caches "".
			value = vDefault;

			try {
				BufferedReader inp = new BufferedReader(new FileReader(fName), 4096);
				value = inp.readLine();
				inp.close();
			} catch (IOException e) {
				ok=false;
			}

			if (value==null) value = "";
			if (dbg)
				Log_t("V_Read", Apo(fName)+": "+Apo(value)+" ok="+ok);

			V_DB_Write(fName, value, 'r');
			vDefault = value;
		}

		return vDefault;
	}

	public static String V_Read(String fName) {
		return V_Read(fName, "", false, false);
	}

	public static int V_ReadI(String fName, int vDef, boolean abs, boolean dbg) { 
		// The default travels as text, so a missing file gives vDef and unparsable content gives
		// 0.
		return atoi(V_Read(fName, ""+vDef, abs, dbg));
	}

	public static int V_ReadI(String fName, boolean abs, boolean dbg) { return V_ReadI(fName, 0, abs, dbg); }

	/**
	 * True only for a positive stored integer.
	 */
	public static boolean V_ReadBo(String fName, boolean abs, boolean dbg) { return V_ReadI(fName, 0, abs, dbg) > 0; }
	
	public static long V_ReadL(String fName) {
		return  atol(V_Read(fName, "", false, false));
	}

	public static void V_Write(String key, String value, boolean abs, boolean dbg) {
		// The store is keyed by the unresolved key. AdaptKey strips the fMyPath prefix, so
		// "usr.txt" here and the absolute path V_Read uses map to the same entry "usr".
		V_DB_Write(key, value, 'w');
		// With use_sav_txt the value is blanked, so the file is deleted and the value lives only
		// in the store. An empty value also deletes the file.
		if (enabled.use_sav_txt) value = "";
		boolean ok=true;
		String fName;
		if (abs) fName = MyAbsPath(key); else fName = key;

		try {
			if (empty(value)) {
				DeleteFile(fName);
				ok = false;
			} else {
				BufferedWriter out = new BufferedWriter(new FileWriter(fName), 4096);
				out.write(value);
				out.newLine();
				out.close();
			}
		} catch (IOException e) {
			ok=false;
		}

		if (dbg)
			Log_t("V_Write", Apo(fName)+": "+Apo(value)+" ok="+ok);
	}  

	/**
	 * abs is false here because the VA_ wrappers pass a path that MyAbsPath has already resolved.
	 */
	public static void V_WriteI(String key, int i, boolean dbg) {
		V_Write(key, ""+i, false, dbg);
	}

	public static void V_WriteBo(String key, boolean bo, boolean dbg) {
		V_WriteI(key, bo?1:0, dbg);
	}

	public static void V_WriteL(String key, long l, boolean dbg) {
		V_Write(key, ""+l, false, dbg);
	}

	/* -- file utilities with absolute path -----------------------*/   

	public static String VA_Read(String fileName, String vDefault, boolean dbg) {
		return V_Read(fileName, vDefault, true, dbg);
	}

	public static String VA_Read(String fileName) { return V_Read(fileName, "", true, false); }

	public static int VA_ReadI(String fileName, int vDefault) {
		return V_ReadI(fileName, vDefault, true, false);
	}

	public static int VA_ReadI(String fileName) { 
		return V_ReadI(fileName, true, false);
	}

	public static boolean VA_ReadBo(String fileName, boolean dbg) { return V_ReadBo(fileName, true, dbg); }

	public static boolean VA_ReadBo(String fileName) { return V_ReadBo(fileName, true, false); }

	public static long VA_ReadL(String fileName) {
		// The path is resolved first and then read with abs=false, which has the same effect as
		// abs=true.
		return  V_ReadL(MyAbsPath(fileName));
	}
	
	public static void VA_Write(String fileName, String s, boolean dbg) {
		V_Write(fileName, s, true, dbg);
	}

	public static void VA_WriteI(String fileName, int i, boolean dbg) {
		V_WriteI(MyAbsPath(fileName),i, dbg);
	}

	public static void VA_WriteBo(String fileName, boolean bo, boolean dbg) {
		V_WriteBo(MyAbsPath(fileName),bo, dbg);
	}

	public static void VA_WriteL(String fileName, long l, boolean dbg) {
		V_WriteL(MyAbsPath(fileName),l, dbg);
	}

	/* ------------------------------------------------------------*/   

	private static String PF(String fileName, int profileID) {
		// "cfg.txt" with profile 3 becomes "cfg_3", without ".txt", so the file has no extension
		// and the store key is "cfg_3".
		return CutEnd(fileName, ".txt") + "_" + profileID;
	}

	public static String  VA_PRead(String fileName, int profileID) {
		return VA_Read(PF(fileName, profileID));
	}

	public static void VA_PWrite(String fileName, String s, int profileID, boolean dbg) {
		VA_Write(PF(fileName, profileID), s, dbg);
	}

	public static String  VER_Read() {
		// Stored under the key "ver" through AdaptKey.
		return VA_Read("version.txt");
	}

	public static void VER_Write(String v) {
		VA_Write("version.txt", v, false);
	}

	public static long NXA_Read() {
		return VA_ReadL("nxa.txt");
	}                               

	public static void NXA_Write(long v) {
		VA_WriteL("nxa.txt", v, false);
	}
	
	public static String USR_Read() {
		// Each read also refreshes the in-memory profile.serverUsr_attr.
		profile.serverUsr_attr = VA_Read("usr.txt");
		return profile.serverUsr_attr;
	}

	public static void USR_Write(String v) {
		// The value is compared with the in-memory field, so a value equal to the last one read or
		// written is not stored again. Writes run with debug logging on.
		if (!eq(v,profile.serverUsr_attr)) {
			profile.serverUsr_attr = v;
			VA_Write("usr.txt", v, true);
		}
	}
}
