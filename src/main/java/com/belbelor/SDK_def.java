/*
 * Gathers the app's shared constants in one interface: JNI module names for the data stores, setup
 * file names, and database names and indices. It also holds time and size units, recurrence-rule
 * keys and codes, and activity, dialog and handler codes. Widget field positions, colors, and
 * column names with query projections complete the set. Classes read these by implementing the
 * interface or by qualifying the name. Every field of an interface is implicitly public, static
 * and final, so fields declared without static are class-wide constants too, and each array is a
 * single shared instance.
 */
package com.belbelor;

import android.provider.BaseColumns;

public interface SDK_def {
	// ----Module Names
	public final String DS_example = "[JNI]!/com/belbelor/ds_example";
	/**
	 * Each [JNI] name is JNI_BELBELOR followed by a class path under com/belbelor. Change them
	 * together with that prefix.
	 */
	public final String DS_javadb = "[JNI]!/com/belbelor/SDK_javadb";
	public final String DS_astrid = "[JNI]!/com/belbelor/ds_astrid";
	public final String DS_raw = "[JNI]!/com/belbelor/ds_raw";
	public final String INT_TEXTDB = "[SDK_textdb]";
	public final String SE_plugin = "[JNI]!/com/belbelor/session_plugin";
	public final String JNI_BELBELOR = "[JNI]!/com/belbelor/";
	public final String BelbeLor = "BelbeLor";
	public final String BelbeLor_Info = "com.belbelor.Info";
	/**
	 * com.google is the account type Android uses for Google accounts; ACCOUNT_NAME and
	 * ACCOUNT_TYPE are the column names that PROJ_ACC below reuses.
	 */
	public final String GMAIL_ACCOUNT = "com.google";
	public final String ACCOUNT_NAME = "account_name";
	public final String ACCOUNT_TYPE = "account_type";
	// ---User Config
	public final int DEVID_FULL = 0;
	public final int DEVID_BASE = 1;
	public final int DEVID_ALTA = 2;
	public final String InvalidLicense = "XXXX-XXXX-XXXX-XXXX";
	public final int SW_LITE = 0;
	public final int SW_STD = 1;
	public final int SW_PRO = 2;
	public final int SW_CAL = 3;
	// ---Database Names
	public final String NM_NONE = "<none>";
	/**
	 * The NM_ names are not declared in DB_ index order: NM_EVENTS comes after NM_DOCS here, yet
	 * DB_EVENTS is 1, so pair names with indices explicitly rather than by position.
	 */
	public final String NM_CONTACTS = "contacts";
	public final String NM_TASKS = "tasks";
	public final String NM_SMS = "sms";
	public final String NM_NOTES = "notes";
	public final String NM_RAW = "raw";
	public final String NM_FILES = "files";
	public final String NM_DOCS = "documents";
	public final String NM_EVENTS = "events";
	public final String NM_EXAMPLE = "example";
	public final int DB_CONTACTS = 0;
	public final int DB_EVENTS = 1;
	public final int DB_TASKS = 2;
	public final int DB_SMS = 3;
	public final int DB_NOTES = 4;
	public final int DB_RAW = 5;
	public final int DB_FILES = 6;
	public final int DB_DOCS = 7;
	public final int DB_EXAMPLE = 8;
	/**
	 * N_DB is the highest DB_ index plus one, 8 + 1 = 9; a new database would take index 9 and
	 * raise N_DB to 10.
	 */
	public final int N_DB = 9;
	public final String SD_DL = "/sdcard/download";
	/**
	 * Built by concatenation, so SD_DL_LOGS is "/sdcard/download/logs"; changing SD_DL moves all
	 * three log folders.
	 */
	public final String SD_DL_LOGS = SD_DL + "/logs";
	public final String SD_DL_LOGS_TMP = SD_DL + "/logs_tmp";
	public final String SD_DL_LOGS_KEPT = SD_DL + "/logs_kept";
	// ---Files with Setup Info
	public final String USR_FILE = "usr.txt";
	public final String LGN_FILE = "lgn.txt";
	public final String LST_FILE = "lst.txt";
	public final String TOK_FILE = "tok.txt";
	public final String ORG_FILE = "org.txt";
	public final String CKU_FILE = "cku.txt";
	public final String BRT_FILE = "brt.txt";
	public final String VER_FILE = "version.txt";
	public final String SDI_FILE = "deviceID.txt";
	// ---Global Setup Info (stored with username)
	public final String AST_FILE = "ast.txt";
	public final String REG_FILE = "reg.txt";
	public final String LLC_FILE = "llc.txt";
	public final int LLC_DEFAULT = 10;
	public final String LDC_FILE = "ldc.txt";
	public final String TTO_FILE = "tto.txt";
	public final double BRT_DEFAULT = -12.0;
	public final String ADS_FILE = "ads.txt";
	public final String LAT_FILE = "lat.txt";
	public final String NTO_FILE = "nto.txt";
	public final String TSB_FILE = "tsb.txt";
	// ---Per profile setup
	public final String WCT_FILE = "wct.txt";
	public final String TRT_FILE = "trt.txt";
	public final String UID_FILE = "uid.txt";
	public final String DCT_FILE = "dct.txt";
	public final String NXA_FILE = "nxa.txt";
	public final String MPO_FILE = "mpo.txt";
	public final String MPS_FILE = "mps.txt";
	// ---Per profile setup for dbs to sync
	public final String SUP_FILE = "sup.txt";
	public final String CNT_FILE = "cnt.txt";
	public final String FLT_FILE = "flt.txt";
	public final String PUP_FILE = "pup.txt";
	public final String WCN_FILE = "wcn.txt";
	public final String DNE_FILE = "dne.txt";
	public final String DPA_FILE = "dpa.txt";
	public final String DSE_FILE = "dse.txt";
	public final String DTE_FILE = "dte.txt";
	public final String FPA_FILE = "fpa.txt";
	public final String FSE_FILE = "fse.txt";
	/**
	 * Part names of a recurrence rule string, as in FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE. FREQ_
	 * values fill FREQ, and WEEKDAY codes fill BYDAY and WKST.
	 */
	public final String RR_FREQ = "FREQ";
	public final String RR_UNTIL = "UNTIL";
	public final String RR_BYMONTHDAY = "BYMONTHDAY";
	public final String RR_BYDAY = "BYDAY";
	public final String RR_INTERVAL = "INTERVAL";
	public final String RR_WKST = "WKST";
	public final String FREQ_D = "DAILY";       // day recurrence
	public final String FREQ_W = "WEEKLY";      // week recurrence
	public final String FREQ_M = "MONTHLY";     // month recurrence
	public final String FREQ_Y = "YEARLY";      // year recurrence
	/**
	 * Uses the same two-letter codes as WEEKDAY, comma-separated as in a BYDAY list.
	 */
	public final String WORKDAYS = "MO,TU,WE,TH,FR";
	/**
	 * Index 0 is SU and 6 is SA: a Sunday-first week of DAYS_PER_WEEK entries.
	 */
	public final String[] WEEKDAY = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
	public final int SIZE_S = 16;
	public final int SIZE_M = 20;
	public final int STD_WIDTH = 320;
	public final int STD_HEIGHT = 533;
	/**
	 * Punctuation kept as one-character String values; Sl is a slash with a space on each side,
	 * and CRLF is CR followed by LF.
	 */
	public final static String Unk = "---";
	public final static String TAB = "\t";
	public final static String D_Quote = "\"";
	public final static String S_Quote = "\'";
	public final static String C_Paran = ")";
	public final static String O_Paran = "(";
	public final static String Colon = ":";
	public final static String Comma = ",";
	public final static String Semi = ";";
	public final static String Slash = "/";
	public final static String Backslash = "\\";
	public final static String Dot = ".";
	public final static String Plus = "+";
	public final static String Minus = "-";
	public final static String CR = "\r";
	public final static String LF = "\n";
	public final static String CRLF = "\r\n";
	public final static String SP = " ";
	public final static String Sl = " / ";
	public final static String HTTP = "http://";
	public final static String HTTPS = "https://";
	// ---Colors
	public final int Color_BDAY = -65536;
	public final int Color_BLUE = -15294225;
	public final int Color_BROWN = -8305397;
	public final int Color_CAL = -13417804;
	public final int Color_DKGREEN = -16743621;
	public final int Color_GRAY = -5592406;
	public final int Color_GREEN = -16155326;
	public final int Color_LITE = -780789;
	public final int Color_OLIVE = -5193894;
	public final int Color_ORANGE = -949480;
	public final int Color_RED = -64000;
	public final int Color_RRULE = -4778260;
	public final int Color_STD_PRO = -16743621;
	// ---Time Units (milliseconds)
	public final long SEC = 1000L;
	public final long MIN = 60000L;
	public final long HOUR = 3600000L;
	public final long DAY = 86400000L;
	public final int SECS_PER_MIN = 60;
	/**
	 * SECS_PER_DAY equals DAY / SEC = 86400 and is a long, unlike the other counts; MINS_PER_DAY
	 * is HOURS_PER_DAY × MINS_PER_HOUR = 24 × 60 = 1440.
	 */
	public final long SECS_PER_DAY = 86400L;
	public final int MINS_PER_HOUR = 60;
	public final int MINS_PER_DAY = 1440;
	public final int HOURS_PER_DAY = 24;
	public final int DAYS_PER_WEEK = 7;
	public final int MIN_YEAR = 1992;
	public final int TPD_MAX = 180;
	// ---Time Zones
	public final String TZ_DATE = "DATE";
	public final String TZ_SYSTEM = "system";
	public final String TZ_UTC = "UTC";
	// ---Sizes
	public final long KByte = 1024L;
	/**
	 * MaxFileSize is 300 × KByte = 307200 bytes.
	 */
	public final long MaxFileSize = 307200L;
	public final int V999 = 9999;
	// ---ID Offsets
	public final int ID_OFFS = 1001;
	/**
	 * Recurrence choice codes: RR_USER sits below RR_NONE at -1, and RR_MONTH_WL takes 7 after
	 * RR_YEAR, so the codes from RR_NONE up run 0 to 7 without gaps.
	 */
	public final int RR_USER = -1;
	public final int RR_NONE = 0;
	public final int RR_DAY = 1;
	public final int RR_WORK = 2;
	public final int RR_WEEK = 3;
	public final int RR_MONTH_W = 4;
	public final int RR_MONTH = 5;
	public final int RR_YEAR = 6;
	public final int RR_MONTH_WL = 7;
	/**
	 * Action codes run from 1 to 28 without gaps or repeats; a new one would take 29.
	 */
	public final int A_SYNC = 1;
	public final int A_SETTINGS = 2;
	public final int A_SRV_SETTINGS = 3;
	public final int A_DATASTORE = 4;
	public final int A_REG = 5;
	public final int A_PROFILES = 6;
	public final int A_LOG = 7;
	public final int A_ABOUT = 8;
	public final int A_TSYNC = 9;
	public final int A_TSYNC_DETAIL = 10;
	public final int A_CATEGORIES = 11;
	public final int A_GROUPS = 12;
	public final int A_CRE = 13;
	public final int A_SETTINGS_CON = 14;
	public final int A_SETTINGS_CAL = 15;
	public final int A_SETTINGS_TSK = 16;
	public final int A_TASKS = 17;
	public final int A_TASKS_EDIT = 18;
	public final int A_NOTES = 19;
	public final int A_NOTES_EDIT = 20;
	public final int A_INFLATE = 21;
	public final int A_NEW_ENTRY = 22;
	public final int A_EDIT = 23;
	public final int A_DEL = 24;
	public final int A_DEL_ALL = 25;
	/**
	 * Each A_SORTBY_ code is its SORTBY_ value plus 26: PRIO is 26 and 0, ALPHA is 27 and 1,
	 * DUEDATE is 28 and 2.
	 */
	public final int A_SORTBY_PRIO = 26;
	public final int A_SORTBY_ALPHA = 27;
	public final int A_SORTBY_DUEDATE = 28;
	// ---Dialog Identifiers
	public final static int DUE_DATE_DIALOG_ID = 0;
	public final static int DUE_TIME_DIALOG_ID = 1;
	public final static int START_DATE_DIALOG_ID = 2;
	public final static int START_TIME_DIALOG_ID = 3;
	public final static int LAST_DATE_DIALOG_ID = 4;
	public final static int LAST_TIME_DIALOG_ID = 5;
	// ---Status
	public final int S_COMPLETED = 0;
	public final int S_NEEDS_ACTION = 1;
	public final int S_IN_PROCESS = 2;
	public final int S_CANCELLED = 3;
	// ---Sort Order
	public final static int SORTBY_PRIO = 0;
	public final static int SORTBY_ALPHA = 1;
	public final static int SORTBY_DUEDATE = 2;
	// ---Handler
	public final static int HANDLER_DISP = 1;
	public final static int HANDLER_STATUS = 2;
	public final static int HANDLER_WRN_QUESTION = 5;
	public final static int HANDLER_LOG_QUESTION = 6;
	public final static int HANDLER_DEL_QUESTION = 7;
	public final static int HANDLER_NEXT_TIME = 9;
	public final static int HANDLER_BAD_LICENSE = 10;
	public final static int HANDLER_TMP_TRYING = 11;
	public final static int HANDLER_TMP_LICENSE = 12;
	public final static int HANDLER_DL_DOCU = 13;
	public final static int HANDLER_CHK_UPD = 14;
	public final static int HANDLER_SRV_SETTINGS = 15;
	public final static int HANDLER_DB_DISABLED = 16;
	public final static int HANDLER_TSYNC = 17;
	public final static int HANDLER_TSYNC_OFFS = 18;
	public final static int HANDLER_COUNTERS_Z = 20;
	public final static int HANDLER_COUNTERS = 21;
	public final static int HANDLER_SCREENSHOT = 22;
	// ---LogRetry
	public final static int HANDLER_LOG_SEND = 4;
	public final static int HANDLER_LOG_UPDATE = 19;
	public final static int HANDLER_WAIT = 8;
	public final static int HANDLER_LOG_RETRY = 3;
	// ---Send Log Choices
	public final int SLOG_SEND = 0;
	public final int SLOG_MAIL = 1;
	public final int SLOG_KEEP = 2;
	public final int SLOG_DEL = 3;
	// ---Widget Display Selection
	public final int WD_NONE = 0;
	public final int WD_ALL = 1;
	public final int WD_NOTDONE = 2;
	public final int WD_OVERDUE = 3;
	public final int WD_TT = 4;
	public final int WD_RRULE = 5;
	public final int WD_FUTURE = 6;
	// ---Index for Widget
	public final int BEG_POS = 5;
	public final int END_POS = 6;
	public final int DUR_POS = 7;
	public final int URL_POS = 9;
	public final int SUM_POS = 10;
	public final int VIS_POS = 11;
	public final int TRN_POS = 12;
	public final int DSC_POS = 13;
	public final int LOC_POS = 14;
	public final int TZ__POS = 15;
	public final int AD__POS = 16;
	public final int RR__POS = 17;
	public final int EVS_POS = 18;
	public final int ATT_POS = 20;
	public final int CID_POS = 1;
	public final int SID_POS = 8;
	public final int IID_POS = 0;
	public final int OEV_POS = 2;
	public final int OTM_POS = 3;
	public final int OAD_POS = 4;
	// ---Log Files Deleted Status + syncProgressPublish
	public final int LOGS_NONE = 0;
	public final int LOGS_NOT_FOUND = 1;
	public final int LOGS_SENT = 2;
	public final int LOGS_PARTIALLY = 3;
	public final int LOGS_KEPT = 4;
	public final int LOGS_DELETED = 5;
	public final int LOGS_MAIL = 6;
	// ---Column Names
	public final String CAL_id = "calendar_id";
	public final String DAT_id = "_id";
	public final String DAT_title = "title";
	public final String DAT_dtstart = "dtstart";
	public final String DAT_dtend = "dtend";
	public final String DAT_cat = "categories";
	public final String DAT_url = "url";
	/**
	 * Several projections spell their columns as literals: "calendar_id", "dtstart" and "url"
	 * match CAL_id, DAT_dtstart and DAT_url but will not follow them if those change. PROJ_ACC
	 * uses the account constants and does follow them.
	 */
	public final String[] PROJ_ID = {BaseColumns._ID};
	public final String[] PROJ_ID_CAL = {BaseColumns._ID, "calendar_id"};
	public final String[] PROJ_ORIG = {BaseColumns._ID, "dtstart"};
	public final String[] PROJ_ACC = {BaseColumns._ID, ACCOUNT_NAME, ACCOUNT_TYPE};
	public final String[] PROJ_URL = {"url"};

	// ---Sample Entries
	public final String NOTES_SUBJ1 = "PRO versus STD version";
	/**
	 * The lines of the sample note are joined by LF, and each starts with a dash and a space.
	 */
	public final String NOTES_TEXT1 = "- timed sync\n- SMS sync\n- birthday and tasks (due) calendar\n- notes sync and editor\n- widgets for tasks and notes\n- multi profile sync";
	public final String TASKS_SUBJ1 = "Software Release";
	public final String TASKS_LOC1 = "Example Corp Office";

	// ---Misc
	public final static String T_INV_X = " (INVISIBLE %)";
	public final static String T_EXD_X = " (EXDATE %)";
	public final static String T_EXD = " (EXDATE)";
	public final static String T_EXC = " (EXCEPTION)";
	public final static String T_RR = " (RRULE)";
	public final static String T_DEL = " (DELETE)";

	/**
	 * Placeholder hints in angle brackets, in the same style as NM_NONE.
	 */
	public final static String Subj_Hint = "<subject>";
	public final static String Text_Hint = "<text>";

}
