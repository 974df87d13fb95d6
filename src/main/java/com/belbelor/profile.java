/*
 * Holds the active sync profile as a set of static fields, and moves those fields to and from a
 * profile key store reached through uiapp's open, get, set and close key calls. GetProfile(id)
 * picks a profile id and opens it with OpenCurProfile into the shared handles fProf and fProfKey.
 * GetProfile(profKey) then copies the key's values and per-datastore target subkeys into these
 * fields and datastore.fDB. CloseCurProfile closes the handles, and ChkChange restarts the engine
 * when settings that affect it have changed. UpdateProfile writes the fields back in the reverse
 * direction and then calls Save_BFI, which mirrors the internal .bfi files to a download
 * directory; Load_BFI restores them on a new installation. Log directories are swapped between a
 * log path and a kept path according to the logging flags.
 */
package com.belbelor;

import java.io.File;
import java.util.LinkedList;
import java.util.ListIterator;

//////////////////////////////////////////////////////////////////////////
/**
 * Profile Data
 */
//////////////////////////////////////////////////////////////////////////
public class profile
  implements
    //=========================================================================
    engine_defs
  , sync_dbapidef
  , syerror
{
  /**
   * Prefix for log tags; TAG_S appends a method name, so TAG_S( "NumberOfProfiles" ) gives
   * "com.belbelor.profile.NumberOfProfiles".
   */
  private static final String TAG_C = "com.belbelor.profile";
  private static String TAG_S( String ltag ) { return TAG_C + "." + ltag; }
  
  //////////////////////////////////////////////////////////////////////////
  private static void disp( ) {
    // Only logs when enabled.aDBG is set, and needs proLi to be non-null; init calls it right
    // after filling the list.
    if ( enabled.aDBG ) {
      ListIterator< profile_info > g = proLi.listIterator();
      while ( g.hasNext() ) {
        profile_info pI = g.next();
        SDK_util.Log_t( "disp", "PRO"
          + " id="   + pI.id
          + " name=" + SDK_util.Apo( pI.name )
        );
      }
    }
  }
  
  //////////////////////////////////////////////////////////////////////////
  public static void init( boolean update ) {
    // Rebuilds the cached id and name list when update is true or no cache exists yet. proLi is
    // replaced by an empty list before the store is opened. If OpenProfiles fails, the cache
    // therefore stays empty but non-null, and later lookups answer from it (0 or "") instead of
    // reading the store.
    if ( update || proLi == null ) {
      SDK_util.Log_t( "disp", "Create Profile List" );
      proLi = new LinkedList< profile_info >();
      KeyH profiles = new KeyH();
      short err = OpenProfiles( profiles );
      if ( err == 0 ) {
        String name;
        // Starts at KEYVAL_ID_FIRST. Profile() sets id to KEYVAL_ID_NEXT after every open, so each
        // loop pass reads the next subkey. The walk ends when an open fails or a stored name is
        // empty, because both return "".
        VAR_int id   = new VAR_int( KEYVAL_ID_FIRST );
        VAR_int pID  = new VAR_int();
        while ( true ) {
          name = ProfileName( profiles, id, pID, false );
          if ( name.equals( "" ) ) break;
          proLi.add( new profile_info( pID.value, name ) );
        }
        // Closed only on the success path, because OpenProfiles closes the key itself whenever it
        // returns nonzero.
        uiapp.CloseKey( profiles );
        disp();
      }
    }
  }
  private static void init( ) { init( false ); }

  //////////////////////////////////////////////////////////////////////////
  private static LinkedList< profile_info > proLi = null;
  /**
   * Case-insensitive linear search that returns the id of the first matching cached entry, or 0
   * when none matches. proLi must be non-null; the public callers check this first.
   */
  private static int profileID( String aName ) {
    ListIterator< profile_info > g = proLi.listIterator();
    while ( g.hasNext() ) {
      profile_info pI = g.next();
      if ( aName.equalsIgnoreCase( pI.name ) ) return pI.id;
    }
    return 0;
  }
  /**
   * A request for KEYVAL_ID_FIRST matches the first entry whatever its id, so it returns the first
   * cached name. An empty cache gives "".
   */
  private static String profileName( int aID ) {
    ListIterator< profile_info > g = proLi.listIterator();
    while ( g.hasNext() ) {
      profile_info pI = g.next();
      if ( aID == pI.id || aID == KEYVAL_ID_FIRST ) return pI.name;
    }
    return "";
  }

  //////////////////////////////////////////////////////////////////////////
  // global variables = active configuration of program
  //////////////////////////////////////////////////////////////////////////
  public static final String SY_LIB    = "sysynclib";         // Lib Extension
  /**
   * Suffixes joined to SY_LIB for the internal copies (Get_BFI_Files) and to a download path for
   * the external copies (DownFiles).
   */
  private static final String _PROF_BFI = "_prof"+ ".bfi";    // profile
  private static final String _TARG_BFI = "_targ"+ ".bfi";    // targets

  public static final String _CONS_BFI = "_cons" + ".bfi";   // Contacts
  public static final String _CALS_BFI = "_cals" + ".bfi";   // Calendar
  public static final String _TSKS_BFI = "_tsks" + ".bfi";   // Tasks
  public static final String _DOCS_BFI = "_docs" + ".bfi";   // Documents
  public static final String _FILS_BFI = "_fils" + ".bfi";   // Files
  public static final String _MPS_TXT  = "_mps"  + ".txt";   // APP stuff

  /**
   * Marker file that Save_BFI writes before and after copying; Load_BFI refuses to restore while
   * SDK_util.FileFound reports it.
   */
  private static final String _BUSY_BFI = "_busy.bfi";
  public  static final String _SAV_TXT  = "_sav.txt";

  /**
   * Each pair holds the internal path (set by Get_BFI_Files) and the download-side path (set by
   * DownFiles) of the same file.
   */
  private static String profFile, profDown;
  private static String targFile, targDown;
  private static String sav_File, sav_Down;
  private static String mps_File, mps_Down;

  /**
   * PRF_CURRENT fills the leading slots of ProfileNameArray. GetProfile(0) looks for the name
   * PRF_DEFAULT, and CutName shows it as empty.
   */
  public static final String PRF_CURRENT = "current profile";
  public static final String PRF_DEFAULT = "default profile";
  /**
   * Id of the active profile subkey; 0 means not yet resolved. It also selects the per-profile
   * hash files and the per-profile path files.
   */
  public static       int    curProfile = 0;
  public static       String pName = "";

  public static final String SERVER_URI  = "serverURI";
  public static final String SERVER_USR  = "serverUser";
  public static final String SERVER_PWD  = "serverPassword";
  public static final String TRANSP_USR  = "transportUser";
  public static final String TRANSP_PWD  = "transportPassword";
  public static final String SYNCML_VERS = "syncmlvers";
  public static final String TIMED_SYNC  = "timedSyncMobile";

  public static final String URI_DEFAULT = "http://www.";
  public static       String serverURL     = URI_DEFAULT;
  public static       String serverURL_OLD = "";
  public static       int    syncMLVersion = 0;
  public static       boolean ignore_SSL   = false;
  public static       boolean useHttpAuth  = false;
  public static       boolean tsync_wifiReq  = false;
  public static       boolean format_is_text = false;
  public static       boolean smallMessages = false;
  public static       int     photoMode     = 1;

  public static       String  fileSyncPath = "";
  public static       String  fileSelection = "";
  public static       String  docSyncPath = "";
  public static       String  docSelection = "";

  public static final String USR_DEFAULT = "xxx";
  /**
   * Full user name, built in GetProfile as serverUsr_cut plus the attribute from
   * SDK_util.USR_Read; only serverUsr_cut is written back to the key.
   */
  public static       String serverUsr       = "";
  public static       String  serverUsr_cut = "";
  public static       String  serverUsr_attr = "-";
  public static       String serverPwd     = "";
  public static       String transpUsr = "";
  public static       String transpPwd = "";

  public static       boolean logNext    = false;
  public static       boolean msgNext    = false;

  public static       boolean exotic      = true;
  public static       boolean legacy     = false;
  public static       boolean syncAttToCli = false;
  public static       boolean syncAttToSrv = true;
  public static       boolean defaultPrivate = false;
  public static       boolean allDayFlag = true;
  public static       boolean useAltModel = false;

  public static       boolean useAltDeviceID = false;

  public static       boolean useXML      = false;
  public static       boolean isProvisioning = false;
  public static       boolean calCat      = true;
  public static       boolean withBDAY    = false;
  public static       boolean withTASK    = false;
  public static       boolean tsync_dispLast = false;
  public static       boolean tsync_details  = false;
  public static       boolean astridTasks = false;
  public static       boolean del_done    = false;
  public static       boolean logAll = false;
  public static       boolean msgAll = false;
  public static       boolean logAsk = false;

  public static       boolean dangerZapClient = false;
  public static       boolean dangerZapServer = false;

  public static       boolean tsync_on = false;
  /**
   * Timed-sync settings. On mobile they are stored in TIMED_SYNC and in the first subkey of
   * "autosynclevels".
   */
  public static       int     tsync_mins = 0;
  public static       byte    tsync_weekdayMask = 0;
  public static       int     tsync_startTime = 0;
  public static       int     tsync_endTime   = 0;

  public static       int draw_title        = 0;
  public static       int draw_sync_icon    = 0;
  public static       int draw_icon         = 0;
  public static       int draw_icon_red     = 0;
  public static       int draw_icon_yellow  = 0;
  public static       int draw_icon_active  = 0;
  public static       int last_sync_icon    = 0;
  public static       String last_reg_text  = "";

  //////////////////////////////////////////////////////////////////////////
  private static String busyDown;

  /**
   * Snapshot filled by PrepVars. The name arrays are null when the directory does not exist or
   * cannot be listed, as File.list returns null in that case.
   */
  private static String pLogs;
  private static File   logDir;
  private static String[] logFiles;
  private static String pKept;
  private static File   keptDir;
  private static String[] keptFiles;

  //////////////////////////////////////////////////////////////////////////
  private static void PrepVars() {
    // Must run before RemoveThem, ToKept, FromKept or MoveToDownloads, because they all act on
    // this snapshot and not on a fresh listing.
    pLogs    = uiapp.LogPath( );
    logDir   = new File( pLogs );
    logFiles = logDir.list();
    pKept    = uiapp.LogPath( true );
    keptDir  = new File( pKept );
    keptFiles= keptDir.list();
  }
  //////////////////////////////////////////////////////////////////////////
  // Remove Files and Dir
  //////////////////////////////////////////////////////////////////////////
  private static void RemoveThem( String pathName, File f, String[] sf, boolean delDir ) {
    // A null listing means the directory is absent, so there is nothing to do. Only the listed
    // entries are deleted, and File.delete on the directory succeeds only once it is empty.
    if ( sf == null ) return;
    for ( int i = 0; i < sf.length; i++ )
      ( new File( SDK_util.ConcatPaths( pathName, sf[ i ] ) ) ).delete();
    if ( delDir ) f.delete();
  }
  private static void Remove_Logs( boolean delDir ) { RemoveThem( pLogs,   logDir,  logFiles,  delDir ); }
  private static void Remove_KeptLogs( boolean delDir ) { RemoveThem( pKept,   keptDir, keptFiles, delDir ); }
  /**
   * Empties the log directory but keeps it, and removes the kept directory together with its
   * contents.
   */
  public static void Remove_AllLogs( ) {
    PrepVars();
    Remove_Logs( false );
    Remove_KeptLogs( true );
  }

  //////////////////////////////////////////////////////////////////////////
  // ToKept: moves the log directory to the kept directory,
  //         an empty log directory is just removed.
  //////////////////////////////////////////////////////////////////////////
  private static void ToKept() {
    // A missing log directory is left alone. The kept directory is cleared and removed first, so
    // that the rename has a free target.
    if ( logFiles == null ) return;
    if ( logFiles.length == 0 ) {
      logDir.delete();
      return;
    }
    Remove_KeptLogs( true );
    logDir.renameTo( keptDir );
  }
  
  /**
   * Mirrors one file: the destination is overwritten when the source exists and deleted otherwise.
   * A stale download copy therefore never survives a removed internal file.
   */
  private static void CopyD( String src, String dst ) {
    if ( SDK_util.FileFound( src ) ) SDK_util.Copy( src, dst, false );
    else                             SDK_util.DeleteFile( dst );
  }

  /**
   * Copies each .html log into /sdcard/download/logs and then renames the source with a _kept.html
   * ending so it is not copied again. For example, s1.html is copied and becomes s1_kept.html.
   * Files already ending in _kept.html are skipped.
   */
  private static void MoveToDownloads() {
    final String TAG = TAG_S( "MoveToDownloads" );
    if ( logFiles == null ) return;
    File f = new File( "/sdcard/download/logs" );
    f.mkdir();
    // A null listing means the download log directory could not be created or read, so nothing is
    // copied.
    if ( f.list() == null ) return;
    
    int cnt = 0;
    for ( int i = 0; i < logFiles.length; i++ ) {
      if ( !logFiles[i].endsWith( ".html" ) || logFiles[i].endsWith( "_kept.html" ) ) continue;
      String src = pLogs + File.separator + logFiles[i];
      String dst = "/sdcard/download/logs" + File.separator + logFiles[i];
      File dF = new File( dst );
      // File.length returns 0 for a missing file, so only destinations that already hold data are
      // skipped.
      if ( dF.length() != 0 ) continue;

      SDK_util.Copy( src, dst, false );
      String srcK = src.replace( ".html", "_kept.html" );
      f = new File( src );
      f.renameTo( new File( srcK ) );
      cnt++;
    }
    SDK_util.Log_t( TAG, "cnt=" + cnt );
  }

  /**
   * Points the download-side paths for profile, targets, datastores 0, 1, 2, 6 and 7, the busy
   * marker, sav and mps at the given prefix. The paths stay set even when the result is false. It
   * returns true only when both the profile and the targets copy exist and enabled.copy_downFiles
   * is on.
   */
  private static boolean DownFiles( String path ) {
    profDown = path + _PROF_BFI;
    targDown = path + _TARG_BFI;
    datastore.fDB[0].aEXTFile = path + _CONS_BFI;
    datastore.fDB[1].aEXTFile = path + _CALS_BFI;
    datastore.fDB[2].aEXTFile = path + _TSKS_BFI;
    datastore.fDB[6].aEXTFile = path + _FILS_BFI;
    datastore.fDB[7].aEXTFile = path + _DOCS_BFI;
    busyDown = path + _BUSY_BFI;
    sav_Down = path + _SAV_TXT;
    mps_Down = path + _MPS_TXT;
    return SDK_util.FileFound( profDown ) && SDK_util.FileFound( targDown ) && enabled.copy_downFiles;
  }

  /**
   * Builds /sdcard/download/<setup.targetDB>. With ext and a recognised package, a suffix follows;
   * for example, subPkgName "synthesis_std" and targetDB "x" give "/sdcard/download/x_std".
   * "belbelor" is recognised but adds no suffix.
   */
  public static String DL( boolean ext ) {
    String path = SDK_util.ConcatPaths( "/sdcard/download", setup.targetDB );
    // ext is checked first, so SyPkg, which refreshes isSy to isCAL, only runs for DL(true).
    // Get_BFI_Files and ADown read those flags after such a call.
    if ( ext && SyPkg() ) {
      if ( isPRO ) path = path + "_pro";
      if ( isSTD ) path = path + "_std";
      if ( isLITE ) path = path + "_lite";
      if ( isCAL ) path = path + "_cal";
    }
    return path;
  }

  /**
   * With search, the download path is used if it can be created; otherwise the app's absolute path
   * is used. Either way a "sessions" subdirectory is created and returned.
   */
  public static String DL_Session( boolean search ) {
    boolean b = false;
    String p = "";
    if ( search ) {
      p = DL( true );
      SDK_util.CreatePath( p );
      b = SDK_util.FileFound( p );
    }
    if ( !b ) {
      p = SDK_util.MyAbsPath( "" );
    }
    p = SDK_util.ConcatPaths( p, "sessions" );
    SDK_util.CreatePath( p );
    return p;
  }

  public static String DL_Session( int dbN ) {
    return DL_Session(
        setup.sessionID
      , datastore.fDB[ dbN ].dsName
    );
  }

  /**
   * The file name is "<sessionID>_<dsName>.txt", e.g. "7_contacts.txt". An existing file under the
   * download sessions directory wins, then one under the app's sessions directory. If neither
   * exists, the download-side path is returned for writing. DL_Session(true) itself falls back to
   * the app path, so f1 and f2 can be equal.
   */
  public static String DL_Session( String sessionID, String dsName ) {
    String fName = sessionID + "_" + dsName + ".txt";
    String f1 = SDK_util.ConcatPaths( DL_Session( true ), fName );
    if ( SDK_util.FileFound( f1 ) ) return f1;

    String f2 = SDK_util.ConcatPaths( DL_Session( false ), fName );
    if ( SDK_util.FileFound( f2 ) ) return f2;

    return f1;
  }

  private static boolean isSy  = false;
  private static boolean isPRO = false;
  private static boolean isSTD = false;
  private static boolean isLITE = false;
  private static boolean isCAL = false;

  /**
   * Sets exactly one of the five flags when subPkgName is one of the listed names, clears the
   * rest, and returns whether any matched.
   */
  private static boolean SyPkg() {
    isSy    = setup.subPkgName.equals( "belbelor" );
    isPRO   = setup.subPkgName.equals( "synthesis_pro" );
    isSTD   = setup.subPkgName.equals( "synthesis_std" );
    isLITE  = setup.subPkgName.equals( "synthesis_lite" );
    isCAL   = setup.subPkgName.equals( "synthesis_cal" );
    return isSy || isPRO || isSTD || isLITE || isCAL;
  }

  /**
   * Fills the internal paths, then looks for a complete download set. In save mode only DL(true)
   * is used and the result is always true. Otherwise, for a recognised package, it tries the plain
   * path and then the _pro, _std, _lite and _cal variants. The first complete set wins. When none
   * is found, the paths stay at the last candidate tried.
   */
  private static boolean Get_BFI_Files( boolean saveMode ) {
    boolean ok;
    profFile = SDK_util.MyAbsPath( SY_LIB + _PROF_BFI );
    targFile = SDK_util.MyAbsPath( SY_LIB + _TARG_BFI );
    datastore.fDB[0].aINTFile = SDK_util.MyAbsPath( SY_LIB + _CONS_BFI );
    datastore.fDB[1].aINTFile = SDK_util.MyAbsPath( SY_LIB + _CALS_BFI );
    datastore.fDB[2].aINTFile = SDK_util.MyAbsPath( SY_LIB + _TSKS_BFI );
    datastore.fDB[6].aINTFile = SDK_util.MyAbsPath( SY_LIB + _FILS_BFI );
    datastore.fDB[7].aINTFile = SDK_util.MyAbsPath( SY_LIB + _DOCS_BFI );
    sav_File = SDK_util.MyAbsPath( SY_LIB + _SAV_TXT );
    mps_File = SDK_util.MyAbsPath( SY_LIB + _MPS_TXT );

    String path = DL( true );
    ok = DownFiles( path );
    if ( !ok && !saveMode ) {
      if ( isSy || isPRO || isSTD || isLITE || isCAL ) {
        path = DL( false );
        ok = DownFiles( path );
        if ( ok ) return true;
        ok = DownFiles( path + "_pro" );
        if ( ok ) return true;
        ok = DownFiles( path + "_std" );
        if ( ok ) return true;
        ok = DownFiles( path + "_lite" );
        if ( ok ) return true;
        ok = DownFiles( path + "_cal" );
        if ( ok ) return true;
      }
    }
    return ok || saveMode;
  }

  /**
   * Gives "_a" plus nam for the hash form and "_b" otherwise; dbFileTag( true, "con" ) is "_acon".
   */
  private static String dbFileTag( boolean isHIF, String nam ) { return "_"+ ( isHIF ? "a" : "b" ) + nam; }
  /**
   * Joins path, tag, profile part, optional "_W" and ".bfi" with no separator. The profile part is
   * the number, or "_" plus pName, optionally with special characters cut. For example, "/p/", dbN
   * 0, isHIF, profile 3 gives "/p/_acon3.bfi", while name "Work" gives "/p/_acon_Work.bfi". dbN 1
   * uses its own tags; other numbers get an empty tag.
   */
  private static String AFile_Local( String path, int dbN, boolean cutS, boolean w, boolean useProfileNr, boolean isHIF, int prof ) {
    String p = "" + prof;
    if ( !useProfileNr ) p = "_" + ( cutS ? SDK_util.Cut_AllSpec( pName ) : pName );
    String f = "";
    switch ( dbN ) {
      case 0: f = dbFileTag( isHIF, "con" );               break;
      case 1: f = isHIF ? "_aevt" : "_acal";               break;
      case 2: f = dbFileTag( isHIF, "tsk" );               break;
      case 3: f = dbFileTag( isHIF, "sms" );               break;
      case 4: f = dbFileTag( isHIF, "not" );               break;
      case 6: f = dbFileTag( isHIF, "fil" );               break;
      case 7: f = dbFileTag( isHIF, "doc" );               break;
    }
    return path +
      f +
      p +
      ( w ? "_W" : "" ) +
      ".bfi";
  }
  /**
   * Moves name-based files to the number-based name. If the numbered file exists, both name
   * variants are deleted; otherwise the cut-name file, or failing that the raw-name file, is
   * renamed to it. The name variants are always built from pName, whatever prof is. The numbered
   * path is returned whether or not it exists.
   */
  public static String AFile( String path, int dbN, boolean w, boolean isHIF, int prof ) {
    String f  = AFile_Local( path, dbN, true, w, true, isHIF, prof );
    String cf = AFile_Local( path, dbN, true, w, false, isHIF, prof );
    String of = AFile_Local( path, dbN, false, w, false, isHIF, prof );
    if ( SDK_util.FileFound( f ) ) {
      SDK_util.DeleteFile( cf );
      SDK_util.DeleteFile( of );
    } else if ( SDK_util.FileFound( cf ) ) {
      SDK_util.Rename( cf, f );
      SDK_util.DeleteFile( of );
    } else if ( SDK_util.FileFound( of ) ) {
      SDK_util.Rename( of, f );
    }
    return f;
  }
  /**
   * Looks under the app's targetDB directory. Unless saveMode is set, a missing file clears
   * f.value; the result tells whether the file exists.
   */
  public static boolean AAbs( VAR_String f, int dbN, boolean w, boolean saveMode, boolean isHIF, int prof ) {
    String tDB = SDK_util.MyAbsPath( setup.targetDB );
    f.value = AFile( tDB, dbN, w, isHIF, prof );
    boolean ok = SDK_util.FileFound( f.value );
    if ( !ok && !saveMode ) f.value = "";
    return ok;
  }
  /**
   * Same lookup under the download path, with the same plain and suffix fallback as Get_BFI_Files;
   * the first existing file returns true. With no hit and no saveMode, f.value is cleared. In
   * saveMode, the DL(true) path is kept even when missing.
   */
  public static boolean ADown( VAR_String f, int dbN, boolean w, boolean saveMode, boolean isHIF, int prof ) {
    f.value = AFile( DL( true ), dbN, w, isHIF, prof );
    boolean ok = SDK_util.FileFound( f.value );
    if ( !ok && !saveMode ) {
      if ( isSy || isPRO || isSTD || isLITE || isCAL ) {
        String path = DL( false );
        f.value = AFile( path, dbN, w, isHIF, prof );
        if ( SDK_util.FileFound( f.value ) ) return true;
        f.value = AFile( path + "_pro", dbN, w, isHIF, prof );
        if ( SDK_util.FileFound( f.value ) ) return true;
        f.value = AFile( path + "_std", dbN, w, isHIF, prof );
        if ( SDK_util.FileFound( f.value ) ) return true;
        f.value = AFile( path + "_lite", dbN, w, isHIF, prof );
        if ( SDK_util.FileFound( f.value ) ) return true;
        f.value = AFile( path + "_cal", dbN, w, isHIF, prof );
        if ( SDK_util.FileFound( f.value ) ) return true;
      }
      ok = false;
      f.value = "";
    }
    return ok;
  }

  /**
   * Short-circuits in a fixed order: app plain, app _W, download plain, download _W. f ends up
   * holding the first path found, and every probe that runs also performs AFile's renaming.
   */
  public static boolean Get_A( VAR_String f, int dbN, boolean isHIF ) {
    return  AAbs( f, dbN, false, false, isHIF, curProfile ) ||
            AAbs( f, dbN, true, false, isHIF, curProfile )  ||
            ADown( f, dbN, false, false, isHIF, curProfile ) ||
            ADown( f, dbN, true, false, isHIF, curProfile );
  }

  /**
   * Contacts use the isHIF form. With the hash feature on, the result is true for a new
   * installation, a forced slow sync, or an existing hash file. With the feature off or oldC set,
   * the contacts hash files are deleted and the result is false.
   */
  public static boolean Hash_ACON() {
    boolean b = false;
    if ( enabled.useContactsHash && !enabled.oldC ) {
      if ( enabled.newInstallation || datastore.fDB[0].kForceSlow > 0 ) b = true;
      else if ( Get_A( new VAR_String(), 0, true ) ) b = true;
    } else Delete_A( 0, true );
    return b;
  }

  /**
   * Calendar uses the non-HIF form: true when forced slow or a file exists, and the files are
   * deleted when the calendar hash is off.
   */
  public static boolean Hash_ACAL() {
    boolean b = false;
    if ( !enabled.useCalendarHash ) { Delete_A( 1, false ); }
    else if ( datastore.fDB[1].kForceSlow > 0 || Get_A( new VAR_String(), 1, false ) ) b = true;
    return b;
  }

  /**
   * Runs the four lookups only for AFile's renaming side effect; their results are discarded.
   */
  public static void Check_A( int dbN, boolean isHIF, int prof ) {
    VAR_String f = new VAR_String();
    AAbs( f, dbN, false, false, isHIF, prof );
    AAbs( f, dbN, true, false, isHIF, prof );
    ADown( f, dbN, false, false, isHIF, prof );
    ADown( f, dbN, true, false, isHIF, prof );
  }

  /**
   * Check_A first brings pOLD's files to their numbered names. Then the same four locations are
   * resolved for pOLD and pNEW in turn, and each pair is handed to SDK_util.Copy.
   */
  public static void Copy_A( int dbN, int pOLD, int pNEW, boolean isHIF ) {
    Check_A( dbN, isHIF, pOLD );
    VAR_String s = new VAR_String();
    VAR_String d = new VAR_String();
    AAbs( s, dbN, false, false, isHIF, pOLD );
    AAbs( d, dbN, false, false, isHIF, pNEW );
    SDK_util.Copy( s.value, d.value, false );
    AAbs( s, dbN, true, false, isHIF, pOLD );
    AAbs( d, dbN, true, false, isHIF, pNEW );
    SDK_util.Copy( s.value, d.value, false );
    ADown( s, dbN, false, false, isHIF, pOLD );
    ADown( d, dbN, false, false, isHIF, pNEW );
    SDK_util.Copy( s.value, d.value, false );
    ADown( s, dbN, true, false, isHIF, pOLD );
    ADown( d, dbN, true, false, isHIF, pNEW );
    SDK_util.Copy( s.value, d.value, false );
  }

  /**
   * Deletes every variant found for curProfile, checking each location separately rather than
   * stopping at the first.
   */
  public static void Delete_A( int dbN, boolean isHIF ) {
    VAR_String f = new VAR_String();
    if ( AAbs( f, dbN, false, false, isHIF, curProfile ) ) SDK_util.DeleteFile( f.value );
    if ( AAbs( f, dbN, true, false, isHIF, curProfile ) ) SDK_util.DeleteFile( f.value );
    if ( ADown( f, dbN, false, false, isHIF, curProfile ) ) SDK_util.DeleteFile( f.value );
    if ( ADown( f, dbN, true, false, isHIF, curProfile ) ) SDK_util.DeleteFile( f.value );
  }

  /**
   * Does nothing off Android. A new installation means neither the internal profile file nor the
   * targets file exists. Only then, with no busy marker and both download files present, is the
   * whole download set copied inside.
   */
  public static void Load_BFI() {
    SDK_util.Log_t( "Load_BFI", "BEGIN" );
    if ( !setup.isAndroid ) return;

    Get_BFI_Files( false );
    if ( enabled.copy_downFiles ) {
      // Check if Installation isn't running and Download-Files to be used
      enabled.newInstallation = !SDK_util.FileFound( profFile ) && !SDK_util.FileFound( targFile );
      SDK_util.Log_t("Load_BFI", "newInstallation=" + enabled.newInstallation );
      if ( enabled.newInstallation &&
           !SDK_util.FileFound( "busyDown", busyDown ) &&
            SDK_util.FileFound( "profDown", profDown ) &&
            SDK_util.FileFound( "tagrDown", targDown ) ) {
        // Creates the app directory first so that the copies have a target.
        File f = new File( SDK_util.MyAbsPath( "" ) );
        f.mkdir();
        SDK_util.Copy( profDown, profFile, true );
        SDK_util.Copy( targDown, targFile, true );
        SDK_util.Copy( datastore.fDB[0].aEXTFile, datastore.fDB[0].aINTFile, true );
        SDK_util.Copy( datastore.fDB[1].aEXTFile, datastore.fDB[1].aINTFile, true );
        SDK_util.Copy( datastore.fDB[2].aEXTFile, datastore.fDB[2].aINTFile, true );
        SDK_util.Copy( datastore.fDB[6].aEXTFile, datastore.fDB[6].aINTFile, true );
        SDK_util.Copy( datastore.fDB[7].aEXTFile, datastore.fDB[7].aINTFile, true );
        SDK_util.Copy( sav_Down, sav_File, true );
        SDK_util.Copy( mps_Down, mps_File, true );
      }
    }
    SDK_util.Log_t( "Load_BFI", "END" );
  }

  /**
   * Uses Get_BFI_Files(true), so the download paths follow DL(true) without fallback. The copies
   * are bracketed by two busy-marker writes, which lets Load_BFI spot a save that did not finish.
   */
  public static void Save_BFI() {
    if ( !setup.isAndroid ) return;
    File f = new File( "/sdcard/download" );
    f.mkdir();
    // Get File-Names

    Get_BFI_Files( true );
    SDK_util.V_Write( busyDown, "busy", false, true );
    CopyD( profFile, profDown );
    CopyD( targFile, targDown );
    CopyD( datastore.fDB[0].aINTFile, datastore.fDB[0].aEXTFile );
    CopyD( datastore.fDB[1].aINTFile, datastore.fDB[1].aEXTFile );

    CopyD( datastore.fDB[2].aINTFile, datastore.fDB[2].aEXTFile );
    CopyD( datastore.fDB[6].aINTFile, datastore.fDB[6].aEXTFile );
    CopyD( datastore.fDB[7].aINTFile, datastore.fDB[7].aEXTFile );
    CopyD( sav_File, sav_Down );
    CopyD( mps_File, mps_Down );

    SDK_util.V_Write( busyDown, "", false, true );
  }

  //////////////////////////////////////////////////////////////////////////
  // FromKept: when the kept directory is present, move it back to the
  //           log directory unless that one already holds files
  //////////////////////////////////////////////////////////////////////////
  static void FromKept() {
    // With no kept directory, only a missing log directory is created. A log directory that has
    // files stays as it is, and an empty one is deleted so the kept directory can be renamed into
    // its place.
    if ( keptFiles == null ) {
      if ( logFiles == null ) logDir.mkdir();
      return;
    }
    if ( logFiles != null ) {
      if ( logFiles.length > 0 ) {
        return;                           // Do not move up
      } else
        logDir.delete();
    }
    keptDir.renameTo( logDir );
  }

  //////////////////////////////////////////////////////////////////////////
/**
 * Open Profiles-Key
 * @param profiles Key read
 * @return 0 or the error code upon open error
 */
  //////////////////////////////////////////////////////////////////////////
  public static short OpenProfiles( KeyH profiles ) {
    // Opens "/profiles" and reads "settingsstatus". A read error takes precedence over the status
    // value; otherwise the status is returned, so read 0 with status 5 gives 5. On any nonzero
    // result the key is already closed, so callers close it only after a 0.
    short err = uiapp.OpenKeyByPath( profiles, "/profiles" );
    if ( err == 0 ) {
      // check if the profiles key looks ok
      VAR_short errP = new VAR_short();
      short sStatus = uiapp.GetInt16_E( profiles, "settingsstatus", errP );
      err = errP.value;
      if ( err==0 ) err = sStatus;
      if ( err!=0 )
        uiapp.CloseKey( profiles );
    }
    return err;
  }

  //////////////////////////////////////////////////////////////////////////
  private static void DispAccounts( datastore ds ) {
	  
    // accounts is an array of columns, each with a value array. The row count comes from the first
    // column, and each row logs the i-th value of every column, so every column must be at least
    // as long as the first.
    if ( ds.accounts ==null ) return;
    int n = ds.accounts[0].value.length;
    String s = "";
    SDK_util.Log_t( "DispAccounts", "n=" + n );
    for ( int i = 0; i < n; i++ ) {
      s = "";
      for ( int j = 0; j < ds.accounts.length; j++ ) {
    	  s = s+ " " + SDK_util.Apo( ds.accounts[j].value[i] );
      }
      SDK_util.Log_t( "DispAccounts", i + ":" + s );
    }
  }

  //////////////////////////////////////////////////////////////////////////
  public static String Initial_ProfileName() {
    // Both loads write setup.savedProfile, so each value is captured right after its load. Slot 0
    // wins unless it is empty; afterwards setup.savedProfile holds slot 1's value.
    actives.Load( 0 );
    String p = setup.savedProfile;
    actives.Load( 1 );
    String p2 = setup.savedProfile;
    if ( p.equals( "" ) ) p = p2;
    SDK_util.Log_t(
        "Initial_ProfileName"
      , SDK_util.Apo( p ) + " " + SDK_util.Parans( pName )
    );
    return p;
  }

  //////////////////////////////////////////////////////////////////////////
  public static void MyCurProfile() {
    // Resolves the active profile. A saved name is looked up through ProfileID; otherwise the
    // number in PRO_FILE is passed through SDK_util.atos. An id of 0 shows PRF_DEFAULT as the
    // name. pName is set before actives.LoadDS runs.
    String sv;
    curProfile = 0;
    init();
    sv = Initial_ProfileName();
    if ( !sv.equals( "" ) ) {
      curProfile = ProfileID( sv );
    } else {
      sv = SDK_util.VA_Read( PRO_FILE );
      curProfile = SDK_util.atos( sv );
      sv = ProfileName( curProfile );
    }
    if ( curProfile == 0 ) sv = PRF_DEFAULT;
    if ( enabled.aDBG ) {
      DispAccounts( datastore.fDB[0] );
      DispAccounts( datastore.fDB[1] );
    }
    pName = sv;
    actives.LoadDS();
    if ( enabled.aDBG ) {
      dat_inUse iu = datastore.fDB[0].inUse;
      if ( iu != null ) iu.disp();
      iu = datastore.fDB[1].inUse;
      if ( iu != null ) iu.disp();
      iu = datastore.fDB[2].inUse;
      if ( iu != null ) iu.disp();
    }
  }

  //////////////////////////////////////////////////////////////////////////
  public static void SaveCurProfile() {
    // Writes the id as text to the same PRO_FILE that MyCurProfile reads when no profile name was
    // saved.
    String sv = "" + curProfile;
    SDK_util.VA_Write( PRO_FILE, sv, true );
    SDK_util.Log_t( "SaveCurProfile", SDK_util.Apo( sv ) );
  }

   public static String typestring( ) {
      return format_is_text ? "text/plain" : "application/vnd.omads-file+xml";
   }

  //////////////////////////////////////////////////////////////////////////
  public static String Model() {
    return Model( useAltModel, false, false );
  }

  //////////////////////////////////////////////////////////////////////////
  public static String Model( boolean alt, boolean liteOnly, boolean calOnly ) {
      // The identify-as flags win when they match the running variant. Otherwise liteOnly or
      // calOnly give the base model, and neither gives the PRO or STD model. alt picks the A form
      // over the W form.
      if (enabled.identifiesAsLITE && enabled.IsLITE())
          return alt ? custom.model_A_LITE : custom.model_W_LITE;
      else if (enabled.identifiesAsCAL && enabled.IsCAL())
          return alt ? custom.model_A_CAL : custom.model_W_CAL;
      return
        liteOnly ? ( alt ? custom.model_A : custom.model_W ) :
        calOnly ? ( alt ? custom.model_A : custom.model_W ) :
          (enabled.IsPRO() ? ( alt ? custom.model_A_PRO : custom.model_W_PRO ) :
                             ( alt ? custom.model_A_STD : custom.model_W_STD ) );
  }

  /**
   * Values seen at the last ChkChange; svDevID starts as "-", which is what the first device id is
   * compared with.
   */
  private static String svDevID = "-";
  private static boolean svAltModel  = false;
  private static boolean svExotic  = true;
  private static boolean svMsgNext  = false;
  public static  boolean svAstrid    = false;
  private static boolean svACON = false;
  private static boolean svACAL = false;

  /**
   * Compares the device id, alt model, exotic, msgNext, astridTasks and both hash states with the
   * snapshot. On any difference the snapshot is refreshed, logged, and uiapp.InitEngine is called.
   * Hash_ACON and Hash_ACAL run on every call and may delete hash files.
   */
  private static void ChkChange() {
    String dv = SDK_util.Stable_DeviceID( 2 );
    boolean eqD = SDK_util.eq( svDevID, dv );
    SDK_util.Log_t( "ChkChange", SDK_util.Apo( "devID", dv ) + ( eqD ? " (=)" : "" ) );

    boolean acon = Hash_ACON();
    boolean acal = Hash_ACAL();
    boolean eqA    = (svAltModel == useAltModel );
    boolean eqE    = (svExotic == exotic );
    boolean eqM    = (svMsgNext == msgNext );
    boolean eqT    = (svAstrid == astridTasks );
    boolean eqCon  = (svACON == acon );
    boolean eqCal  = (svACAL == acal );

    if ( eqD && eqA && eqE && eqM && eqT && eqCon && eqCal ) return;
    svAltModel = useAltModel;
    svDevID = dv;
    svExotic = exotic;
    svMsgNext = msgNext;
    svAstrid = astridTasks;
    svACON = acon;
    svACAL  = acal;
    SDK_util.Log_t( "ChkChange", ""
      + SDK_util.Apo( "model", Model() )
      + SDK_util.eqS( eqA )
      + " / exotic=" + exotic
      + SDK_util.eqS( eqE )
      + " / msg=" + msgNext
      + SDK_util.eqS( eqM )
      + " / astrid=" + astridTasks
      + SDK_util.eqS( eqT )
      + " / acon=" + acon
      + SDK_util.eqS( eqCon )
      + " / acal=" + acal
      + SDK_util.eqS( eqCal )
    );
    uiapp.InitEngine();
    SDK_util.Log_t( "ChkChange", "InitEngine DONE" );
  }
  //////////////////////////////////////////////////////////////////////////
  public static void LogAdapt( boolean doDown ) {
    // With doDown, logAll and msgAll force logNext and msgNext on so that FromKept is chosen.
    // Afterwards they are set back to false, so logNext ends false whenever logAll is set. Without
    // logging, the logs move to the kept directory.
    if ( doDown ) {
      if ( logAll ) logNext = true;
      if ( msgAll ) msgNext = true;
    }
    PrepVars();
    if ( doDown ) MoveToDownloads();
    if ( !logNext && !msgNext ) ToKept();
    else                        FromKept();
    if ( doDown ) {
      if ( logAll ) logNext = false;
      if ( msgAll ) msgNext = false;
    }
  }

  /**
   * Always sets aID to KEYVAL_ID_NEXT, even on failure, so repeated calls walk the subkeys in
   * order. Returns null when the subkey cannot be opened.
   */
  public static KeyH Profile( KeyH profiles, VAR_int aID ) {
    KeyH p = new KeyH();
    short err = uiapp.OpenSubkey( p, profiles, aID.value );
    aID.value = KEYVAL_ID_NEXT;
    if ( err != 0 ) return null;
    return p;
  }

  //////////////////////////////////////////////////////////////////////////
  public static String CutName( String pName, int maxLen, boolean withParans ) {
    // PRF_DEFAULT is shown as empty. Longer names are shortened by SDK_util.StrBlk with -maxLen,
    // and withParans prefixes three spaces to SDK_util.Parans of the name.
    if ( pName.equals( PRF_DEFAULT ) ) pName = "";
    int pLen = pName.length();
    if ( pLen > 0  ) {
      if ( pLen > maxLen ) pName = SDK_util.StrBlk( pName, -maxLen );
      if ( withParans ) pName = "   " + SDK_util.Parans( pName );
    }
    return pName;
  }

  public static final String PROFILE_NAME = "profileName";
  /**
   * The cache is used only for a concrete id and when not removing empties; a cache miss falls
   * through to the store. Through the store, aID moves to KEYVAL_ID_NEXT, or back to
   * KEYVAL_ID_FIRST after an empty-named subkey is deleted, so the walk restarts over the changed
   * list.
   */
  public static String ProfileName( KeyH profiles, VAR_int aID, VAR_int pID, boolean remEmpty ) {
    String s;
    // Cleared first, so every path that returns "" leaves pID at 0.
    pID.value = 0;
    if ( proLi != null && ! remEmpty ) {
      if ( aID.value != KEYVAL_ID_FIRST && aID.value != KEYVAL_ID_NEXT ) {
        s = profileName( aID.value );
        if ( !s.equals( "" ) ) {
          pID.value = aID.value;
          return s;
        }
      }
    }
    KeyH p = Profile( profiles, aID );
    if ( p == null ) return "";
    s = uiapp.GetStr( p, PROFILE_NAME );
    uiapp.GetKeyID( p, pID );
    uiapp.CloseKey( p );
    if ( remEmpty && s.equals("") ) {
      uiapp.DeleteSubkey( profiles, pID.value );
      aID.value = KEYVAL_ID_FIRST;
    }
    return s;
  }

  public static String ProfileName( KeyH profiles, int aID ) {
    // Id 0 becomes KEYVAL_ID_FIRST, which with the cache yields the first cached name and without
    // it opens the first subkey.
    if ( aID == 0 ) aID = KEYVAL_ID_FIRST;
    String s;
    if ( proLi != null )
      s = profileName( aID );
    else {
      VAR_int cID = new VAR_int( aID );
      VAR_int pID  = new VAR_int();
      s = ProfileName( profiles, cID, pID, false );
    }
    return s;
  }

  /**
   * Opens the store only when no cache exists, and returns "" when it cannot be opened.
   */
  public static String ProfileName( int aID ) {
    String s;
    if ( proLi != null )
      s = profileName( aID );
    else {
      s = "";
      KeyH profiles = new KeyH();
      short err = OpenProfiles( profiles );
      if ( err != 0 ) return s;
      s = ProfileName( profiles, aID );
      uiapp.CloseKey( profiles );
    }
    return s;
  }

  // < 0   if error
  // == 0  if not found
  // >  0  if profile found
  public static int ProfileID( String aName ) {
    // The cache serves non-empty names. Otherwise the store is walked until a name matches
    // case-insensitively or "" marks the end, where pID2 is 0. An empty name reads exactly one
    // entry: curProfile when set, else the first. A failed open gives -1.
    int pID;
    if ( proLi != null && ! aName.equals( "" ) )
      pID = profileID( aName );
    else {
      KeyH profiles = new KeyH();
      short err = OpenProfiles( profiles );
      if ( err != 0 ) return -1;
      String s;
      VAR_int p    = new VAR_int( KEYVAL_ID_FIRST );
      VAR_int pID2 = new VAR_int();
      if ( aName.equals("") && curProfile != 0 ) p.value = curProfile;
      do {
        s = ProfileName( profiles, p, pID2, false );
      } while ( !s.equals( "" ) && !s.equalsIgnoreCase( aName ) && !aName.equals("") );
      pID = pID2.value;
      uiapp.CloseKey( profiles );
    }
    return pID;
  }

  //////////////////////////////////////////////////////////////////////////
  private static void RemoveEmptyProfiles( KeyH profiles ) {
    // Each call advances or, after a delete, restarts at KEYVAL_ID_FIRST. The loop stops only on
    // "" with KEYVAL_ID_NEXT, which is the true end. Example with A, empty, B: A; empty deleted
    // and restart; A; B; end.
    VAR_int id = new VAR_int( KEYVAL_ID_FIRST );
    VAR_int pID = new VAR_int( );
    while ( true ) {
      String s = ProfileName( profiles, id, pID, true );
      if ( s.equals( "" ) && id.value == KEYVAL_ID_NEXT ) break;
    }
  }
  //////////////////////////////////////////////////////////////////////////
  public static int NumberOfProfiles( boolean disp ) {
    // Empties are purged first, so the following walk stops only at the real end and counts every
    // remaining profile.
    final String TAG = TAG_S( "NumberOfProfiles" );

    KeyH profiles = new KeyH();
    short err = OpenProfiles( profiles );
    if ( err != 0 ) return 0;

    RemoveEmptyProfiles( profiles );

    int n = 0;
    VAR_int id  = new VAR_int( KEYVAL_ID_FIRST );
    VAR_int pID = new VAR_int();
    while ( true ) {
      String s = ProfileName( profiles, id, pID, false );
      if ( s.equals( "" ) ) break;
      if ( disp ) SDK_util.Log_t( TAG, "n=" + n + ": " + SDK_util.Apo( s ) );
      n++;
    }
    uiapp.CloseKey( profiles );
    return n;
  }
  //////////////////////////////////////////////////////////////////////////
  private static final String PRO_FILE = "profile.txt";
  //////////////////////////////////////////////////////////////////////////
  public static boolean ProfileFound( String[] pp, String s, int n ) {
    // n of -1, or n past the end, means the whole array. The comparison is case-insensitive, and
    // null slots never match.
    if ( n == -1 || n > pp.length ) n = pp.length;
    for ( int i = 0; i < n; i++ )
      if ( s.equalsIgnoreCase( pp[ i ] ) ) return true;
    return false;
  }
  /**
   * Inserts into an ascending case-insensitive run filled from index 0, shifting larger entries
   * right. The last slot must be null, or pp[ i + 1 ] overruns. Example: [b, d, null] with c gives
   * [b, c, d].
   */
  private static void AInsert( String[] pp, String s ) {
    int len = pp.length;
    for ( int i = len - 1; i >= 0; i-- ) {
      if ( pp[ i ] != null ) {
        String v = pp[ i ];
        if ( v.compareToIgnoreCase( s ) < 0 )
        { pp[ i + 1 ] = s; return; }
        pp[ i + 1 ] = v;
      }
      if ( i == 0 ) { pp[ 0 ] = s; return; }
    }
  }

  //////////////////////////////////////////////////////////////////////////
  public static String[] ProfileNameArray( int nCur ) {
    return ProfileNameArray( nCur, new VAR_String(), new VAR_String(), new VAR_String() );
  }
  /**
   * Builds sorted, unique profile names plus nCur leading entries, and returns the current
   * profile's URL, user and name through the out parameters. With only one profile and nCur > 0,
   * the array holds just the leading entries. Example: 3 profiles and nCur 2 give length 5.
   */
  public static String[] ProfileNameArray( int nCur, VAR_String aURL, VAR_String aUsr,
      VAR_String aCSV ) {
    int n = NumberOfProfiles( false );
    if ( n == 0 ) return null;
    KeyH profiles = new KeyH();
    short err = OpenProfiles( profiles );
    if ( err != 0 ) return null;

    boolean moreP = ( n > 1 || nCur == 0 ) ? true : false;
    if ( !moreP ) n = 0;
    n += nCur;
    String[] pp = new String[ n ];
    int i = 0, id = KEYVAL_ID_FIRST;
    aCSV.value = "";
    while ( moreP ) {
      KeyH profKey = new KeyH();
      if ( uiapp.OpenSubkey( profKey, profiles, id ) != 0 ) break;
      String pName = uiapp.GetStr( profKey, PROFILE_NAME );
      VAR_int pID = new VAR_int();
      uiapp.GetKeyID( profKey, pID );
      // Duplicate names get a space and SDK_util.Parans(v) appended, with v counting up until
      // unique among the i names placed so far. The new name is written back to the key.
      if ( !pName.equals( "" ) ) {
        String s1 = pName;
        int v = 1;
        while ( true ) {
          if ( v > 1 ) {
            s1 = pName + " " + SDK_util.Parans( v );
          }
          if ( !ProfileFound( pp, s1, i ) ) break;
          v++;
        }
        AInsert( pp, s1 );
        if ( v > 1 ) uiapp.SetStr( profKey, PROFILE_NAME, s1 );
        if ( pID.value == curProfile ) {
          aURL.value = uiapp.GetStr( profKey, SERVER_URI );
          aUsr.value = uiapp.GetStr( profKey, SERVER_USR );
          aCSV.value = s1;
        }
        i++;
      }
      uiapp.CloseKey( profKey );
      id = KEYVAL_ID_NEXT;
    }
    uiapp.CloseKey( profiles );

    // Shifts the sorted names right by nCur and fills the leading slots. For nCur 2 they are
    // replaced by current-profile labels without and with logs.
    if ( nCur > 0 ) {
      for ( i = n - 1; i >= nCur; i-- )
        pp[ i ] = pp[ i - nCur ];
      for ( i = 0; i < nCur; i++ )
        pp[ i ] = PRF_CURRENT;
      if ( nCur == 2 ) {
        pp[0] = setup.cur_profile;
        if ( logNext || logAsk || logAll ) pp[0] = pp[0] +"\n" + SDK_util.Parans( setup.without_logs );
        pp[1] = setup.cur_profile    + "\n" + SDK_util.Parans( setup.with_logs );
      }
    }
    return pp;
  }

  //////////////////////////////////////////////////////////////////////////
  public static boolean PFlag( KeyH p, String aField, int aFlag ) {
    // Reads the whole int field and tests the mask; PFlagI turns the result into 1 or 0.
    int f = uiapp.GetInt32( p, aField );
    return ( f & aFlag ) != 0;
  }
  public static int PFlagI( KeyH p, String aField, int aFlag ) {
    return PFlag( p, aField, aFlag ) ? 1 : 0; // upcast Bool to Int
  }
  public static boolean IsProvisioning( KeyH p ) {
    return PFlag( p, "profileFlags", PROFILEFLAG_PROVISIONING );
  }
  public static int IsIgnoreSSL( KeyH p ) {
    return PFlagI( p, "transpFlags",
      TRANSPFLAG_SSLIGNORECERTFAIL
    );
  }
  public static int IsLegacyMode( KeyH p ) {
    return  PFlagI( p, "profileFlags",         PROFILEFLAG_LEGACYMODE );
  }
  public static int IsAltModel( KeyH p ) {
    return  PFlagI( p, "profileFlags",         PROFILEFLAG_ALT_MODEL );
  }
  public static int IsAltDeviceID( KeyH p ) {
    return  PFlagI( p, "profileFlags",         PROFILEFLAG_ALT_DEVICEID );
  }
  //////////////////////////////////////////////////////////////////////////
  public static void SetFlag( KeyH p, String aField, int aFlag, boolean aValue ) {
    // Adds or subtracts the mask only when its state differs, which sets or clears a single-bit
    // mask; for example, f 5, mask 4, false gives 1.
    int f = uiapp.GetInt32( p, aField );
    boolean v = ( f & aFlag ) != 0;
    if ( aValue != v ) {
      if ( aValue ) f += aFlag; else f -= aFlag;
      uiapp.SetInt32( p, aField, f );
    }
  }
  private static void SetProvisioning( KeyH p, boolean ok ) {
    SetFlag( p, "profileFlags", PROFILEFLAG_PROVISIONING, ok );
  }
  private static void SetIgnoreSSL( KeyH p, boolean ok ) {
    SetFlag( p, "transpFlags",
      TRANSPFLAG_SSLIGNORECERTFAIL
      , ok
    );
  }
  private static void SetLegacyMode( KeyH p, boolean ok ) {
    SetFlag( p, "profileFlags",    PROFILEFLAG_LEGACYMODE, ok );
  }
  private static void SetAltModel( KeyH p, boolean ok ) {
    SetFlag( p, "profileFlags",    PROFILEFLAG_ALT_MODEL, ok );
  }
  private static void SetAltDeviceID( KeyH p, boolean ok ) {
    SetFlag( p, "profileFlags",    PROFILEFLAG_ALT_DEVICEID, ok );
  }

  /**
   * Stores serverUsr_cut, not the full serverUsr, and leaves the name unchanged when aName is
   * empty. The five flags go through SetFlag, so other bits in profileFlags and transpFlags stay
   * as they are.
   */
  public static void UpdateProfileData( KeyH profKey, String aName, int aSV ) {
  	final String TAG = TAG_S( "UpdateProfileData" );
    SDK_util.Log_t( TAG, SDK_util.Apo( "REDU", serverUsr_cut ) );
    SDK_util.Log_t( TAG, SDK_util.Apo( "FULL", serverUsr     ) );
    uiapp.SetStr( profKey, SERVER_URI, serverURL );
    uiapp.SetStr( profKey, SERVER_USR , serverUsr_cut );
    uiapp.SetStr( profKey, SERVER_PWD , serverPwd );
    uiapp.SetStr( profKey, TRANSP_USR , transpUsr );
    uiapp.SetStr( profKey, TRANSP_PWD , transpPwd );
    uiapp.SetInt32( profKey, SYNCML_VERS  , aSV );
    if ( ! aName.equals( "" ) ) uiapp.SetStr( profKey, PROFILE_NAME, aName );
    SetProvisioning( profKey, isProvisioning );
    SetIgnoreSSL( profKey,    ignore_SSL );
    SetLegacyMode( profKey,   legacy );
    SetAltModel( profKey,     useAltModel );
    SetAltDeviceID( profKey,  useAltDeviceID );
  }

  /**
   * Target subkeys are numbered 1001 plus the datastore index. The remote path is defaultPath, or
   * dsName when that is empty, and is set both in memory and in the key; an open failure changes
   * nothing.
   */
  public static void SetRemote( KeyH targets, int db ) {
    KeyH targ = new KeyH();
    short err = uiapp.OpenSubkey( targ, targets, db + 1001 );
    if ( err == 0 ) {
      datastore ds = datastore.fDB[ db ];
      String v = ds.defaultPath;
      if ( v.equals( "" ) ) v = ds.dsName;
      ds.remotePath = v;
      uiapp.SetStr( targ, "remotepath", ds.remotePath );
      uiapp.CloseKey( targ );
    }
  }

  /**
   * Opens a subkey with KEYVAL_ID_NEW_DEFAULT, and a zero handle is reported as DB_NotFound.
   * copyProfile writes all current settings through UpdateProfile; otherwise only the server data
   * and the remote paths of the eight targets are written. GetProfile and Save_BFI run whatever
   * err is.
   */
  public static short NewProfileEntry( String aName, int aSV, boolean copyProfile, VAR_int pID ) {
  	final String TAG = TAG_S( "NewProfileEntry" );
    SDK_util.Log_t( TAG, "BEGIN" );
    KeyH profiles = new KeyH();
    short err = OpenProfiles( profiles );
    if(err != 0) return err;
    KeyH p = new KeyH();
    err = uiapp.OpenSubkey(p, profiles, KEYVAL_ID_NEW_DEFAULT );
    if(err == 0) {
      if ( p.value == 0 ) err = DB_NotFound;
      else {
        if ( copyProfile ) UpdateProfile( p );
        else {
          UpdateProfileData( p, aName, aSV );
          KeyH targets = new KeyH();
          err = uiapp.OpenKeyByPath( targets, p, "targets" );
          if ( err == 0 ) {
            SetRemote( targets, 0 );
            SetRemote( targets, 1 );
            SetRemote( targets, 2 );
            SetRemote( targets, 3 );
            SetRemote( targets, 4 );
            SetRemote( targets, 5 );
            SetRemote( targets, 6 );
            SetRemote( targets, 7 );
            uiapp.CloseKey( targets );
          }
        }
        uiapp.GetKeyID(p, pID );
      }
      uiapp.CloseKey( p );
    }
    uiapp.CloseKey( profiles );

    GetProfile( pID.value, false );
    Save_BFI();

    SDK_util.Log_t( TAG, "END" );
    return err;
  }

  public static void disp_flags( String tag ) {
    SDK_util.Log_t( tag, ""
      + "profile=" + SDK_util.Apo( pName )
      + " / logNext=" + logNext
      + " / msgNext=" + msgNext
      + " / logAsk="  + logAsk
      + " / logAll="  + logAll
      + " / msgAll="  + msgAll
    );
  }

  //////////////////////////////////////////////////////////////////////////
  private static short UpdateProfile_Target( KeyH targets, int iKey, datastore ds ) {
    // An inaccessible datastore is disabled in memory, and the stored enabled flag also requires
    // visible. resumeAlertCode is cleared to 0 whenever forceslow or syncmode differs from the
    // stored value.
    KeyH targ = new KeyH();
    short err = uiapp.OpenSubkey( targ, targets, iKey );
    if ( err != 0 ) return err;
    if ( !ds.accessible ) ds.enabled = false;
    uiapp.SetBool ( targ, "enabled"    , ds.enabled && ds.visible );

    int fs_prv = uiapp.GetInt32( targ, "forceslow" );
    int fs = ds.kForceSlow;
    int sm_prv = uiapp.GetInt32( targ, "syncmode" );
    int sm = ds.kSyncMode;
    boolean changed = ( fs == fs_prv && sm == sm_prv ) ? false : true;
    if (changed) uiapp.SetInt32( targ, "resumeAlertCode", 0 );
    uiapp.SetInt32( targ, "forceslow", fs );
    uiapp.SetInt32( targ, "syncmode" , sm );
        
    uiapp.SetStr  ( targ, "remotepath" , ds.remotePath );
    uiapp.SetBool ( targ, "extras"     , ds.extras     );
    uiapp.SetInt32( targ, "limit1"     , ds.limit1     );
    uiapp.SetInt32( targ, "limit2"     , ds.limit2     );
    uiapp.CloseKey( targ );
    return 0;
  }

  /**
   * Walks all SDK_def.N_DB targets as subkeys 1001 and up, stopping at the first error, which is
   * returned.
   */
  private static short UpdateProfile_Targets( KeyH profKey ) {
    KeyH targets = new KeyH();
    short err = uiapp.OpenKeyByPath( targets, profKey, "targets" );
    if ( err != 0 ) return err;
    for ( int i = 0; i < SDK_def.N_DB; i++ ) {
      datastore ds = datastore.fDB[ i ];
      if(uiapp.fu.fDbg) System.out.println(ds.dsName + " (BEGIN)");
      err = UpdateProfile_Target( targets, i + 1001, ds );
      if(uiapp.fu.fDbg) System.out.println(ds.dsName + " (END) err="+err );
      if ( err != 0 ) break;
    }
    uiapp.CloseKey( targets );
    return err;
  }

  private static short UpdateProfile_AutoSync( KeyH profKey )
  {
    short err = 0;
   
    // Off mobile, nothing is written and 0 is returned.
    if ( !setup.isMobile )
      return err;
    
    KeyH asl = new KeyH();
    err = uiapp.OpenKeyByPath( asl, profKey, "autosynclevels" );
    System.out.println( "UpdateProfile_AutoSync: err="+err );
    if ( err != 0 )
      return err;
    
    KeyH auto = new KeyH();
    err = uiapp.OpenSubkey( auto, asl, 0 ); // open first subkey
    if ( err==0 ) {
      uiapp.SetInt32( auto, "mode", tsync_on ? AUTOSYNC_TIMED : AUTOSYNC_OFF );
      uiapp.SetInt8( auto, "weekdayMask", (byte)tsync_weekdayMask );
      uiapp.SetInt32( auto, "startDayTime", tsync_startTime );
      uiapp.SetInt32( auto, "endDayTime", tsync_endTime );
      uiapp.CloseKey( auto );
    }
    uiapp.CloseKey( asl );
    return err;
  }
  
  //////////////////////////////////////////////////////////////////////////
  public static short UpdateProfile( KeyH profKey ) {
    // Order matters: the log directories are adapted first, then the profileFlags and transpFlags
    // words are rebuilt from scratch. UpdateProfileData must follow, as it sets the provisioning,
    // legacy, alt-model, alt-device-id and SSL bits that these words leave out. err keeps the
    // first nonzero status while later steps still run.
    final String TAG = TAG_S( "UpdateProfile" );
    short e, err = 0;
    SDK_util.Log_t( TAG, SDK_util.Apo( pName ) + " / astrid=" + astridTasks );
    uiapp.LCut();
    LogAdapt( true );

    int f = 0;
    if ( logNext ) f |= PROFILEFLAG_LOGNEXTSYNC;
    if ( msgNext ) f |= PROFILEFLAG_MSGNEXTSYNC;
    if ( syncAttToCli ) f |= PROFILEFLAG_WITH_ATT_CLI;
    // Inverted settings set a NO_ bit when false, so exotic false with calCat true sets only
    // PROFILEFLAG_NO_EXOTIC; GetProfile decodes them the same way.
    if ( ! allDayFlag ) f |= PROFILEFLAG_NO_ALLDAY;
    if ( !syncAttToSrv ) f |= PROFILEFLAG_NO_ATT_SRV;
    if ( defaultPrivate ) f |= PROFILEFLAG_DEFAULT_PRIVATE;
    if ( ! calCat ) f |= PROFILEFLAG_NO_CALCAT;
    if ( ! exotic ) f |= PROFILEFLAG_NO_EXOTIC;
    if ( withBDAY ) f |= PROFILEFLAG_WITH_BDAY;
    if ( withTASK ) f |= PROFILEFLAG_WITH_TASK;
    if ( tsync_dispLast ) f |= PROFILEFLAG_TSYNC_DISPLAST;
    if ( tsync_details )  f |= PROFILEFLAG_TSYNC_DETAILS;
    if ( astridTasks ) f |= PROFILEFLAG_ASTRID;
    if ( del_done )    f |= PROFILEFLAG_DEL_DONE;
    // photoMode 1 sets no bit, 2 sets AS_JPG, and any other value sets NO_PHOTOS.
    switch ( photoMode ) {
      case 1: break;
      case 2: f |= PROFILEFLAG_AS_JPG;  break;
      default: f |= PROFILEFLAG_NO_PHOTOS; break;
    }
    e = uiapp.SetInt32( profKey, "profileFlags", f );
    if ( err == 0 ) err = e;
    
    f = 0;
    if ( useHttpAuth  ) f |= TRANSPFLAG_HTTP_AUTH;
    if ( tsync_wifiReq  ) f |= TRANSPFLAG_WIFI_REQUIRED;
    if ( format_is_text  ) f |= TRANSPFLAG_IS_TEXT;
    if ( smallMessages  ) f |= TRANSPFLAG_20000_MESSAGES;
    e = uiapp.SetInt32( profKey, "transpFlags", f );
    if ( err == 0 ) err = e;

    UpdateProfileData( profKey, pName, syncMLVersion );

    if ( setup.isMobile ) {
      e = uiapp.SetInt32( profKey, TIMED_SYNC, tsync_mins );
      if ( err == 0 ) err = e;
    }
    
    byte encoding = 1; // WBXML
    // Value 2 is the one GetProfile reads back as useXML.
    if ( useXML ) encoding = 2;
    e = uiapp.SetInt8( profKey, "encoding", encoding );
    if ( err == 0 ) err = e;

    e = UpdateProfile_Targets( profKey );
    if ( err == 0 ) err = e;
    
    e = UpdateProfile_AutoSync( profKey );
    if ( err == 0 ) err = e;
    
    VAR_int pID = new VAR_int();
    uiapp.GetKeyID( profKey, pID );
    // Path and selection strings are kept in per-profile text files keyed by the key's id;
    // GetProfile reads them back using curProfile.
    SDK_util.VA_PWrite( "fpa.txt", fileSyncPath, pID.value, false );
    SDK_util.VA_PWrite( "fse.txt", fileSelection, pID.value, false );
    SDK_util.VA_PWrite( "dpa.txt", docSyncPath, pID.value, false );
    SDK_util.VA_PWrite( "dse.txt", docSelection, pID.value, false );
    
    if(uiapp.fu.fDbg) {
      disp_flags( "UpdateProfile" );
      System.out.println("UpdateProfile END: err="+err);
    }
    Save_BFI();
    return err;
  }
  //===========================================================================================
  private static KeyH fProf;
  private static KeyH fProfKey;
  //===========================================================================================
  private static short OpenCurProfile() {
    // Falls back to the first subkey when curProfile is 0 or cannot be opened, and adopts that
    // key's id as curProfile. A handle value of 0 marks a failed open for CloseCurProfile.
    fProf = new KeyH();
    short err = OpenProfiles( fProf );
    if ( err != 0 ) {
      fProf.value = 0;
      return err;
    }
    
    fProfKey = new KeyH();
    if ( curProfile != 0 ) {
      err = uiapp.OpenSubkey( fProfKey, fProf, curProfile );
    }
    if ( curProfile == 0 || err != 0 ) {
      err = uiapp.OpenSubkey( fProfKey, fProf, KEYVAL_ID_FIRST );
      VAR_int pID  = new VAR_int();
      uiapp.GetKeyID( fProfKey, pID );
      curProfile = pID.value;
    }
    if ( err != 0 ) {
      fProfKey.value = 0;
      return err;
    }
    return 0;
  }
  private static void CloseCurProfile() {
    // Checks the store handle first because the profile key is never opened when the store failed.
    if ( fProf.value != 0 ) {
      if ( fProfKey.value != 0 ) uiapp.CloseKey( fProfKey );
      uiapp.CloseKey( fProf );
    }
  }
  /**
   * Writes the current fields to the current profile and then runs ChkChange. The value returned
   * is the status of OpenCurProfile.
   */
  public static short UpdateProfile() {
    short err = OpenCurProfile();
    if ( err == 0 ) UpdateProfile( fProfKey );
    CloseCurProfile();
    ChkChange();
    return err;
  }

  //////////////////////////////////////////////////////////////////////////
  private static short GetProfile_Target( KeyH targets, int iKey, datastore ds ) {
    // Loads one target into the datastore. enabledAlways forces it on, while an invisible
    // datastore is forced off and that state is written back to the key.
    KeyH targ = new KeyH();
    short err = uiapp.OpenSubkey( targ, targets, iKey );
    if(uiapp.fu.fDbg) System.out.println("GetProfile_Target: " + ds.dsName + ": err="+err);
    if ( err != 0 ) return err;
    ds.enabled        = uiapp.GetBool ( targ, "enabled" );
    ds.kForceSlow    = uiapp.GetInt32( targ, "forceslow" );
    ds.kSyncMode     = uiapp.GetInt32( targ, "syncmode" );
    ds.remotePath    = uiapp.GetStr  ( targ, "remotepath" );
    ds.lastSync      = uiapp.GetStr  ( targ, "lastSync" );
    ds.extras        = uiapp.GetBool ( targ, "extras" );
    ds.limit1        = uiapp.GetInt32( targ, "limit1" );
    ds.limit2        = uiapp.GetInt32( targ, "limit2" );
    if ( ds.enabledAlways ) ds.enabled = true;
    if ( ! ds.visible ) {
      ds.enabled = false;
      uiapp.SetBool( targ, "enabled", ds.enabled );
    }
    
    uiapp.CloseKey( targ );
    return 0;
  }

  private static short GetProfile_Targets( KeyH profKey ) {
    KeyH targets = new KeyH();
    
    short err = uiapp.OpenKeyByPath( targets, profKey, "targets" );
    if ( err != 0 ) return err;
    
    for ( int i = 0; i < SDK_def.N_DB; i++ ) {
      err = GetProfile_Target( targets, i + 1001, datastore.fDB[ i ] );
      if ( err != 0 ) break;
    }
    uiapp.CloseKey( targets );
    return err;
  }

  public static short GetProfile_EnabledInfo() {
    
    // Read-only diagnostic that prints each target's enabled flag; err reflects the last target
    // opened.
    short err = OpenCurProfile();
    if ( err == 0 ) {
      KeyH targets = new KeyH();
      err = uiapp.OpenKeyByPath( targets, fProfKey, "targets" );
      if ( err == 0 )
        for ( int i = 0; i < SDK_def.N_DB; i++ ) {
          KeyH targ = new KeyH();
          boolean enabled  = false;
          err = uiapp.OpenSubkey( targ, targets, i + 1001 );
          if ( err == 0 ) {
            enabled  = uiapp.GetBool ( targ, "enabled" );
            uiapp.CloseKey( targ );
          }
          System.out.println( "i=" + i + " enabled=" + enabled + " err=" + err );
        }
      uiapp.CloseKey( targets );
    }
    CloseCurProfile();
    return err;
  }

  private static short GetProfile_AutoSync( KeyH profKey )
  {
    short err = 0;
   
    // Off mobile, the timed-sync fields are left unchanged.
    if ( !setup.isMobile )
      return err;
    
    KeyH asl = new KeyH();
    err = uiapp.OpenKeyByPath( asl, profKey, "autosynclevels" );
    if ( err != 0 )
      return err;
    
    KeyH auto = new KeyH();
    err = uiapp.OpenSubkey( auto, asl, 0 ); // open first subkey
    if ( err==0 ) {
      int autosync_mode      = uiapp.GetInt32( auto, "mode" );
      tsync_on               = autosync_mode==AUTOSYNC_TIMED;
      tsync_weekdayMask      = uiapp.GetInt8( auto, "weekDayMask" );
      tsync_startTime        = uiapp.GetInt32( auto, "startDayTime" );
      tsync_endTime          = uiapp.GetInt32( auto, "endDayTime" );
      uiapp.CloseKey( auto );
    }
    uiapp.CloseKey( asl );
    return err;
  }
  
  //////////////////////////////////////////////////////////////////////////
  public static short GetProfile( KeyH profKey ) {
    // Fills the static fields from the key. curProfile must already name this key, because the
    // per-profile path files are read by curProfile. logNext and msgNext are known before
    // LogAdapt(false) runs. A target error takes precedence over an autosync error.
    short e, err = 0;
    int f;
    
    if(uiapp.fu.fDbg) System.out.println("GetProfile( profKey )");
    pName           = uiapp.GetStr  ( profKey, PROFILE_NAME );
    String attr;

    serverURL       = uiapp.GetStr  ( profKey, SERVER_URI );
    serverUsr_cut   = uiapp.GetStr  ( profKey, SERVER_USR  );
    serverPwd       = uiapp.GetStr  ( profKey, SERVER_PWD  );
    transpUsr       = uiapp.GetStr  ( profKey, TRANSP_USR  );
    transpPwd       = uiapp.GetStr  ( profKey, TRANSP_PWD  );

    if ( setup.isMobile ) 
    tsync_mins      = uiapp.GetInt32( profKey, TIMED_SYNC );

    attr            = SDK_util.USR_Read();
    serverUsr       = serverUsr_cut + attr;

    byte encoding   = uiapp.GetInt8( profKey, "encoding" );
    useXML          = ( encoding == 2 );
    syncMLVersion   = uiapp.GetInt32( profKey, SYNCML_VERS   );
    f               = uiapp.GetInt32( profKey, "profileFlags" );
    // logAll or msgAll keeps logging on for every profile loaded, whatever the stored bit says.
    logNext         = ( f & PROFILEFLAG_LOGNEXTSYNC ) != 0 || logAll;
    msgNext         = ( f & PROFILEFLAG_MSGNEXTSYNC ) != 0 || msgAll;
    legacy         = ( f & PROFILEFLAG_LEGACYMODE ) != 0;
    syncAttToCli    = ( f & PROFILEFLAG_WITH_ATT_CLI ) != 0;
    syncAttToSrv    = ( PROFILEFLAG_NO_ATT_SRV & f ) == 0;
    defaultPrivate  = ( PROFILEFLAG_DEFAULT_PRIVATE & f ) != 0;
    allDayFlag      = ( f & PROFILEFLAG_NO_ALLDAY ) == 0;
    useAltModel     = ( f & PROFILEFLAG_ALT_MODEL ) != 0;
    isProvisioning  = ( f & PROFILEFLAG_PROVISIONING ) != 0;
    calCat          = ( PROFILEFLAG_NO_CALCAT & f ) == 0;
    exotic          = ( PROFILEFLAG_NO_EXOTIC & f ) == 0;
    withBDAY        = ( PROFILEFLAG_WITH_BDAY & f ) != 0;
    withTASK        = ( PROFILEFLAG_WITH_TASK & f ) != 0;
    tsync_dispLast  = ( PROFILEFLAG_TSYNC_DISPLAST & f ) != 0;
    tsync_details   = ( PROFILEFLAG_TSYNC_DETAILS & f ) != 0;
    astridTasks     = ( PROFILEFLAG_ASTRID & f ) != 0;
    del_done        = ( PROFILEFLAG_DEL_DONE & f ) != 0;
    useAltDeviceID  = ( PROFILEFLAG_ALT_DEVICEID & f ) != 0;

    // NO_PHOTOS takes precedence over AS_JPG; with neither bit set, photoMode is 1.
    photoMode       = 0;
    if      ( ( PROFILEFLAG_NO_PHOTOS & f ) != 0 )  photoMode = 0;
    else if ( ( PROFILEFLAG_AS_JPG & f ) != 0 )  photoMode = 2;
    else                               photoMode = 1;
    
    f               = uiapp.GetInt32( profKey, "transpFlags" );
    ignore_SSL      = ( f & TRANSPFLAG_SSLIGNORECERTFAIL ) != 0;
    useHttpAuth     = ( f & TRANSPFLAG_HTTP_AUTH ) != 0;
    tsync_wifiReq   = ( f & TRANSPFLAG_WIFI_REQUIRED ) != 0;
    format_is_text  = ( f & TRANSPFLAG_IS_TEXT ) != 0;
    smallMessages   = ( f & TRANSPFLAG_20000_MESSAGES ) != 0;
    
    f               = uiapp.GetInt32( profKey, "dangerFlags" );
    dangerZapClient = ( f & DANGERFLAG_WILLZAPCLIENT ) != 0;
    dangerZapServer = ( f & DANGERFLAG_WILLZAPSERVER ) != 0;
    
    LogAdapt( false );
    err = GetProfile_Targets( profKey );
    e = GetProfile_AutoSync( profKey );
    if ( err == 0 ) err = e;
    fileSyncPath = SDK_util.VA_PRead( "fpa.txt", curProfile);
    // An empty stored path falls back to /sdcard/sync, which is created; the document path below
    // works the same way.
    if (SDK_util.empty(fileSyncPath)) {
        fileSyncPath = "/sdcard/sync";
        SDK_util.CreatePath(fileSyncPath);
    }
    fileSelection = SDK_util.VA_PRead( "fse.txt", curProfile );
    docSyncPath = SDK_util.VA_PRead( "dpa.txt", curProfile );
    if (SDK_util.empty(docSyncPath)) {
        docSyncPath = "/sdcard/sync";
        SDK_util.CreatePath(docSyncPath);
    }
    docSelection = SDK_util.VA_PRead( "dse.txt", curProfile );
    
    if ( enabled.aDBG ) disp_flags( "GetProfile" );
    System.out.println( "GetProfile" + SDK_util.ApoSP( pName )
       + " curProfile="        + curProfile
       + " / astrid="          + astridTasks
       + " tsync_dispLast="    + tsync_dispLast
       + SDK_util.ApoSl( "fileSel", fileSelection )
       + SDK_util.ApoSl( "docSel", docSelection )
);
    return err;
  }

  //////////////////////////////////////////////////////////////////////////
  // aProfileID
  //     If 0 then the provisioning profile is taken, or else the one
  //     named "default profile".
  //     If > 0 then use this id.
  //////////////////////////////////////////////////////////////////////////
  public static short GetProfile( int aProfileID, boolean isCur ) {
    // Makes sure the cache exists, then resolves id 0 by walking all profiles. The last
    // provisioning profile wins, and failing that the last one named PRF_DEFAULT. The store is
    // closed before OpenCurProfile reopens it and loads the chosen key. isCur is only logged.
    init();
    final String TAG = TAG_S( "GetProfile" );
    SDK_util.Log_t( TAG, aProfileID + " / isCur=" + isCur );

    short err = 0;
    KeyH profiles = new KeyH();
    err = OpenProfiles( profiles );
    if ( err != 0 ) return err;
    
    if ( aProfileID==0 ) {
      int pDefault = 0;
      VAR_int id = new VAR_int( KEYVAL_ID_FIRST );
      VAR_int pID  = new VAR_int();
      while ( true ) {
        KeyH p = Profile( profiles, id );
        if ( p == null ) break;
        uiapp.GetKeyID( p, pID );
        if ( uiapp.GetStr( p, PROFILE_NAME ).equals( PRF_DEFAULT ) ) {
          pDefault = pID.value;
          System.out.println("pDefault is: " + pDefault);
        }
        if ( IsProvisioning( p ) ) {
          aProfileID = pID.value;
          System.out.println("aProfile (PROV) is: " + aProfileID);
        }
        uiapp.CloseKey( p );
      }
      if ( aProfileID == 0 ) aProfileID = pDefault;
    }
    uiapp.CloseKey( profiles );

    curProfile = aProfileID;
    System.out.println( SDK_util.Apo( "curProfile", curProfile ) );
    err = OpenCurProfile();

    System.out.println( SDK_util.Apo( "curProfile", curProfile ) + " err=" +err);
    if ( err == 0 ) {
      // Reads the opened key's id again if curProfile is still 0, so the per-profile files use a
      // real id.
      if ( curProfile == 0 ) {
        VAR_int pID = new VAR_int();
        uiapp.GetKeyID( fProfKey, pID );
        curProfile = pID.value;
      }
      err = GetProfile( fProfKey );
    }
    CloseCurProfile();
    ChkChange();
    return err;
  }
  /**
   * Reloads the current profile by its id, through the same path as an explicit GetProfile call.
   */
  public static short GetProfile( ) { return GetProfile( profile.curProfile, true ); }
}
