/*
 * Base for the brand settings: each brand passes its name, web host, package file name and support
 * mail, and the three steps copy them into the shared static setup, datastore, enabled and profile
 * fields. Subclasses override Step_2, call super first and then set their own switches.
 */
package com.belbelor.android;

import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.interface_specific;
import com.belbelor.profile;
import com.belbelor.setup;

/**
 * What every brand sets. The brand classes (Specific_*) hand in their own name, web host, APK name
 * and support mail, and add their own switches to the steps.
 * main_util.onCreate runs Step_1 on every create, Step_2 only while the engine is not yet connected
 * (right before ConnectEngine), and Step_3 after the engine and the profile are loaded.
 */
public abstract class Specific_Base implements interface_specific {

	private final String fName;
	private final String fHost;
	private final String fApk;
	private final String fMail;

	/**
	 * aHost is a host name without scheme, for example "www.lorlenex.example".
	 */
	protected Specific_Base(String aName, String aHost, String aApk, String aMail) {
		fName = aName;
		fHost = aHost;
		fApk = aApk;
		fMail = aMail;
	}

	/**
	 * Name and screens, set again on every create.
	 */
	public void Step_1() {
		// The title and both company names all take the brand name.
		setup.title = fName;
		setup.company = fName;
		setup.companyFull = fName;
		// Contacts is the only store with its own settings screen. The other screen classes stay
		// null, so their menu entries and arrows stay hidden.
		datastore.fDB[0].settings_class = settings_contacts.class;
	}

	/**
	 * Set once before ConnectEngine, so a run may point the web addresses elsewhere after the
	 * start.
	 */
	public void Step_2() {
		setup.aboutURL = "http://" + fHost;
		setup.aboutURL_disp = fHost;
		setup.downloadURL = "http://" + fHost;
		setup.apkName = fApk;
		setup.supportMail_default = fMail;

		// Every brand requires a licence, whatever its subclass adds.
		setup.licenseReq = true;
		// Contacts is the only store with a plugin in this project.
		datastore.fDB[0].accessible = true;
		enabled.sync_longClick = true;
	}

	/**
	 * The user enters the server. The placeholder makes the main screen ask for it; main_util
	 * keeps a URL the user has already set.
	 */
	public void Step_3() {
		profile.serverURL = profile.URI_DEFAULT;
		profile.serverURL_OLD = "";
	}
}
