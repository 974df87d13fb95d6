/*
 * Holds process-wide feature, display and session switches as mutable static fields that other
 * code reads and sets directly, with no locking. A few methods combine them: userZoneOut masks its
 * field with javaZoneOut, duringDelAll and duringOp OR together busy flags, and IsLITE, IsCAL,
 * IsSTD and IsPRO derive the edition from the license flags and sw_type. LicenseType and AppType
 * turn that edition into a name.
 */
package com.belbelor;

/**
 * singleton style (static) control of what is enabled
 */
public class enabled implements SDK_def {

    /**
     * Every field starts at the value written here. None of the code shown writes to any of them.
     */
    public static boolean download_docu = false;

    public static boolean chkForUpdates = false;

    public static boolean chkForUpdatesBeta = false;

    public static boolean alwaysChkUpdates = false;

    public static boolean alwaysChkGooPlay = false;

    public static boolean forced_uid_G = false;
    public static boolean forced_uid_O = false;

    public static boolean forced_break = false;

    public static boolean forced_break2 = false;

    public static boolean syncModes_server = true;

    public static boolean tsync_avail = false;
    /**
     * tsync starts as not available and blocked; the two flags are separate and can be set
     * independently.
     */
    public static boolean tsync_blocked = true;

    public static boolean screenshot = false;
    public static boolean screenshot_red = false;

    public static boolean oldC = false;

    public static boolean isoTimeSMS = true;

    public static boolean androidMarket = false;
    public static boolean androidResponse = false;

    public static boolean wantToRun = false;

    public static boolean resumeDone = false;

    public static boolean con_crc = true;
    public static boolean cal_crc = true;

    public static boolean cal_birthdays = false;

    public static boolean cal_tasks = false;

    public static boolean ignoreBelbelor_ssl = true;

    public static boolean useAltBelbelor_ssl = false;

    public static boolean useAltDeviceID = false;

    public static boolean identifiesAsLITE = false;
    public static boolean identifiesAsCAL = false;

    public static boolean summaryFilter = false;

    /**
     * summaryFilterTxt starts empty, separate from the summaryFilter flag.
     */
    public static String summaryFilterTxt = "";

    // ----------------------------------------------------------------
    // special features

    public static boolean VRAW_plugin = false;

    public static boolean VFIL_plugin = false;

    public static boolean VEXP_plugin = false;

    public static boolean copy_downFiles = true;

    public static boolean newInstallation = false;

    public static boolean userAgent = true;

    public static boolean userZoneIn = true;
    public static boolean userZoneOut = true;
    /**
     * True only while userZoneOut is set and javaZoneOut is clear. The method has the same name as
     * the field, so callers must use the call form to get the masked value.
     */
    public static boolean userZoneOut() { return userZoneOut && !javaZoneOut; }

    public static boolean javaZoneOut = false;

    public static boolean n999 = false;

    /**
     * marketToken has a fixed default, and marketTokenDisp, a separate flag, starts false.
     */
    public static String marketToken = "MMM";

    public static boolean marketTokenDisp = false;

    public static boolean astridAllowed = false;

    public static boolean tasksWidget = false;

    public static boolean tasksRR = false;

    public static boolean tasksGroups = true;

    public static boolean use_sav_txt = true;

    public static boolean sav_disp = false;

    public static boolean DB_AllEvents = false;

    public static boolean smallTitle = false;

    public static boolean showStatistics = false;

    public static boolean proStatistics = false;

    public static boolean sync_longClick = false;

    public static boolean syncSrcDisp = false;

    public static boolean useContactsHash = true;
    public static boolean useCalendarHash = true;

    public static boolean multiProfileSync = false;

    public static boolean direct_te = false;
    public static boolean direct_ne = false;

    public static boolean conCat_glob = true;
    public static boolean calCat_glob = true;

    public static boolean deleteUnusedEX = false;

    public static boolean app_clickable = true;

    public static boolean provisioningDbg = false;

    public static boolean aDBG = false;

    public static boolean cons_dbg = false;

    public static boolean steps = false;

    public static boolean tsync_blink = false;

    public static boolean tsync_detailOK = false;

    public static boolean photoField = true;
    public static boolean notesField = true;
    public static boolean transpField = true;
    public static boolean alarmField = true;

    // ----------------------------------------------------------------
    public static boolean co21_only = false;
    /**
     * All four *_only switches start false, and nothing here stops more than one being set.
     */
    public static boolean co30_only = false;
    public static boolean ca10_only = false;
    public static boolean ca20_only = false;

    // ----------------------------------------------------------------
    public static boolean disp_serverURL = true;

    public static boolean disp_syncversion = true;

    public static boolean disp_ignore_SSL = true;

    public static boolean disp_http_auth = true;

    public static boolean disp_diagnosis = true;

    public static boolean disp_msg = true;

    public static boolean disp_exotic = true;

    public static boolean disp_model = true;

    public static boolean disp_deviceID = true;

    public static boolean disp_syncModes = true;

    public static boolean disp_photoMode = true;

    public static boolean disp_1_Acc = true;
    public static boolean disp_creAcc = true;
    public static boolean disp_colAcc = true;

    public static boolean disp_with_sw_type = true;

    public static boolean disp_orange = false;

    public static boolean disp_chg_log = false;

    public static boolean disp_chg_log_sw = false;

    public static boolean disp_active_ds = false;

    public static boolean disp_active_ds_sw = false;

    public static boolean disp_largeMsg_sw = false;

    public static boolean disp_fullTasks = true;
    public static boolean disp_fullNotes = true;

    // ----------------------------------------------------------------
    // Session stuff
    // ----------------------------------------------------------------

    public static boolean duringSession = false;

    /**
     * Each session-state flag below is an independent boolean starting false, except duringCount,
     * which is an int counter starting at 0.
     */
    public static boolean duringTSync = false;
    public static boolean duringWSync = false;

    public static boolean duringApplyTmp = false;

    public static boolean duringDownDoc = false;

    public static boolean duringChkUpd = false;

    public static boolean duringLicense = false;

    public static boolean duringSrvSettings = false;

    public static boolean duringDB_Disabled = false;

    public static boolean duringSendLogs = false;

    public static boolean duringBoot = false;

    public static boolean duringUpd = false;

    public static int duringCount = 0;

    public static boolean duringCount_brk = false;

    public static boolean duringDelLog = false;

    public static boolean duringDelTasks = false;
    public static boolean duringDelNotes = false;
    public static boolean duringScreenshot = false;

    public static boolean duringDelConAll = false;
    public static boolean duringDelCalAll = false;
    public static boolean duringDelTskAll = false;

    /**
     * True if any one of the three delete-all flags is set.
     */
    public static boolean duringDelAll() {
        return duringDelConAll || duringDelCalAll || duringDelTskAll;
    }

    public static boolean duringConSwap = false;

    public static boolean duringConCleanup = false;

    public static boolean duringConInsert = false;

    public static boolean duringConDelete = false;

    public static int tasks_sort_by = 1;

    /**
     * Adds only duringConSwap to the delete-all flags. The other during flags, such as
     * duringConInsert or duringConDelete, do not count here.
     */
    public static boolean duringOp() {
        return duringConSwap || duringDelAll();
    }

    // ----------------------------------------------------------------
    // switch stuff
    // ----------------------------------------------------------------
    /** switch type, may be 0 (LITE), 1 (STD), 2 (PRO), 3 (CAL) */
    public static int sw_type = 1;

    /**
     * The license flags start false, so at first the edition comes from sw_type alone. The default
     * of 1 makes IsSTD true and LicenseType return "STD".
     */
    public static boolean isLITE_license = false;
    public static boolean is_CAL_license = false;
    public static boolean is_STD_license = false;
    public static boolean is_PRO_license = false;

    public static boolean allowedUpdPRO = false;

    // ----------------------------------------------------------------

    public static boolean IsLITE() {
        // Each of IsLITE, IsCAL and IsSTD is true if its license flag is set or sw_type has its
        // value, so several can hold at once. For example, sw_type 0 with is_STD_license set makes
        // both IsLITE and IsSTD true.
        return isLITE_license || sw_type == 0;
    }

    public static boolean IsCAL() {
        return is_CAL_license || sw_type == 3;
    }

    public static boolean IsSTD() {
        return is_STD_license || sw_type == 1;
    }

    /**
     * PRO needs sw_type 2 and none of the LITE, CAL or STD license flags. is_PRO_license is not
     * read.
     */
    public static boolean IsPRO() {
        return !isLITE_license && !is_CAL_license && !is_STD_license
                && sw_type == 2;
    }

    // ----------------------------------------------------------------

    public static String caXX;
    /**
     * caXX and coXX have no initializer, so they are null until assigned.
     */
    public static String coXX;

    // ----------------------------------------------------------------
    /**
     * string containing license type
     */
    public static String LicenseType() {
        // Checks run in the order LITE, CAL, PRO, with STD as the fallback. For example, sw_type 2
        // with is_STD_license set fails IsPRO and yields "STD", and sw_type 1 with is_CAL_license
        // set yields "CAL".
        return IsLITE() ? "LITE" : IsCAL() ? "CAL" : IsPRO() ? "PRO" : "STD";
    }

    // ----------------------------------------------------------------
    /**
     * string containing app type (from the switch type, not the license)
     */
    public static String AppType() {
        // Differs from LicenseType only in the PRO test, which looks at sw_type alone. With
        // sw_type 2 and is_STD_license set, LicenseType gives "STD" but this gives "PRO". The LITE
        // and CAL tests still include the license flags.
        return IsLITE() ? "LITE" : IsCAL() ? "CAL" : sw_type == 2 ? "PRO" : "STD";
    }

    // ----------------------------------------------------------------

} // enabled
