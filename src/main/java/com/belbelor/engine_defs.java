package com.belbelor;

/** engine API type definitions */

public interface engine_defs {

    //-- Definitions misc Constants
    //----------------------------------------------------------------------------------------------------

    // string encoding constants
    short CHS_UTF8 = 4; // UTF-8

    // End of line mode
    short LEM_CSTR = 4; // C string

    //-- Type definitions for fNotifyEvent()
    //----------------------------------------------------------------------------------------------------

    // notification event codes (passed to fNotifyEvent)
    short PEV_ERROR = 0; // a error has occurred
    /**
     * Built-in event codes run contiguously from 0 to 31.
     */
    short PEV_MESSAGE = 1; // message for user passed in "text"
    short PEV_ERRCODE = 2; // error code
    short PEV_NOP = 3; // NOP (null operation)
    short PEV_WAIT = 4; // pause operation
    short PEV_DEBUG = 5; // Debug
    short PEV_SENDSTART = 6; // Sending data
    short PEV_SENDEND = 7; // Sending data done
    short PEV_RECVSTART = 8; // Receiving data
    short PEV_RECVEND = 9; // Receiving data done
    short PEV_SSL_EXPIRED = 10; // SSL Certificate expired
    short PEV_SSL_NOTRUST = 11; // SSL Certificate is not trusted
    short PEV_CONNCHECK = 12; // Connection check
    short PEV_SUSPENDCHECK = 13; // Checking for suspend
    short PEV_DISPLAY100 = 14; // for e.g. progress value 100
    short PEV_SESSIONSTART = 15; // SyncML session start
    short PEV_SESSIONEND = 16; // SyncML session end
    short PEV_PREPARING = 17; // Preparing session data
    short PEV_DELETING = 18; // Deleting data
    short PEV_ALERTED = 19; // Alerted
    short PEV_SYNCSTART = 20; // Beginning to process input-data
    short PEV_ITEMRECEIVED = 21; // One incoming data item received (progress ONLY)
    short PEV_ITEMSENT = 22; // One outgoing data item sent (progress ONLY)
    short PEV_ITEMPROCESSED = 23; // One incoming data item processed (progress
    //   ONLY)
    short PEV_SYNCEND = 24; // Finished processing input-data
    short PEV_DSSTATS_L = 25; // Datastore statistics, local
    short PEV_DSSTATS_R = 26; // Datastore statistics, remote
    short PEV_DSSTATS_E = 27; // Datastore statistics
    short PEV_DSSTATS_S = 28; // Datastore statistics
    short PEV_DSSTATS_C = 29; // Datastore statistics
    short PEV_DSSTATS_D = 30; // Datastore statistics
    short PEV_SUSPENDING = 31; // Suspending
    // Range for custom codes
    short PEV_CUSTOM_START = (short) 0x80; // 128 custom
    short PEV_CUSTOM_END = (short) 0xFF; // 255

    //-- Definitions configuration flags and parameters
    //----------------------------------------------------------------------------------------------------

    int PROFILEFLAG_LEGACYMODE = 1 << 1; // use legacy mode
    int PROFILEFLAG_LENIENTMODE = 1 << 2; // use lenient mode
    /**
     * Single-bit profile flags: 1<<0=1, 1<<1=2, 1<<2=4, 1<<3=8. Combine them with | and test them
     * with &.
     */
    int PROFILEFLAG_LOGNEXTSYNC = 1 << 0; // log next sync session
    int PROFILEFLAG_MSGNEXTSYNC = 1 << 3; // msg next sync session
    int PROFILEFLAG_PROVISIONING = 1 << 15; // provisioning
    int PROFILEFLAG_ALT_MODEL = 1 << 14; // if set, use alternate model
    int PROFILEFLAG_WITH_ATT_CLI = 1 << 12; // if set, client-side attachment manager is expected
    int PROFILEFLAG_NO_ATT_SRV = 1 << 16; // if set, don't try server-side attachment manager
    int PROFILEFLAG_DEFAULT_PRIVATE = 1 << 17; // if set, use "Private" access as default
    /**
     * 2<<n equals 1<<(n+1), so this is bit 13 (8192) and does not collide with 1<<12. Every
     * profile flag is a distinct bit.
     */
    int PROFILEFLAG_NO_ALLDAY = 2 << 12; // if set, allday events are not allowed
    int PROFILEFLAG_AS_JPG = 2 << 20; // if set, photo data will be exported as JPEG
    int PROFILEFLAG_NO_CALCAT = 2 << 17; // if set, calendar categories are not to be processed
    int PROFILEFLAG_NO_EXOTIC = 2 << 18; // if set, exotic tables are not to be processed
    int PROFILEFLAG_NO_PHOTOS = 2 << 19; // if set, photo handling is not needed
    /**
     * 2<<29 is 1<<30 (1073741824), the highest profile bit that still keeps the int positive.
     */
    int PROFILEFLAG_ALT_DEVICEID = 2 << 29; // if set, use alternate device ID
    int PROFILEFLAG_ASTRID = 2 << 27; // if set use astrid extended data for tasks
    int PROFILEFLAG_DEL_DONE = 2 << 28; // if set app ask to delete finished tasks
    int PROFILEFLAG_WITH_TASK = 2 << 25; // show tasks
    int PROFILEFLAG_TSYNC_DISPLAST = 2 << 24;
    int PROFILEFLAG_TSYNC_DETAILS = 2 << 26;
    int PROFILEFLAG_WITH_BDAY = 2 << 23; // show birthdays

    // Transport flags

    // allow invalid (not trusted) server certs
    int TRANSPFLAG_SSLIGNORECERTFAIL = 1 << 0;
    // allow HTTP auth
    int TRANSPFLAG_HTTP_AUTH = 1 << 12;
    // use text protocol variant
    int TRANSPFLAG_IS_TEXT = 1 << 14;
    // require transports to work only on Wifi networks
    int TRANSPFLAG_WIFI_REQUIRED = 1 << 13;
    /**
     * Bit 15, value 32768.
     */
    int TRANSPFLAG_20000_MESSAGES = 1 << 15;

    //-- Step commands
    //----------------------------------------------------------------------------------------------------

    short STEPCMD_GOTDATA = 11; // got data
    /**
     * Values are grouped rather than sequential: 1-2 start, 10-12 steps, 20-23 stop or failure,
     * 40-41 checks, 100-102 step results, 110-111 data, 120-121 end, 130 trigger. Each must stay
     * unique.
     */
    short STEPCMD_SENTDATA = 12; // data sent
    short STEPCMD_CLIENTSTART = 1; // session has just started
    short STEPCMD_CLIENTAUTOSTART = 2; // session has just started automatically
    short STEPCMD_STEP = 10; // regular step
    short STEPCMD_OK = 100; // last step returned ok
    short STEPCMD_PROGRESS = 101; // last step is in progress
    short STEPCMD_ERROR = 102; // last step returned error
    short STEPCMD_SAN_CHECK = 40; // check for server alert notification
    short STEPCMD_AUTOSYNC_CHECK = 41; // check for automatic sync
    short STEPCMD_SENDDATA = 110; // data to send
    short STEPCMD_NEEDDATA = 111; // data needed
    short STEPCMD_DONE = 120; // session has ended successfully
    short STEPCMD_RESTART = 121; // session restart
    short STEPCMD_ABORT = 21; // abort session
    short STEPCMD_SUSPEND = 20; // suspend session
    short STEPCMD_TRANSPFAIL = 22; // transport failure
    short STEPCMD_TIMEOUT = 23; // transport timeout
    short STEPCMD_NEEDSYNC = 130; // triggers a session

    //-- Info items
    //----------------------------------------------------------------------------------------------------

    // common key postfixes for items in array
    String VALSUFF_NAME = ".VALNAME";
    /**
     * Suffixes appended to a key name, for example "X" + VALSUFF_TYPE gives "X.VALTYPE".
     */
    String VALSUFF_TYPE = ".VALTYPE";

    String VALSUFF_TZNAME = ".TZNAME";
    String VALSUFF_TZOFFS = ".TZOFFS";

    String VALSUFF_NORM = ".NORM";

    String VALSUFF_ARRSZ = ".ARRAYSIZE";
    String VALNAME_FIRST = ".FIRST";
    String VALNAME_NEXT = ".NEXT";

    String VALNAME_FLAG = ".FLAG";

    // value types for items in array
    short VALTYPE_UNKNOWN = 0; // unknown
    /**
     * Codes are not contiguous: integers and enum/null take 1-6, buffer is 10, text 20-21, times
     * 30-31.
     */
    short VALTYPE_INT8 = 1; // 8 bit signed integer
    short VALTYPE_INT16 = 2; // 16 bit signed integer
    short VALTYPE_INT32 = 3; // 32 bit signed integer
    short VALTYPE_INT64 = 4; // 64 bit signed integer
    short VALTYPE_ENUM = 5; // enum (value is int)
    short VALTYPE_NULL = 6; // no data
    short VALTYPE_TIME64 = 30; // 64bit time
    short VALTYPE_TIME32 = 31; // 32bit time
    short VALTYPE_BUF = 10; // buffer
    short VALTYPE_TEXT = 20; // text
    short VALTYPE_TEXT_OBFUS = 21; // obfuscated text
    /**
     * Special key IDs are all negative, from -1 (unknown) to -7 (all).
     */
    int KEYVAL_ID_FIRST = -2;
    int KEYVAL_ID_NEXT = -3;
    int KEYVAL_ID_ALL = -7;
    int KEYVAL_ID_NEW = -4;
    int KEYVAL_ID_NEW_DEFAULT = -5;
    int KEYVAL_ID_DUP = -6;
    int KEYVAL_ID_UNKNOWN = -1;

    /**
     * Bit flags: client zap is 1, server zap is 2, both together are 3.
     */
    int DANGERFLAG_WILLZAPSERVER = 1 << 1;
    int DANGERFLAG_WILLZAPCLIENT = 1 << 0;

    /**
     * Plain enumeration values 0 to 3, not bits; they cannot be combined.
     */
    int AUTOSYNC_IPP = 0;
    int AUTOSYNC_TIMED = 1;
    int AUTOSYNC_OFF = 2;
    int AUTOSYNC_SERVER_ALERTED = 3;

} // engine_defs
