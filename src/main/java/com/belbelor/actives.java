/*
 * Keeps, for each profile and each of three data stores (numbered 0 to 2), which accounts are
 * switched on, their categories and a fallback "no match" account, in one text file per store,
 * plus per-store counts in a shared cnt.txt. LoadDS calls LoadIt(int) for every store, which
 * builds a dat_inUse from the store's accounts and the file lines of profile.pName, then reads the
 * counts. SaveIt(int) and Save rewrite a store file, replacing the current profile's lines and
 * keeping the lines of other existing profiles. Every write goes to a "_W" file, then deletes the
 * original and renames; readers rename a leftover _W back when the original is missing.
 */
package com.belbelor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class actives {

	/**
	 * Set true only at the end of LoadDS, after all three stores and the counts are read.
	 */
	public static boolean loadDone;

	static {
		loadDone = false;
	}

	/**
	 * Debug output to standard out, printed only when enabled.aDBG is set.
	 */
	private static void Log_i(String tag, String txt) {
		if (enabled.aDBG) {
			System.out.println(tag + ": " + txt);
		}
	}

	/**
	 * Count lines have the form "name:count" or "profile;name:count"; e.g. "Work;contacts:12" sets
	 * cN=12 on the accessible store named contacts only when profile.pName is Work.
	 */
	public static void Cnt_Read() {
		String cntFile = SDK_util.MyAbsPath("cnt.txt");
		String cntFile_W = cntFile + "_W";
		int i;

		// Reset first, so stores without a line end with -1, as does every store when the file
		// cannot be read, because the IOException is swallowed.
		for (i = 0; i < SDK_def.N_DB; i++) {
			datastore.fDB[i].cN = -1;
		}
		try {
			// recover from failed write, if _W is there use it
			if (!(SDK_util.FileFound(cntFile)) && (SDK_util.FileFound(cntFile_W))) {
				File f = new File(cntFile);
				File w = new File(cntFile_W);
				w.renameTo(f);
			}
			BufferedReader inp = new BufferedReader(new FileReader(cntFile), 4 * 1024);
			String line, dN;
			String[] s, p;
			while ((line = inp.readLine()) != null) {
				s = line.split(":");
				// Lines without a colon are ignored, and only the first matching store in fDB
				// order is updated.
				if (s.length >= 2) {
					dN = s[0];
					p = dN.split(";");
					// A name with no profile prefix applies to every profile.
					if (p.length > 1) {
						if (!(p[0].equals(profile.pName))) continue;
						dN = p[1];
					}
					for (i=0; i < SDK_def.N_DB; i++) {
						datastore ds = datastore.fDB[i];
						if (ds.accessible && (ds.dsName).equals(dN)) {
							ds.cN = SDK_util.IntOf(s[1]);
							break;
						}
					}
				}
			}
			inp.close();
		} catch (IOException e) {
		} 
	}

	/**
	 * Writes one "profile;store:count" line per accessible store for profile.pName, the layout
	 * Cnt_Read parses.
	 */
	private static void WriteBlk(BufferedWriter out) throws IOException {
		int i;
		String line;

		for (i=0; i<SDK_def.N_DB; i++) {
			datastore ds = datastore.fDB[i];
			if (ds.accessible) {
				line = profile.pName + ";" + ds.dsName + ":" + ds.cN;
				Log_i("WriteBlk", SDK_util.Apo(line));
				out.write(line);
				out.newLine();
			}
		}
	}

	/**
	 * The current profile's block replaces its old lines at the place of the first one; other
	 * profiles' lines survive only while profile.ProfileID reports them above zero, and lines with
	 * no semicolon are dropped.
	 */
	public static void Cnt_Write() {
		BufferedReader inp = null;
		boolean readIt = false;
		String prof, cntFile = SDK_util.MyAbsPath("cnt.txt"), cntFile_W = cntFile + "_W";
		String line, p[];
		// read all lines from old file, write back (only lines of existing profiles)
		try {
			inp = new BufferedReader(new FileReader(cntFile), 4 * 1024);
			readIt = true;
		} catch (IOException e) {
		}
		// Makes sure the current block is written once, even when its old lines are scattered
		// through the file.
		boolean blkDone = false;
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(cntFile_W), 4 * 1024);
			while (readIt && (line = inp.readLine()) != null) {
				p = line.split(";");
				if (p.length > 1) {
					prof = p[0];
					if (prof.equals(profile.pName)) {
						// write active profile count
						if (!blkDone) {
							WriteBlk(out);
							blkDone = true;
						}
					} else {
						if (profile.ProfileID(prof) > 0) {
							// write inactive profile count
							out.write(line);
							out.newLine();
						}
					}
				}
			}
			// With no old lines for the current profile, or no old file at all, the block is
			// appended at the end.
			if (!blkDone) WriteBlk(out);
			if (readIt) inp.close();
			out.close();
			File f = new File(cntFile);
			File w = new File(cntFile_W);
			// Delete comes before rename; if the process stops between the two, Cnt_Read finds
			// only the _W file and renames it back.
			f.delete();
			w.renameTo(f);
		} catch (IOException e2) {
		}
	}

	/**
	 * The name column is entries[1] and the id column entries[0]; for an active lookup an empty
	 * name with id 5 becomes "id=5", and it stays empty when the id is empty too.
	 */
	public static String DatNm(dat_entry[] entries, int n, boolean active) {
		String nm = entries[1].value[n];

		if (active) {
			if (SDK_util.empty(nm)) {
				String idX = entries[0].value[n];
				if (!(SDK_util.empty(idX))) nm = "id=" + idX;
			}
		}
		return nm;
	}

	/**
	 * Placeholder names for screenshots: for events, i=3 gives "cal2"; otherwise the letter 'a'+i
	 * is tripled, e.g. i=1 gives "bbb.gmail.com".
	 */
	public static String DatNm(int i, boolean isEvents) {
		char ch;
		String s;

		if ((isEvents) && (i > 1)) {
			s = "cal" + (i - 1);
		} else {
			ch = (char)('a' + i);
			s = ch + "" + ch + ch + ".gmail.com";
		}
		return s;
	}

	/**
	 * Builds the label for entry i of store dbN; store 1 is passed as events to the placeholder
	 * names and never gets the internal title.
	 */
	public static String DatNm(dat_entry[] entries, int dbN, int i, boolean active, boolean screenshot_active) {
		String nm = DatNm(entries, i, active);
		String ty = entries[3].value[i];

		// For store 1, when custom.an1X() holds, the type is cleared, so no type suffix is
		// appended.
		if (dbN == 1 && custom.an1X()) ty = "";

		// Outside store 1, the internal phone book entry (name and type equal to
		// uiapp.intPhoneBook's) shows the store's intTitle, followed by "\n[name]" when the name
		// is not empty; a bare "id=0" shows intTitle alone.
		if (dbN != 1) {
			if ((SDK_util.eq(nm, uiapp.intPhoneBook.name)) && (SDK_util.eq(ty, uiapp.intPhoneBook.type))) {
				if (!(SDK_util.empty(nm))) nm = "\n[" + nm + "]";
				nm = datastore.fDB[dbN].intTitle + nm;
				return nm;
			} else {
				if (nm.equals("id=0")) {
					nm = datastore.fDB[dbN].intTitle;
					return nm;
				} 
			}
		}
		if (screenshot_active) nm = DatNm(i, (dbN == 1));
		// The type is appended on a new line through SDK_util.Parans only when both name and type
		// are non-empty and differ.
		if (!(nm.equals("")) && (entries.length > 3) && (ty != null) && !(ty.equals(nm)) && !(ty.equals(""))) nm += "\n" + SDK_util.Parans(ty);
		return nm;
	}

	/**
	 * The type comes from column entries[3], read only when that column exists and
	 * custom.an20_plus() holds; otherwise "" is returned.
	 */
	public static String DatTy(dat_entry[] entries, int n) {
		return ((entries.length) > 3 && custom.an20_plus()) ? SDK_util.empS_E(entries[3].value[n]) : "";
	}

	/**
	 * Applies one saved line to the first matching entry. A name such as "id=7" is matched against
	 * the id column as "7", and an empty typ accepts any type. isOn can set inUse but never clears
	 * it, while category and cat_old are always overwritten.
	 */
	private static int SetB(dat_entry[] entries, dat_inUse use, boolean isOn, String nam, String typ, String cat) {
		int i, index, len;
		boolean eq;

		i = 0;
		index = 1;
		if (nam.startsWith("id=")) {
			index = 0;
			nam = nam.substring(3);
		}
		len = entries[0].value.length;
		for (i=0; i < len; i++) {
			eq = (SDK_util.eqIgnore(nam, entries[index].value[i]) && 
					(SDK_util.empty(typ) || SDK_util.eqIgnore(typ, entries[3].value[i])));
			if (eq) {
				if (isOn) use.inUse[i] = true;
				use.category[i] = cat;
				use.cat_old[i] = cat;
				break;
			}
		}
		// The position of the updated entry, or len when none matched.
		return i;
	}

	/**
	 * The same key DatNm writes for active entries with a non-empty id, so saved names can be
	 * found again.
	 */
	private static String contactName(dat_entry[] entries, int n) {
		String nam = entries[1].value[n];

		if (SDK_util.empty(nam)) nam = "id=" + entries[0].value[n];
		return nam;
	}

	/**
	 * Null entries count as not found; the type takes part only when typ is non-empty, and it is
	 * compared through DatTy.
	 */
	private static boolean CNam_Found(dat_entry[] entries, String nam, String typ) {
		int i, len;

		if (entries == null) return false;
		len = entries[0].value.length;
		for (i=0; i<len; i++) {
			if (SDK_util.eqIgnore(nam, contactName(entries, i))) {
				if (SDK_util.empty(typ) || SDK_util.eqIgnore(typ, DatTy(entries, i))) return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only if at least one data line belonged to aProfName (in the old layout, any
	 * data line); returns false when the file cannot be opened.
	 */
	private static boolean LoadIt(dat_entry[] entries, dat_inUse use, String aFileName, String aDBName, String aProfName, VAR_boolean int_phone_fnd) {
		BufferedReader inp;
		String line, p, nam, ty, cat, noMatchStr = "";
		String[] s;
		boolean first, firstValid, nFnd, isOn, isActive, isAvail;
		int nInd, offs;

		try {
			isAvail = false;
			inp = new BufferedReader(new FileReader(aFileName), 4 * 1024);
			first = true;
			firstValid = true;
			offs = 0;
			boolean newFormat = false;
			while ((line = inp.readLine()) != null) {
				// Title line "dbName (profile)": the text inside the parentheses becomes
				// setup.savedProfile.
				if (first && line.startsWith(aDBName)) {
					p = line.replace(aDBName, "");
					if (p.startsWith(" ")) {
						p = p.substring(1, p.length());
						if (SDK_util.InParans(p)) setup.savedProfile = p.substring(1, p.length()-1);
					}
					// A profile name means the new layout, where each data line starts with the
					// profile, so field offsets shift by one; without one, as from Load(int),
					// reading stops after the title.
					if (!(SDK_util.empty(aProfName))) {
						newFormat = true;
						offs = 1;
						continue;
					}
					break;
				} else {
					// In the old layout with no entries, the first non-title line clears
					// savedProfile and stops the read.
					if ((entries == null) && !newFormat) {
						setup.savedProfile="";
						break;
					}
					s = line.split(";");
					// E.g. in the new layout "Work;1;bob;con=bob;home" reads as on, name bob,
					// category con=bob, type home.
					if (s.length > (offs+1)) {
						isActive = (!newFormat || (s[0].equals(aProfName)));
						if (isActive) {
							isAvail = true;
							// profile name matches, line relates to current profile
							isOn = s[offs+0].equals("1");
							nam = s[offs+1];
							if (!(nam.equals("")) &&
									(SDK_util.eq(aDBName, "contacts") || SDK_util.eq(aDBName, "tasks")) &&
									(SDK_util.eq(nam, "id=0") || 
											SDK_util.eq(nam, uiapp.intPhoneBook.name))) int_phone_fnd.value = true;
							if (s.length <= (offs+2)) 
								cat = "";
							else 
								cat = s[offs+2];
							if (s.length <= (offs+3)) 
								ty = "";
							else 
								ty = s[offs+3];
							nFnd = CNam_Found(entries, nam, ty);
							// The first line of a profile's block is the no-match line from
							// WriteBlock: its switch sets noMatchSw, and its name is either a
							// numeric index, kept only when below inUse.length, or a name resolved
							// against the later lines.
							if (firstValid) {
								use.noMatchSw = isOn;
								use.noMatchIndex = -1;
								try {
									nInd = Integer.parseInt(nam);
									if (nInd < use.inUse.length) use.noMatchIndex = nInd;
								} catch (NumberFormatException e) {
									if (nFnd) noMatchStr = nam;
								}
								firstValid = false;
							} else {
								if (nFnd) {
									nInd = SetB(entries, use, isOn, nam, ty, cat);
									if (nam.equals(noMatchStr)) {
										// The no-match index is the position of the entry this
										// line set, so it follows that entry when accounts were
										// added or removed since the save.
										if (isOn && (use.noMatchIndex<0) && (nInd < use.inUse.length)) use.noMatchIndex = nInd;
									}
								}
							}
						}
					}
					first = false;
				}
			}
			inp.close();
		} catch (IOException e) {
			return false;
		}
		return isAvail;
	}

	/**
	 * Maps store 0, 1 or 2 to its file; an existing old act_*.txt file is renamed over the current
	 * one. With createIt false a missing file yields "".
	 */
	private static String FName(int aDB, boolean createIt) {
		String p1 = "", p2 = "sysynclib";

		switch (aDB) {
		case 0: p1 = "act_Con.txt"; p2 += "_cons.bfi"; break;
		case 1: p1 = "act_Cal.txt";  p2 += "_cals.bfi"; break;
		case 2: p1 = "act_Tsk.txt"; p2 += "_tsks.bfi"; break;
		}
		String s1 = SDK_util.MyAbsPath(p1);
		String s2 = SDK_util.MyAbsPath(p2);

		// to convert old file
		if (SDK_util.FileFound(s1)) {
			File f1 = new File(s1);
			File f2 = new File(s2);

			f2.delete();
			f1.renameTo(f2);
		}
		if (!(createIt) && !(SDK_util.FileFound(s2))) s2 = "";
		return s2;
	}

	/**
	 * pref gives default categories, e.g. "con=bob" for entry bob of store 0, which saved lines
	 * may then overwrite through SetB.
	 */
	private static dat_inUse Load (dat_entry[] entries, int dbN, String profName) {
		String pref, cat, fName, fName_W, dbName, nam, s;
		dat_inUse use;
		int len = 0, n;
		boolean fnd, ok;
		VAR_boolean int_phone_fnd;

		switch (dbN) {
		case 0: pref = "con="; break;
		case 1: pref = "cal="; break;
		case 2: pref = "tsk="; break;
		default: return null;
		}
		if (!datastore.fDB[dbN].accessible) return null;
		dbName = datastore.fDB[dbN].dsName;
		fName = FName(dbN, true);
		use = null;
		if (!(SDK_util.empty(profName))) {
			if (entries==null) return null;
			len = entries[0].value.length;
			use = new dat_inUse(len);
			for (n=0; n<len; n++) {
				nam = contactName(entries, n);
				cat = pref + nam;
				use.name[n] = nam;
				use.category[n] = cat;
				use.cat_old[n] = cat;
			}
		}
		fName_W = fName + "_W";
		// recover from failed write, if _W is there use it
		if (!(SDK_util.FileFound(fName)) && (SDK_util.FileFound(fName_W))) {
			File f = new File(fName);
			File w = new File(fName_W);
			w.renameTo(f);
		}
		int_phone_fnd = new VAR_boolean();
		ok = LoadIt(entries, use, fName, dbName, profName, int_phone_fnd);
		Log_i("Load", "=ok=" + ok + " sv=" + SDK_util.Apo(setup.savedProfile));
		// With no profile, the call only refreshed setup.savedProfile through LoadIt.
		if (SDK_util.empty(profName)) return null;
		Log_i("Load", "=ok=" + ok);
		fnd = false;
		// No saved lines for this profile, so defaults apply: for store 1, and for store 0 when
		// the internal phone book is not the default, the first account ending in "gmail.com"
		// becomes active and the no-match target; otherwise entry 0 is only switched on.
		if (!ok) {
			if (((dbN != 0) || !(setup.intPB_isDefault)) && (dbN != 2)) {
				for (n=0; n<len; n++) {
					s = entries[1].value[n];
					if (SDK_util.SameEnd(s, "gmail.com")) {
						use.inUse[n] = true;
						use.noMatchSw = true;
						use.noMatchIndex = n;
						fnd = true;
						Log_i("Load", "gmail default");
						break;
					}
				}
				if (!fnd && len > 0) use.inUse[0] = true;
			} else {
				if (int_phone_fnd.value) {
					use.noMatchSw = true;
					use.noMatchIndex = 0;
					Log_i("Load", "int default");
				}
			}
		}
		// Entry 0 with id "0" and an empty name is the internal phone book. When no saved line
		// named it, it is switched on and becomes the no-match target unless a target is already
		// set.
		if (len>0 && !(int_phone_fnd.value) && (SDK_util.eq(entries[0].value[0], "0")) && SDK_util.empty(entries[1].value[0])) {
			// int phone book not yet entered
			use.inUse[0] = true;
			if (!(use.noMatchSw) || (use.noMatchIndex == -1)) {
				use.noMatchSw = true;
				use.noMatchIndex = 0;
				Log_i("Load", "use int");
			}
		}
		// nActives is counted only after all defaults have been applied.
		for (n=0; n<len; n++) if (use.inUse[n]) use.nActives++;
		Log_i("Load","=end= "+SDK_util.Parans("LOAD n="+use.nActives));
		return use;
	}

	/**
	 * Reads only the store file's title to update setup.savedProfile, which becomes "" when the
	 * first line is not the title.
	 */
	public static void Load(int aDB) {
		Load(null, aDB, "");
	}

	/**
	 * The result is stored in ds.inUse and may be null, e.g. for an inaccessible store;
	 * SaveIt(int) later writes that same object back.
	 */
	public static dat_inUse LoadIt(int aDB) {
		datastore ds = datastore.fDB[aDB];
		ds.inUse = Load(ds.accounts, aDB, profile.pName);
		return ds.inUse;
	}

	public static void LoadDS() {
		LoadIt(0);
		LoadIt(1);
		LoadIt(2);
		Cnt_Read();
		loadDone = true;
	}

	/**
	 * Prefixes the current profile in the new layout; titles and active lines are always echoed to
	 * standard out, other lines only in debug mode.
	 */
	private static void SaveIt(BufferedWriter out, String line, boolean newFormat, boolean isTitle, boolean isActive) throws IOException {
		String pre = "";

		if (!isTitle) pre = (isActive ? "+ " : "  ");
		if (newFormat) line = profile.pName + ";" + line;
		out.write(line);
		out.newLine();
		if (isTitle || isActive || enabled.aDBG) System.out.println("SaveIt: " + pre + SDK_util.Apo(line));
	}

	/**
	 * Writes a no-match line "sw;posN", then one "sw;name;category;type" line per entry. posN is
	 * the numeric index or, in the new layout with a valid index, that entry's name and type, so
	 * it survives reordering.
	 */
	private static void WriteBlock(BufferedWriter out, dat_entry[] entries, dat_inUse use, boolean newFormat) throws IOException {
		String line, sw, cat, posN;
		int n;

		posN = "" + use.noMatchIndex;
		if (newFormat && (use.noMatchIndex >= 0) && (use.noMatchIndex < use.inUse.length) &&
				(use.noMatchIndex < entries[0].value.length)) 
			posN = DatNm(entries, use.noMatchIndex, true) + ";" + DatTy(entries, use.noMatchIndex);
		sw = (use.noMatchSw ? "1" : "0");
		SaveIt(out, sw + ";" + posN, newFormat, false, true);
		for (n=0; n < use.inUse.length; n++) {
			cat = use.category[n];
			sw = (use.inUse[n] ? "1" : "0");
			line = sw + ";" + DatNm(entries, n, true) + ";" + cat + ";" + DatTy(entries, n);
			SaveIt(out, line, newFormat, false, true);
		}
	}

	/**
	 * With changeCurrent, WriteBlock replaces the current profile's old lines at the place of the
	 * first one, or appends the block. With a non-empty newProName, that profile's lines and the
	 * title switch to the new name.
	 */
	public static void Save(dat_entry[] entries, dat_inUse use, int aDB, boolean changeCurrent, String newProName) {
		BufferedReader inp=null;
		BufferedWriter out;
		boolean readIt, first, newFormat, isCurrent, isAvail, fnd, oldFormat;
		String line, fName_W, proSemi, pp, fName, dbName, last, prof, p1;
		File f, w;
		int nInd;
		boolean blkDone, newP;
		String[] ls;

		if ((entries==null) || (changeCurrent && (use==null)) || !(datastore.fDB[aDB].accessible)) return;
		newP = !(newProName.equals(""));
		dbName = datastore.fDB[aDB].dsName;
		fName = FName(aDB, true);
		proSemi = profile.pName + ";";
		pp = profile.pName;
		if (newP) pp = newProName;
		Log_i("Save", "=begin= " + SDK_util.Parans("SAVE " + SDK_util.Apo(fName)));
		newFormat = true;
		if (!newFormat && !changeCurrent) {
			Log_i("Save", "=end= don't change");
			return;
		}
		readIt = false;
		try {
			inp = new BufferedReader(new FileReader(fName), 4 * 1024);
			readIt = true;
		} catch (IOException e) {
		}
		try {
			fName_W = fName + "_W";
			out = new BufferedWriter(new FileWriter(fName_W), 4 * 1024);
			// write title line
			if (newFormat) SaveIt(out, dbName + " " + SDK_util.Parans(pp), false, true, false);
			first = true;
			blkDone = false;
			isCurrent = false;
			isAvail = false;
			last = ";";
			prof = "";
			while (readIt && (line = inp.readLine()) != null) {
				if (first) {
					first = false;
					// A first line that is not the title ends the copy at the break below, so only
					// the current block is written.
					if (line.startsWith(dbName + " ")) continue; // skip - already written
				} else {
					if (newFormat) {
						ls = line.split(";");
						if (ls.length > 1) {
							prof = ls[0];
							if (!prof.equals(last)) {
								isCurrent = (prof.equals(profile.pName)); // line applies to current profile?
								// Lines of profiles that profile.ProfileID does not report above
								// zero are dropped.
								isAvail = (isCurrent || (profile.ProfileID(prof) > 0));
								last = prof;
							}
						}
						if (changeCurrent && isCurrent) {
							// write active data in correct order
							if (!blkDone) {
								WriteBlock(out, entries, use, newFormat);
								blkDone = true;
							}
							// skip all active profile lines
							continue;
						} 
						if (isCurrent && newP) line = line.replace(proSemi, newProName + ";");
						nInd = -1;
						// Lines with at most three fields, like "Work;1;3", are treated as
						// old-layout no-match lines; a third field that parses as an index keeps
						// the line.
						oldFormat = (ls.length <= 3);
						// copy line
						fnd = true;
						if (isAvail && (entries != null)) {
							fnd = false;
							p1 = "";
							if (ls.length >= 3) p1 = ls[2];
							// first param: entry number before, now name
							if (oldFormat) {
								try {
									nInd = Integer.parseInt(p1);
									fnd = true;
								} catch (NumberFormatException e1) {
								}
							}
							if (!fnd) {
								fnd = CNam_Found(entries, p1, "");
								// An old-layout line whose third field is neither a number nor a
								// known name is rewritten switched off with index -1, e.g.
								// "Work;0;-1".
								if (oldFormat && !fnd) {
									line = prof + ";" + "0" + ";" + nInd;
									fnd = true;
								}
							}
						}
						// Other lines whose name is no longer among the entries are dropped.
						if (isAvail && fnd) SaveIt(out, line, false, false, isCurrent);
						continue;
					} 
					if (changeCurrent && !blkDone) {
						WriteBlock(out, entries, use, newFormat);
						blkDone = true;
					}
				}
				// write changed profile info at the end
				break;
			}
			if (changeCurrent && !blkDone) WriteBlock(out, entries, use, newFormat);
			if (readIt) inp.close();
			out.close();
			// replace
			f = new File(fName);
			w = new File(fName_W);
			// Same delete-then-rename as Cnt_Write; Load renames a leftover _W back.
			f.delete();
			w.renameTo(f);
		} catch (IOException e2) {
		}
		Log_i("Save", "=end= (SAVE)");
	}

	/**
	 * Saves the state of store aDB held in datastore.fDB; Save returns without writing when that
	 * state is null.
	 */
	public static void SaveIt(int aDB) {
		Save(datastore.fDB[aDB].accounts, datastore.fDB[aDB].inUse, aDB, true, "");
	}
}
