/*
 * Shared constants for the plugin interface: routine names used as labels in debug output,
 * capability keys and feature names that module.Capabilities writes as field:value lines, version
 * numbers, read status codes, debug trace bits and password modes. Interface fields are implicitly
 * public, static and final, so none of them can be reassigned.
 */
package com.belbelor;

/**
 * Implemented by module and session_plugin so their code can use these names without
 * qualification.
 */
public interface sync_dbapidef
{
/**
 * ORed into PluginVersion by module.Version; 4 sets only bit 2, so the result differs from
 * PluginVersion only in its lowest byte.
 */
public static int    BuildNumber            	 	 = 4;

// Session functions
public static String Se_                             = "Session";

// Session commands
public static String Se_CC                           = "Session_CreateContext";
/**
 * Label that module.remove logs when session_plugin drops a session context.
 */
public static String Se_DC                           = "Session_DeleteContext";
/**
 * Label for the debug line written by Session_ThreadMayChangeNow.
 */
public static String Se_TC                           = "Session_ThreadMayChangeNow";
public static String Se_DI                           = "Session_DispItems";
public static String Se_CD                           = "Session_CheckDevice";
public static String Se_SD                           = "Session_SaveDeviceInfo";
public static String Se_PM                           = "Session_PasswordMode";
public static String Se_LI                           = "Session_Login";
public static String Se_LO                           = "Session_Logout";
public static String Se_GN                           = "Session_GetNonce";
public static String Se_SN                           = "Session_SaveNonce";
public static String Se_GT                           = "Session_GetDBTime";

// Module context/admin commands
public static String Mo_CC                           = "Module_CreateContext";
/**
 * Logged by module.DeleteContext together with the module name.
 */
public static String Mo_DC                           = "Module_DeleteContext";
/**
 * Label used when module.Capabilities logs the assembled capability text.
 */
public static String Mo_Ca                           = "Module_Capabilities";
/**
 * Label for the two PluginParams log lines: the engine version in hex, then the config text.
 */
public static String Mo_PP                           = "Module_PluginParams";
public static String Mo_Ve                           = "Module_Version";

// Data access commands
public static String Da_CC                           = "CreateContext";
/**
 * Default label used by module.remove for datastore contexts; Da_CC plays the same role in
 * module.add.
 */
public static String Da_DC                           = "DeleteContext";
public static String Da_TC                           = "ThreadMayChangeNow";
public static String Da_DI                           = "DispItems";
public static String Da_CS                           = "ContextSupport";
public static String Da_FS                           = "FilterSupport";
public static String Da_LA                           = "LoadAdminData";
public static String Da_LAK                          = "LoadAdminDataAsKey";
public static String Da_SA                           = "SaveAdminData";
public static String Da_SAK                          = "SaveAdminDataAsKey";
public static String Da_RM                           = "ReadNextMapItem";
public static String Da_IM                           = "InsertMapItem";
public static String Da_UM                           = "UpdateMapItem";
public static String Da_DM                           = "DeleteMapItem";
public static String Da_SR                           = "StartDataRead";
public static String Da_RN                           = "ReadNextItem";
public static String Da_RNK                          = "ReadNextItemAsKey";
public static String Da_RI                           = "ReadItem";
public static String Da_RIK                          = "ReadItemAsKey";
public static String Da_ER                           = "EndDataRead";
public static String Da_SW                           = "StartDataWrite";
public static String Da_II                           = "InsertItem";
public static String Da_IIK                          = "InsertItemAsKey";
public static String Da_FLI                          = "FinalizeLocalID";
public static String Da_UI                           = "UpdateItem";
public static String Da_UIK                          = "UpdateItemAsKey";
public static String Da_MI                           = "MoveItem";
public static String Da_DeI                          = "DeleteItem";
/**
 * Same text as CA_DeleteSyncSet.
 */
public static String Da_DSS                          = "DeleteSyncSet";
public static String Da_EW                           = "EndDataWrite";
public static String Da_WL                           = "WriteLogData";
public static String Da_AI                           = "AdaptItem";

// ------ general command names ------

public static String CI                              = "CurID";
public static String CA_AdminAsKey                   = "ADMIN_AS_KEY";
public static String CA_Description                  = "DESCRIPTION";
/**
 * Written as DeleteSyncSet:yes when a datastore supports deleting a sync set.
 */
public static String CA_DeleteSyncSet                = "DeleteSyncSet";
/**
 * Reported as ITEM_AS_KEY:yes when itemAsKey is set; both shorter Capabilities_DS overloads set
 * it.
 */
public static String CA_ItemAsKey                    = "ITEM_AS_KEY";
public static String CA_Manufacturer                 = "MANUFACTURER";      // manufacturer name
/**
 * Its value is MinVersion formatted by SDK_util.VersionStr.
 */
public static String CA_MinVersion                   = "MINVERSION";

/**
 * Reported as no unless both data access and admin data are supported.
 */
public static String CA_ADMIN_Info                   = "ADMIN_Info";
/**
 * Always the first capability line.
 */
public static String CA_Platform                     = "PLATFORM";

public static String Android                         = "Android";           // module for Android   device platform
/**
 * The value module.Capabilities reports for PLATFORM.
 */
public static String Java                            = "Java";              // module for Java engine platform
public static String Synthesis                       = "Sample Systems";

// files
public static int cFileBufferSize                    = 4*1024;

// ------------------------------------ MOBILE SPECIFIC COMMANDS ------------------------------------

// additional general commands

public static String DF                              = "DeleteFields";
public static String DAF                             = "DeleteAllFields";
public static String UF                              = "UpdateFields";
public static String RF                              = "ReadFields";
public static String DI                              = "DeleteItems";

public static String SSTEP                           = "SessionStep";


/**
 * Reported as no when a module supports neither data access nor admin data.
 */
public static String Plugin_Datastore                = "plugin_ds";

// ------------------------------------ DATABASE ------------------------------------

public static int VP_BadVersion                      = -1;


/**
 * The status codes double as indexes into ReadNextItem_Status, so code 2 looks up
 * "ReadNextItem_Unchanged"; the array order must match the codes.
 */
public static int ReadNextItem_EOF                   = 0;
public static int ReadNextItem_Changed               = 1;
public static int ReadNextItem_Unchanged             = 2;
public static int ReadNextItem_Resumed               = 3;
public static String[] ReadNextItem_Status           = {"ReadNextItem_EOF", "ReadNextItem_Changed","ReadNextItem_Unchanged","ReadNextItem_Resumed"};


// all databases
public static String Da_RB                           = "ReadBlob";
public static String Da_DB                           = "DeleteBlob";
public static String Da_WB                           = "WriteBlob";


/**
 * Same text as the manufacturer string session_plugin passes to Capabilities_Session.
 */
public static String Synthesis_AG                    = "Sample Systems AG";
/**
 * Matches the package these classes are declared in.
 */
public static String Com_Belbelor                      = "com.belbelor";

/**
 * Combined with BuildNumber in module.Version.
 */
public static int    PluginVersion      = 0x01090300;
/**
 * Formatted into the MINVERSION capability line.
 */
public static int    MinVersion         = 0x01070000; // minimum engine API version required
public static short  DBG_GET_SET_VALUE  = 0x0010;	// the following bits go with Getting and Setting

// trace bits for Plugins
public static short  DBG_PLUGIN_NONE      = 0x0000;        // plugin trace off
/**
 * Cast to short, 0xffff becomes -1, which has every bit set.
 */
public static short  DBG_PLUGIN_ALL       = (short) 0xffff;// all plugin trace bits on
/**
 * Trace bits are combined with OR; DB plus exotic tracing, for example, gives 0x0006.
 */
public static short  DBG_PLUGIN_INT       = 0x0001;        // plugin internal trace on
public static short  DBG_PLUGIN_DB        = 0x0002;        // plugin database level trace on
public static short  DBG_PLUGIN_EXOT      = 0x0004;        // plugin exotic level trace on or ...
public static short  DBG_PLUGIN_DIRECT    = 0x0008;        // ... plugin direct debug log output on

// Module/context
public static String Plugin_Session		              = "plugin_se";
/**
 * This and the next three session feature names are reported as no when session support is on but
 * session admin is off.
 */
public static String Plugin_SE_Adapt                  = "plugin_sessionadapt";
public static String Plugin_SE_Auth                   = "plugin_sessionauth";
public static String Plugin_DV_Admin                  = "plugin_deviceadmin";
public static String Plugin_DV_DBTime                 = "plugin_dbtime";

// Datastore/context
public static String Plugin_DS_General                = "plugin_datageneral";
/**
 * Reported as no whenever data access or admin data is on.
 */
public static String Plugin_DS_Adapt                  = "plugin_dataadapt";
/**
 * Reported as no when admin data is unsupported.
 */
public static String Plugin_DS_Admin                  = "plugin_datastoreadmin";
/**
 * Reported as no when data access is unsupported.
 */
public static String Plugin_DS_Data                   = "plugin_datastore";
/**
 * Reported as no when blob support is off; both shorter Capabilities_DS overloads always pass it
 * as false.
 */
public static String Plugin_DS_Blob                   = "plugin_datablob";
public static String Plugin_DS_Data_Key               = "plugin_datastore_key";   // same as "plugin_datastore", but also uses binary key
public static String Plugin_DS_Data_Str               = "plugin_datastore_str";   // same as "plugin_datastore", but also uses string key

/**
 * -1 marks an undefined mode; the defined modes run from 0 to 3.
 */
public static int    Password_Mode_Undefined          = -1;            // no password mode defined
public static int    Password_ClrText_IN              = 0;
public static int    Password_ClrText_OUT             = 1;
public static int    Password_MD5_OUT                 = 2;
public static int    Password_MD5_Nonce_IN            = 3;

}
