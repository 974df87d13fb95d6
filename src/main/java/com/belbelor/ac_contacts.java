/*
 * Maps one contact in the android.provider.Contacts tables to and from the named fields of the
 * ds_bridge record held in memory. ReadFields starts from a cursor on the person row, which
 * supplies name and notes. It then queries the organization, contact-method and phone tables by
 * the person column and fills parallel indexed arrays of value, flags and label, with bit flags
 * for home, work, other, mobile, fax and pager. UpdateFields goes the other way: for
 * organizations, addresses and phones it first deletes every row of the person, then inserts one
 * row per array entry, so the record in memory replaces what was stored. IDs seen outside are the
 * row ID plus X_OFFS.
 */
package com.belbelor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Contacts;

import com.belbelor.android.dat_addr;
import com.belbelor.android.ds_bridge;
import com.belbelor.android.util;

import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

/// Access contact data using database API.
class ac_contacts extends ds_bridge {
	ac_contacts(module aModule) {super(aModule, 0);}
	public android.net.Uri Person(int aID) {
		// The row ID is appended as a path segment to the People URI, giving the URI of that
		// single person, as used for notes and photo.
		return android.net.Uri.withAppendedPath(android.provider.Contacts.People.CONTENT_URI, ""+aID);
	}
	public void Delete(android.net.Uri aUri, int aID) {
		// Removes every row of the given table whose person column equals aID. Each row is deleted
		// through its own URI, built from its _ID, while the cursor walks the result. The Update
		// methods call this before inserting, so old and new rows never mix.
		Cursor curs = fResolver.query(aUri, null, "person="+aID, null, null);
		if (curs.moveToFirst()) do {
			int  idx = curs.getColumnIndex(android.provider.BaseColumns._ID);
			String soID = curs.getString(idx);
			Uri  u = android.net.Uri.withAppendedPath(aUri, soID);
			fResolver.delete(u, null, null);
		} while (curs.moveToNext());
		curs.close();
	}
	/// set static mappings, in instance data if needed
	@Override
	protected void SetEngOFFS() {
	}
	/// get human-readable names for mappings
	@Override
	protected String N_Name(int aMimeN) {return "not yet implemented";}
	/// transforms internal id into external item id string
	public String ExtID(int aID) {int xID = ac_contacts.X_OFFS + aID; return ""+xID;}
	/// transforms external id into internal integer
	public int IntID(ItemID aID) {return Integer.parseInt(aID.item) - ac_contacts.X_OFFS;}
	/**
	 * Splits the display name into first and last name. The words from the start go to the first
	 * name while the case test holds. The last word never goes there, because hasMoreTokens is
	 * false for it. Once o turns false it stays false, so every later word goes to the last name.
	 */
	private short ReadName(Cursor aCurs) {
		String f = "";
		String l = "";
		boolean  o = true;       // leading capitalized words go to the first name
		String N = aCurs.getString(aCurs.getColumnIndex("name"));
		if (N!=null) {
			StringTokenizer toks = new StringTokenizer(N);
			while (toks.hasMoreTokens()) {
				String s = toks.nextToken();
				String s1 = Character.toString(s.charAt(0));
				o = o && toks.hasMoreTokens() && (s1==s1.toUpperCase());
				if (o) {
					if (!f.equals("")) f+= " ";
					f+=s;
				} else {
					if (!l.equals("")) l+= " ";
					l+=s;
				}
			}
			// A name with no words kept as first name is moved whole into the first name. For
			// example, "Madonna" is a single token, so it lands in l and is then swapped into f.
			// FN keeps the name unsplit.
			if (f.equals("")&&!l.equals("")) {f=l;l="";}
			this.SetStr("FN", N);
		}
		this.SetStr("N_FIRST", f);
		this.SetStr("N_LAST", l);
		String  s = aCurs.getString(aCurs.getColumnIndex("notes"));
		SetVStr("NOTE", s);
		DebugDB("ReadName", "FN="+SDK_util.Apo(N)+"/ N_FIRST="+SDK_util.Apo(f)+" N_LAST="+SDK_util.Apo(l));
		return 0;
	}
	/**
	 * Notes are written only when NOTE reads without error, is non-empty and custom.an1X() holds.
	 * An empty note therefore leaves the stored notes as they are. A missing or empty field counts
	 * as success.
	 */
	private short UpdateNotes(int aID) {
		VAR_short err = new VAR_short();
		String s = this.GetStr("NOTE", err);
		if ((err.value==0) && !s.equals("") && custom.an1X()) {
			ContentValues values = new ContentValues();
			values.put("notes", s);
			fResolver.update(Person(aID), values, null, null);
		}
		if ((err.value==DB_NoContent)||(err.value==DB_NotFound)) err.value=0;
		return err.value;
	}
	/// returns group name, increments counter.
	private static String GrpName(String aIdent, VAR_int aCnt) {
		// The counter starts at 1, so calls on one counter give "WORK", then "WORK_2", then
		// "WORK_3".
		String s = aIdent;
		if (aCnt.value>1) s = s + "_" + aCnt.value;
		aCnt.value++;
		return s;
	}
	/// Read Organization + Title
	private short ReadOrg(int aID) {
		fErr = 0;
		Uri u = android.provider.Contacts.Organizations.CONTENT_URI;
		Cursor curs = fResolver.query(u, null, "person="+aID, null, null);
		// Company, title and label are stored at the same index iOrg, so entry i of each array
		// describes one organization row. Labels are only set when the person has more than one
		// organization. Types other than work, custom and other leave the label empty.
		if (curs.moveToFirst()) {
			int  nOrgs = curs.getCount();
			int  org_ID = GetValueID("ORG_NAME");
			int  tit_ID = GetValueID("TITLE");
			int  grp_ID = GetValueID("ORG_LABEL");
			VAR_int grp_work = new VAR_int(); grp_work.value = 1;
			VAR_int grp_other = new VAR_int(); grp_other.value = 1;
			VAR_int grp_custom = new VAR_int(); grp_custom.value = 1;
			int iOrg = 0;
			do {
				String sOrg   = curs.getString(curs.getColumnIndex("company"));
				String sTit   = curs.getString(curs.getColumnIndex("title"));
				String sGrp = "";
				if (sOrg==null) sOrg = "";
				if (sTit==null) sTit = "";
				if (nOrgs>1) {
					int sType = curs.getInt(curs.getColumnIndex("type"));
					switch (sType) {
					case android.provider.Contacts.OrganizationColumns.TYPE_WORK:
						sGrp = ac_contacts.GrpName("WORK", grp_work);
						break;
					case android.provider.Contacts.OrganizationColumns.TYPE_CUSTOM:
						sGrp = ac_contacts.GrpName("CUSTOM", grp_custom);
						break;
					case android.provider.Contacts.OrganizationColumns.TYPE_OTHER:
						sGrp = ac_contacts.GrpName("OTHER", grp_other);
						break;
					}
				}
				this.ToEng(org_ID, iOrg, sOrg, false);
				this.ToEng(tit_ID, iOrg, sTit, false);
				this.ToEng(grp_ID, iOrg, sGrp, false);
				iOrg++;
			} while (curs.moveToNext());
		}
		curs.close();
		return 0;
	}
	/**
	 * Writes one organization row per index, up to the larger of the company and title array
	 * sizes. A label starting with "WORK" gives TYPE_WORK and every other label gives TYPE_OTHER,
	 * so a CUSTOM label read back in is stored as OTHER.
	 */
	private short UpdateOrg(int aID) {
		fErr = 0;
		Delete(android.provider.Contacts.Organizations.CONTENT_URI, aID);
		int grp_ID = GetValueID("ORG_LABEL");
		int org_ID = GetValueID("ORG_NAME");
		int tit_ID = GetValueID("TITLE");
		int nOrg = GetArrSize(org_ID);
		int nTit = GetArrSize(tit_ID);
		int nOT = Math.max(nTit, nOrg);
		for (int iOT=0; iOT<nOT; iOT++) {
			String sGrp = this.Eng(grp_ID, iOT);
			String sOrg = this.Eng(org_ID, iOT);
			String sTit = this.Eng(tit_ID, iOT);
			int    sType = android.provider.Contacts.OrganizationColumns.TYPE_OTHER;
			if (sGrp.startsWith("WORK"))
				sType = android.provider.Contacts.OrganizationColumns.TYPE_WORK;
			ContentValues values = new ContentValues();
			values.put("company", sOrg);
			values.put("title", sTit);
			values.put("type", sType);
			values.put("person", aID);
			fResolver.insert(android.provider.Contacts.Organizations.CONTENT_URI, values);
		}
		return 0;
	}
	/// Read all addresses (both e-mail and other addresses) from contacts.
	private short ReadAddr(int aID) {
		Cursor curs = fResolver.query(android.provider.Contacts.ContactMethods.CONTENT_URI,
			null, "person="+aID, null, null);
		// E-mail and postal rows come from the same table and are told apart by kind, each with
		// its own counter (iM, iP) so both sets of arrays fill densely from 0. Flag bits are 0x01
		// home, 0x02 work, 0x04 other, and an unknown type defaults to work. Rows of any other
		// kind are skipped.
		if (curs.moveToFirst()) {
			int  iMail_ID   = GetValueID("EMAIL");
			int  iMFlags_ID = GetValueID("EMAIL_FLAGS");
			int  iPFlags_ID = GetValueID("ADR_STREET_FLAGS");
			int  iLabel_ID  = GetValueID("ADR_LABEL");
			int  iA_ID  = GetValueID("ADR_STREET");
			int  iL_ID  = GetValueID("ADR_COUNTRY");
			int  iZ_ID  = GetValueID("ADR_ZIP");
			int  iC_ID  = GetValueID("ADR_CITY");
			int iM = 0;
			int iP = 0;
			do {
				int  flags = 0;
				String sValue = curs.getString(curs.getColumnIndex("data"));
				int    sKind  = curs.getInt(curs.getColumnIndex("kind"));
				int    sType  = curs.getInt(curs.getColumnIndex("type"));
				switch (sKind) {
				case android.provider.Contacts.KIND_EMAIL:
					switch (sType) {
					case android.provider.Contacts.ContactMethodsColumns.TYPE_HOME: flags |= 0x01; break;
					case android.provider.Contacts.ContactMethodsColumns.TYPE_WORK: flags |= 0x02; break;
					case android.provider.Contacts.ContactMethodsColumns.TYPE_OTHER: flags |= 0x04; break;
					}
					if (flags==0) flags = 0x02;
					DebugDB("ReadAddr", "email="+SDK_util.Apo(sValue)+" / type="+flags+" / iID="+aID);
					SetStr(iMail_ID, iM, sValue);
					this.SetInt32(iMFlags_ID, iM, flags);
					iM++;
					break;
				case android.provider.Contacts.KIND_POSTAL:
					// The raw postal text is kept as the label, and its parts are also split out
					// into street, zip, city and country.
					dat_addr addr = util.GetAddrParts(sValue);
					switch (sType) {
					case android.provider.Contacts.ContactMethodsColumns.TYPE_HOME: flags |= 0x01; break;
					case android.provider.Contacts.ContactMethodsColumns.TYPE_WORK: flags |= 0x02; break;
					case android.provider.Contacts.ContactMethodsColumns.TYPE_OTHER: flags |= 0x04; break;
					}
					if (flags==0) flags = 0x02;
					DebugDB("ReadAddr", "label="+SDK_util.Apo(sValue));
					SetStr(iLabel_ID, iP, sValue);
					DebugDB("ReadAddr", "addr="+SDK_util.Apo(addr.addr)+" / zip/city="+addr.zip+" "+SDK_util.Apo(addr.city)+" / country="+SDK_util.Apo(addr.country));
					SetStr(iA_ID, iP, addr.addr);
					SetStr(iZ_ID, iP, addr.zip);
					SetStr(iC_ID, iP, addr.city);
					SetStr(iL_ID, iP, addr.country);
					SetInt32(iPFlags_ID, iP, flags);
					iP++;
					break;
				}
			} while (curs.moveToNext());
		}
		curs.close();
		return 0;
	}
	private short UpdateAddr(int aID) {
		Delete(android.provider.Contacts.ContactMethods.CONTENT_URI, aID);
		int iAddr_ID = GetValueID("ADR_LABEL");
		int iAllStreet2 = GetValueID("ADR_STREET");
		int iCountry2   = GetValueID("ADR_COUNTRY");
		int iZip2       = GetValueID("ADR_ZIP");
		int iCity2      = GetValueID("ADR_CITY");
		int iAddtl2     = GetValueID("ADR_ADDTL");
		int iPostFlags_ID = GetValueID("ADR_STREET_FLAGS");
		// The number of postal entries is the size of the street array, with label, parts and
		// flags read at the same index.
		int iPostCount = GetArrSize(iAllStreet2);
		for (int iP=0; iP<iPostCount; iP++) {
			int nnFlags = GetInt32(iPostFlags_ID, iP);
			Boolean IsHome = (nnFlags&1)!=0;
			Boolean IsOther = (nnFlags&4)!=0;
			String  sAll = "";
			String  sCou = "";
			String  sZip = "";
			String  sCit = "";
			String sLabel = GetStr(iAddr_ID, iP);
			boolean isLabel = !sLabel.equals("");
			if (!isLabel) {
				sAll = GetStr(iAllStreet2, iP);
				sCou = GetStr(iCountry2, iP);
				sZip = GetStr(iZip2, iP);
				sCit = GetStr(iCity2, iP);
				String sAddtl = GetStr(iAddtl2, iP);
				// The additional line supplies zip and city only when both are empty: "1000 Town"
				// gives zip "1000" and city "Town", and any further words are ignored.
				if ((!sAddtl.equals(""))&&(sZip.equals(""))&&(sCit.equals(""))) {
					// take zip and city from the additional address line
					StringTokenizer toks = new StringTokenizer(sAddtl, " ");
					if (toks.hasMoreTokens()) {
						sZip = toks.nextToken();
						if (toks.hasMoreTokens()) sCit = toks.nextToken();
					}
				}
				DebugDB("UpdateAddr", "ALZC "+SDK_util.Apo(sAll)+" "+SDK_util.Apo(sCou)+" "+SDK_util.Apo(sZip)+" "+SDK_util.Apo(sCit));
			}
			// Home wins over other, which wins over work, because the later assignment overwrites
			// the earlier one. For example, flags 0x05 give TYPE_HOME and flags 0 give TYPE_WORK.
			int nKind = android.provider.Contacts.ContactMethodsColumns.TYPE_WORK;
			if (IsOther)
				nKind = android.provider.Contacts.ContactMethodsColumns.TYPE_OTHER;
			if (IsHome)
				nKind = android.provider.Contacts.ContactMethodsColumns.TYPE_HOME;
			// Without a stored label, the label is rebuilt from street, "zip city" and country on
			// separate lines. For example, "Main St 1", "1000", "Town" and an empty country give
			// "Main St 1\n1000 Town". A zip without a city is dropped, since sZipCity is then only
			// the empty city.
			if (!isLabel) {
				sLabel = sAll;
				String sZipCity = sCit;
				if ((!sZip.equals(""))&&(!sCit.equals(""))) sZipCity = sZip+" "+sCit;
				if (sLabel.equals("")) sLabel = sZipCity;
				else if (!sZipCity.equals("")) sLabel += "\n"+sZipCity;
				if (sLabel.equals("")) sLabel = sCou;
				else if (!sCou.equals("")) sLabel += "\n"+sCou;
			}
			// Postal entries with nothing to store are skipped; e-mail entries below are inserted
			// even when empty.
			if (!sLabel.equals("")) {
				DebugDB("UpdateAddr", "label="+SDK_util.Apo(sLabel));
				DebugDB("UpdateAddr",
					"addr="+SDK_util.Apo(sAll)+" / zip/city="+sZip+" "+SDK_util.Apo(sCit)+" / country="+SDK_util.Apo(sCou));
				ContentValues values = new ContentValues();
				values.put("data", sLabel);
				values.put("kind", android.provider.Contacts.KIND_POSTAL);
				values.put("type", nKind);
				values.put("person", aID);
				fResolver.insert(android.provider.Contacts.ContactMethods.CONTENT_URI, values);
			}
		}
		iAddr_ID = GetValueID("EMAIL");
		iPostFlags_ID = GetValueID("EMAIL_FLAGS");
		iPostCount = GetArrSize(iAddr_ID);
		for (int iP=0; iP<iPostCount; iP++) {
			int nnFlags = GetInt32(iPostFlags_ID, iP);
			Boolean IsHome = (nnFlags&1)!=0;
			Boolean IsOther = (nnFlags&4)!=0;
			String sLabel = GetStr(iAddr_ID, iP);
			int nKind = android.provider.Contacts.ContactMethodsColumns.TYPE_WORK;
			if (IsOther) nKind = android.provider.Contacts.ContactMethodsColumns.TYPE_OTHER;
			if (IsHome) nKind = android.provider.Contacts.ContactMethodsColumns.TYPE_HOME;
			DebugDB("UpdateAddr", "email="+SDK_util.Apo(sLabel)+" / type="+nKind+" / iID="+aID);
			ContentValues values = new ContentValues();
			values.put("data", sLabel);
			values.put("kind", android.provider.Contacts.KIND_EMAIL);
			values.put("type", nKind);
			values.put("person", aID);
			fResolver.insert(android.provider.Contacts.ContactMethods.CONTENT_URI, values);
		}
		return 0;
	}
	/// Read phone numbers from contact database
	private short ReadPhones(int aID) {
		Cursor curs = fResolver.query(android.provider.Contacts.Phones.CONTENT_URI,
			null, "person="+aID, null, null);
		if (curs.moveToFirst()) {
			int  iPhone_ID = GetValueID("TEL");
			int  iFlags_ID = GetValueID("TEL_FLAGS");
			int  iP = 0;
			do {
				String sPhone = curs.getString(curs.getColumnIndex("number"));
				int    sType  = curs.getInt(curs.getColumnIndex(android.provider.Contacts.PhonesColumns.TYPE));
				int flags = 0;
				// Flags combine 0x01 home, 0x02 work, 0x04 other, 0x10 mobile, 0x20 fax and 0x40
				// pager. For example, a work fax gives 0x22, and any unlisted type becomes other,
				// 0x04.
				switch (sType) {
				case android.provider.Contacts.PhonesColumns.TYPE_HOME: flags |= 0x01; break;
				case android.provider.Contacts.PhonesColumns.TYPE_WORK: flags |= 0x02; break;
				case android.provider.Contacts.PhonesColumns.TYPE_MOBILE: flags |= 0x10; break;
				case android.provider.Contacts.PhonesColumns.TYPE_FAX_HOME: flags |= 0x20|0x01; break;
				case android.provider.Contacts.PhonesColumns.TYPE_FAX_WORK: flags |= 0x20|0x02; break;
				case android.provider.Contacts.PhonesColumns.TYPE_PAGER: flags |= 0x40; break;
				case 13: flags |= 0x20|0x04; break; // other fax
				case 17: flags |= 0x10|0x02; break; // work mobile
				case 18: flags |= 0x40|0x02; break; // work pager
				default: flags |= 0x04; break; // other
				}
				SetStr(iPhone_ID, iP, sPhone);
				this.SetInt32(iFlags_ID, iP, flags);
				DebugDB("ReadPhones",
					"iID="+aID+" / phone="+sPhone+" typ="+sType+" => flags="+flags);
				iP++;
			} while (curs.moveToNext());
		}
		curs.close();
		return 0;
	}
	private short UpdatePhonesSpecific(int aID, int aPhone_ID, int aFlags_ID, int aPhone_Index) {
		int nFlags = this.GetInt32(aFlags_ID, aPhone_Index);
		Boolean IsHome   = (nFlags&0x01)!=0;
		Boolean IsWork   = (nFlags&0x02)!=0;
		Boolean IsOther  = (nFlags&0x04)!=0;
		Boolean IsMobile = (nFlags&0x10)!=0;
		Boolean IsFax    = (nFlags&0x20)!=0;
		Boolean IsPager  = (nFlags&0x40)!=0;
		VAR_short err = new VAR_short();
		String sPhone = GetStr_E(aPhone_ID, aPhone_Index, err);
		if (err.value==0) {
			int    sType  = -1;
			// Reverses the mapping in ReadPhones, so codes survive a round trip. Fax is checked
			// first, then work, then the rest: 0x12 gives 17 and 0x21 gives TYPE_FAX_HOME. Fax
			// with both home and work gives TYPE_FAX_WORK, because that assignment comes last. A
			// number that reads with an error is not inserted.
			if (IsFax) {
				sType = 13; // other fax
				if (IsHome) sType  = android.provider.Contacts.PhonesColumns.TYPE_FAX_HOME;
				if (IsWork) sType  = android.provider.Contacts.PhonesColumns.TYPE_FAX_WORK;
			}
			else if (IsWork) {
				sType = android.provider.Contacts.PhonesColumns.TYPE_WORK;
				if (IsMobile) sType  = 17; // work mobile
				if (IsPager) sType  = 18; // work pager
			}
			else {
				if (IsMobile) sType  = android.provider.Contacts.PhonesColumns.TYPE_MOBILE;
				else if (IsPager) sType  = android.provider.Contacts.PhonesColumns.TYPE_PAGER;
				else if (IsHome) sType  = android.provider.Contacts.PhonesColumns.TYPE_HOME;
				else sType  = android.provider.Contacts.PhonesColumns.TYPE_OTHER;
			}
			DebugDB("UpdatePhones", "iID="+aID+" / phone="+sPhone+" flags="+nFlags+" => typ="+sType);
			ContentValues values = new ContentValues();
			values.put("number", sPhone);
			values.put(android.provider.Contacts.PhonesColumns.TYPE, sType);
			values.put("person", aID);
			fResolver.insert(android.provider.Contacts.Phones.CONTENT_URI, values);
		}
		if ((err.value==DB_NoContent)||(err.value==DB_NotFound)) err.value=0;
		return err.value;
	}
	private short UpdatePhones(int aID) {
		short  err = 0;
		Delete(android.provider.Contacts.Phones.CONTENT_URI, aID);
		int iPhone_ID = GetValueID("TEL");
		int iFlags_ID = GetValueID("TEL_FLAGS");
		int iPhone_Count = GetArrSize(iPhone_ID);
		// Every phone is attempted even after a failure, and only the first nonzero error is
		// returned.
		for (int iP=0; iP<iPhone_Count; iP++) {
			short e = UpdatePhonesSpecific(aID, iPhone_ID, iFlags_ID, iP);
			if (err==0) err = e;
			DebugDB("UpdatePhones", "iID="+aID+" i="+iP+" / err="+err);
		}
		return err;
	}
	/// Get photo.
	private void GetPhoto(int aID, VAR_byteArray aBytes) {
		try {
			// The photo is re-encoded as PNG whatever format it was stored in. If memory runs out,
			// aBytes.b stays unset, so ReadPhoto stores nothing for the photo.
			Bitmap b = Contacts.People.loadContactPhoto(vc, Person(aID), 0, null);
			if (b!=null) {
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				b.compress(Bitmap.CompressFormat.PNG, 100, bs);
				aBytes.b = bs.toByteArray();
			}
		}
		catch (OutOfMemoryError e) {
			System.out.println("Out of memory when loading contact photo");
		}
	}
	/// Read photo data from contact database
	public short ReadPhoto(int aID) {
		VAR_byteArray  b = new VAR_byteArray();
		GetPhoto(aID, b);
		// PHOTO_TYPE is always "PNG" because GetPhoto re-encodes the image. PHOTO_SIZE is set only
		// for a non-empty buffer.
		if (b.b!=null) {
			int size = b.b.length;
			SetBuf("PHOTO", b.b);
			SetStr("PHOTO_TYPE", "PNG");
			if (size>0) SetInt32("PHOTO_SIZE", size);
		}
		return 0;
	}
	private void SetPhoto(int aID, byte[] aBytes) {
		// An empty array is treated like null, so passing it clears the stored photo.
		if ((aBytes!=null)&&(aBytes.length==0)) aBytes = null;
		if (aBytes!=null) {
			Bitmap i = BitmapFactory.decodeByteArray(aBytes, 0, aBytes.length);
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			// Incoming image data is always stored re-encoded as PNG; data the decoder cannot read
			// clears the photo.
			if (i!=null) i.compress(Bitmap.CompressFormat.PNG, 100, bs);
			aBytes = (i!=null) ? bs.toByteArray() : null;
		}
		android.provider.Contacts.People.setPhotoData(fResolver, Person(aID), aBytes);
	}
	private short UpdatePhoto(int aID) {
		short  err = 0;
		int size = GetSize("PHOTO", VALTYPE_BUF);
		// A size of 0 clears the photo. Otherwise the buffer is sized first and then filled, and
		// nothing is written if GetBuf fails.
		if (size==0) SetPhoto(aID, null);
		else {
			byte[] b = new byte[size];
			err = GetBuf("PHOTO", b);
			if (err==0) this.SetPhoto(aID, b);
		}
		return err;
	}
	/// get current ID
	@Override
	protected String CurID() {
		// Column 0 of the current row is the internal ID, which is offset into the external form.
		return ExtID(fCur.getInt(0));
	}
	/// Not supported by this access; reports not found
	@Override
	protected short ReadFields(android.content.Context aContext, ItemID aID, boolean aConv) {
		// Tracing "000001" through IntID gives an internal ID of 1 - 100000 = -99999, which is not
		// a valid row. The context-based variants here always answer DB_NotFound.
		return DB_NotFound;
	}
	/// Read fields for contact aID, from database
	public short ReadFields(int aID, Cursor aCurs) {
		short err;
		err = ReadName(aCurs);
		short err2 = ReadOrg(aID);
		if (err==0) err = err2;
		err2 = ReadAddr(aID);
		if (err==0) err = err2;
		err2 = ReadPhones(aID);
		if (err==0) err = err2;
		err2 = ReadPhoto(aID);
		if (err==0) err = err2;
		return err;
	}
	/// Not supported by this access; reports not found
	@Override
	protected short UpdateFields(android.content.Context aContext, ItemID aID, boolean aConv) {
		return DB_NotFound;
	}
	/// Write fields for record in RAM to database.
	public short UpdateFields(int aID) {
		// Notes are written first, then organizations, addresses, phones and photo. Each of the
		// middle three deletes the person's rows before inserting, and the first nonzero error is
		// returned.
		short err = 0;
		DebugDB("UpdateFields", "iID="+aID);
		short err2 = UpdateNotes(aID);
		if (err==0) err = err2;
		err2 = UpdateOrg(aID);
		if (err==0) err = err2;
		err2 = UpdateAddr(aID);
		if (err==0) err = err2;
		err2 = UpdatePhones(aID);
		if (err==0) err = err2;
		err2 = UpdatePhoto(aID);
		if (err==0) err = err2;
		return err;
	}
	/// Not supported by this access; reports not found
	@Override
	protected short DeleteFields(android.content.Context aContext, ItemID aID) {
		return DB_NotFound;
	}
	/// Offset for extended IDs (contacts)
	static final int X_OFFS = 100000;
}
