/*
 * Brand settings that hand fixed texts to the base and, after the base's Step_2, hide the edition
 * and turn on the own update check.
 */
package com.belbelor.android.qaleido;

import com.belbelor.android.Specific_Base;
import com.belbelor.enabled;

/**
 * Brand of the package com.qaleido: licence required, no store licence, own update host.
 */
public class Specific_Qaleido extends Specific_Base {

	public Specific_Qaleido() {
		super("Qaleido", "www.qaleido.example", "qaleido.apk", "support@qaleido.example");
	}

	@Override
	public void Step_2() {
		super.Step_2();
		// One edition only, so the About screen and the model name show no edition.
		enabled.disp_with_sw_type = false;
		enabled.chkForUpdates = true;
	}
}
