/*
 * Brand settings for several editions: the constructor keeps the edition and whether the package
 * is a known one. After the base step, Step_2 turns these into the server identification switches
 * and the update check.
 */
package com.belbelor.android.synthesis;

import com.belbelor.SDK_def;
import com.belbelor.android.Specific_Base;
import com.belbelor.enabled;

/**
 * Brand of the editions synthesis_lite/_std/_pro/_cal (knownPkg true) and of any other package
 * (knownPkg false). swType is the edition SDK_def.SW_LITE/SW_STD/SW_PRO/SW_CAL. Licence required,
 * no store licence.
 */
public class Specific_Synthesis extends Specific_Base implements SDK_def {

	private final int fSwType;
	private final boolean fKnownPkg;

	public Specific_Synthesis(int swType, boolean knownPkg) {
		super("Synthesis", "www.synthesis.example", "synthesis.apk", "support@synthesis.example");
		fSwType = swType;
		fKnownPkg = knownPkg;
	}

	@Override
	public void Step_2() {
		super.Step_2();
		// The LITE and CAL editions name themselves as such to the server.
		enabled.identifiesAsLITE = ( fSwType == SW_LITE );
		enabled.identifiesAsCAL = ( fSwType == SW_CAL );
		// Only the edition packages are published on the update host.
		enabled.chkForUpdates = fKnownPkg;
	}
}
