/*
 * Maps contacts between the platform's contact data rows and the sync engine's fields, in both
 * directions. Reading walks a cursor sorted by raw_contact_id and mimetype: ReadTree consumes one
 * contact's rows through CreateMimeElem and the Read* helpers into the element list fRD_dat,
 * tidies that list, and TreeToEng copies its leaves into the engine. Writing starts in
 * UpdateFields, which builds fUP_dat from engine values and strips what already matches fRD_dat
 * with RemoveMulti, AbSpeck and RemoveDups. TreeToDat then turns what is left into ContentValues
 * through ToCC and the Update* type mappers, queues new rows in fCV_hd for InsertBulk and deletes
 * read rows that were not matched. StartR must run before reads and before EndW, because it opens
 * the per-account cursors and creates bdc, which ReadTree, UpdateFields and EndW call.
 */
package com.belbelor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.format.Time;

import com.belbelor.android.CC_Del;
import com.belbelor.android.ac_contacts_util;
import com.belbelor.android.bday_cal;
import com.belbelor.android.dat_addr;
import com.belbelor.android.dat_elem;
import com.belbelor.android.dat_leaf;
import com.belbelor.android.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

class ac_cc extends ac_contacts_util {

	private static final String TAG_C = "ac_cc";
	/**
	 * Builds debug tags of the form "ac_cc.<routine>" so log lines can be traced to the method
	 * that wrote them.
	 */
	private static String _TAG(String s) {
		return TAG_C+"."+s;
	}

	// member variables
	private bday_cal bdc;
	/**
	 * Last decoded photo bitmap. UpdateBLOB decodes it only when perc is 100; the smaller-size
	 * retries scale this same bitmap again instead of decoding the bytes anew.
	 */
	private Bitmap fPhoto;
	/**
	 * Formatted name of the contact most recently read by ReadTree. Together with rORG, an empty
	 * value means no name has been captured yet, which IsFirst and DebugInfo test.
	 */
	private String rFN;
	/**
	 * Photo mode that HIF_lastPMode reports for the account of the contact being read; ReadBLOB
	 * falls back to it when the profile's photo mode is 0.
	 */
	private int rLastPMode;
	private String rORG;
	/**
	 * These five summary values (name, organization, street plus city, first phone, birthday) are
	 * passed to bdc.update after a read in ReadTree or an update in UpdateFields.
	 */
	private String fFN = "";
	private String fORG = "";
	private String fLOC = "";
	private String fDESC = "";
	private String fBDAY = "";
	/**
	 * Fast-path state for ReadFields: fC_first restarts the account walk, fC_i is the next account
	 * index to open, and fC_slow, once set, switches to one query per item until StartR clears it.
	 */
	private boolean fC_first = true;
	private boolean fC_slow = false;
	private int fC_i = 0;

	private TEngOffs_CC o = new TEngOffs_CC();
	private final int O_MAX;
	/**
	 * Rows waiting for InsertBulk. It is null after construction, so it must be assigned a list
	 * before TreeToDat adds to it or InsertBulk reads its size; InsertBulk replaces it with a
	 * fresh list after each flush.
	 */
	public ArrayList<ContentValues> fCV_hd;
	/**
	 * Running count handed to CC_Del.DeleteItems and shown in the DeleteFields debug line, so it
	 * accumulates across calls.
	 */
	private VAR_int nDelTot;

	ac_cc(module mo) {
		super(mo);
		O_MAX = 100;
		fCV_hd = null;
		nDelTot = new VAR_int(0);
	}

	/**
	 * Writes the type and label columns of a field/flags/label triple. noLabel means the label was
	 * recognised as a standard type, so an empty label is stored and the type alone carries the
	 * meaning; the debug line shows " => ''" when a non-empty label is dropped that way.
	 */
	private void FL_ToDat(ContentValues cv, String routine, FFL oF, String flags, int type, String label,
			boolean noLabel) {
		String nLInfo = "";
		if (noLabel && !SDK_util.empty(label)) nLInfo = " => ''";
		DebugExotic(routine, SDK_util.Apo("flags",flags)+" => type="+type
				+SDK_util.ApoSl("label",label)+nLInfo, false);
		ToDat(cv,oF.flags,type);
		String s = noLabel ? "" : label;
		ToDat(cv,oF.label,s);
	}

	/**
	 * Reads the column mapped to engine id aID from the current cursor row, using the id-to-column
	 * table filled in SetEngOFFS.
	 */
	private String DatK(int aID) {
		return Dat(oDatKey[aID]);
	}

	/**
	 * Copies the current row's column for aID into a leaf of the same id in the element being
	 * built.
	 */
	private void Dat_ToLeaf(int aID) {
		CreateLeaf(aID,DatK(aID));
	}

	/**
	 * Creates the three leaves in the order field, flags, label; FFL_OK later finds a label leaf
	 * beside its flags leaf by searching the same element.
	 */
	private void CreateLeaf(FFL oF, String field, int flags, String label) {
		CreateLeaf(oF.field,field);
		CreateLeaf(oF.flags,flags);
		CreateLeaf(oF.label,label);
	}

	private void Dat_ToLeaf(FFL oF, int flags, String label) {
		// Takes the field value from the current row but uses the flags and label already computed
		// by the Read* caller.
		CreateLeaf(oF,DatK(oF.field),flags,label);
	}

	/**
	 * These accessors hand the category, phone and website ids to the shared base class code.
	 */
	@Override
	protected int o_categories() { return o.categories; }
	@Override
	protected int o_tel_field() { return o.tel.field; }
	@Override
	protected int o_tel_flags() { return o.tel.flags; }
	@Override
	protected int o_tel_label() { return o.tel.label; }
	@Override
	protected int o_web_field() { return o.web.field; }
	@Override
	protected int o_web_flags() { return o.web.flags; }
	@Override
	protected int o_web_label() { return o.web.label; }

	@Override
	protected void SetEngOFFS() {
		final int SSC_O_MAX = 100;
		oDatKey = new String[SSC_O_MAX];
		for (int i=0;i<SSC_O_MAX;i++) oDatKey[i] = "";

		o.fn = GetID("FN","data1");
		o.n_first = GetID("N_FIRST","data2");
		o.n_last = GetID("N_LAST","data3");
		o.n_prefix = GetID("N_PREFIX","data4");
		o.n_middle = GetID("N_MIDDLE","data5");
		o.n_suffix = GetID("N_SUFFIX","data6");
		o.nickName = GetID("NICKNAME","data1");
		o.categories = GetID("CATEGORIES","data1");
		o.org.field = GetID("ORG_NAME","data1");
		o.org.flags = GetID("ORG_FLAGS","data2");
		o.org.label = GetID("ORG_LABEL","data3");
		o.dept = GetID("ORG_DIVISION","data5");
		o.title = GetID("TITLE","data4");
		o.bday.field = GetID("BDAY","data1");
		o.bday.flags = GetID("BDAY_FLAGS","data2");
		o.bday.label = GetID("BDAY_LABEL","data3");
		o.aniv.field = GetID("ANIV","data1");
		o.aniv.flags = GetID("ANIV_FLAGS","data2");
		o.aniv.label = GetID("ANIV_LABEL","data3");
		o.tel.field = GetID("TEL","data1");
		o.tel.flags = GetID("TEL_FLAGS","data2");
		o.tel.label = GetID("TEL_LABEL","data3");
		o.email.field = GetID("EMAIL","data1");
		o.email.flags = GetID("EMAIL_FLAGS","data2");
		o.email.label = GetID("EMAIL_LABEL","data3");
		o.web.field = GetID("WEB","data1");
		o.web.flags = GetID("WEB_FLAGS","data2");
		o.web.label = GetID("WEB_LABEL","data3");
		o.adr_street.field = GetID("ADR_STREET","data4");
		o.adr_street.flags = GetID("ADR_STREET_FLAGS","data2");
		o.adr_street.label = GetID("ADR_STREET_LABEL","data3");
		o.adr_pobox = GetID("ADR_POBOX","data5");
		o.adr_addtl = GetID("ADR_ADDTL","data6");
		o.adr_city = GetID("ADR_CITY","data7");
		o.adr_reg = GetID("ADR_REG","data8");
		o.adr_zip = GetID("ADR_ZIP","data9");
		o.adr_country = GetID("ADR_COUNTRY","data10");
		o.adr_label = GetID("ADR_LABEL","");
		o.note = GetID("NOTE","data1");
		o.photo = GetID("PHOTO","data15");
		o.photo_size = GetID("PHOTO_SIZE","");
		o.photo_type = GetID("PHOTO_TYPE","");
	}

	/**
	 * Copies the formatted name and the five name parts as separate leaves of the name element.
	 */
	private void ReadName() {
		Dat_ToLeaf(o.fn);
		Dat_ToLeaf(o.n_first);
		Dat_ToLeaf(o.n_last);
		Dat_ToLeaf(o.n_prefix);
		Dat_ToLeaf(o.n_middle);
		Dat_ToLeaf(o.n_suffix);
	}

	/**
	 * A stored custom label in data3 wins. Otherwise the data2 type becomes a label: 1 gives
	 * "WORK" and every other value gives "OTHER". Organization flags are always 0, so the label
	 * alone carries the type.
	 */
	private void ReadOrg() {
		String label = Dat("data3");
		if (label.equals("")) {
			int typ = DatI("data2");
	        switch (typ) {
	          case 1:  label = "WORK"; break;
	          case 2:  label = "OTHER"; break;
	          default: label = "OTHER"; break;
		    }
		}
		Dat_ToLeaf(o.org,0,label);
		Dat_ToLeaf(o.dept);
		Dat_ToLeaf(o.title);
	}

	/**
	 * Inverse of ReadOrg. The label first goes through CutIndex, the helper NthV also uses when
	 * counting labels. Empty or "WORK" gives type 1 and "OTHER" gives type 2, both with the label
	 * dropped; any other text gives custom type 0 and keeps the label.
	 */
	private void UpdateOrg(ContentValues cv,String aFlags,String aLabel) {
		int aType = 0; //custom
		boolean noLabel = true;
		String s = SDK_util.CutIndex(aLabel);
		if (s.equals("") || s.equalsIgnoreCase("WORK"))   aType = 1;
		else if (s.equalsIgnoreCase("OTHER"))  aType = 2;
		else noLabel = false;
		FL_ToDat(cv,"UpdateOrg",o.org,aFlags,aType,s,noLabel);
	}

	/**
	 * With no custom label, the data2 type becomes either the bit flags named in the comments or a
	 * label name for types without a flag. For example type 4 gives 0x22 (work and fax), and type
	 * 9 gives label "CAR" with flags 0. A custom label keeps flags 0.
	 */
	private void ReadPhone() {
		int flags = 0;
        String label = Dat("data3");
		if (label.equals("")) {    
			int typ = DatI("data2");
		    switch (typ) {
		      case 0: label = "CUSTOM"; break;
		      case 1: flags = 0x01; break; //flHOME          
		      case 2: flags = 0x10; break; //flMOBILE        
		      case 3: flags = 0x02; break; //flWORK          
		      case 4: flags = 0x22; break; //flWORK|flFAX    
		      case 5: flags = 0x21; break; //flHOME|flFAX    
		      case 6: flags = 0x40; break; //flPAGER         
		      case 7: flags = 0x04; break; //flOTHER,"OTHER" 
		      case 8: label = "CALLBACK"; break;     
		      case 9: label = "CAR";break;           
		      case 10: label = "COMPANY_MAIN"; break; 
		      case 11: label = "ISDN"; break;        
		      case 12: label = "MAIN"; break;          
		      case 13: flags = 0x24;break; //flOTHER|flFAX     
		      case 14: label = "RADIO"; break;       
		      case 15: label = "TELEX"; break;       
		      case 16: label = "TTY_TDD"; break;      
		      case 17: flags = 0x12; break; //flWORK|flMOBILE 
		      case 18: flags = 0x42; break; //flWORK|flPAGER   
		      case 19: label = "ASSISTANT"; break;    
			  case 20: label = "MMS"; break;
			  default: flags = 0x04; break; //flOTHER
		    }
		}
		Dat_ToLeaf(o.tel,flags,label);
	}

	@Override
	protected void UpdatePhone(ContentValues cv,String aFlags, String aLabel) {
		  int typ = 0; 
		  boolean noLabel = true;
		  int f = 0; if (!aFlags.equals("")) f = Integer.parseInt(aFlags); 
		  Boolean home = (f & 0x01) != 0;
		  Boolean work = (f & 0x02) != 0;
		  Boolean cell = (f & 0x10) != 0;
		  Boolean fax = (f & 0x20) != 0;
		  Boolean pager = (f & 0x40) != 0;
		  if (SDK_util.empty(aLabel)) {
		      if (fax) {
		        typ = 13; //OTHER_FAX
		        if (home) typ = 5;
		        if (work) typ = 4;  
		      } else if (work) {
		        typ = 3;
		        if (cell) typ = 17;  
		        if (pager) typ = 18; 
		      } else   
		        if (cell) typ = 2;            
		        else if (pager) typ = 6;           
		        else if (home) typ = 1;            
		        else typ = 7;                    
		  } else {
		      if (aLabel.equalsIgnoreCase("CUSTOM")) typ = 0;
		      else if (aLabel.equalsIgnoreCase("HOME")) typ = 1;
		      else if (aLabel.equalsIgnoreCase("MOBILE")) typ = 2;
		      else if (aLabel.equalsIgnoreCase("WORK")) typ = 3;
		      else if (aLabel.equalsIgnoreCase("FAX WORK")) typ = 4;
		      else if (aLabel.equalsIgnoreCase("FAX HOME")) typ = 5;
		      else if (aLabel.equalsIgnoreCase("PAGER")) typ = 6;
		      else if (aLabel.equalsIgnoreCase("CALLBACK")) typ = 8;
		      else if (aLabel.equalsIgnoreCase("CAR")) typ = 9;
		      else if (aLabel.equalsIgnoreCase("COMPANY_MAIN")) typ = 10;
		      else if (aLabel.equalsIgnoreCase("ISDN")) typ = 11;
		      else if (aLabel.equalsIgnoreCase("MAIN")) typ = 12;
		      else if (aLabel.equalsIgnoreCase("OTHER_FAX")) typ = 13;
		      else if (aLabel.equalsIgnoreCase("CUSTOM")) typ = 0;
		      else if (aLabel.equalsIgnoreCase("RADIO")) typ = 14;
		      else if (aLabel.equalsIgnoreCase("TELEX")) typ = 15;
		      else if (aLabel.equalsIgnoreCase("TTY_TDD")) typ = 16;
		      else if (aLabel.equalsIgnoreCase("WORK MOBILE")) typ = 17;
		      else if (aLabel.equalsIgnoreCase("WORK PAGER")) typ = 18;
		      else if (aLabel.equalsIgnoreCase("ASSISTANT")) typ = 19;
		      else if (aLabel.equalsIgnoreCase("MMS")) typ = 20;
		      else if (aLabel.equalsIgnoreCase("OTHER")) typ = 7;
		      else noLabel = false;                    
		  }                                       
		  FL_ToDat(cv,"UpdatePhone",o.tel,aFlags,typ,aLabel,noLabel);
	}

	/**
	 * Types 1 to 3 become flags 1, 2 and 4; type 4 has no flag and becomes label "MOBILE"; any
	 * other type is treated as OTHER (flag 4).
	 */
	private void ReadEmail() {
		int flags = 0;
		String label = Dat("data3");
		if (label.equals("")) {
			int typ = DatI("data2");
	        switch (typ) {
	          case 1: flags = 1; break; //HOME
	          case 2: flags = 2; break; //WORK
	          case 3: flags = 4; break; //OTHER
	          case 4: label = "MOBILE"; break; 
              default: flags = 4; break; //OTHER
		    }
	    }
		Dat_ToLeaf(o.email,flags,label);
	}

	/**
	 * With an empty label, the first of the home, work and other bits decides, in that order;
	 * flags "3" therefore gives home, type 1. An empty label with none of these bits falls through
	 * to the label test, where the empty string maps to OTHER, type 3. An unrecognised label gives
	 * custom type 0 and is kept.
	 */
	private void UpdateEmail(ContentValues cv,String aFlags,String aLabel) {
		int aType = 0; //custom
		boolean noLabel = true;
		int f = 0; if (!aFlags.equals("")) f = Integer.parseInt(aFlags); 
		Boolean home = (f & 0x01) != 0;
		Boolean work = (f & 0x02) != 0;
		Boolean other = (f & 0x04) != 0;
		if (aLabel.equals("")) { //flag has precedence for standard labels
		    if (home) {aType = 1; FL_ToDat(cv,"UpdateEmail",o.email,aFlags,aType,aLabel,noLabel); return;}
		    if (work) {aType = 2; FL_ToDat(cv,"UpdateEmail",o.email,aFlags,aType,aLabel,noLabel); return;}
		    if (other) {aType = 3; FL_ToDat(cv,"UpdateEmail",o.email,aFlags,aType,aLabel,noLabel); return;}
		} 
		if (aLabel.equalsIgnoreCase("HOME")) aType = 1;
		else if (aLabel.equalsIgnoreCase("WORK")) aType = 2;
		else if (aLabel.equalsIgnoreCase("MOBILE")) aType = 4;
		else if (aLabel.equalsIgnoreCase("OTHER") || aLabel.equals("")) aType = 3;
		else noLabel = false;
		FL_ToDat(cv,"UpdateEmail",o.email,aFlags,aType,aLabel,noLabel);
	}

	/**
	 * Types 4, 5 and 7 have flags (home, work, other); 1, 2, 3 and 6 become label names; unknown
	 * types fall back to OTHER.
	 */
	private void ReadWebsite() {
		int flags = 0; //custom
		String label = Dat("data3");
		if (SDK_util.empty(label)) {
			int typ = DatI("data2");
	        switch (typ) {
	          case 1: label = "HOMEPAGE"; break;
	          case 2: label = "BLOG"; break;
	          case 3: label = "PROFILE"; break;
	          case 4: flags = 1; break; //HOME
	          case 5: flags = 2; break; //WORK
	          case 6: label = "FTP"; break; 
	          case 7: flags = 4; break; //OTHER
		      default: flags = 4; break; //OTHER
		    }
		}
		Dat_ToLeaf(o.web,flags,label);
	}

	@Override
	protected void UpdateWebsite(ContentValues cv,String aFlags,String aLabel) {
		int aType = 0; //custom
		boolean noLabel = true;
		int f = 0; if (!aFlags.equals("")) f = Integer.parseInt(aFlags); 
		Boolean home = (f & 0x01) != 0;
		Boolean work = (f & 0x02) != 0;
		if (SDK_util.empty(aLabel)) { //flag has precedence for standard labels
		    if (home) aType = 4;
		    else if (work) aType = 5;
		    else aType = 7;
		} else {         
		    if (aLabel.equalsIgnoreCase("HOME"))  aType = 4;
		    else if (aLabel.equalsIgnoreCase("WORK")) aType = 5;
		    else if (aLabel.equalsIgnoreCase("BLOG")) aType = 2;
		    else if (aLabel.equalsIgnoreCase("FTP")) aType = 6;
		    else if (aLabel.equalsIgnoreCase("HOMEPAGE")) aType = 1;
		    else if (aLabel.equalsIgnoreCase("PROFILE")) aType = 3;
		    else if (aLabel.equalsIgnoreCase("OTHER")) aType = 7;//OTHER=7
		    else noLabel = false;
		}                                       
		FL_ToDat(cv,"UpdateWebsite",o.web,aFlags,aType,aLabel,noLabel);
	}

	/**
	 * The type becomes flags 1, 2 or 4 as for e-mail. When zip, city and country are all empty,
	 * the whole address is taken to sit in the street column: util.GetAddrParts splits it, and the
	 * unsplit text is kept as an adr_label leaf so CheckLabel can later see that a split happened.
	 * The split parts then replace the street, city, zip and country columns in the leaves.
	 */
	private void ReadPostal() {
		int flags = 0; //custom
        String label = Dat("data3");
		if (label.equals("")) {
			int typ = DatI("data2");
	        switch (typ) {
	          case 1: flags = 1; break;
	          case 2: flags = 2; break;
	          case 3: flags = 4; break;
		      default: flags = 4; break; //OTHER
		    }
		}
		dat_addr d = new dat_addr();
		d.addr = DatK(o.adr_street.field);
		d.zip = DatK(o.adr_zip);
		d.city = DatK(o.adr_city);
		d.country = DatK(o.adr_country);
		if (d.zip.equals("") && d.city.equals("") && d.country.equals("")) {
			String a = d.addr;
			d = util.GetAddrParts(a);
			DebugDB("ReadPostal","label="+SDK_util.Apo(a));
			DebugDB("ReadPostal","addr="+SDK_util.Apo(d.addr)
					+ " / zip/city="+d.zip+" "+SDK_util.Apo(d.city)
					+ " / country="+SDK_util.Apo(d.country));
			CreateLeaf(o.adr_label,a);
		}
		Dat_ToLeaf(o.adr_pobox);
		Dat_ToLeaf(o.adr_addtl);
		CreateLeaf(o.adr_street,d.addr,flags,label);    
		CreateLeaf(o.adr_city,d.city);
		Dat_ToLeaf(o.adr_reg);
		CreateLeaf(o.adr_zip,d.zip);
		CreateLeaf(o.adr_country,d.country);
	}

	/**
	 * Same decision order as UpdateEmail, but without a MOBILE label: the flag bits decide when
	 * the label is empty, and "" otherwise falls back to OTHER, type 3.
	 */
	private void UpdatePostal(ContentValues cv,String aFlags,String aLabel) {
		int aType = 0; //custom
		boolean noLabel = true;
		int f = 0; if (!aFlags.equals("")) f = Integer.parseInt(aFlags); 
		Boolean home = (f & 0x01) != 0;
		Boolean work = (f & 0x02) != 0;
		Boolean other = (f & 0x04) != 0;
		if (aLabel.equals("")) { //flag has precedence for standard labels
		    if (home) {aType = 1; FL_ToDat(cv,"UpdatePostal",o.adr_street,aFlags,aType,aLabel,noLabel); return;}
		    if (work) {aType = 2; FL_ToDat(cv,"UpdatePostal",o.adr_street,aFlags,aType,aLabel,noLabel); return;}
		    if (other) {aType = 3; FL_ToDat(cv,"UpdatePostal",o.adr_street,aFlags,aType,aLabel,noLabel); return;}
		}
		if (aLabel.equalsIgnoreCase("HOME")) aType = 1;
		else if (aLabel.equalsIgnoreCase("WORK")) aType = 2;
		else if (aLabel.equalsIgnoreCase("OTHER") || aLabel.equals("")) aType = 3;
		else noLabel = false;
		FL_ToDat(cv,"UpdatePostal",o.adr_street,aFlags,aType,aLabel,noLabel);
	}

	/**
	 * Reads the photo column when the effective mode, the profile mode or else lastPMode, is above
	 * 0. Mode 2 re-encodes the bytes as JPEG at quality 100; mode 1 keeps them and reports "PNG".
	 * With profile mode 0 and a non-zero fallback, bytes are still read so len and type are
	 * computed, but the blob leaf gets null. A length of 0 always reports "PNG". With copyToEng
	 * the length is added to the client byte total.
	 */
	private void ReadBLOB(
			int oBLOB,int oSize,int oType,
			int lastPMode,
			boolean copyToEng) {
	  int len = 0;
	  byte []b = null;

	  int pMode = profile.photoMode;
	  if (pMode == 0) pMode = lastPMode;
	  DebugDB("ReadBLOB","pMode: prof/last="+profile.photoMode+"/"+lastPMode+" now="+pMode);
	  
	  String tt;
	  if (pMode > 0) {
	     b = fCur.getBlob(fCur.getColumnIndex(oDatKey[oBLOB])); 
	     if (b != null) {
	    	 if (pMode == 2) {
	    		 Bitmap photo = BitmapFactory.decodeByteArray(b, 0, b.length);
	    		 ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    		 photo.compress(Bitmap.CompressFormat.JPEG,100,stream);
	    		 b = stream.toByteArray();
	    	 }
	    	 len = b.length; if (copyToEng) DebugDB("ReadBLOB","len="+len);
	     }
	  }
	  switch (pMode) { 
	    case 1: tt = "PNG"; break;
	    case 2: tt = "JPG"; break;
	    default: tt = "";
	  }
	  // A missing or empty photo still gets a type leaf, so RemoveEmpty's photo-type check can
	  // drop such elements.
	  if (len == 0) tt = "PNG"; //default type
	  // photo mode 0 in the profile: pass no photo data
	  if (profile.photoMode == 0) {
	     b = null;
	  }
	  boolean ok = CreateLeaf(oBLOB,fIndM,"",b); 
	  if (ok) {
	     if (len > 0) CreateLeaf(oSize,len);
	     CreateLeaf(oType,tt);
	     if (copyToEng) {
	    	 fDS.cli.bytesBLOB += len;
	    	 DebugDB("ReadBLOB","len="+len+" / tot="+fDS.cli.bytesBLOB);
	     }
	  }
	}

	/**
	 * Scales the photo to fit a square of perc*10 pixels and stores it as PNG. For example, at
	 * perc 100 the limit is 1000, and a 2000x1000 bitmap becomes 1000x500 with its aspect ratio
	 * kept. Lower perc values, used by TreeToDat's retries, reuse fPhoto from the earlier attempt.
	 * When the photo mode is 0 or there are no bytes, the photo column is left untouched.
	 */
	private void UpdateBLOB(ContentValues cv,int oBLOB, byte[] b, int perc) {
	  int len;
	  int max = perc*10;

	  if (b == null) len = 0; else len = b.length;
	  DebugDB("UpdateBLOB","photoMode="+profile.photoMode+" len="+len+" / perc="+perc);
	  if ((profile.photoMode != 0) && (len != 0)) {
		  try {
			  if (perc == 100) fPhoto = BitmapFactory.decodeByteArray(b, 0, b.length);
			  else fErr = 0;
			  
			  int w = fPhoto.getWidth();
			  int h = fPhoto.getHeight();
			  DebugDB("UpdateBLOB","bitmap: w="+w+" / h="+h);
			  int newW = max;
			  int newH = max;
			  if ((w > max) || (h > max)) {
				  if (w > h) {newH = (int) ((double)h / w*max);} 
				  else newW = (int) ((double) w / h*max);
				  DebugDB("UpdateBLOB","bitmap: newW="+newW+" / newH="+newH);
				  fPhoto = Bitmap.createScaledBitmap(fPhoto,newW,newH,false);
			  }
			  Bitmap.CompressFormat c = Bitmap.CompressFormat.PNG;
			  ByteArrayOutputStream stream = new ByteArrayOutputStream();
			  fPhoto.compress(c,100,stream);
			  byte[] r = stream.toByteArray();
			  DebugDB("UpdateBLOB","r.length="+r.length);
  		      cv.put(oDatKey[oBLOB],r);
  		      return;
		  } catch (NullPointerException e) {
			  DebugDB("UpdateBLOB",SDK_util.Apo("nullpointer",e.getMessage()));
		  } catch (Exception e) {
			  DebugDB("UpdateBLOB",SDK_util.Apo("err",e.getMessage()));
		  } catch (OutOfMemoryError e) {
		      DebugDB("UpdateBLOB",SDK_util.Apo("noMem",e.getMessage()));
		      fPhoto = null;
		  }
		  // Reached only after a failure: null is stored for the column, so the written row
		  // carries an empty photo value. An out-of-memory error also discards the cached bitmap.
		  cv.put(oDatKey[oBLOB],(byte[]) null);
	  }
	}

	/**
	 * The categories column holds a group id. MyGroupIndex looks it up for the account being read:
	 * a found group with an empty name drops the current element from fRD_dat, a found group with
	 * a name replaces the id, and an id that is not found is kept as it is.
	 */
	private void ReadMember() {
		String v = DatK(o.categories);
		int i = MyGroupIndex(SDK_util.atoi(v), rAcc);
		if (i >= 0) {
			v = GroupName(i);
			if (SDK_util.empty(v)) {
				fRD_dat.remove(fActM);
				return;
			}
		}
		CreateLeaf(o.categories,v);
	}

	/**
	 * The event's type column decides the target: "1" stores the date and type under the
	 * anniversary ids, and anything else stores them under the birthday ids, so Merger can treat
	 * the two kinds separately.
	 */
	private void ReadEvent(String bday) {
		if (SDK_util.eq(DatK(o.bday.flags),"1")) { //anniversary
		      CreateLeaf(o.aniv.field,bday);
		      Dat_ToLeaf(o.aniv.flags);
		} else {                    //birthday
			  CreateLeaf(o.bday.field,bday);
			  Dat_ToLeaf(o.bday.flags);
		}
	}

	@Override
	protected String N_Name(int mimeItem) {
		return N_NAME[mimeItem];
	}

	/**
	 * Linear search over the mimetype names from index 1. Index 0 is never compared, and 0 is
	 * returned when no name matches.
	 */
	protected int N_Item(String mimeName) {
		int n = 0;
		for (int i=1;i<N_ITEM.length;i++) {
			if (SDK_util.eq(mimeName,N_ITEM[i])) {
				n = i; break;
	        }
        }
		return n;
	}

	@Override
	protected void Get_fActM(int mimeN,int dID) {
		fIndM = 0; fMergeM = false;
		dat_elem d;
	    ListIterator<dat_elem> g = fRD_dat.listIterator();
	    while (g.hasNext()) {  
	    	d = g.next();
	        if (mimeN != d.mimeN) continue;
	        switch (mimeN) {              
	          case N_ITEM_MEMBER:
	          case N_ITEM_ORG:
	          case N_ITEM_PHONE:
	          case N_ITEM_EMAIL:
	          case N_ITEM_WEBSITE:
	          case N_ITEM_POSTAL:
		      case N_ITEM_NOTE:
		      case N_ITEM_EVENT:
	            fIndM++; break;                
	          default: 
	            fActM = d; fMergeM = true;  
	        }
	        if (fMergeM) break;
	    }                                 
	    if (!fMergeM) AddOrdered(mimeN,dID,0);
	}

	/**
	 * Returns false when the cursor is gone or the current row belongs to another raw contact;
	 * fCnt is decremented on each false return. With backStep, the cursor moves back one row so
	 * that a caller which advances before reading lands on the foreign row again. The NONE,
	 * RELATION, MISC and PHOTO_X types report their number but get no element, so ReadTree creates
	 * no leaves for them.
	 */
	private boolean CreateMimeElem(int iID, VAR_int mime, boolean backStep) {
		  int raw;
		  boolean ok;
		  String mime_s;
		  int n;
		  ok = false;  
		  if (fCur == null) --fCnt;       
		  else {
			  raw = DatI(0);
			  if (raw != iID) {
				  if (backStep) fCur.moveToPrevious();
				  --fCnt;         
			  } else {                            
		          mime_s = Dat("mimetype");
		          n = N_Item(mime_s);
		          switch (n) {
		          case N_ITEM_NONE:
		          case N_ITEM_RELATION:
		          case N_ITEM_MISC:
		          case N_ITEM_PHOTO_X:
		            mime.value = n; ok = true; break;
		          default: {
		            Get_fActM(n,DatI("_id"));       
		            mime.value = n;           
		            ok = true;
		          }
		          }                                      
			  }                                             
		  }
		  return ok;
	}

	private String FieldInfo(int aID, int arrIndex) {
		return GetField(aID)+":"+arrIndex;
	}

	/**
	 * Debug text for one leaf: empty for negative ids, the byte count for blobs, otherwise field
	 * name, array index and value.
	 */
	private String InfoS(dat_leaf lf) {
		String s;
		String s1;
		if (lf.l_ID < 0) s = "";
		else {
		    if (lf.l_BLOB != null) {
		    	s1 = "BLOB "+SDK_util.Parans("size="+lf.l_BLOB.length);
		    } else s1 = SDK_util.Apo(FieldInfo(lf.l_ID,lf.l_Arr),lf.l_Value);
		    s = s1+" ";
		}
		return s;
  }

  /**
   * Decides whether leaf aID is the flags or the label of triple aF and gathers both values. A
   * flags leaf triggers the update and picks up the label leaf beside it, if any. A label leaf
   * triggers it with empty flags only when the element has no flags leaf, so the type is not
   * derived twice. Field leaves always return false and are written as plain columns by ToCC.
   */
  private boolean FFL_OK(dat_elem d, int aID, String aValue,
            FFL aF,
            VAR_String aFlags, VAR_String aLabel) {
	  boolean ok = false;  
	  if ((aID == aF.flags) || (aID == aF.label)) {
	    if (aID == aF.flags) {
	      aFlags.value = aValue;                   
	      aLabel.value = "";   
	      dat_leaf lf;
		  ListIterator<dat_leaf> l = d.leaf_hd.listIterator();
		  while (l.hasNext()) {
			lf = l.next();
		    if (lf.l_ID == aF.label) {
		    	aLabel.value = lf.l_Value;
		    	break;
		    }
		  }
		  ok = true;
	    } else if (aID == aF.label) {                                 
	      aFlags.value = "";   
	      aLabel.value = aValue;
	      // a label with a flags leaf beside it is handled via the flags leaf
	      ok = true;
	      dat_leaf lf;
		  ListIterator<dat_leaf> l = d.leaf_hd.listIterator();
		  while (l.hasNext()) {
			lf = l.next();
		    if (lf.l_ID == aF.flags) {
		      ok = false; break;
		    }
		  }
	    }
	  }                                                     
	  return ok;
  }

  /**
   * Tries the organization, phone, e-mail, website and postal triples in turn. The first match
   * runs its Update* mapper; a leaf matching none of them is written to its own column unchanged.
   */
  private void ToCC(ContentValues cv, dat_elem d, int aID, String aValue) {
    VAR_String flags = new VAR_String();
    VAR_String label = new VAR_String();
    if (FFL_OK(d,aID,aValue,o.org,flags,label)) UpdateOrg(cv,flags.value,label.value);
    else if (FFL_OK(d,aID,aValue,o.tel,flags,label)) UpdatePhone(cv,flags.value,label.value);
    else if (FFL_OK(d,aID,aValue,o.email,flags,label)) UpdateEmail(cv,flags.value,label.value);  
    else if (FFL_OK(d,aID,aValue,o.web,flags,label)) UpdateWebsite(cv,flags.value,label.value);
    else if (FFL_OK(d,aID,aValue,o.adr_street,flags,label)) UpdatePostal(cv,flags.value,label.value);
    else // normal
	ToDat(cv, oDatKey[aID], aValue);
  }

  /**
   * Copies every element still carrying a real mimetype into the engine; Merger marks eliminated
   * elements with 0. Blob leaves go in through SetBuf as "PHOTO", and the first non-zero error is
   * kept in fErr. When both first and last name end up empty, the first name is set explicitly to
   * "" at index 0.
   */
  public void TreeToEng() {
	  dat_elem d;
	  dat_leaf lf;
	  short e;
	  ListIterator<dat_elem> g = fRD_dat.listIterator();
	  while (g.hasNext()) {  
	    d = g.next();
	    if (d.mimeN != 0) {
	    	String s = "";
	    	ListIterator<dat_leaf> l = d.leaf_hd.listIterator();
	    	while (l.hasNext()) {
	    		lf = l.next();
	            if (lf.l_ID >= 0) {
	              String v = lf.l_Value;
	              if (lf.l_BLOB != null) {
	            	e = SetBuf("PHOTO",lf.l_BLOB);
	    	        if (fErr == 0) fErr = e;
	    	      } else {                   
	    	        ToEng(lf.l_ID,lf.l_Arr,v,false);
	              }
	              s += InfoS(lf);
	            }
	    	}
	        DispS('R',d,s);
	    }
	  }            
	  String fN = Eng(o.n_first); 
	  String lN = Eng(o.n_last); 
	  if (SDK_util.empty(fN) && SDK_util.empty(lN)) {
		  SetStr(o.n_first,0,"");
	  }
  }

  /**
   * Logs each live element's leaves on one line, using the same format as the read and delete
   * debug output.
   */
  public void ShowTree() {  
    dat_leaf lf;
    ListIterator<dat_elem> g = fRD_dat.listIterator();
    while (g.hasNext()) {  
    	dat_elem d = g.next();
        if (d.mimeN != 0) {     
        	String s = "";
        	ListIterator<dat_leaf> l = d.leaf_hd.listIterator();
        	while (l.hasNext()) {
        		lf = l.next();
                if (lf.l_ID >= 0) { 
                	s += InfoS(lf);
                }
            }        
        	util.Log_i("ShowTree",s);
        }
    }          
  }   
    
  /**
   * Pending inserts are flushed by TreeToDat once more than this many rows are queued.
   */
  private final static int Bulk_Lim = 300;
  
  /**
   * Copies the queue into an array for one bulkInsert call. A count that differs from the queue
   * size is only logged; the queue is replaced by an empty list either way. The duringConInsert
   * flag is set for the duration of the call.
   */
  public void InsertBulk() {
	  int size = fCV_hd.size();
	  if (size != 0) {
		  enabled.duringConInsert = true;
		  Time_BEGIN("InsertBulk");
		  DebugDB("InsertBulk","n="+size);
		  ContentValues[] cvA = new ContentValues[size];
		  int i = 0;
		  ListIterator<ContentValues> g = fCV_hd.listIterator();
		  while (g.hasNext()) {
			  cvA[i++] = g.next();
		  }
		  int iRes = fResolver.bulkInsert(CC_URI,cvA);

		  if (iRes != size) {
			  DebugDB("InsertBulk","iRes="+iRes+" / size="+size, true);
		  }	  
		  fCV_hd = new ArrayList<ContentValues>();
		  Time_END("InsertBulk");
		  enabled.duringConInsert = false;
	  }
  } 

  /**
   * Builds one ContentValues per update element. Category names are converted to group ids, and a
   * group is created and the group list reloaded when the name is unknown. An element with dID of
   * 0 or less is a new row and gets raw_contact_id and mimetype. New non-photo rows are queued for
   * bulk insert unless custom.an1X() asks for single steps; every other row goes through
   * UpdateSingleStep.
   */
  private void TreeToDat(char mode) {
	  	DebugDB("TreeToDat","BEGIN");
	  	boolean insertMode;
	  	dat_elem d;
	  	ContentValues cv;
	  	String s;
	    short err = 0;
		boolean single = custom.an1X(); 

	    ListIterator<dat_elem> g = fUP_dat.listIterator();
	    while (g.hasNext()) {  
	    	d = g.next();
	    	boolean isBLOB = false;
	        cv = new ContentValues();
        	s = "";
        	ListIterator<dat_leaf> l;
	        // a failing photo update is retried with half the size
	        int perc = 100;
	        // A photo row that fails is rebuilt at half the size: perc runs 100, 50, 25, 12, so at
	        // most four tries at limits of 1000, 500, 250 and 120 pixels. Any success, or any
	        // non-photo row, sets perc to 0 and ends the loop. The same ContentValues is reused,
	        // so each try overwrites the keys of the one before.
	        while (perc > 10) {
		        l = d.leaf_hd.listIterator();
	    	    while (l.hasNext()) {
	    		    dat_leaf lf = l.next();
	    		    s += InfoS(lf);
    	            if (lf.l_ID >= 0) {
	                  String v = lf.l_Value;
	                  if (lf.l_ID == o.categories) { //ext-int cat name/id conversion
	                	    int i = MyRowIndex(v, rAcc);
		                	String cat;
	                	    if (i >= 0) {
	                	    	cat = ""+GroupID(i);
	                	    } else {
	                 		    cat = util.CreateGroup(util.validContext(),rAcc,v,"External: "+v);
	                         	if (!SDK_util.empty(cat)) GetGroups();
	                	    }
	                	    DebugExotic("TreeToDat","Category "+SDK_util.Apo(v)
	                	    		+" => "+SDK_util.Apo(cat));
	                	    v = cat;
	                  }
	                  if (lf.l_BLOB != null) {
	                	    UpdateBLOB(cv,lf.l_ID,lf.l_BLOB,perc);
	                	    isBLOB = true;
	                  } else {
	                	    ToCC(cv,d,lf.l_ID,v);                  
	                  }
	                }
	            }
	    	    insertMode = (d.dID <= 0);
	    	    if (insertMode) {
	    	    	ToDat(cv,"raw_contact_id",fRD_ID);
	    	    	ToDat(cv,"mimetype",N_ITEM[d.mimeN]);
	    	    }
	    	    if (!single && insertMode && !isBLOB) fCV_hd.add(cv);
	    	    else {
	    	    	err = UpdateSingleStep(cv,mode,d,s,isBLOB);
	    	    }
	    	    if (isBLOB && (err != 0)) perc = perc / 2;
	    	    else perc = 0; //Break out of while-loop
	        }
	    }
	    // Also flushes when enabled.con_crc is set, so with it set no rows stay queued after this
	    // element list.
	    if (enabled.con_crc || (fCV_hd.size() > Bulk_Lim)) InsertBulk();
	        
	    // In update mode, read rows that AbSpeck or RemoveIdentical did not consume have no
	    // counterpart in the new data, so they are deleted by row id. A negative delete result
	    // sets fErr to 404.
	    if (mode == 'U') {
	    	g = fRD_dat.listIterator();
	    	while (g.hasNext()) {  
	    		d = g.next();
	    		if (d.dID > 0) {
	    			s = "";
	    			ListIterator<dat_leaf> l = d.leaf_hd.listIterator();
	    			while (l.hasNext()) {
	    				dat_leaf lf = l.next();
	    				s += InfoS(lf);
	    			}
	    	    	DispS('D',d,s);
	    	    	Uri cc = CC_ID(d.dID);
	    	    	int rslt = fResolver.delete(cc,null,null);
	    	    	if (rslt < 0) fErr = 404;
	    	    	DebugDB("TreeToDat","mode=D / id="+d.dID+" / cc="+SDK_util.Apo(cc+"")+" rslt="+rslt
	    	    			+" / fErr="+fErr);
	    	    }
	    	}			 
	    }
	    DebugDB("TreeToDat","END");
	}

    /**
     * True only when both elements hold exactly one leaf and each leaf is a first or last name,
     * not necessarily the same part.
     */
    private boolean FirstLast_Uno(dat_elem u, dat_elem r) {
    	// RETURN: TRUE if both hold only ONE leaf and each is a first or last name
    	int u_size = u.leaf_hd.size();
    	int r_size = r.leaf_hd.size();
    	if ((u_size == 1) && (r_size == 1)) {
		    dat_leaf r_lf;
		    dat_leaf u_lf;
		    ListIterator<dat_leaf> rL = r.leaf_hd.listIterator();
		    while (rL.hasNext()) {
		    	r_lf = rL.next();
		    	ListIterator<dat_leaf> uL = u.leaf_hd.listIterator();
		    	while (uL.hasNext()) {
		    		u_lf = uL.next();
		    		if (((r_lf.l_ID == o.n_first) || (r_lf.l_ID == o.n_last))
		    				&&  
		    			((u_lf.l_ID == o.n_first) || (u_lf.l_ID == o.n_last))
		    				)
		    			return true;
		    	}
		    }
		    return false;
    	} else return false;
    }

    /**
     * Returns true only when r's leaf is the flags leaf named by the offset; it then logs both
     * differing values under the given name.
     */
    private boolean ChkDiff(String name, int o, dat_leaf r, dat_leaf u) {
    	boolean same = false;
		if (o == r.l_ID) {
			DebugDB("RSearch_Identical",
					name+": "+SDK_util.Apo(r.l_Value)+
					" / " + SDK_util.Apo(u.l_Value));
			same = true;
		}
    	return same;
    }

    /**
     * For each leaf of r, takes the first leaf in u with the same id. Values must match, though in
     * weak mode a differing flags leaf of a phone, e-mail, website or postal element is accepted;
     * blobs must have equal length and bytes. A leaf of r with no partner in u, or any mismatch,
     * ends the search with false. Without cut the leaf counts must match first. With cut, each
     * matched pair is removed from both elements, so what remains is the difference, even when the
     * result is false.
     */
    private boolean RSearch_Identical(dat_elem u, dat_elem r, boolean weak, boolean cut) {
	    dat_leaf r_lf;
	    dat_leaf u_lf;
	    if (!cut) {
	    	int u_size = u.leaf_hd.size();
		    int r_size = r.leaf_hd.size();
		    if (u_size != r_size) return false;
	    }
    	ListIterator<dat_leaf> rL = r.leaf_hd.listIterator();
	    boolean ok = true;
    	while (rL.hasNext()) {
    		r_lf = rL.next();
    		ok = false;
    		ListIterator<dat_leaf> uL = u.leaf_hd.listIterator();
    		while (uL.hasNext()) {               
    			u_lf = uL.next();               
    			if (u_lf.l_ID != r_lf.l_ID) continue;
    			if (!SDK_util.eq(u_lf.l_Value,r_lf.l_Value)) {
    			    if (!weak) break;
    				// weak: a differing flags leaf counts as equal
    				boolean wOK = false; 
    			    switch (r.mimeN) {
    			    case N_ITEM_PHONE: wOK = ChkDiff("tel.flags",o.tel.flags,r_lf,u_lf); break;
			        case N_ITEM_EMAIL: wOK = ChkDiff("email.flags",o.email.flags,r_lf,u_lf); break;      
			        case N_ITEM_WEBSITE: wOK = ChkDiff("web.flags",o.web.flags,r_lf,u_lf); break;               
			        case N_ITEM_POSTAL: wOK = ChkDiff("adr_street.flags",o.adr_street.flags,r_lf,u_lf); break;
			        default: break;
    			    }
    			    if (!wOK) break;  
    			}
    			if ((u_lf.l_BLOB == null) && (r_lf.l_BLOB == null)) ok = true;
    			else {                                                     
    				ok = false;
    				if ((u_lf.l_BLOB != null) && (r_lf.l_BLOB != null)) {
    					int len = r_lf.l_BLOB.length;
    					if (len != u_lf.l_BLOB.length) break;
    					ok = true;
    					for (int k=0;k<len;k++) {        
    						if (r_lf.l_BLOB[k] != u_lf.l_BLOB[k]) {
    							ok = false; break;
    						}   
    					}                                  
    				}  
    			}                                                 
    			if (ok && cut) {
    				rL.remove();
    				uL.remove();
    			}
    			break;
    		}   
    		if (!ok) break;
    	}                                     
    	return ok;
    }

	/**
	 * Drops elements without leaves and, with remPhotoType, a photo element holding only its type
	 * leaf, which ReadBLOB creates even when no bytes were read. Name elements are kept unless
	 * remName is set.
	 */
	public void RemoveEmpty(LinkedList<dat_elem> li, boolean remName, boolean remPhotoType) {
	    dat_elem d;
	ListIterator<dat_elem> g = li.listIterator();
	while (g.hasNext()) {  
	    d = g.next();
	    int lfSize = d.leaf_hd.size();
	    boolean rem = lfSize == 0;
	    if (!rem && remPhotoType && (d.mimeN == N_ITEM_PHOTO) && (lfSize == 1)) {
	    	dat_leaf lf = d.leaf_hd.get(0);
	    	if (lf.l_ID == o.photo_type) rem = true;
	    }
	    if (rem && (d.mimeN == N_ITEM_NAME) && !remName) rem = false;
	      if (rem) g.remove();
	    }
    }

    /**
     * For each non-name element, removes later elements of the same mimetype whose leaves match it
     * one by one in order. Only values are compared, not ids, and both elements must have the same
     * leaf count.
     */
    private void RemoveDups(LinkedList<dat_elem> li) {
    		dat_elem gD;
    		ListIterator<dat_elem> g = li.listIterator();
    		while (g.hasNext()) {  
    			gD = g.next();
    			if (gD.mimeN != N_ITEM_NAME) {
    				//find DUP for gD
    			    dat_elem cD;
    			    ListIterator<dat_elem> c = li.listIterator(g.nextIndex());
    			    while (c.hasNext()) {
    			    	cD = c.next();
    			    	if (cD.mimeN == gD.mimeN) {
    			    		//candidate cD is DUP of gD if all leaves are spot on
    			    		dat_leaf g_lf;
    			    		dat_leaf c_lf;
    			    		boolean eq = true;
    			    		  ListIterator<dat_leaf> gL = gD.leaf_hd.listIterator();
    			    		  ListIterator<dat_leaf> cL = cD.leaf_hd.listIterator();           
    			    		  boolean ok1;    
    			    		  boolean ok2;    
    			    		  while (true) {
    			    			ok1 = gL.hasNext();
    			    			ok2 = cL.hasNext();     
    			    			if (ok1 != ok2) eq = false; 
    			    			else if (ok1) {               
									g_lf = gL.next();
									c_lf = cL.next();
									if (g_lf.l_Value.equals(c_lf.l_Value)) continue;
									eq = false;
								}
    			    			break;
    			    		  }                                       
    			    		  if (eq) {                               
    			    			DebugDB("RemoveDups","EQUAL: mime="+N_NAME[gD.mimeN]);              
    			    		    c.remove();            
    			    		  }                                       
    			    	    }                                      
    			        }                                          
    			    // c removed only elements after gD; g goes on from gD's successor
    			    g = li.listIterator(g.nextIndex());
    			    }
    			} 
    }

    /**
     * True when uS equals the second and first tokens of rS joined by one space, that is, the same
     * two name parts in swapped order.
     */
    private boolean swap_fn(String rS, String uS) {
	  tokens t = new tokens(rS);
	  String first = t.NextStr();
	  String last = t.NextStr();   
	  return SDK_util.eq(last+" "+first,uS);
    }

    /**
     * "3" and "1" are the event types BDAY_Leaf writes for birthday and anniversary.
     */
    private boolean valid_bd_an(String s) {
    	return SDK_util.eq("3",s) || SDK_util.eq("1",s);
    } 
    
    private boolean bd_an(String rS, String uS) {
    	return valid_bd_an(rS) || valid_bd_an(uS);
    }
    
    /**
     * Gives u the row id of r so that TreeToDat updates r's row. A u leaf equal to its r
     * counterpart is removed, since nothing needs writing. A differing formatted name is also
     * removed unless it is only the first and last parts swapped. A differing event type is
     * removed unless either side is a birthday or anniversary code. Blob leaves are never removed
     * here.
     */
    private void Assign(dat_elem u, dat_elem r) {
    	String rS;
    	String uS;
    	dat_leaf r_lf;
	    dat_leaf u_lf;
    	u.dID = r.dID;
	    ListIterator<dat_leaf> rL = r.leaf_hd.listIterator();
		while (rL.hasNext()) {      
			r_lf = rL.next();
			boolean fnd;
			boolean weak;
            int rID = r_lf.l_ID;                          
            fnd = false;
            weak = (rID == o.fn) || (rID == o.bday.flags);
            ListIterator<dat_leaf> uL = u.leaf_hd.listIterator();
            while (uL.hasNext()) {             
            	u_lf = uL.next();               
                if (u_lf.l_ID == rID) {
                	boolean rem;
                    fnd = true;  
                    if ((u_lf.l_BLOB == null) && (r_lf.l_BLOB == null)) {
                	   rS = r_lf.l_Value;
                	   uS = u_lf.l_Value;
                       rem = SDK_util.eq(rS,uS);
                       if (!rem && weak) {
                          if (rID == o.fn) rem = !swap_fn(rS,uS);
		                  else if (rID == o.bday.flags) rem = !bd_an(rS,uS);
                       }
                       if (rem) u.leaf_hd.remove(u_lf);
                    }
                    break;
               	}              
            }           
            // A column present in the stored row but absent from the update gets an empty leaf, so
            // the column is cleared; the formatted name and event type are exempt.
            if (!fnd && !weak) {
               dat_leaf lf = new dat_leaf(r_lf.l_ID,u.arr,"",null);
               u.leaf_hd.add(lf);
            }
		}                         
	}

    /**
     * Applies only when ReadPostal split a single street string, which it marks with the adr_label
     * leaf. Each update street, zip, city or country value equal to the split part in r blanks r's
     * copy, so Assign sees a difference and keeps the value to be written into its own column
     * instead of dropping it as unchanged.
     */
    private void CheckLabel(dat_elem u, dat_elem r) {
    	boolean fnd = false;
    	dat_leaf r_lf;
    	dat_leaf u_lf;
    	ListIterator<dat_leaf> rL = r.leaf_hd.listIterator();
    	while (rL.hasNext()) {
    		r_lf = rL.next();
            if (r_lf.l_ID == o.adr_label) fnd = true; 
    	}                                         
    	if (fnd) {                                            
    		ListIterator<dat_leaf> uL = u.leaf_hd.listIterator();
        	while (uL.hasNext()) {             
        		u_lf = uL.next();
        		int id = u_lf.l_ID;
                if ((id == o.adr_street.field) || (id == o.adr_zip)
                		|| (id == o.adr_city) || (id == o.adr_country)) {
                   rL = r.leaf_hd.listIterator();
                   while (rL.hasNext()) {
                	   r_lf = rL.next();
                       if ((id == r_lf.l_ID) && r_lf.l_Value.equals(u_lf.l_Value)) {
                          r_lf.l_Value="";  
                          break;
                       }
                   }                                           
                }    
        	}  
    	}
    }

    /**
     * Compares each update element with the read elements of the same mimetype. An identical pair
     * is removed from both lists, except names when remName is false. In weak mode a non-identical
     * pair is cut down to its differing leaves, and a name pair reduced to one first or last name
     * leaf each is removed entirely. Elements emptied by the cut are then removed by the two
     * RemoveEmpty calls.
     */
    @Override
    public void RemoveIdentical(boolean remName, boolean weak) {
    	dat_elem u;
    	dat_elem r;
	    ListIterator<dat_elem> gU = fUP_dat.listIterator();
	    while (gU.hasNext()) {
	    	u = gU.next();
    		boolean cut;
    		boolean isNam = (u.mimeN == N_ITEM_NAME);
    		ListIterator<dat_elem> gR = fRD_dat.listIterator();
    		while (gR.hasNext()) {
    			r = gR.next();
    			if (u.mimeN == r.mimeN) {                               
    				if ((!remName && isNam) || !RSearch_Identical(u,r,weak,false)) {
    					if (weak) {
    						cut = RSearch_Identical(u,r,weak,true);
    			    		DebugDB("RemoveIdentical","cut="+cut);
    						if (isNam && FirstLast_Uno(u,r)) {
    							gU.remove();
    							gR.remove();
    							break;
    						}
    					}
    				} else {
    					gU.remove();
    					gR.remove();
    					break;
    				}
    			}
    		}
	    }
	    RemoveEmpty(fRD_dat,remName,!remName);
	    RemoveEmpty(fUP_dat,remName,false);
	}
  
    /**
     * Compares leaves pairwise by id and value until the shorter element ends, so an element whose
     * leaves are a leading part of the other's also counts as equal.
     */
    private boolean EqMulti(dat_elem e1,dat_elem e2) {
        dat_leaf l1;
        dat_leaf l2;
    	ListIterator<dat_leaf> gL1 = e1.leaf_hd.listIterator();
    	ListIterator<dat_leaf> gL2 = e2.leaf_hd.listIterator();
		while (gL1.hasNext() && gL2.hasNext()) {                        
	        l1 = gL1.next();                          
	        l2 = gL2.next();                          
	        if ((l1.l_ID != l2.l_ID) || !SDK_util.eq(l1.l_Value,l2.l_Value)) {
	        	return false;
	        }    
		}                               
	    return true;
    }
    
    /**
     * For each mimetype, compares every update element after the first of its kind with the
     * earlier ones. An equal earlier element is removed, and the scan of that mimetype restarts
     * from the list head, because the removal invalidated gU and shifted positions. i counts
     * elements of the kind seen so far; j is used only for debug output.
     */
    private void RemoveMulti() {
      dat_elem u;
      dat_elem c;
      DebugDB("RemoveMulti","BEGIN");
      for (int n = 1; n<N_ITEM.length;n++) {
		  int i = 0;
		  DebugDB("RemoveMulti","n="+n);
		  boolean brk;
		  ListIterator<dat_elem> gU = fUP_dat.listIterator();
	      while (gU.hasNext()) {
	    	  u = gU.next();
		      if (n == u.mimeN) {
		    	  DebugDB("RemoveMulti","u.mimeN="+u.mimeN+" / i="+i);
		    	  brk = false;
		          if (i > 0) {
		        	DebugDB("RemoveMulti","n="+n);
		            ListIterator<dat_leaf> gL = u.leaf_hd.listIterator();
		            while (gL.hasNext()) {
		                dat_leaf l = gL.next();
		                DebugDB("RemoveMulti","  id="+l.l_ID + " / v="+l.l_Value);
		            }
		            int j = 0;
		            ListIterator<dat_elem> gC = fUP_dat.listIterator();
		            while (gC.hasNext()) {    
		            	c = gC.next();
		              if (n == c.mimeN) {                               
		            	if (u == c) break;
		                boolean eq = EqMulti(u, c);
		                DebugDB("RemoveMulti","i="+i+" j="+j+" u==c="+(u == c)+" / eq="+eq);
		                if (eq) {                              
		                    gC.remove();
		                    brk = true;
		                    break;
		                }                                  
		                j++;
		              }
		            }                                   
		          }
		          i++;
		          if (brk) {
		            i = 0; 
		            gU = fUP_dat.listIterator();
		            DebugDB("RemoveMulti","restart");
		          }
		      }
	      }                              
	  }
	  DebugDB("RemoveMulti","END");
	}

    private void AbSpeck() {
    	dat_elem u;
    	dat_elem r;
    	int size;
    	// 
    	// entfernt gleiches
    	// ergaenzt wenn notwendig
    	//
    	RemoveIdentical(false,false);
    	// After the strict identity pass, each update element is paired with the first remaining
    	// read element of the same mimetype. Assign turns the update into a change of that row,
    	// and the read element is removed so TreeToDat will not delete it and it cannot be paired
    	// again. The exception is a name element whose update had no leaves before Assign.
    	for (int n = 1; n<N_ITEM.length;n++) {
    		ListIterator<dat_elem> gU = fUP_dat.listIterator();
    		while (gU.hasNext()) {   
    			u = gU.next();
    			if (n == u.mimeN) {
    				ListIterator<dat_elem> gR = fRD_dat.listIterator();
    				while (gR.hasNext()) {
    					r = gR.next();
    					if (n == r.mimeN) {
    						if (n == N_ITEM_POSTAL) CheckLabel(u, r);
    						size = u.leaf_hd.size();
    						Assign(u,r);
    						if ((size > 0) || (n != N_ITEM_NAME)) {
    							fRD_dat.remove(r);
    						}
    						break; //done!
    					}
    				}
    			}
            }
    	}
    }

    /**
     * First pass: an element of aMimeN whose oN leaf is empty, or equal to the previous non-empty
     * value, is marked with mimeN 0; only adjacent repeats are caught. If more than one element
     * survives, the second pass keeps the first and marks the rest; with mergeIt their values are
     * appended to the first, one per line, so notes "a" and "b" become "a\nb". Elements without an
     * oN leaf are never marked.
     */
    private void Merger(int aMimeN, int oN, boolean mergeIt) {
    	String vLast = "";
        dat_leaf leaf0 = null;
        dat_elem d;
      int n = 0;
  
      ListIterator<dat_elem> g = fRD_dat.listIterator();
      while (g.hasNext()) {
    	  d = g.next();
          boolean fnd = false;
    	  if (d.mimeN == aMimeN) {
    		  dat_leaf lf;
       		  ListIterator<dat_leaf> l = d.leaf_hd.listIterator();
       		  while (l.hasNext()) {
       			lf = l.next(); 
       	        if (lf.l_ID == oN) {                              
           	          boolean zero = lf.l_Value.equals("");
           	          if (zero) fnd = true;
           	          else {          
           	            fnd = lf.l_Value.equals(vLast);
           	            vLast = lf.l_Value;
           	          }
           	          break;
           	        }
       		  }
              if (fnd == false) ++n;
    	  }
          if (fnd == true) d.mimeN = 0; // set to INVALID elminiate
     }
  
      if (n > 1) {
        n=0;
        g = fRD_dat.listIterator();
        while (g.hasNext()) {
        	d = g.next();
            boolean fnd = false;
            if (d.mimeN == aMimeN) {
                dat_leaf lf;
           		ListIterator<dat_leaf> l = d.leaf_hd.listIterator();
           		while (l.hasNext()) {
           			lf = l.next();
                    if (lf.l_ID == oN) {  
                      if (n == 0) leaf0 = lf;                        
                      else {               
		            	if (mergeIt) {
                          leaf0.l_Value = leaf0.l_Value+"\n"+lf.l_Value;
		            	}
                        fnd = true;
                      }
                      ++n;
                      break;
                    }
           		}
            }
            if (fnd == true) d.mimeN = 0; //set to INVALID => eliminate
        }
      }
    } 

    /**
     * Counts organization elements from index 0 up to my_i whose label, after CutIndex, equals
     * my_v. At my_i the label is cleared when the contact has only one organization, and becomes
     * my_v, '_' and the count when it is the second or later; two "WORK" labels become "WORK" and
     * "WORK_2".
     */
    private void NthV(String my_v, int my_i, int n0) {
      int nth = 0;
      dat_elem d;
      for (int i=0;i<=my_i;i++) {
    	d = fRD_dat.get(i);
        if (d.mimeN == N_ITEM_ORG) {
        	dat_leaf lf;
       		ListIterator<dat_leaf> l = d.leaf_hd.listIterator();
       		while (l.hasNext()) {
       			lf = l.next();
                if (lf.l_ID == o.org.label) { 
            	  String ci = SDK_util.CutIndex(lf.l_Value);
                  if (ci.equals(my_v)) {
                	 ++nth;
                  }
                  if (i == my_i) {
                    if (n0 == 1) lf.l_Value = "";
                    if (nth > 1) lf.l_Value = my_v + '_' + nth;
                    return;
                  }                               
                }
       		}
        }
      }
    }

    /**
     * i counts every element, not only organizations, so NthV can reach the element again through
     * fRD_dat.get(i).
     */
    private void Unique_Org() {
      int n = 0;
      dat_elem d;
      ListIterator<dat_elem> g = fRD_dat.listIterator();
      while (g.hasNext()) {
    	  d = g.next();
          if (d.mimeN == N_ITEM_ORG) n++;
      }
      
      if (n != 0) {
    	int i = 0;
        g = fRD_dat.listIterator();
        while (g.hasNext()) {
        	d = g.next();
            if (d.mimeN == N_ITEM_ORG) {
            	dat_leaf lf;
           		ListIterator<dat_leaf> l = d.leaf_hd.listIterator();
           		while (l.hasNext()) {
           			lf = l.next();
                    if (lf.l_ID == o.org.label) {
                    	NthV(lf.l_Value, i, n);
                    }
           		}
            }
            i++;
          }
        }
     }

    /**
     * Returns the account number, or -1 when it is negative or not marked in use.
     */
    int IsInUse(String nS) {
    	int n = SDK_util.IntOf(nS);
    	if ((n < 0) || !fDSi.u.inUse[n]) n = -1;
    	return n;
    }
    
	/**
	 * Debug listing of the account table, reading rows 0, 1 and 3 as number, name and type.
	 */
	public void DispAcc() {
		if (fDS.accounts != null) {
			int len = fDS.accounts[0].value.length;
			for (int i=0;i<len;i++) {
				String name = fDS.accounts[1].value[i];
				String type = fDS.accounts[3].value[i];
				String nS = fDS.accounts[0].value[i];
				int n = IsInUse(nS);
				DebugDB("DispAcc","i="+i+" "+SDK_util.Bo(n >= 0)
						+ SDK_util.ApoSP("name",name)
						+ SDK_util.ApoSP("type",type)
						+ ((n >= 0) ? SDK_util.AssSP("n",n) : "")
					   );
			}
		}
	}

    /**
     * Builds the group lists that category conversion in TreeToDat and ReadMember relies on, for
     * in-use accounts only.
     */
    public void PrepMemberLists() {
    	for (int i=0;i<fDSi.len();i++) {
    		if (fDSi.inUse(i)) {
    			CreateGroupsList(fDSi.acc(i).sel(),i);
    			DispGroupElems(i);
    		}
    	}
    }
    
    /**
     * Opens a data cursor for each in-use account that counts as changed: one whose server change
     * count is positive, or any in-use account when chkChanged is false. The rows are sorted by
     * raw_contact_id and then mimetype, which ReadTree and CatchNext rely on, since they read one
     * contact's rows as a contiguous run. Outside the end phase, and when custom.an22_plus()
     * holds, rows matched by util.QD(sel,1) are counted and deleted first. Exceptions are logged
     * and leave that account without a cursor.
     */
    public void PrepCursors(boolean chkChanged) {
  	    fNth = 0; fTot = 0;
  	    int nAcc = 0;
  		for (int i=0;i<fDSi.len();i++) {
  	      fRN_Array[i] = null;
  	      boolean inUse = fDSi.inUse(i);
  		  account acc = fDSi.acc(i);
  		  int srvChanged = HIF_srvChanged(acc);
  		  int srvDeleted = HIF_srvDeleted(acc);
  		  boolean changed = (srvChanged > 0) ||
  		       (inUse && !chkChanged);
  		  String cntS = "";
  		  if (inUse && changed) {
  			try {
  			    String sel = acc.sel();
  			    int cnt = 0;
  	            int nDel = -1;
  	            if (!duringEnd && custom.an22_plus()) {
  	                // purge items marked as deleted
  	                Uri u = util.SyncAdapterUri(RAW_CC_URI,acc,true);
                    String qd = util.QD(sel,1);
                    Cursor cur = fResolver.query(u, null, qd, null, null);
                    if (cur != null) {
                        cnt = cur.getCount();
                        cur.close();
                    }
  	                if (cnt > 0) {
                        enabled.duringConCleanup = true;
                        Time_BEGIN("PrepCursors");
                        nDel = fResolver.delete(u,qd,null);  
                        Time_END("PrepCursors");
                        enabled.duringConCleanup = false;
  	                }
  	                if (cnt > 0) DebugDB("PrepCursors",u+": remove # deleted items: "+nDel+" / cnt="+cnt, true);
  	            }
  	            CreateGroupsList(sel,i);
  	  		    Cursor cur = fResolver.query(CC_URI, PROJ_CC,sel,null,
  		 				                         "raw_contact_id ASC, mimetype ASC");
  	  			if (cur != null) {
  	  			    cnt = cur.getCount();
  	  				cntS = " / cnt="+cnt;
  	  				fRN_Array[i] = cur;          
  	  				nAcc++;
  	  				fTot += cnt;
  	  		    }
  			} catch (Exception e) {
                DebugDB("StartDataRead",e.getMessage());
            }
  		  }
  		  char ch = ' ';
  		  if (inUse) ch = changed ? 'v':'-';
  		  DebugDB("PrepCursors",SDK_util.Bo(inUse)+ch+" n="+i +
  				  " / chg=" + srvChanged + 
  				  " / del=" + srvDeleted + 
  				  " "+acc.disp()+cntS
  				  , enabled.showStatistics);
  		  if (inUse && changed) {
  		    DispGroups(i);
  		    DispGroupElems(i);
  		  }
  		}
  		DebugDB("PrepCursors","noMatchIndex="+fDSi.u.noMatchIndex);
  		DebugDB("PrepCursors","# of accounts="+nAcc+" / # of DB entries="+fTot, enabled.showStatistics);
    }
  	
  	/**
  	 * Sets up the read phase: account info, one cursor slot per account, cursors for every in-use
  	 * account, the account listing, optional hash load, a new birthday calendar helper, and reset
  	 * of the ReadFields fast path.
  	 */
  	public short StartR() {
  		FileContents("sysynclib_cons.bfi");
        DebugDB("StartDataRead","IntPhoneBook"+SDK_util.ApoSP("name",uiapp.intPhoneBook.name)
  				+ SDK_util.ApoSl("type",uiapp.intPhoneBook.type));
  		dat_entry[] d = fDS.ai.Update(0,false);
  		init(d);
        uiapp.fReporting.ReportTot(fDBn,-1);

  		int len = fDSi.len();
  		fRN_Array = new Cursor[len];   
  		DebugDB("StartDataRead","fDSi.len="+len, true);

  		PrepCursors(false);
  		DispAcc();
        if (enabled.useContactsHash) {
        	account[] a = new account[len];
        	for (int i=0;i<len;i++) a[i] = fDSi.acc(i);
        	LoadHIF(fDSi.u.inUse,a,profile.photoMode);
        }
        
        bdc = new bday_cal(vc,"cc_contacts",fCB);
        fC_first = true;
        fC_slow = false;
        return 0;
  	}
  	
    public short StartW() {
    	PrepMemberLists();
    	return 0;
    }
    
    /**
     * Finishes the calendar helper first. On success with hashes enabled it flushes queued
     * inserts, and if the server reported changes it reopens cursors for changed accounts only and
     * reads every item with ReadNext until the status is 0. Duplicates are then handled and the
     * hashes saved before the base class finishes.
     */
    @Override
    public short EndW(boolean success, VAR_String newToken) {
    	bdc.finalize('E');
        if (success && enabled.useContactsHash) {
        	InsertBulk();
            Time_BEGIN("EndDataWrite");
        	int srv_chg = HIF_srvChanged();
        	if (srv_chg > 0) {
			    DebugBlock("UpdateHashes","srv changes: n="+srv_chg);
			    PrepCursors(true);
			    DebugDB("UpdateHashes","fCnt="+fCnt);
			    if (fTot > 0) {
			        ItemID aID = new ItemID();
			    	VAR_int aStatus = new VAR_int();
			    	boolean first = true;
			    	int n = 0;
			        do {
			    		ReadNext(aID,aStatus,first);
			    		first = false;
			    		n++;
			    	} while (aStatus.value != 0);
			        DebugDB("UpdateHashes","n="+n);
			    }
			    DebugEndBlock("UpdateHashes");
        	}
            DispHIF_Changes();
            if (HandleDuplicates() > 0) DispHIF_Changes();
            SaveHIF(false);
            Time_END("EndDataWrite");
        }
    	return super.EndW(success, newToken);
    }

    /**
     * Advances past the remaining rows of raw contact iID. On the first row of another contact it
     * steps back one row so that row is read next. When the cursor runs out it is closed and set
     * to null. fCnt ends counting only the rows skipped.
     */
    private void CatchNext(int iID) {
    	int raw;
    	if(fCur != null) do {
    	    fCnt++;
    	  	boolean ok = fCur.moveToNext();
    	  	if (ok) {
    	  	  raw = DatI(0);
        	} else {
        		fCur.close();
        		fCur = null;
        		fCnt--;
        		return;
    	  	}
    	} while (raw == iID);
    	fCur.moveToPrevious(); 
    	fCnt--;
    }
    
  	@Override
  	protected String CurID() {
  		String s;
  		int iID = DatI(0);
  		if (duringEnd && is_unchanged(iID+"",false)) {
  			CatchNext(iID);
  			s = ""+iID;
  		} else {
  		    ReadTree('R',iID,false,enabled.useContactsHash,true,false);
  		    if (SDK_util.empty(rFN) && SDK_util.empty(rORG)) s = "";
  		    else s = ""+iID;
  		}
  		return s;
  	}
  	
  	/**
  	 * True until ReadTree has captured a name or the first organization, so the debug block is
  	 * opened only once per contact.
  	 */
  	private boolean IsFirst() {
  		return SDK_util.empty(rFN) && SDK_util.empty(rORG);
  	}
  	
  	private void DebugInfo(int iID, int n, boolean isBEGIN) {
  		String title;
  		if (!SDK_util.empty(rFN)) title = SDK_util.Apo("fn",rFN);
  		else {
  			if (SDK_util.empty(rORG)) return;
  			else title = SDK_util.Apo("org",rORG);
  		}
		if (isBEGIN) DebugBlock("ReadFields","n="+n+" / "+iID+" "+title);
		else DebugEndBlock("ReadFields");
  	}

  	@Override
  	public void ReadTree_for_dup(int iID) {
  		ReadTree('r',iID,false,false,false,false);
  	}
  	
	/**
	 * Consumes consecutive rows of raw contact iID from fCur until CreateMimeElem meets another
	 * contact or the cursor ends, building a new fRD_dat. doAss, true for mode 'R' or copyToEng,
	 * resets the summary values and fills them from the first name, first organization, first
	 * phone, first postal address and first event. The first row supplies the account and, outside
	 * duringRead, the matching account index n.
	 */
	private void ReadTree(char mode, int iID, 
			boolean copyToEng, boolean withHash, boolean backStep, boolean chkAlways) {
		final String TAG = _TAG("ReadTree");
		fErr = 0;
		fRD_dat = new LinkedList<dat_elem>();
		int n;
		int np = 0;
		int no = 0; 
		int nb = 0; 
		int nt = 0; 
		rFN = "";
		rORG = "";
		rAcc = new account();
		rLastPMode = 0;
		n = fRN_n;
		boolean doAss = (mode == 'R') || copyToEng;
		if (doAss) {
			fFN = "";
			fORG = "";
			fLOC = "";
			fDESC = "";
			fBDAY = "";
		}
		boolean first = true;
		VAR_int mime = new VAR_int();
		while (CreateMimeElem(iID,mime,backStep)) {
			fCnt++;
			if (first) {
				first = false;
				rAcc = new account(Dat("account_name"),Dat("account_type"));
				rLastPMode = HIF_lastPMode(rAcc);
				if (!duringRead) {
					for (int i=0;i<fDSi.len();i++) {
						if (rAcc.eq(fDSi.acc(i))) {
							n = i; break;
						}
					}
				}
				DebugDB("ReadFields",SDK_util.Apo("iID",iID)+SDK_util.AssSP("n",n)+" "+rAcc.disp()
				+ SDK_util.AssSP("lastP",rLastPMode));
			}
			switch (mime.value) {    
			case N_ITEM_NONE: break; /*ignore*/      
			case N_ITEM_NAME: 
				boolean firstN = IsFirst();
				if (firstN) rFN = DatK(o.fn);
		        if (doAss) fFN = rFN;
		        if (firstN)	DebugInfo(iID,n,true);
		        ReadName();
				break;
			case N_ITEM_MEMBER:
				ReadMember();
				break;  
			case N_ITEM_ORG: 
				no++; 
				if (no == 1) {
					boolean firstO = IsFirst(); 
					rORG = DatK(o.org.field); 
					if (doAss) fORG = rORG;
					if (firstO) DebugInfo(iID,n,true);
				}
				ReadOrg();
				break;
			case N_ITEM_PHONE: 
				nt++;
				if ((nt == 1) && doAss) fDESC = DatK(o.tel.field);
				ReadPhone();
				break;
			case N_ITEM_EMAIL: 
				ReadEmail();
				break;  
			case N_ITEM_WEBSITE: 
				ReadWebsite();
				break;
			case N_ITEM_POSTAL: 
				np++;
				if ((np == 1) && doAss) fLOC = SDK_util.CombineCo(DatK(o.adr_street.field),
							 						  DatK(o.adr_city));
				ReadPostal();
				break;
			case N_ITEM_PHOTO: ReadBLOB(o.photo, o.photo_size, o.photo_type, 
					rLastPMode,copyToEng);
				break;                           
			case N_ITEM_NICKNAME: Dat_ToLeaf(o.nickName);
				break;  
			case N_ITEM_NOTE: Dat_ToLeaf(o.note);
				break;
			case N_ITEM_EVENT: 
				nb++;
				String ev = ValidBDAY(DatK(o.bday.field));
				if ((nb == 1) && doAss) fBDAY = ev;
				ReadEvent(ev);
				break;
			default:
				String s = "myID="+Dat("raw_contact_id")+" "+Dat("mimetype")+SDK_util.ApoSP(Dat("data1"))+
				SDK_util.ApoSP(Dat("data2"))+SDK_util.ApoSP(Dat("data3"))+
				SDK_util.ApoSP(Dat("data4"))+SDK_util.ApoSP(Dat("data5"))+
				SDK_util.ApoSP(Dat("data6"));
				DebugDB("ReadFields",s);
			}
			// Moving past the last row closes the cursor and sets it to null, which makes the next
			// CreateMimeElem return false.
			if (!fCur.moveToNext()) {
				fCur.close();
				fCur = null;  
			}
		}                                      
		DebugDB(TAG,SDK_util.Apo("mode",mode)+" doAss="+doAss+SDK_util.ApoSl(fBDAY));
		if (doAss) {
	      bdc.update('R',iID+"",fFN,fORG,fLOC,fDESC,fBDAY,"");
		}
		// Clean-up order: empty elements go first, then notes are joined, repeated birthday and
		// anniversary dates dropped, and organization labels made unique.
		RemoveEmpty(fRD_dat,false,false);
		Merger(N_ITEM_NOTE,o.note,true);
		Merger(N_ITEM_EVENT,o.bday.field,false);
		Merger(N_ITEM_EVENT,o.aniv.field,false);
		Unique_Org();
		
		// neither name nor organization: create <unnamed>
		if (SDK_util.empty(rFN) && SDK_util.empty(rORG)) {
			DispTree(fRD_dat,new ItemID(iID),'R',"(no NAME/no ORG)");
			DebugDB(TAG,"add <unnamed>");
		    Get_fActM(N_ITEM_NAME,-1);
		    CreateLeaf(o.fn,"<unnamed>");
		    CreateLeaf(o.n_last,"<unnamed>");
		    rFN = "<unnamed>";
		    DispTree(fRD_dat,new ItemID(iID),'R',SDK_util.Apo("rFN",rFN));
			DebugInfo(iID,n,true);
		}

		// fChanged is set from the hash comparison only when withHash is set; otherwise it keeps
		// its earlier value.
		if (withHash) fChanged = !SameHash(mode,iID+"",rAcc,n,rFN,rORG,chkAlways);
		DebugInfo(iID,n,false);
	}

	/**
	 * Normalises dates split on "-": three parts are read as year, month and day, and four parts
	 * with two empty leading parts ("--12-24") as a date without year, for which 1992 is used.
	 * Two-digit years of 60 and above gain 1900, lower ones 2000, so "85" becomes 1985 and "05"
	 * becomes 2005. Month and day are rebuilt through SDK_util.D2; any other form is returned
	 * unchanged.
	 */
	public String ValidBDAY(String bday) {
		final String TAG = _TAG("ValidBDAY");
		String bday_in = bday;
		String [] s = bday.split("-");
		boolean noYear = (s.length == 4) && 
		   			     (SDK_util.empty(s[0])) && 
		   			     (SDK_util.empty(s[1]));
		int o = noYear ? 1:0;
		if ((s.length == 3) || noYear) {
			int y = noYear ? 1992:SDK_util.atoi(s[0]);
		    if (y < 100) y += (y >= 60) ? 1900:2000;
		    String m = SDK_util.D2(SDK_util.atoi(s[o+1]));
		    String d = SDK_util.D2(SDK_util.atoi(s[o+2]));
		    bday = y+"-"+m+"-"+d;
		}
		String s1 = SDK_util.eq(bday_in,bday) ? "" : " => " + SDK_util.Apo(bday);
		DebugDB(TAG,SDK_util.Apo("bday",bday_in)+s1);
		return bday;
	}

  	@Override
  	public short ReadFields(Context c, ItemID aID, boolean copyToEng) {
  		if (!fC_slow) {
  			if (fC_first) fC_i = 0;
  			if (fC_first || (fCur == null)) {
  			    fC_first = false;
  			    while (fC_i < fDSi.len()) {
  				  if (fDSi.inUse(fC_i)) {
  				    fCur = util.CC_Cursor(c,fDSi.acc(fC_i),aID.item,true);
  				  }
  				  fC_i++;
  				  if (fCur != null) break;
  			    }               
  		    }
  			if (fCur == null) fC_slow = true;
  			else {
  				String raw = Dat("raw_contact_id");
  				boolean same = SDK_util.eq(raw,aID.item);
  				if (!same) fC_slow = true;
  				if (!same) {
  					DebugDB("ReadFields",SDK_util.Apo("raw",raw)+SDK_util.ApoSl("id",aID.item)
  							+" same="+same);
  					fCur.close();
  				}
  			}
  		};
  		if (fC_slow) fCur = util.CC_Cursor(c,null,aID.item,true);
  		fRD_ID = aID.item;
  		ReadTree('r',SDK_util.atoi(aID.item),copyToEng,
  				  					  copyToEng && enabled.useContactsHash,false,true);
  		if (copyToEng) {
            	TreeToEng();
            	MarkHash('c',aID,rAcc,fFN); 
  		}
  		if (fC_slow && (fCur != null)) {
            fCur.close();
            fCur = null;  
        }
  		return fErr;
  	}
    
  	/**
  	 * Largest of the array sizes reported for the field with its flags and for the label, so
  	 * entries that have only a label are still visited.
  	 */
  	public int GetArrSize(FFL oF) {
	  int arr = GetArrSize(oF.field,oF.flags);
	  int a = GetArrSize(oF.label);
	  if (arr < a) arr = a;
	  return arr;
  	}
 
  	public int GetArrSize(FFL oF, int o4, int o5) {
  	  int arr = GetArrSize(oF);
	  int a = GetArrSize(o4);
	  if (arr < a) arr = a;
	  a = GetArrSize(o5);
	  if (arr < a) arr = a;
	  return arr;
  	}
  
  	/**
  	 * Largest array size over all nine ids, so the postal loop visits every index that any address
  	 * part uses.
  	 */
  	public int GetArrSize(int o1,int o2,int o3, int o4,int o5,int o6, int o7,int o8,int o9) { 
	  int arr = GetArrSize(o1);
	  int a = GetArrSize(o2);
	  if (arr < a) arr = a;
	  a = GetArrSize(o3);
	  if (arr < a) arr = a;
	  a = GetArrSize(o4);
	  if (arr < a) arr = a;
	  a = GetArrSize(o5);
	  if (arr < a) arr = a;
	  a = GetArrSize(o6);
	  if (arr < a) arr = a;
	  a = GetArrSize(o7);
	  if (arr < a) arr = a;
	  a = GetArrSize(o8);
	  if (arr < a) arr = a;
	  a = GetArrSize(o9);
	  if (arr < a) arr = a;
	  return arr;
  	}

  	/**
  	 * Starts a new element of mimeN at array index n, with the engine value of o1 as its first
  	 * leaf; the following Eng_ToLeaf calls add to this element.
  	 */
  	public void InsertLeaves(int mimeN ,int o1, int n, boolean cutSP_B) {   
      InsertElem(mimeN,n);                       
      Eng_ToLeaf(o1,cutSP_B);                         
	}

    /**
     * Creates one membership element per category entry. With unique, a value already present
     * among the membership elements of fUP_dat, compared case-insensitively, is skipped, so
     * repeated category names yield one group.
     */
    public void InsertLeaves_all(int mimeN, int o1, boolean cutSP_B, boolean unique) {     
    	//unique: skip values already present as categories
    	final String TAG = _TAG("InsertLeaves_All");
        int arr = GetArrSize(o1);
        for (int n=0;n<arr;n++) { 
        	boolean ok = true;
        	if (unique) {
        		String v = Eng(o1,n,cutSP_B);
        		ListIterator<dat_elem> gU = fUP_dat.listIterator();
        		dat_elem u;
        	    while (gU.hasNext()) {
        	    	u = gU.next();
                    if (u.mimeN != N_ITEM_MEMBER) continue;
                    String x = util.V1(u);
                    if (SDK_util.eqIgnore(x, v)) {
                    	DebugExotic(TAG, SDK_util.Apo(v)+" DUP");
                    	ok = false;
                    	break;
                    }
        	    }
        	}
        	if (ok) InsertLeaves(mimeN ,o1,n,cutSP_B);
        }   
    }

	/**
	 * Skips the name when any of its parts is the "<unnamed>" placeholder ReadTree creates, so the
	 * placeholder is never written back as a real name.
	 */
	private void InsertLeaves_asNAME(int mimeN) {
		if (!SDK_util.eq(Eng(o.fn),"<unnamed>") &&
			!SDK_util.eq(Eng(o.n_first),"<unnamed>") &&
			!SDK_util.eq(Eng(o.n_last),"<unnamed>")) 
              InsertLeaves(mimeN,o.fn,o.n_first,o.n_last,o.n_prefix,o.n_middle,o.n_suffix,0,true); 
	}                                      

	/**
	 * Parses the engine date with android.text.format.Time and stores it as an RFC 3339 date
	 * without time, together with the event type. A failed parse is logged and adds no element.
	 * fBDAY holds the last date formatted here; it is cleared before parsing, so a failed parse
	 * leaves it empty.
	 */
	private void BDAY_Leaf(String s, int mimeN, FFL oF, int eType) {
		try {
	        DebugDB("BDAY_Leaf",SDK_util.Apo("s",s));
	  	    if (!SDK_util.empty(s)) {
	  		    fBDAY = "";
	  	    	Time t = new Time();
	  	    	t.parse(s);
	  	    	fBDAY = t.format3339(true);
	  			InsertElem(mimeN,0);
	  	    	CreateLeaf(oF.field,fBDAY);
	  	    	CreateLeaf(oF.flags,""+eType);                     
	        }                  
		} catch (Exception e) {
	        DebugDB("BDAY_Leaf",SDK_util.Apo("err",e.getMessage()));
		}
	}
	
	private void InsertLeaves_asBDAY(int mimeN, FFL oF) {
		String s = Eng(oF.field);
		BDAY_Leaf(s,mimeN,oF,3);
	}

	private void InsertLeaves_asANIV(int mimeN, FFL oF) {
		String s = Eng(oF.field);
		BDAY_Leaf(s,mimeN,oF,1);
	}

	/**
	 * Adds a photo element only for a non-empty buffer: type leaf first, then size, then the bytes
	 * at index fIndM.
	 */
	private void InsertLeaves_asBLOB(int mimeN, int oBLOB, int oSIZE, int oTYPE) {
		int pSize = GetSize(oBLOB,0,VALTYPE_BUF);
		if (pSize != 0) {
            InsertLeaves(mimeN,oTYPE,0,false);  
		    CreateLeaf(oSIZE,pSize);
            byte[] b = new byte[pSize];  
            GetBuf(oBLOB,0,b);
            CreateLeaf(oBLOB,fIndM,"",b);    
        }
	}

	/**
	 * With cutSP, the trimmed field is used and a blank one adds nothing. Missing flags default to
	 * "0" (custom) when a label exists and to "4", the OTHER bit, when there is none; so label
	 * "CAR" without flags gives "0", and no flags and no label gives "4".
	 */
	public void InsertLeavesFL(int mimeN, FFL oF, int n, boolean cutSP) {
		String field = Eng(oF.field,n);
		if (cutSP) {
			field = SDK_util.CutSP(field);
			if (field.equals("")) return;
		}
		InsertElem(mimeN,n);
		String flags = Eng(oF.flags,n);
		String label = Eng(oF.label,n);
		if (flags.equals("")) {
			flags = "0";
			if (label.equals("")) flags = "4";
		} 
		CreateLeaf(oF.field,field);
		CreateLeaf(oF.flags,flags);
		CreateLeaf(oF.label,label);
	}
	
	public void InsertLeavesFL_All(int mimeN, FFL oF) {
		int arr = GetArrSize(oF);
		DebugDB("InsertLeavesFL_All","mimeN="+mimeN+" / arr="+arr);
		// cutSP is true here, so blank entries are skipped.
		for (int n=0;n<arr;n++) InsertLeavesFL(mimeN,oF,n,true);
	}
	
	/**
	 * Organization variant: the entry is skipped only when name, department and title are all
	 * empty, and no trimming is applied.
	 */
	public void InsertLeavesFL(int mimeN, FFL oF, int o4, int o5, int n) {
		String v1 = Eng(oF.field, n);
		String v4 = Eng(o4,n);
		String v5 = Eng(o5,n);
		if (v1.equals("") && v4.equals("") && v5.equals("")) {}
		else {
		    InsertLeavesFL(mimeN,oF,n,false);
		    Eng_ToLeaf(o4);
			Eng_ToLeaf(o5);
		}
	}
	
	public void InsertLeavesFL_All(int mimeN,FFL oF, int o4, int o5) {
		int arr = GetArrSize(oF,o4,o5);
		for (int n=0;n<arr;n++) InsertLeavesFL(mimeN,oF,o4,o5,n);
	}

	public void InsertLeaves(
			int mimeN ,int o1, int o2, int o3, int n) {
		InsertLeaves(mimeN ,o1,n,false);
        Eng_ToLeaf(o2);
        Eng_ToLeaf(o3); 
    }
    
	public void InsertLeaves(
		int mimeN ,int o1, int o2, int o3, int o4, int n) {
	    InsertLeaves(mimeN ,o1,o2,o3,n);
        Eng_ToLeaf(o4); 
	}
    
	public void InsertLeaves(
		int mimeN ,int o1, int o2, int o3, int o4, int o5, int n) {
	    InsertLeaves(mimeN ,o1,o2,o3,o4,n);
        Eng_ToLeaf(o5); 
	}
    
	public void InsertLeaves(
		int mimeN ,int o1, int o2, int o3, int o4, int o5, int o6, 
		int n, boolean cutSP_B) {
        InsertLeaves(mimeN ,o1,n,cutSP_B);
        Eng_ToLeaf(o2);
        Eng_ToLeaf(o3); 
        Eng_ToLeaf(o4); 
        Eng_ToLeaf(o5); 
        Eng_ToLeaf(o6); 
	}
        
	public void InsertLeaves(
			int mimeN ,int o1, int o2, int o3, int o4, int o5, int o6, int n) {
		InsertLeaves(mimeN ,o1,o2,o3,o4,o5,o6,n,false);
	}
    
	/**
	 * One postal element per array index, taking the nine address columns in order; missing
	 * entries become leaves of whatever Eng returns for that index.
	 */
	public void InsertLeaves(
		int mimeN ,int o1, int o2, int o3, int o4, int o5, int o6, 
		int o7, int o8, int o9) {
		int arr = GetArrSize(o1,o2,o3,o4,o5,o6,o7,o8,o9);
		for (int n=0;n<arr;n++) {
			InsertLeaves(mimeN ,o1, o2, o3, o4, o5, o6, n);
			Eng_ToLeaf(o7); 
			Eng_ToLeaf(o8);
			Eng_ToLeaf(o9);
		}
	}

	/**
	 * Adds a single-value element only when the engine value is non-empty.
	 */
	public void InsertLeaf(int mimeN ,int o) {
		if (!Eng(o).equals("")) InsertLeaves(mimeN ,o,0,false);
	}

	/**
	 * Rebuilds fUP_dat from the engine, in the order of the Insert* calls. For an update, fRD_dat
	 * is reloaded when it belongs to another item, then RemoveMulti, AbSpeck and RemoveDups reduce
	 * both lists to the changes. An insert first creates the raw contact row for the resolved
	 * account, and its new id becomes the item id. Account lookup or raw insert failure returns
	 * 404, and any exception in these steps returns 420.
	 */
	@Override
	public short UpdateFields(Context c, ItemID aID, boolean insertMode) {
		DebugDB("UpdateFields","itemKey="+fKey+" "+aID.PairInfo()+
				" ins="+insertMode);
		Time_BEGIN("InsertLeaves");
		fErr = 0;
		fUP_dat = new LinkedList<dat_elem>();
	    fFN = Eng(o.fn,0,true); 
	    fLOC = SDK_util.CombineCo(Eng(o.adr_street.field),
                       			  Eng(o.adr_city));
	    fDESC = Eng(o.tel.field); 
	    fORG = Eng(o.org.field); 
	    fBDAY = "";

	    // An empty item id cannot be updated, so it is always treated as an insert.
	    if (SDK_util.empty(aID.item)) insertMode = true;
	    if (!insertMode) {
		    if (!SDK_util.eq(aID.item,fRD_ID)) {
		    	DebugDB("UpdateFields","RELOAD");
		    	ReadFields(c,aID,false);
            }
	    	DebugDB("UpdateFields",rAcc.disp()+SDK_util.AssSP("match",fDSi.u.noMatchIndex)
				+" insert="+insertMode);
	    }

	    InsertLeaves_asNAME(N_ITEM_NAME);
	    InsertLeaf(N_ITEM_NICKNAME,o.nickName);
	    InsertLeaves_all(N_ITEM_MEMBER, o.categories, true, true);
	    InsertLeaf(N_ITEM_NOTE,o.note);
	    InsertLeaves(N_ITEM_POSTAL,o.adr_street.field,o.adr_street.flags,o.adr_street.label,
	    		o.adr_pobox,o.adr_addtl,o.adr_city,
				o.adr_reg,o.adr_zip,o.adr_country);
	    InsertLeaves_asBDAY(N_ITEM_EVENT,o.bday);
	    InsertLeaves_asANIV(N_ITEM_EVENT,o.aniv);
	    InsertLeaves_asBLOB(N_ITEM_PHOTO,o.photo, o.photo_size, o.photo_type);
	    InsertLeavesFL_All(N_ITEM_ORG,o.org,o.dept,o.title);
	    InsertLeavesFL_All(N_ITEM_PHONE,o.tel); 
	    InsertLeavesFL_All(N_ITEM_EMAIL,o.email);
	    InsertLeavesFL_All(N_ITEM_WEBSITE,o.web);
	    Time_END("InsertLeaves");
	    // The photo size is added to the server byte total before the write, whether or not the
	    // write later succeeds.
	    int size = GetSize(o.photo,0,VALTYPE_BUF);
	    if (size > 0) {
	    	fDS.srv.bytesBLOB += size;
	    	DebugDB("UpdateFields","len="+size+" / tot="+fDS.srv.bytesBLOB);
	    }
	
	    try {
	        if (!insertMode) {   
	          Time_BEGIN("RemoveDups (update)");
	          DispTree(fRD_dat,aID,'R',"BEFORE");
	          DispTree(fUP_dat,aID,'U',"BEFORE");
	          RemoveMulti();                       
	          AbSpeck();
	          RemoveDups(fUP_dat);
	          DispTree(fRD_dat,aID,'R',"AFTER");
	          DispTree(fUP_dat,aID,'U',"AFTER");
	          Time_END("RemoveDups (update)");
	        } else {
	          Time_BEGIN("RemoveDups (insert)");
	          DispTree(fUP_dat,aID,'U',"BEFORE");
	          RemoveEmpty(fUP_dat,false,false);  
	          RemoveDups(fUP_dat);                 
	          DispTree(fUP_dat,aID,'U',"AFTER");
	          Time_END("RemoveDups (insert)");
	            
	          Time_BEGIN("GetAccountInfo");
	          boolean ok = GetAccountInfo();
	          Time_END("GetAccountInfo");
	          DebugDB("UpdateFields",rAcc.disp()+SDK_util.AssSP("match",fDSi.u.noMatchIndex)
	        		  +" ok="+ok);
	          if (!ok) return 404;
	          Time_BEGIN("RawInsert");
	          fCV = new ContentValues();
	          ToDatEN("account_name",rAcc.name);
	          ToDatEN("account_type",rAcc.type);
	          Uri rslt = fResolver.insert(RAW_CC_URI, fCV);
	          boolean fnd = rslt != null;
	          if (fnd) {
	        	aID.item = rslt.getLastPathSegment();
	    		aID.parent = "";
	            if (SDK_util.empty(aID.item)) fnd = false; 
	            else fRD_ID = aID.item;
	          }
	          DebugDB("UpdateFields","inserted "+aID.PairInfo());
	          Time_END("RawInsert");
	          if (!fnd) return 404;
	        }
		    
		    Time_BEGIN("TreeToDat");
		      char mode = insertMode ? 'I':'U';
		      // The hash is marked before the rows are written, with 'I' or 'U' for the mode.
		      MarkHash(mode,aID,rAcc,fFN);
		      TreeToDat(mode);
		    Time_END("TreeToDat");  
		      
		    Time_BEGIN("bdc.update");
		      bdc.update('U',aID.item,fFN,fORG,fLOC,fDESC,fBDAY,"");
		    Time_END("bdc.update");
	    }
	    catch (Exception e) { 
	      DebugDB("UpdateFields","forcedBreak: "+e.getMessage());
	      return 420;
	    }      
		return 0;
	}                  

	/**
	 * Removes the calendar entry, marks the hash as deleted and lets CC_Del delete the rows. A
	 * null aID is passed through as a null item, which is how DeleteAllFields asks for deletion
	 * per account.
	 */
	public short DeleteFields(Context c, ItemID aID, account acc) {
		bdc.delete(aID==null ? null:aID.item,true);
	    MarkHash('D',aID,acc,"");
	    CC_Del.DeleteItems(c,fThisCB,aID,acc,nDelTot);
	    DebugDB("DeleteFields",acc.disp()+SDK_util.AssSl("nDelTot",nDelTot));
	    return 0;              
	}	

    @Override
    protected short DeleteFields(Context c, ItemID aID) {
        return DeleteFields(c, aID, new account());
    }

    /**
     * Returns LOCERR_NOTIMP when there is no account table; otherwise calls DeleteFields with no
     * item for each in-use account and returns 0.
     */
    public short DeleteAllFields() {
		short err = LOCERR_NOTIMP;
		Time_BEGIN("DeleteSyncSet");
	    uiapp.fReporting.ReportTot(fDBn,0);
	    if (fDS.accounts != null) {
	    	err = 0;
	        int len = fDS.accounts[0].value.length;
	        for (int i=0;i<len;i++) { 
				account acc = new account(fDS.accounts,i);
		        String nS = fDS.accounts[0].value[i];
		        int n = IsInUse(nS);
		        if (n >= 0)	DeleteFields(vc,null,acc);
				DebugDB("DeleteAllFields",acc.disp()+SDK_util.AssSl("n",nS)+" ok="+(n >= 0));
	        }
	    }
		Time_END("DeleteSyncSet");
	    return err;
	}

}
