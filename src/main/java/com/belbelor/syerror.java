package com.belbelor;

/**
 * Interface fields are implicitly public static final, so implementing classes such as module use
 * these names unqualified.
 */
public interface syerror
{
public short LOCAL_STATUS_CODE               = 10000;

/**
 * Returned by every module method that finishes normally.
 */
public short LOCERR_OK                       = 0;
/**
 * Local error codes start at 20001, above LOCAL_STATUS_CODE.
 */
public short LOCERR_BADPROTO                 = 20001;          // PRO : unsupported protocol (or SyncML encoding mismatch)
public short LOCERR_SMLFATAL                 = 20002;          // fatal SyncML error (e.g. unexpected status code in answer)
public short LOCERR_COMMOPEN                 = 20003;          // error opening HTTP connection
public short LOCERR_SENDDATA                 = 20004;          // error sending HTTP request data
public short LOCERR_RECVDATA                 = 20005;          // error receiving HTTP answer
public short LOCERR_BADCONTENT               = 20006;          // PRO : unexpected answer content or wrong encoding
public short LOCERR_PROCESSMSG               = 20007;
public short LOCERR_COMMCLOSE                = 20008;          // error closing HTTP connection
public short LOCERR_AUTHFAIL                 = 20009;          // authentication failure:required, but not supplied, or wrong
public short LOCERR_CFGPARSE                 = 20010;          // configuration file syntax error (file macros wrong/missing or such)
public short LOCERR_CFGREAD                  = 20011;          // error reading or writing configuration file
public short LOCERR_NOCFG                    = 20012;
public short LOCERR_NOCFGFILE                = 20013;
public short LOCERR_EXPIRED                  = 20014;          // PRO/SRV : sync expired due to library or server expiry
public short LOCERR_WRONGUSAGE               = 20015;          // PRO : wrong usage, including incompatible parameters
public short LOCERR_BADHANDLE                = 20016;          // PRO : unknown handle
public short LOCERR_USERABORT                = 20017;          // aborted by user (mostly during suspend)
public short LOCERR_BADREG                   = 20018;          // PRO : registration error
public short LOCERR_LIMITED                  = 20019;          // PRO : limitation reached
public short LOCERR_TIMEOUT                  = 20020;          // timeout
public short LOCERR_CERT_EXPIRED             = 20021;          // server SSL cert has expired
public short LOCERR_CERT_INVALID             = 20022;
public short LOCERR_INCOMPLETE               = 20023;          // session semi-completed, like slow sync, must be repeated
public short LOCERR_RETRYMSG                 = 20024;          // session semi-completed but must be restarted
public short LOCERR_OUTOFMEM                 = 20025;          // out of memory (also when malloc returns NULL)
public short LOCERR_NOCONN                   = 20026;          // No network Connection available
public short LOCERR_CONN                     = 20027;
/**
 * module.CreateContext returns this when the context exists, after it has still updated the
 * callback and logged.
 */
public short LOCERR_ALREADY                  = 20028;          // context already created
public short LOCERR_TOONEW                   = 20029;
public short LOCERR_NOTIMP                   = 20030;
public short LOCERR_WRONGPROD                = 20031;          // license cannot be used with this product ID
public short LOCERR_USERSUSPEND              = 20032;          // client suspends because of probably longer break
public short LOCERR_TOOOLD                   = 20033;
public short LOCERR_UNKSUBSYSTEM             = 20034;          // unknown subsystem (wrong "system" argument)
public short LOCERR_SESSIONRST               = 20035;          // session should be restarted to proceed (restart request from local db)
public short LOCERR_LOCDBNOTRDY              = 20036;          // local db not ready: %s
public short LOCERR_RESTART                  = 20037;          // the whole session has to restart
public short LOCERR_PIPECOMM                 = 20038;          // error in pipe communication with parent engine instance
public short LOCERR_BUFTOOSMALL              = 20039;          // buffer too small to get requested information
public short LOCERR_TRUNCATED                = 20040;          // data truncated - usually used internally
public short LOCERR_BADPARAM                 = 20041;          // bad parameter(s)
public short LOCERR_OUTOFRANGE               = 20042;          // parameter out of range
public short LOCERR_TRANSPFAIL               = 20043;          // transport-level failure
public short LOCERR_CLASSNOTREG              = 20044;          // generic class not registered
public short LOCERR_IIDNOTREG                = 20045;          // generic IID not registered
public short LOCERR_BADURL                   = 20046;          // error in URL
public short LOCERR_SRVNOTFOUND             = 20047;          // server not found at url
public short LOCERR_DATASTORE_ABORT         = 20048;          // data store abort
public short LOCERR_EMPTYANSWER             = 20049;          // empty or non-SyncML HTTP answer received
public short LOCERR_SYNNOTREACH             = 20050;          // server not reachable
public short LOCERR_NO_WIFI                 = 20051;
public short LOCERR_DURING_VERIFY           = 20052;          // PRO : error during verify operation
public short LOCERR_PRO_REQUIRED            = 20053;          // PRO : function only available in PRO version
/**
 * 20500, 20998, 20999 and 21000 sit outside the 20001–20053 run. New codes must not reuse them.
 */
public short LOCERR_CURL                     = 21000;
public short LOCERR_EXCEPTION                = 20998;          // Exception on Android
public short LOCERR_UNDEFINED                = 20999;          // undefined error. Should never happen
public short LOCERR_SIGNAL                   = 20500;          // signal received
/**
 * The highest value in this set. Every code must stay at or below 32767 because the fields are
 * short.
 */
public short LOCERR_HTTP                     = 30000;          // HTTP errors start here

// ------------------------------------ db_error_codes ------------------------------------

public short DB_NoContent                  = 204;
public short DB_DataMerged                 = 207;
public short DB_Unauthorized               = 401;
public short DB_ProxyAuth                  = 407;
public short DB_NotFound                   = 404;
public short DB_NotAllowed                 = 405;
public short DB_UnsupportedMedia           = 415;
public short DB_Forbidden                  = 403;
public short DB_IncompleteCommand          = 412;
public short DB_Full                       = 420;
public short DB_NotSupported               = 406;
public short DB_Error                      = 510;
public short DB_Fatal                      = 500;

}
