/*
 * Brand settings for the store edition: after the base step it hides the edition, turns on the
 * store licence check and hands its salt to setup.
 */
package com.belbelor.android.viadeo;

import com.belbelor.android.Specific_Base;
import com.belbelor.enabled;
import com.belbelor.setup;

/**
 * Brand of the package com.viadeo: the store edition. The store licence is checked
 * (main_util.SetupMarket/doCheck) and the store delivers the updates, so there is no own update
 * check.
 */
public class Specific_Viadeo extends Specific_Base {

	/**
	 * Salt for the licence obfuscator.
	 */
	private static final byte[] SALT = new byte[] {
		18, -1, -79, -65, -112, 111, -84, 5, 81, -121,
		-91, -124, -8, -125, -21, -120, -21, -56, 53, -74
	};

	public Specific_Viadeo() {
		super("Viadeo", "www.viadeo.example", "viadeo.apk", "support@viadeo.example");
	}

	@Override
	public void Step_2() {
		super.Step_2();
		// One edition only, so the About screen and the model name show no edition.
		enabled.disp_with_sw_type = false;
		enabled.androidMarket = true;
		// The array itself is stored in setup.salt, not a copy.
		setup.salt = SALT;
	}
}
