/*
 * Global static configuration and runtime state shared across the app: branding texts, package
 * names, license and version data, sync UI texts, activity classes and a reusable sync buffer.
 * Most fields start empty, zero or null and are filled elsewhere. The methods derive values from
 * stored strings: AssignPkg fills the package-related fields, and the TASK and BDAY helpers turn
 * alarm hours kept as text into numbers, where "-" means no alarm.
 */
package com.belbelor;

import java.util.ArrayList;

public class setup
{

/**
 * Size in bytes of syncBuffer, which is allocated once when the class loads.
 */
public static final int SyncBufferSize = 120000;

// ------------------------------------ Global ------------------------------------

public static String company       = "Sample Systems";
public static String companyFull   = "";
public static String aboutURL      = "";
public static String aboutURL_tablet=""; // option : different about for tablet
public static String aboutURL_disp = "";
public static String supportMail_default = "";
public static String supportMail   = "";
public static boolean supportMail_on = false;
public static String downloadURL   = "";
public static String title         = "";
public static String apkName         = "";
public static String cur_profile   = "";
public static String with_logs    = "";
public static String without_logs = "";
public static boolean bcol = false;
public static boolean isAndroid = false; 
public static boolean isMobile  = false; 

// ------------------------------------------------------------

public static boolean intPB_isDefault = false;
public static boolean intPB_done      = false;

// ------------------------------------------------------------

public static String pkgName =""; // com.xxxx
public static String subPkgName = ""; // xxxx
public static String auth="";
public static boolean engineConnected=false;

/**
 * Derives subPkgName by deleting every "com." occurrence, so "com.abc" gives "abc", and computes
 * auth from the full name; call it before reading either field.
 */
public static void AssignPkg(String aPkgName)
	{
	pkgName=aPkgName;
	subPkgName=pkgName.replace("com.","");
	auth=SDK_util.Com_Belbelor_Adapt(pkgName);
	SDK_util.TitleS("START "+pkgName+" / engConn="+engineConnected);
	}

public static String savedProfile     = "";

public static String targetDB         = "targetDB";

// ----------------------------------- android ------------------------------------

public static String alt_organizerEmail      = "";
public static String alt_organizerName   	 = "";
/**
 * Starts as null until a list is assigned.
 */
public static ArrayList<account> acc_other   = null;

// ------------------------------------ developer ------------------------------------

public static int logd_cnt = 10;
public static boolean logd_R = false;

// ------------------------------------ runtime ------------------------------------

public static byte[] syncBuffer = new byte[setup.SyncBufferSize];

/**
 * Set to the session's context name by session_plugin.Session_CreateContext; null before the first
 * session.
 */
public static String sessionID        = null;

public static String badSyncMLAnswer    = null;

public static String tProfile         = "Profile";
public static String publicKey 		  = "";

public static int   titleColor       = 0;
public static int   counterColor     = 0; 
public static int   buttonColor      = 0;

public static short buildNr           = 0; 			// build number
public static short debugFlags        = 0;

// ------------------------------------ interface ------------------------------------

public static String tsync_autoMode   = "";
public static String tsync_manuMode   = "";
public static String tsync_nextTitle  = "";
public static String tsync_lastTitle  = "";
public static String tsync_timeInfo   = "---";
public static String tsync_inactive   = "";
public static String tsync_now        = "";
public static String tsync_desc       = "";
public static int    tsync_icon       = 0;
public static int    tsync_time_next  = 0;

/**
 * Default implementations are in place from class load; as public non-final fields, they can be
 * replaced by assignment.
 */
public static interface_std std = new default_std();
public static interface_pro pro = new default_pro();

public static String txt_added    = "";
public static String txt_updated  = "";
public static String txt_deleted  = "";

public static String engPlatform = "";
public static String engVersionStr = "";
public static int engVersion = 0;
public static int sdkVersion = 0;
public static int prgVersion = 0;

public static boolean licenseReq  = true; 
public static String licenseText = "";
public static String licenseCode = ""; // hex

public static int askInvalidLicense = 0;
public static int askSrvSettings    = 0;
public static int askDB_Disabled    = 0;

public static int raw_config        = 0;
public static int raw_license       = 0;

public static int title_txt         = 0;
public static int title_bar         = 0;
public static int delete_button     = 0;

public static String licenseText() {
	// Maps one stored market label to its public store name; any other text is returned unchanged.
	if (SDK_util.eq(licenseText,"ANDROID market")) return "Google Play";
	return licenseText;
}

/**
 * No initializer, so null until assigned.
 */
public static byte[] salt;

public static int calID_BDAY              = 0;
public static boolean gmail_BDAY          = false;
public static String hours_BDAY           = "";	// "-" none

public static int calID_TASK              = 0;
public static boolean gmail_TASK          = false;

public static String hours_TASK           = "";	// "-" no alarm

/**
 * True unless SDK_util.empty_minus reports hours_TASK as unset.
 */
public static boolean TASK_sel()
	{
	return SDK_util.empty_minus(hours_TASK)==false;
	}


public static double TASK_h()
	{
	// Hours parsed from the text, or -1 when no task alarm is set.
	return TASK_sel() ? SDK_util.atod(hours_TASK) : -1;
	}

public static int TASK_m()
	{
	// Converts hours to minutes, truncating toward zero: "1.5" gives 90 and "0.01" gives 0.
	return TASK_sel() ? (int)(TASK_h()*60) : -1;
	}

public static String TASK_hs()
	{
	// String form of the parsed hours, or empty when unset.
	return TASK_sel() ? ""+TASK_h() : "";
	}
	
public static void Set_hours_TASK (String hs)
	{
	// Stores "-" for unset input, otherwise the parsed number rendered back as text, so later
	// reads see a normalized value.
	hours_TASK = SDK_util.empty_minus(hs) ? "-" : ""+SDK_util.atod(hs);	
	}

// 0: none; 1: negative hours; 2: hours >= 0
public static int BDAY_sel()
	{
		// Only the exact text "-" gives 0; a value that empty_minus treats as unset falls back to
		// -12 in BDAY_h and so yields 1.
		return (SDK_util.eq(hours_BDAY,"-")) ? 0 : (BDAY_h()>=0 ? 2 : 1);
	}

public static double BDAY_h()
	{
		// An unset value falls back to -12 hours.
		return SDK_util.empty_minus(hours_BDAY) ? -12 : SDK_util.atod(hours_BDAY);
	}

public static void Set_hours_BDAY(double hs,boolean useAlarm)
	{
		// Stores "-" when no alarm is wanted, otherwise the number as text, so 9.0 gives "9.0".
		hours_BDAY = useAlarm ? hs+"" : "-";
	}

// ------------------------------------ Activity Class ------------------------------------

public static Class<?> main_pro_class				= null;
/**
 * Like the other activity class references here, starts null until assigned.
 */
public static Class<?> reg_class					= null;
public static Class<?> log_class					= null;
public static Class<?> log_details_class				= null;
public static Class<?> profiles_class				= null;
public static Class<?> cre_cal_class				= null;
public static Class<?> categories_class				= null;
public static Class<?> cre_tsk_class				= null;
public static Class<?> tasks_class					= null;
public static Class<?> tasks_edit_class				= null;
public static Class<?> notes_class					= null;
public static Class<?> notes_edit_class				= null;
public static Class<?> tsync_service_class			= null;
public static Class<?> settings_tsync_class			= null;
public static Class<?> settings_tsyncD_class	    = null;

}
