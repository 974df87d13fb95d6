/*
 * Fallback for interface_std in which each method only logs its own name with a "not available"
 * note and some of its arguments. The counting and delete methods return 0 and ProfileSync returns
 * false, so callers see that no work was done.
 */
package com.belbelor;

class default_std implements interface_std {

	final String NAV = "(*** not available ***)";

	default_std() {
	}

	@Override
	public boolean ProfileSync() {
        SDK_util.Log_t("ProfileSync",NAV);
        return false;
	}

	@Override
	public void DispLicense() {
		SDK_util.Log_t("DispLicense",NAV);
    }
	
	@Override
	public void DispLogs(boolean first) {
        SDK_util.Log_t("DispLogs",NAV + " first=" + first);
    }

	@Override  
	public void WriteLogInfo(short svErr, String tStart, String tEnd, String tWifi, int lCnt, int lMPS, int lType, boolean tSynced, String syID)
	{
		SDK_util.Log_t("WriteLogInfo",NAV);
	}

	@Override
    public void PickColor(int col, boolean from_ds) {
        SDK_util.Log_t("PickColor",NAV + " col=" + col + " / from_ds=" + from_ds);
    }

	@Override
    public int DeleteEvents(account acc, int cID) {
        // acc.disp() is called to build the log text, so a null acc throws NullPointerException
        // even though nothing is deleted.
        SDK_util.Log_t("DeleteEvents",NAV + " " + acc.disp() + " / cID=" + cID);
        return 0;
    }

	@Override
	public int TasksCnt(int wMode, VAR_String eTxt) {
		SDK_util.Log_t("TasksCnt",NAV + " wMode=" + wMode);
		return 0;
	}
	
	@Override
	public int TasksCnt() {
		SDK_util.Log_t("TasksCnt",NAV);
		return 0;
	}

	@Override
	public void UpdateTasksCnt(boolean always) {
        SDK_util.Log_t("UpdateTasksCnt",NAV + " always=" + always);
    }

	@Override
    public int DeleteTasks(account acc) {
        SDK_util.Log_t("DeleteTasks",NAV + " " + acc.disp());
        return 0;
    }

}
