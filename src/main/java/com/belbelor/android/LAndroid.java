/*
 * Sends log lines to util.Log_i under tag SySnc, prefixing the caller's tag: Log_t("A", "b") logs
 * "A: b".
 */
package com.belbelor.android;

import com.belbelor.interface_log;

class LAndroid implements interface_log {
	public void Log_t (String tag, String str) { util.Log_i ("SySnc", tag + ": " + str); }
}
