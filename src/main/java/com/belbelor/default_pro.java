/*
 * Fallback that logs SetupAlarm calls with their arguments and does nothing else.
 */
package com.belbelor;

class default_pro implements interface_pro {


	final String NAV = "(*** no tsync available ***)";

	default_pro() {
    }

	@Override
	public void SetupAlarm(boolean active, boolean nxa) {
	    SDK_util.Log_t("SetupAlarm",NAV + " active=" + active + " / nxa=" + nxa);
	}
	

}
