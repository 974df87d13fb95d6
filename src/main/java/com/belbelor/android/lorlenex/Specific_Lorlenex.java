/*
 * Brand settings that hand fixed texts to the base and add their own switches after the base's
 * Step_2.
 */
package com.belbelor.android.lorlenex;

import com.belbelor.android.Specific_Base;
import com.belbelor.enabled;
import com.belbelor.setup;

/**
 * Brand of the package com.lorlenex: licence required, no store licence, own update host.
 */
public class Specific_Lorlenex extends Specific_Base {

	public Specific_Lorlenex() {
		super("Lorlenex", "www.lorlenex.example", "lorlenex.apk", "support@lorlenex.example");
	}

	@Override
	public void Step_2() {
		// The base step runs first, so its values are in place before this brand's switches are
		// set.
		super.Step_2();
		// One edition only, so the About screen and the model name show no edition.
		enabled.disp_with_sw_type = false;
		enabled.chkForUpdates = true;
		// The user may send the logs to an address of their own.
		setup.supportMail_on = true;
	}
}
