/*
 * Finds and merges duplicate contacts within each account, and keeps per-account group-membership
 * lists in the contact data provider reached through fResolver and CC_URI. HandleDuplicates walks
 * the fHIF elements and deletes exact duplicates by matching hash. For pairs that share only a
 * title, it loads both contacts' data trees into fUP_dat and fRD_dat, moves phone, website and
 * group rows from one contact to the other, then deletes whichever side ends up empty. The shared
 * fields fRD_dat, fUP_dat, fCur and fErr carry state between steps, so the reads and
 * RemoveIdentical must run before TelMerge, WebMerge and GroupMerge. Concrete subclasses supply
 * the leaf IDs and the phone and website value writers.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.net.Uri;

import com.belbelor.ItemID;
import com.belbelor.SDK_util;
import com.belbelor.VAR_boolean;
import com.belbelor.VAR_int;
import com.belbelor.VAR_long;
import com.belbelor.account;
import com.belbelor.enabled;
import com.belbelor.module;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * The abstract o_* methods give the leaf IDs that GetTel and GetWeb match when reading rows and
 * that AddTel, AddWeb and AddGroup write under when recording new rows.
 */
public abstract class ac_contacts_util extends ds_groups implements CC {
	
	  private static final String TAG_C = "ac_contacts_util";
	  /**
	   * Builds log tags of the form "ac_contacts_util.<meth>".
	   */
	  private static String TAG_S(String meth) {return TAG_C+"."+meth;}
	
	protected ac_contacts_util(module m) {super(m, 0);}	
	
	// Contacts specific
	protected abstract int o_tel_field();
	/**
	 * Phone leaf IDs for the value, flags and label, matched against dat_leaf.l_ID.
	 */
	protected abstract int o_tel_flags();
	protected abstract int o_tel_label();
	protected abstract int o_web_field();
	protected abstract int o_web_flags();
	protected abstract int o_web_label();
	/**
	 * Leaf ID under which AddGroup records the title of a newly added group.
	 */
	protected abstract int o_categories();
	
	/**
	 * Called after the value column is set, to fill the remaining type and label columns from the
	 * flags and label strings.
	 */
	protected abstract void UpdatePhone(ContentValues cv, String phone, String label);
	protected abstract void UpdateWebsite(ContentValues cv, String url, String label);
	
	/**
	 * Called by AddTel, AddWeb and AddGroup with the mime number and the new data row id, before
	 * the CreateLeaf calls that record that row's values.
	 */
	protected abstract void Get_fActM(int mime, int dID);
	/**
	 * Sets mode 'e' on c, then deletes the item by its iID through CC_Del. Returns the deleted
	 * count, which HandleDuplicates adds to its total.
	 */
	private int DeleteDupItems(HIF_acc h, HIF_elem c) {c.mode='e'; return CC_Del.DeleteItems(vc, fThisCB, new ItemID(c.iID), h.acc, new VAR_int());}
	private String DelInfo(int nDel, HIF_elem c) {return nDel>0 ? " => del "+c.iID : " => no del";}
	
	/**
	 * Reads the contact at fCur into fRD_dat, so callers must point fCur at the contact first.
	 */
	protected abstract void ReadTree_for_dup(int id);
	protected abstract void RemoveIdentical(boolean fromRD, boolean fromUP);
	
	/**
	 * Returns the number of items deleted. enabled.duringConCleanup stays true for the whole pass.
	 * Two elements match when their titles are equal and either the title is non-empty or the orgs
	 * are equal, so two untitled contacts match only if their orgs agree.
	 */
	public int HandleDuplicates() {enabled.duringConCleanup=true;
	  Time_BEGIN("HandleDuplicates");
	  int dupFnd=0; boolean inBlk=false; int nDelTot=0;
	  ListIterator<HIF_acc> ga = fHIF.listIterator(); while (ga.hasNext()) {HIF_acc h = ga.next(); if (h.inUse) { // account
		  // Holds titles whose element matched 50 or more non-identical peers; later elements with
		  // such a title are skipped, which limits repeated content comparisons for a common
		  // title.
		  ArrayList<String> xS = new ArrayList<String>();
		  ListIterator<HIF_elem> g = h.hif_elems.listIterator(); while (g.hasNext()) {HIF_elem c1 = g.next();
		    // Only changed elements act as c1, but any element that is not deleted can be c2.
		    if (c1.is_changed()) {
		    	 boolean exceed; int exc_cnt;
		    	 exceed=false; exc_cnt=0;
		    	 if (!SDK_util.empty(c1.title)) {
			    	  ListIterator<String> gX = xS.listIterator(); while (gX.hasNext()) {String cX = gX.next(); if (SDK_util.eq(cX, c1.title)) {exceed=true; break;}}
			    	  if (exceed) {DebugDB("HandleDuplicates",SDK_util.Apo(c1.title)+" exceed cmp -> break"); continue;} // skip titles already exceeding the compare limit
		    	 }  
		      ListIterator<HIF_elem> v = h.hif_elems.listIterator(); while (v.hasNext()) {HIF_elem c2 = v.next(); if (c1.iID!=c2.iID && !c2.is_deleted()) {
		    	  if (SDK_util.eq(c1.title,c2.title) && (!SDK_util.empty(c1.title) || SDK_util.eq(c1.org,c2.org))) { if (!inBlk) {DebugBlock("HandleDuplicates"); inBlk=true;}
		    	     dupFnd +=1;
		    	     // Equal nonzero hashes count as identical content, so c2 is deleted without
		    	     // merging. A zero hash never takes this path.
		    	     if (c1.h==c2.h && c1.h!=0) {
		    	    	 int nDel = DeleteDupItems(h, c2); nDelTot+=nDel;
		    	    	 DebugDB("HandleDuplicates","=h= "+c1.h+SDK_util.AssSP("c1.iID",c1.iID)+SDK_util.AssSl("c2.iID",c2.iID)+SDK_util.ApoSP(c1.title)+SDK_util.ApoSP(c1.org)+DelInfo(nDel, c2));
		    	     } else {  
		    	    	 // Counts matches that need a content comparison; compared with 50 below.
		    	    	 exc_cnt+=1;
		    	     }  
		    	  }     
		      }
		      }
			  // The placeholder titles "---" and "<unnamed>" get no content merge.
			  if (!SDK_util.eq(c1.title,"---") && !SDK_util.eq(c1.title,"<unnamed>")) {
			      v = h.hif_elems.listIterator(); while (v.hasNext()) {HIF_elem c2 = v.next(); if (c1.iID!=c2.iID && !c2.is_deleted()) {
			    	  if (SDK_util.eq(c1.title,c2.title) && (!SDK_util.empty(c1.title) || SDK_util.eq(c1.org,c2.org))) {
			    		  DebugDB("HandleDuplicates","=fn="+SDK_util.AssSP("c1.iID",c1.iID)+SDK_util.AssSl("c2.iID",c2.iID)+SDK_util.ApoSP(c1.title)+SDK_util.ApoSP(c1.org));
			    		  // c1 is read first and its tree becomes fUP_dat; c2 is then read into
			    		  // fRD_dat. From here on, U means c1 and R means c2.
			    		  fCur = util.CC_Cursor(vc, null, c1.iID, true); ReadTree_for_dup(SDK_util.atoi(c1.iID)); fUP_dat=fRD_dat;
			    		   fCur = util.CC_Cursor(vc, null, c2.iID, true); ReadTree_for_dup(SDK_util.atoi(c2.iID));
		    			     
			    		RemoveIdentical(true, true);
			    		// The order of the three merges matters. TelOnly ignores web and group
			    		// rows, and WebOnly ignores group rows, so once phones have moved out a
			    		// list can qualify for the website merge, and then for the group merge.
			    		TelMerge(h.acc, c2,c1);
			    		WebMerge(h.acc, c2,c1); // www
		    			GroupMerge(h.acc, c2,c1); // groups
		    			
		    			 // If R is empty, c2 is deleted. If both sides still hold rows, both
		    			 // contacts are kept. If only U is empty, c1 is deleted.
		    			 boolean fRD_emp = (fRD_dat.size()==0);
		    			 boolean fUP_emp = (fUP_dat.size()==0);
		    			 String txt=" is less:";
		    			 if (fRD_emp) {if (fUP_emp) txt=" both empty:";
			    			  DispTree(fUP_dat, new ItemID(c1.iID), 'U', "more");	
			    			 int nDel = DeleteDupItems(h, c2); nDelTot+=nDel;
			    			 DebugDB("HandleDuplicates",SDK_util.Ass("c2.iID",c2.iID)+txt+DelInfo(nDel,c2)); continue;
			    		 } else {if (!fUP_emp) {
			    			 DispTree(fUP_dat, new ItemID(c1.iID), 'U', "Duplicates (after)");
			    			 DispTree(fRD_dat, new ItemID(c2.iID), 'R', "Duplicates (after)");
			    		    continue;
			    		 } else {
		    			  DispTree(fRD_dat, new ItemID(c2.iID), 'R', "more");	
	    			 int nDel = DeleteDupItems(h, c1); nDelTot+=nDel;
	    			 // Leaves the c2 loop, because c1 itself has just been deleted.
	    			 DebugDB("HandleDuplicates",SDK_util.Ass("c1.iID",c1.iID)+txt+DelInfo(nDel,c1)); break;
		    			 }}
			    		
			    	  }
			      }}
			    if (!inBlk) {DebugBlock("HandleDuplicates"); inBlk=true;}
			      DebugExotic("HandleDuplicates","c1="+c1.iID+" "+SDK_util.Parans(c1.title)+" is done / exc_cnt="+exc_cnt);
		    			 // Adds the title to xS once its element reaches 50 non-identical matches.
		    			 if (exc_cnt>=50) xS.add(c1.title);
		    			 
			  }
			  }
		  
		  }
	  }} if (inBlk) {DebugEndBlock("HandleDuplicates");} if (dupFnd==0) {DebugDB("HandleDuplicates","<none>");} Time_END("HandleDuplicates"); 
	     enabled.duringConCleanup=false;
	  return nDelTot;} 
	  
	  private int TelOnly(LinkedList<dat_elem> dat) {int n=0;
		  // Returns the number of phone rows (mime 4), but only when every row is a phone, group
		  // or website row. Any other kind resets the count to 0. For example, mimes [4,2,6,4]
		  // give 2, [4,5] give 0, and an empty list gives 0.
		  ListIterator<dat_elem> g = dat.listIterator(); while (g.hasNext()) {dat_elem d = g.next(); if (d.mimeN==2 || d.mimeN==6) continue;   // skip groups, web
		      if (d.mimeN==4) {n++;} else {n=0; break;}
	  } return n;}
	  
	  private int WebOnly(LinkedList<dat_elem> dat) {int n=0;
	  // Same as TelOnly for website rows (mime 6), skipping only group rows (mime 2).
	  ListIterator<dat_elem> g = dat.listIterator(); while (g.hasNext()) {dat_elem d = g.next(); if (d.mimeN==2) continue;   // skip groups
	      if (d.mimeN==6) {n++;} else {n=0; break;}
    } return n;}
	  
	  /**
	   * Counts group rows, or returns 0 as soon as any other kind appears.
	   */
	  private int GroupOnly(LinkedList<dat_elem> dat) {int n=0;
	  ListIterator<dat_elem> g = dat.listIterator(); while (g.hasNext()) {dat_elem d = g.next();
	      if (d.mimeN==2) {n++;} else {n=0; break;}
  } return n;}
	  
	  /**
	   * Collects a phone row's value, flags and label. When several leaves share an ID, the last
	   * one wins, and a missing leaf keeps the FFL_Content default.
	   */
	  private FFL_Content GetTel(dat_elem d) {FFL_Content c = new  FFL_Content();
		  ListIterator<dat_leaf> gL = d.leaf_hd.listIterator(); while (gL.hasNext()) {dat_leaf l =  gL.next();
		    if (l.l_ID==o_tel_field()) {c.field=l.l_Value;} else if (l.l_ID==o_tel_flags()) {c.flags=l.l_Value;} else if (l.l_ID==o_tel_label()) {c.label=l.l_Value;}
		  }
		  return c;}
	  
	  private FFL_Content GetWeb(dat_elem d) {FFL_Content c = new  FFL_Content();
	      ListIterator<dat_leaf> gL = d.leaf_hd.listIterator(); while (gL.hasNext()) {dat_leaf l =  gL.next();
	        if (l.l_ID==o_web_field()) {c.field=l.l_Value;} else if (l.l_ID==o_web_flags()) {c.flags=l.l_Value;} else if (l.l_ID==o_web_label()) {c.label=l.l_Value;}
	      }
	      return c;}
	  
	  private void FillTels(account acc, int iID) {
		  // Inserts each phone row of fUP_dat under raw contact iID. A row is removed from fUP_dat
		  // only when the insert returned a positive id, so failed rows stay and keep the source
		  // list non-empty.
		  ListIterator<dat_elem> g = fUP_dat.listIterator(); while (g.hasNext()) {dat_elem d = g.next(); if (d.mimeN==4) {FFL_Content c = GetTel(d);
		       int id = AddTel('i', iID, c, true); if (id>0) {DebugDB("FillTels", "success! id="+id); g.remove();}
		  }}
	  }
   
	  private void FillWebs(account acc, int iID) { 
	      ListIterator<dat_elem> g = fUP_dat.listIterator(); while (g.hasNext()) {dat_elem d = g.next(); if (d.mimeN==6) {FFL_Content c = GetWeb(d);
	           int id = AddWeb('i', iID, c, true); if (id>0) {DebugDB("FillWebs", "success! id="+id); g.remove();}
	      }}
	  } 
	  
	  /**
	   * Each leaf value of a group row is a group title, resolved to a group id through MyRowIndex
	   * and GroupID. After the first successful insert, the row is removed and its remaining
	   * leaves are skipped; i only numbers attempts for the log.
	   */
	  private void FillGroups(account acc, int iID) {int i=0;
	      ListIterator<dat_elem> g = fUP_dat.listIterator(); while (g.hasNext()) {dat_elem d = g.next(); if (d.mimeN==2) {
	        ListIterator<dat_leaf> gL = d.leaf_hd.listIterator(); while (gL.hasNext()) {dat_leaf l =  gL.next();
	          String grp=l.l_Value;
	          int iRow = MyRowIndex(grp, acc); int gID = GroupID(iRow);
	          GroupElement ge = new GroupElement(-1,iID,gID);
	          DebugDB("FillGroups","i="+i+SDK_util.ApoSP("grp",grp)+" iRow="+iRow+" gID="+gID+" "+acc.disp()+" ge="+ge.disp()); i++;
	          int id = AddGroup('i', ge, l.l_Value, true); if (id>0) {DebugDB("FillGroups", "success! id="+id); g.remove(); break;}
	       }
	      }}
	  }
	  
	  /**
	   * Runs only when both lists are non-empty and one of them holds nothing but phones. By
	   * default U's phones are copied to R. If R is phone-only (nRD>0), source and destination
	   * swap, so R's phones go to u's contact and R can then end up empty. Example: R=[tel,tel]
	   * and U=[name,tel] give nRD=2, so both phones are added to u.
	   */
	  private void TelMerge(account acc,  HIF_elem r,  HIF_elem u) { // if only tel(s) are missing
		  if (fRD_dat.size()!=0 && fUP_dat.size()!=0) { int nRD = TelOnly(fRD_dat); int nUP = TelOnly(fUP_dat); if (nRD!=0 || nUP!=0) {int src_ch='U'; int srcID=SDK_util.atoi(u.iID); int dst_ch='R'; int dstID=SDK_util.atoi(r.iID);
				      DebugDB("TelMerge",SDK_util.Apo("u.title",u.title)+" "+SDK_util.Apo("r.title",r.title)+" nRD="+nRD);
		    // Swapping the lists lets FillTels always read its source from fUP_dat.
		    if (nRD>0) {int svC=src_ch; src_ch=dst_ch; dst_ch=svC; int svI=srcID; srcID=dstID; dstID=svI;    LinkedList<dat_elem> svD = fUP_dat; fUP_dat = fRD_dat; fRD_dat=svD;}
		    DispTree(fUP_dat, new ItemID(srcID), (char)src_ch, "tel (v)"); DispTree(fRD_dat, new ItemID(dstID), (char)dst_ch, "tel (v)");
		    FillTels(acc, dstID);
		    DispTree(fUP_dat, new ItemID(srcID), (char)src_ch, "tel (n)"); DispTree(fRD_dat, new ItemID(dstID), (char)dst_ch, "tel (n)");
		    // Swaps back, so HandleDuplicates again finds c1's rows in fUP_dat and c2's rows in
		    // fRD_dat when it tests which side is empty.
		    if (nRD>0) {LinkedList<dat_elem> svD = fUP_dat; fUP_dat = fRD_dat; fRD_dat=svD;}
		  }}
	  }
		
	  /**
	   * Same swap pattern as TelMerge, for website rows.
	   */
	  private void WebMerge(account acc,  HIF_elem r,  HIF_elem u) { // if only web(s) are missing
		      if (fRD_dat.size()!=0 && fUP_dat.size()!=0) { int nRD = WebOnly(fRD_dat); int nUP = WebOnly(fUP_dat); if (nRD!=0 || nUP!=0) {int src_ch='U'; int srcID=SDK_util.atoi(u.iID); int dst_ch='R'; int dstID=SDK_util.atoi(r.iID);
	                  DebugDB("WebMerge",SDK_util.Apo("u.title",u.title)+" "+SDK_util.Apo("r.title",r.title)+" nRD="+nRD);
	        if (nRD>0) {int svC=src_ch; src_ch=dst_ch; dst_ch=svC; int svI=srcID; srcID=dstID; dstID=svI;    LinkedList<dat_elem> svD = fUP_dat; fUP_dat = fRD_dat; fRD_dat=svD;}
	        DispTree(fUP_dat, new ItemID(srcID), (char)src_ch, "web (v)"); DispTree(fRD_dat, new ItemID(dstID), (char)dst_ch, "web (v)");
	        FillWebs(acc, dstID);
	        DispTree(fUP_dat, new ItemID(srcID), (char)src_ch, "web (n)"); DispTree(fRD_dat, new ItemID(dstID), (char)dst_ch, "web (n)");
	        if (nRD>0) {LinkedList<dat_elem> svD = fUP_dat; fUP_dat = fRD_dat; fRD_dat=svD;}
	      }}	  
	  }
	  
      /**
       * Same swap pattern as TelMerge, for group memberships.
       */
      private void GroupMerge(account acc,  HIF_elem r,  HIF_elem u) { // if only group(s) are missing
	      if (fRD_dat.size()!=0 && fUP_dat.size()!=0) { int nRD = GroupOnly(fRD_dat); int nUP = GroupOnly(fUP_dat); if (nRD!=0 || nUP!=0) {int src_ch='U'; int srcID=SDK_util.atoi(u.iID); int dst_ch='R'; int dstID=SDK_util.atoi(r.iID);
	                  DebugDB("GroupMerge",SDK_util.Apo("u.title",u.title)+" "+SDK_util.Apo("r.title",r.title)+" nRD="+nRD);
	        if (nRD>0) {int svC=src_ch; src_ch=dst_ch; dst_ch=svC; int svI=srcID; srcID=dstID; dstID=svI;    LinkedList<dat_elem> svD = fUP_dat; fUP_dat = fRD_dat; fRD_dat=svD;}
	        DispTree(fUP_dat, new ItemID(srcID), (char)src_ch, "groups (v)"); DispTree(fRD_dat, new ItemID(dstID), (char)dst_ch, "groups (v)");
	        FillGroups(acc, dstID);
	        DispTree(fUP_dat, new ItemID(srcID), (char)src_ch, "groups (n)"); DispTree(fRD_dat, new ItemID(dstID), (char)dst_ch, "groups (n)");
	        if (nRD>0) {LinkedList<dat_elem> svD = fUP_dat; fUP_dat = fRD_dat; fRD_dat=svD;}
	      }
	  }
  }  //GroupMerge
  
  /**
   * Number of groups held for account slot n in fDSi.
   */
  protected int GroupN(int n)
    {return (fDSi.a[n]).len();}
  
  protected boolean GroupBad(int n, int i) {
	  if (i<0 || i>=GroupN(n)) return true; else return false;}
  
  /**
   * v selects a column: the accessors below use 0 for the id, 3 for the title and 4 for the notes.
   * An index out of range gives "" instead of an array access.
   */
  protected String GroupV(int v, int n, int i) {
	  if (GroupBad(n, i)) return ""; else return (fDSi.a[n]).grp[v].value[i];}
    
  protected int GroupID(int n, int i) {return SDK_util.atoi(GroupV(0,n,i));}
  
  protected String GroupTitle(int n, int i) {return GroupV(3,n,i);}
  
  protected String GroupNotes(int n, int i) {return GroupV(4,n,i);}
  

  
  /**
   * Rebuilds a.hd from the group-membership rows matching sel, resets and refills the per-group
   * member counts a.cnt, and deletes every row that ge.eq reports equal to one already kept.
   */
  protected void CreateGroupsList(String sel, int n) {final String TAG=TAG_S("CreateGroupList");
	  AccElement a = fDSi.a[n];
	  int len = GroupN(n); int i; for (i=0; i<len; i++) {a.cnt[i]=0;}
	  a.hd = new ArrayList<GroupElement>(); ArrayList<GroupElement> del_hd = new ArrayList<GroupElement>(); 
	    int lastCnt=0, elseCnt=0; GroupElement last=null; String s = SDK_util.concat_sel(sel, util.Mime("vnd.android.cursor.item/group_membership")); cur_util cu = new cur_util (vc, CC_URI, PROJ_CC, s,
	    		                                                                                                                  "raw_contact_id ASC, mimetype ASC, data1 ASC");
	    while (cu.CStep()) {GroupElement ge = new GroupElement(cu.DatI("_id"), cu.DatI("raw_contact_id"), cu.DatI("data1"));
	      // The query orders rows by raw contact and group, so repeats are usually adjacent and
	      // are caught by comparing with last; the full scan of a.hd catches the rest.
	      if (ge.eq(last)) {del_hd.add(ge); lastCnt++;} else {boolean fnd;
	          fnd=false; ListIterator<GroupElement> g = (a.hd).listIterator(); while (g.hasNext()) {GroupElement gt =  g.next();
	          if (ge.eq(gt)) {del_hd.add(ge); elseCnt++; fnd=true; break;}
	          } if (!fnd) {for (i=0; i<len; i++) if (ge.gID==GroupID(n,i)) {a.cnt[i]++; break;} 
	              (a.hd).add(ge); last=ge;}
	      }}
	      DebugDB(TAG,"lastCnt="+lastCnt+" elseCnt="+elseCnt); 
	      if (lastCnt>0 || elseCnt>0) {DebugBlock(TAG); int nTot=0; 
	    	  ListIterator<GroupElement> g = del_hd.listIterator(); while (g.hasNext()) {
	    	  // Deletes each duplicate by its data row _id; only positive results are added to
	    	  // nTot.
	    	  GroupElement gt =  g.next(); int nDel = fResolver.delete(CC_ID(gt.id),null,null); if (nDel>0) nTot+=nDel;
	    	  DebugExotic(TAG,"iID="+gt.iID+" / gID="+gt.gID +" / nDel="+nDel);}
	    	  DebugDB(TAG,"nTot="+nTot); DebugEndBlock(TAG);
	    	  }
  }
  
  /**
   * Builds the URI of a single data row by appending its id to CC_URI.
   */
  protected Uri CC_ID(int id) {return Uri.withAppendedPath(CC_URI, ""+id);}

  
  protected void DispGroups(int n) {final String TAG=TAG_S("DispGroups");  
    AccElement a = fDSi.a[n];
    DebugBlock(TAG, "n="+n+" "+a.acc.disp_name());
    int len = GroupN(n); for (int i=0; i<len; i++) {
      DebugExotic(TAG,"i="+i+SDK_util.AssSP("gID",GroupID(n,i))+SDK_util.ApoSl("title",GroupTitle(n,i))+SDK_util.ApoSl("notes",GroupNotes(n,i))+" "+SDK_util.Parans(a.cnt[i]));}
    DebugEndBlock(TAG); 
  }
  
  
  /**
   * Writes one log line per raw contact, listing its groups. This relies on a.hd being ordered by
   * iID, as CreateGroupsList builds it.
   */
  protected void DispGroupElems(int n) {
     DebugBlock("DispGroupElems","n="+n); AccElement a = fDSi.a[n];
      int lastID=-1; String s=""; int i=0;
      ListIterator<GroupElement> gI = (a.hd).listIterator(); while (gI.hasNext()) {GroupElement g = gI.next();
        if (g.iID!=lastID) {if (lastID>=0) DebugExotic("DispGroupElems",s);
          lastID=g.iID;
          s=SDK_util.Ass("i",i++)+SDK_util.AssSl("iID",g.iID);
        }
      int grpN = MyGroupIndex(g.gID, a.acc);
      s+=SDK_util.AssSl("grp",g.gID)+" "+SDK_util.Parans(GroupTitle(grpN));  
      } if (lastID>=0) DebugExotic("DispGroupElems",s);
      DebugEndBlock("DispGroupElems");}
	
  protected void DispS(char mode, dat_elem d, String s) {
    // Logs only in mode 'D' or when s has text, and appends the current fErr when it is nonzero.
    if (mode=='D' || !s.equals("")) {String nm = mode+": "+N_NAME[d.mimeN];
    if (d.dID>0) {nm+=" "+SDK_util.Parans(d.dID);}
    if (fErr!=0) {s+= "err="+fErr;}
     DebugDB(nm, s, false);      
 }}
  
  
  /**
   * A dID of 0 or less means the row is new and is inserted; otherwise the row with that id is
   * updated. On insert, the new id is taken from the last segment of the returned URI and stored
   * in d.dID.
   */
  protected short UpdateSingleStep(ContentValues cv, char mode, dat_elem d, String s, boolean isBLOB) {
    boolean insertMode = (d.dID<=0);
    String routine = "fResolver."+(insertMode ? "insert" : "update");
    if (isBLOB) routine="isBLOB";
    Time_BEGIN(routine); String sErr=""; String lastSeg="";
       try {if (insertMode) {
          Uri iRes = fResolver.insert(CC_URI, cv); if (iRes==null) {fErr = DB_Error;}
               else {lastSeg = iRes.getLastPathSegment(); if (lastSeg.equals("")) {fErr = DB_Error;}
               d.dID = Integer.parseInt(lastSeg);
              }}       
      else {Uri cc = CC_ID(d.dID);
                 int rslt = fResolver.update(cc, cv, null, null); if (rslt<=0) {fErr = DB_Error;}
                 }}
         catch(Exception e) {sErr=e.getMessage();}                           
     DebugDB("UpdateSingleStep",SDK_util.Apo("mode",mode)+" insertMode="+insertMode+" mime="+d.mimeN+SDK_util.ApoSl("lastSeg",lastSeg)+" / id="+d.dID+" / fErr="+fErr+" "+sErr);
     // Returns the field fErr. This method sets it on failure but never clears it.
     DispS(mode, d, s); Time_END(routine); return fErr;}
  
  private int AddTel(char mode, int iID, FFL_Content c, boolean tAdapt) {final String TAG = TAG_S("AddTel");
    DebugDB(TAG, c.disp());
    ContentValues cv = new ContentValues();
    // The row is tied to its contact through raw_contact_id; the value column comes from
    // o_tel_field.
    ToDat(cv, "mimetype", "vnd.android.cursor.item/phone_v2");	ToDat(cv, "raw_contact_id", iID);
	ToDat(cv, o_tel_field(), c.field);
	UpdatePhone(cv, c.flags, c.label);
    // A dat_elem with dID -1 makes UpdateSingleStep insert. Afterwards d.dID holds the new id,
    // which is returned, so FillTels treats a result above 0 as success.
    dat_elem d = new dat_elem(4,-1,-1); UpdateSingleStep(cv, mode, d, "", false);
    Get_fActM(4,d.dID);
          CreateLeaf(o_tel_field(), c.field);
          CreateLeaf(o_tel_flags(), c.flags);
          CreateLeaf(o_tel_label(), c.label);
    return d.dID;
  }
   
  private int AddWeb(char mode, int iID, FFL_Content c, boolean tAdapt) { final String TAG = TAG_S("AddWeb");
     DebugDB(TAG, c.disp());
     ContentValues cv = new ContentValues();
     ToDat(cv, "mimetype", "vnd.android.cursor.item/website");	ToDat(cv, "raw_contact_id", iID);
 	ToDat(cv, o_web_field(), c.field);
 	UpdateWebsite(cv, c.flags, c.label);
     dat_elem d = new dat_elem(6,-1,-1); UpdateSingleStep(cv, mode, d, "", false);
     Get_fActM(6,d.dID);
           CreateLeaf(o_web_field(), c.field);
           CreateLeaf(o_web_flags(), c.flags);
           CreateLeaf(o_web_label(), c.label);
     return d.dID;
  }

  /**
   * Strips an optional "System Group: " prefix before comparing the title with "My Contacts".
   */
  private boolean is_MY_CONTACTS(String gTit) {return SDK_util.eq(SDK_util.CutBegin(gTit, "System Group: "), "My Contacts");}
  
  private int AddGroup(char mode, GroupElement ge, String gTit, boolean tAdapt) {final String TAG = TAG_S("AddElement");
     DebugDB(TAG,ge.disp()+SDK_util.ApoSl("gTit", gTit));
     ContentValues cv = new ContentValues();
     ToDat(cv, "mimetype", "vnd.android.cursor.item/group_membership");	                  ToDat(cv, "raw_contact_id", ge.iID);  
     ToDat(cv, "data1", ge.gID);				 
     dat_elem d = new dat_elem(2,-1,-1); UpdateSingleStep(cv, mode,  d, "", false);
     // A "My Contacts" membership is inserted, but no category leaf is recorded for it.
     if (tAdapt && !is_MY_CONTACTS(gTit)) {Get_fActM(2,d.dID);
       CreateLeaf(o_categories(), gTit);
     } return d.dID;
  }
  
  /**
   * Ensures contact iID belongs to every group of account slot n whose notes start with "Account:
   * ", and to "My Contacts" when both its notes and its title match. Each missing membership is
   * inserted and appended to a.hd, so later checks see it. Returns true if any membership was
   * added.
   */
  private boolean NewGroups(char mode, String iID, int n) {final String TAG=TAG_S("NewGroups");
   AccElement a = fDSi.a[n]; boolean added=false; int gN = a.len();
   for (int i=0;i<gN;i++) {String gDsc = GroupNotes(n,i); boolean accG=SDK_util.SameBegin(gDsc, "Account: ");
      if (accG || is_MY_CONTACTS(gDsc)) {String gTit = GroupTitle(n,i);
   if (accG || is_MY_CONTACTS(gTit)) {
            GroupElement ge = new GroupElement( -1, SDK_util.atoi(iID), GroupID(n,i)); boolean fnd=false;
            ListIterator<GroupElement>  gI = (a.hd).listIterator(); while (gI.hasNext()) {GroupElement g = gI.next();
              if (ge.eq(g)){fnd=true; break;}}
             DebugDB(TAG, "expecting i="+i+" / "+ge.disp()+SDK_util.ApoSl(gTit)+SDK_util.ApoSl(gDsc)+" / fnd="+fnd);
             if (!fnd) {ge.id=AddGroup(mode, ge, gTit, true); (a.hd).add(ge); added=true;}
   }}}
   return added;
  }  // NewGroups();
   
  /**
   * Hashes fRD_dat, hashes it again after NewGroups added a membership or when chkAlways is set,
   * then passes the new hash to UpdateHIF. Returns UpdateHIF's "same" flag.
   */
  public boolean SameHash(char mode, String iID, account acc, int nn, String title, String org, boolean chkAlways) {final String TAG = TAG_S("SameHash");
      long h = GetHash(fRD_dat, true);
      long hNEW = h; VAR_long hOLD = new VAR_long(0L); VAR_boolean same = new VAR_boolean();
      if ( NewGroups(mode, iID, nn) || chkAlways) {hNEW=GetHash(fRD_dat, true);}
      boolean fnd = UpdateHIF(mode, iID, 0, acc, hNEW, hOLD, title, org, 0L, 0L, false, same, false, false);
      // The log shows the first hash only when it differs from hNEW, and shows both only when
      // UpdateHIF reports a change.
      String hS="h="; if (!same.value) {if (h!=hNEW) hS+=h+" / "; hS+="hNEW="+hNEW+" / ";}  hS+="hOLD="+hOLD.value;
       DebugDB(TAG, SDK_util.ApoSP("title",title)+SDK_util.ApoSP("org",org)+SDK_util.BoSl("fnd",fnd)+SDK_util.BoSl("same",same.value)+" / "+hS);
  return same.value;}

}
