/*
 * Fixed table of N_DB datastores, each holding settings, display resource IDs, client and server
 * stats and an account handler. The static initializer creates and names every slot, copies each
 * name into remotePath and gives all of them the same plugin name. ds_byName finds a slot by its
 * exact name. init resets only the status texts, stats and last-run values, not the configuration.
 */
package com.belbelor;

public class datastore implements SDK_def {

	/**
	 * Nine fixed slots (N_DB) whose order matters: cc_contacts uses index 0 as "contacts".
	 */
	public static datastore[] fDB = new datastore[N_DB];

	static {
		// The named assignments run up to fDB[8], so N_DB must be at least nine or class loading
		// fails with ArrayIndexOutOfBoundsException.
		for (int i = 0; i < N_DB; i++) fDB[i] = new datastore();
		fDB[0].dsName = "contacts";	
		fDB[1].dsName = "events";	
		fDB[2].dsName = "tasks";
		fDB[3].dsName = "sms";
		fDB[4].dsName = "notes";
		fDB[5].dsName = "raw";
		fDB[6].dsName = "files";
		fDB[7].dsName = "documents";
		fDB[8].dsName = "example";
		for (int i = 0; i < N_DB; i++) {
			// remotePath defaults to the slot name, for example "contacts" for slot 0.
			fDB[i].remotePath = fDB[i].dsName;
			fDB[i].pluginName = "[SDK_textdb]";
			fDB[i].draw_icon_1 = 0;
			fDB[i].draw_icon_2 = 0;
			fDB[i].draw_icon_3 = 0;
        }
	}

	public boolean visible = true;
	public boolean accessible = false;
	
	public boolean enabled = false;
	public boolean enabledAlways = false;
	public boolean enabledRemFix = false;
	
	public boolean crc_change = false;

	public String aEXTFile;
	public String aINTFile;

	public String visYes = "";
	public int kForceSlow = 0;
	public int kSyncMode = 0;
	public int kWidgetMode = 1;
	public boolean kDisp = false;
	
	public String dsName = "<none>";
	public String pluginName = "";
	public String intTitle = "";
	public String defaultPath = "";
	public String remotePath = "";
	public String lastSync = "";
	
	/**
	 * These remote fields start as null, unlike the other strings, which start as "".
	 */
	public String remoteUri = null;
	public String remoteDesc = null;
	public String remoteInfo = null;
	public boolean extras = false;
	public int limit1 = 0;
	public int limit2 = 0;
	
	public String s1_txt = "";
	public String s2_txt = "";
	
	public int cN = -1;
	public int cX = -1;
	public int cHash = -1;

	public int id_icon = 0;
	public int id_dispNm = 0;
	public int id_title = 0;
	public int id_s1 = 0;
	public int id_s2 = 0;
	public int id_cnt = 0;
	public int id_block = 0;
	public int id_subblock = 0;
	public int id_set_icon = 0;
	public int id_set_name = 0;
	public int id_set_on = 0;
	public int id_set_mode = 0;
	public int id_set = 0;
	public int id_set_block = 0;
	public int draw_icon = 0;
	public int draw_icon_1 = 0;
	public int draw_icon_2 = 0;
	public int draw_icon_3 = 0;
	
	public stats cli = new stats();
	public stats srv = new stats();
	
	public short lError = 0;
	public int lForceSlow = 0;
	public int lSyncMode = 0;

	public Class<?> settings_class;

	/**
	 * Every slot starts with an ADefault handler; cc_contacts replaces the one in slot 0 with a
	 * ContactsAccount.
	 */
	public interface_account ai = new ADefault();

	public dat_entry[] accounts = null;
	public dat_inUse inUse = null;
	
	public datastore() {
		init();
	}
	
	public void init() {
		s1_txt = "";
		s2_txt = "";
		cli.init();
		srv.init();
		lError = 0;
		lForceSlow = 0;
		lSyncMode = 0;
	}

	/**
	 * A linear scan using case-sensitive equals; it returns null when no slot matches, so callers
	 * must check, and a null argument simply matches nothing.
	 */
	public static datastore ds_byName(String dsName) {
		for (int i = 0; i < N_DB; i++) {
			datastore ds = fDB[i];
			if (ds.dsName.equals(dsName))
				return ds;
		}
		return null;
	}
	
}
