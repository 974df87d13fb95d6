/*
 * Lets the user edit the groups of the current account. onCreate loads them with util.Get_Groups
 * into groups and builds one TEdit row in te_hd per group, each with a member counter and a
 * plus/minus button, plus a trailing empty row for adding. For loaded groups, row index n in te_hd
 * matches column index n in groups; rows past fGrp_len were added on this screen. Plus/minus taps
 * change only the rows, while confirmed dialogs can delete or merge at once. Save then creates,
 * deletes, renames and offers to merge groups through the content resolver. Member counts come
 * from contact group memberships (dbN 0) and from task categories (dbN 2).
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.VAR_String;
import com.belbelor.account;
import com.belbelor.android.choice.base_choice;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.dat_entry;
import com.belbelor.enabled;
import com.belbelor.setup;
import com.belbelor.tokens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;

public class settings_groups extends Activity implements View.OnClickListener
{
	private static final String TAG_C = "com.belbelor.android.settings_groups";
	private static final String  TAG_S(String s)  { return TAG_C+"." + s; }
	/**
	 * Passed to util.BlkView when each row's counter view is built.
	 */
	private static final int CNT_FIELD = 55;
	private String getResString(int id) { return util.RS(this,id); }
	/**
	 * Columns of the loaded groups, each with one value per group: column 0 holds the group ids
	 * and column 4 the descriptions. It stays null when onCreate returns before loading.
	 */
	private dat_entry groups[];
	private LinearLayout entryLayout;
	private ContentResolver fResolver;

	/**
	 * Rows in display order. An entry is null where util.Get_Group gave no group, which keeps the
	 * indices aligned with groups; the last entry is the empty add row.
	 */
	private ArrayList<TEdit> te_hd;
	/**
	 * Walks the list linearly; returns null when n is past the end or the slot holds a null row.
	 */
	private TEdit getEditAt(int n)
	{
		int i = 0;
		ListIterator<TEdit> g = te_hd.listIterator();
		while (g.hasNext())
		{
			TEdit te = g.next();
			if (i++==n) return te;
		}
		return null;
	}

	
	/**
	 * Number of loaded groups, counted from the id column; 0 before loading.
	 */
	private int fGrp_len()
	{
		return groups==null ? 0 : groups[0].value.length;
	}
	private boolean fGrp_inRange(int n) 
	{ 
		return n>=0 && n<fGrp_len(); 
	}
	private String getGroupId(int n)
	{ 
		if (fGrp_inRange(n)) return groups[0].value[n]; 
		return null;
	}
	
	private boolean doEdit(int n)
	{
		return doEdit(getEditAt(n));
	}
	/**
	 * A row is editable exactly when its title is the single space that AddGroupEntry writes for
	 * editable groups, because read-only rows carry their name in the title. Null rows count as
	 * read-only.
	 */
	private boolean doEdit(TEdit te)
	{
		if (te==null) return false;
		return SDK_util.eq(te.title.getText().toString()," ");
	}
	private String OrigNm(int n)
	{
		return OrigNm(getEditAt(n));
	}
	private String OrigNm(TEdit te)
	{
		return te==null ? "" : te.field1_orig;
	}
	private String New_Nm(int n)
	{
		return New_Nm(getEditAt(n));
	}
	/**
	 * Editable rows give their trimmed typed text, read-only rows their original name, and null
	 * rows "".
	 */
	private String New_Nm(TEdit te)
	{
		return doEdit(te) ? SDK_util.CutSpec(util.EditText_CutSP(te.field1),true,false) : OrigNm(te);
	}
	
	/**
	 * Returns the index of the first other row whose current name equals row n's, ignoring case,
	 * or -1 when row n's name is empty or unique. Example: rows "Work", "Home", "work" give
	 * DupGroup(0)=2 and DupGroup(2)=0. Rows with an empty name never match.
	 */
	private int DupGroup(int n)
	{
		String bN1 = New_Nm(n);
		if (!SDK_util.empty(bN1))
		{
			String bI;
			int i = -1;
			ListIterator<TEdit> g = te_hd.listIterator();
			while (g.hasNext())
			{
				TEdit te = g.next();
				i++;				
				if (i!=n)
				{
					bI = New_Nm(te);
					if (!SDK_util.empty(bI))
					{
						if (SDK_util.eqIgnore(bI,bN1)) return i;
					}
				}
			}
		}
		return -1;
	}
	/**
	 * Addresses loaded group n through the sync-adapter form of the group URI for that group's
	 * account; callers only pass indices inside fGrp_inRange.
	 */
	private Uri GroupUri(int n)
	{
		account acc = new account(groups,n,true,false);
		String id=getGroupId(n);
		return Uri.withAppendedPath(util.SyncAdapterUri(CC.GROUP_URI,acc,true),id);
	}
	/**
	 * Writes title g and description d to a loaded, editable group. util.SetGroupTitle decides
	 * whether there is anything to write, and no update is sent when it returns false. Rows added
	 * on this screen are skipped because they have no group id.
	 */
	private void ChangeGroupName(int n, String g, String d)
	{
		String TAG = TAG_S("ChangeGroupName");
		if (doEdit(n) && fGrp_inRange(n))
		{
			ContentValues cv = new ContentValues();
			if (util.SetGroupTitle(cv,g,d))
			{
				Uri uU = GroupUri(n);
				int rslt = fResolver.update(uU,cv,null,null);
				util.Log_i(TAG,"rslt="+rslt);
			}
		}
	}
	/**
	 * With doDel, the group is deleted in the provider first, and the row is cleared and hidden
	 * only if a row was deleted. Without doDel, only the row is cleared and hidden; Save later
	 * finds it hidden with an empty name and deletes it. Returns the number of deleted rows.
	 */
	private int DelGroup(int n, boolean doDel)
	{
		int nDel = 0;
		if (doDel && fGrp_inRange(n))
		{
			Uri u = GroupUri(n);
			nDel = fResolver.delete(u,null,null);
		}
		if (nDel>0 || !doDel)
		{
			TEdit te = getEditAt(n);
			te.field1.setText("");
			util_disp.VisibleGone(te.blk,false);
		}
		return nDel;
	}
	/**
	 * Deletes group n only if it is editable and has neither contact members nor tasks carrying
	 * its id. Returns whether it was empty, whatever the delete removed.
	 */
	private boolean DelEmptyGroup(int n)
	{
		boolean emp = doEdit(n) && GroupCnt(0,n)==0 && GroupCnt(2,n)==0;
		if (emp) DelGroup(n,true);
		return emp;
	}
	private cur_util GetMembers(int dbN, int n)
	{
		return GetMembers(dbN,getGroupId(n),null);
	}
	/**
	 * For contacts, selects group-membership data rows, narrowed to group rowID and to raw contact
	 * id when these are non-empty. A null rowID, as for added rows, or any other dbN wraps a null
	 * cursor.
	 */
	private cur_util GetMembers(int dbN, String rowID, String id)
	{
		Cursor cur=null;
		if (rowID!=null) switch (dbN)
		{
			case 0: // Phone
			{
				String sel  = util.Mime("vnd.android.cursor.item/group_membership");
				if (!SDK_util.empty(rowID))
					sel += " AND "+SDK_util.Ass("data1",rowID);
				if (!SDK_util.empty(id))
					sel += " AND "+SDK_util.Ass("raw_contact_id",id);
				cur = fResolver.query(CC.CC_URI,CC.PROJ_CC,sel,null,null);
				break;
			}
			case 2: // tasks
			{
				// This selects every task of the current account, not only this group's tasks.
				// GroupCnt and MergeGroups filter them by category.
				String sel = util.fCurAcc.sel();
				cur = fResolver.query(util.TASKS_URI(),util.PROJ_TASKS,sel,null,null);
				break;
			}
			default:
				break;
		}
		return new cur_util(cur);
	}

	/**
	 * A negative count hides the counter, as for fresh rows before counting; zero shows a plain
	 * "0", and positive counts are shown active. The colour falls back to the title colour when
	 * the counter colour is transparent.
	 */
	private void SetCnt(TEdit te, int cnt)
	{
		if (te==null) return;
		int col = setup.counterColor;
		if (col==Color.TRANSPARENT) col=setup.titleColor;
		TextView v = te.title2;
		v.setText(cnt>=0 ? ""+cnt : "0");
		util.ActiveView(v,cnt>0,false,col);
		util_disp.Visible(v,cnt>=0);
	}
	
	/**
	 * Case-insensitive test against a comma-separated list: "3,12" contains "12" but not "1".
	 */
	private boolean Contains(String cat, String cmp)
	{
		tokens t = new tokens(cat,",");
		while (t.NextToken())
		{
			String s = t.token;
			if (SDK_util.eqIgnore(s,cmp))
				return true;
		}
		return false;
	}
	/**
	 * Contacts count as the membership rows found. Tasks are recounted as those whose categories
	 * list this group's id, and count zero while enabled.tasksGroups is off. The cursor is closed
	 * first, and the row's counter is updated only for the store in util.fCurDBn, so counting the
	 * other store leaves the display alone.
	 */
	private int GroupCnt(int dbN, int n)
	{
		cur_util cu = GetMembers(dbN,n);
		int cnt = SDK_util.max(cu.cnt,0);
		if (cnt>0) switch (dbN)
		{
			case 2: //task
			{
				cnt = 0;
				if (!enabled.tasksGroups) break;
				String cmp = getGroupId(n);
				while (cu.CStep())
				{
					String vs = cu.Dat_cat();
					if (Contains(vs, cmp)) cnt++;
				}
				break;
			}
		}
		cu.CClose();
		if (dbN==util.fCurDBn) 
			SetCnt(getEditAt(n),cnt);
		return cnt;
	}


	/**
	 * Rebuilds the category list with group rJ replaced by rI, as sorted numbers. Example: cat
	 * "9,7,5", rI "2", rJ "7" keeps 9 and 5, adds 2, sorts to 2,5,9, joins them with commas into
	 * "2,5,9" and returns true. When the rebuilt text equals the old one, cat is left unchanged
	 * and false is returned.
	 */
	private boolean ChangeCategories(VAR_String cat, String rI, String rJ)
	{
		ArrayList<Integer> iL = new ArrayList<Integer>();
		tokens t = new tokens(cat.value,",");
		while (t.NextToken())
		{
			if (!SDK_util.eq(t.token,rJ))
				util.UniqueAdd(iL,SDK_util.atoi(t.token));
		}
		util.UniqueAdd(iL,SDK_util.atoi(rI));
		Collections.sort(iL);
		String v = "";
		ListIterator<Integer> gI = iL.listIterator();
		while (gI.hasNext())
		{
			int token = gI.next();
			v = SDK_util.Combine(v,",",""+token);
		}
		boolean rslt = !SDK_util.eq(cat.value,v);
		if (rslt) cat.value = v;
		return rslt;
	}
	/**
	 * Moves the contacts and tasks of one group into the other, then deletes the source and writes
	 * the kept group's current name when it is editable. Both counters are refreshed last so the
	 * kept row shows the combined members.
	 */
	private void MergeGroups(int i, int j)
	{
		MergeGroups(0,i,j);
		MergeGroups(2,i,j);
		// The members went into the read-only group, if j is one (see below), so the other is
		// the one deleted.
		if (!doEdit(j))
		{
			int tmp = i;
			i = j;
			j = tmp;
		}
		ChangeGroupName(i, New_Nm(i), getEditAt(i).dsc);
		DelGroup(j,true);
		GroupCnt(0,i);
		GroupCnt(2,i);
	}
	
	/**
	 * Re-points the members of group j to group i in one store; the swap matches the one in the
	 * caller, so both stores move in the same direction.
	 */
	private void MergeGroups(int dbN, int i, int j)
	{
		String TAG = TAG_S("GroupMerge");
		if (!doEdit(j))
		{
			int tmp = i;
			i = j;
			j = tmp;
		}
		String rI = getGroupId(i);
		String rJ = getGroupId(j);
		util.Log_i(TAG,"j -> i: "+rJ+" -> "+rI);
		cur_util cu = GetMembers(dbN,j);
		while (cu.CStep())
		{
			String id = cu.Dat("_id");
			switch (dbN)
			{
				case 0: //phone
				{
					String rawJ = cu.Dat("raw_contact_id");
					String rowJ = cu.Dat("data1");
					util.Log_i(TAG,
							"n="+cu.n+" id="+id+" rawJ="+rawJ+" "+rowJ+" => "+rI);
					// Memberships this raw contact already has in group i are removed first, so
					// re-pointing j's row at rI does not put the contact into i twice.
					cur_util cuI = GetMembers(dbN,rI,rawJ);
					while (cuI.CStep())
					{
						// delete all memberships in i
						String idI = cuI.Dat("_id");
						Uri u = Uri.withAppendedPath(CC.CC_URI, idI);
						int nDel = fResolver.delete(u, null, null);
						util.Log_i(TAG,
								"nDel="+nDel+" row="+cuI.Dat("data1")+" / idI="+idI);
					}
					// The membership row of j is kept and moved by setting its group id to rI.
					ContentValues cv = new ContentValues();
					cv.put("data1",rI);
					Uri u = Uri.withAppendedPath(CC.CC_URI, id);
					int rslt = fResolver.update(u, cv, null, null);
					util.Log_i(TAG,"rslt="+rslt);
					break;
				}
				case 2: //tasks
				{
					VAR_String cat = new VAR_String(cu.Dat_cat());
					util.Log_i(TAG,SDK_util.Apo("cat (v)",cat.value)+" "+cu.Dat_acc().disp());
					// Only the tasks of group j are moved; the cursor holds every task of the account.
					boolean chg = Contains(cat.value,rJ) && ChangeCategories(cat,rI,rJ);
					util.Log_i(TAG,SDK_util.Apo("cat (n)",cat.value)+" "+chg);
					// Only tasks whose category list actually changed are written back.
					if (chg)
					{
						ContentValues cv = new ContentValues();
						cv.put("categories",cat.value);
						Uri u = Uri.withAppendedPath(util.TASKS_URI(),id);
						int rslt = fResolver.update(u,cv,null,null);
						util.Log_i(TAG,"rslt="+rslt);
					}
					break;
				}
			}
		}
	}
	private void DispPM_Off() { DispPM(-1,false); }
	/**
	 * Sets each editable row's icon: minus for every row but the last, plus for the last (the add
	 * row), using the focus variant for row n when focus is set. Read-only rows keep their blank
	 * icon, and DispPM_Off clears the focus everywhere.
	 */
	private void DispPM(int n, boolean focus)
	{
		int i = -1;
		ListIterator<TEdit> g = te_hd.listIterator();
		while (g.hasNext())
		{
			TEdit te = g.next();
			i++;
			if (doEdit(i))
			{
				boolean f =  focus && i==n;
				int id;
				if (g.hasNext()) 
					id = f ? R.drawable.icon_minus_focus : R.drawable.icon_minus;
				else
					id = f ? R.drawable.icon_plus_focus : R.drawable.icon_plus;
				te.img.setImageResource(id);
			}
		}
	}
	
    /**
     * Dispatches on the clicked view. Cancel finishes without writing, Save runs its passes over
     * the rows, a counter tap recounts that row, and any other view goes to PlusMinus.
     */
    @Override
    public void onClick(View v) 
    { 
    	String TAG = TAG_S("onClick");
    	int i,j;
    	boolean done = true;
    	if (v!=findViewById(R.id.cancel))
    	{
    		if (v==findViewById(R.id.save))
    		{
    			util.Log_i(TAG,"save");
    			TEdit te;
    			
    			ListIterator<TEdit> g;
    			i = -1;
    			// add all new groups
    			g = te_hd.listIterator();
    			while (g.hasNext())
    			{
    				te = g.next();
    				i++;
    				String grp = New_Nm(te);
    				// Only rows beyond the loaded groups are created, and only when the name is
    				// unique. groups is not reloaded, so these rows stay outside fGrp_inRange; the
    				// created name is kept as the row's original, so a Save pressed again after a
    				// dialog does not create it twice.
    				if (!SDK_util.empty(grp) && !fGrp_inRange(i) && DupGroup(i)<0 && !SDK_util.eq(grp, OrigNm(te)))
    				{
    					util.CreateGroup(this, util.fCurAcc, grp, te.dsc);
    					te.field1_orig = grp;
    				}
    			}
    			
    			// delete empty duplicates
    			i = -1;
    			// In a duplicate pair, an empty side is deleted, j tried before i; the deleted
    			// row's text is cleared, so it no longer matches later rows. Pairs where both
    			// sides have members are left for the merge pass.
    			g = te_hd.listIterator();
    			while (g.hasNext())
    			{
    				te = g.next();
    				i++;
    				j = DupGroup(i);
    				if (j>=0)
    				{
            			// delete one of dup
    					util.Log_i(TAG,"DUP i="+i+" j="+j+SDK_util.ApoSl("b",New_Nm(te)));
    					if (!DelEmptyGroup(j))
    						if (DelEmptyGroup(i))
    							;
    				}
    			}

    			// change all names
    			i = -1;
    			g = te_hd.listIterator();
    			while (g.hasNext())
    			{
    				te = g.next();
    				i++;
    				if (doEdit(i))
    				{
    					String old_grp = OrigNm(i);
    					String new_grp = New_Nm(te);
    					// An editable row with no name but an original name is a deletion. A row
    					// still visible was blanked by typing, so the user is asked and Save
    					// stops; the remaining passes run only when Save is pressed again. A row
    					// hidden by the minus button is deleted directly.
    					if (SDK_util.empty(new_grp))
    					{
    						if (!SDK_util.empty(old_grp))
    						{
    							boolean vis = util_disp.IsVisible(te.blk);
    							if (vis) 
    							{
    								// ask: DelGroup
     			        			new del_group().call(this,i,true);  									
    								return; // done
    							}
    							// remove from DB

    							DelGroup(i,true);
    							util.Log_i(TAG,"EMTPY: i="+i+SDK_util.ApoSl("old_grp",old_grp)+" vis="+vis);
    						}
    					}
    					
    					else if (!SDK_util.eq(old_grp,new_grp) || !SDK_util.eq(te.dsc_orig,te.dsc)) 
    					{
    						// Renames when the name or the description changed; ChangeGroupName
    						// ignores rows added on this screen, which the first pass has already
    						// created.
    						ChangeGroupName(i, new_grp, te.dsc);
        					util.Log_i(TAG,"DIFF i="+i+SDK_util.ApoSP("old_grp",old_grp)+SDK_util.ApoSP("new_grp",new_grp));
    					}
    				}
    			}
    			
    			// merge groups with same name
    			i = -1;
    			// Only the first remaining duplicate pair is offered for merging; Save has to be
    			// pressed again for further pairs and to finish.
    			g = te_hd.listIterator();
    			while (g.hasNext())
    			{
    				te = g.next();
    				i++;
    				j = DupGroup(i);
    				if (j>=0)
    				{
    					util.Log_i(TAG,"MERGER: "+SDK_util.Apo(New_Nm(te)));
    					new merge_groups().call(this,i,j);
    					return;
    				}
    			}
        		setResult(RESULT_OK, new Intent());
    			finish();
    		}
    		else // button pressed
    		{
    			// A tap on a row's counter recounts that row for the current store and bypasses
    			// PlusMinus.
    			i = -1;
    			ListIterator<TEdit> g_btu = te_hd.listIterator();
    			while (g_btu.hasNext())
    			{
    				TEdit te = g_btu.next();
    				i++;
    				if (te!=null && te.title2 == v)
    				{
						GroupCnt(util.fCurDBn,i);
						done = false;
    					break;
    				}
    			}
    			// After a plus/minus tap, all editable names are normalised and the icons lose
    			// their focus.
    			if (done && PlusMinus(v))
    			{
    				AdaptAll();
    				DispPM_Off();
    			}
    		}
    	}
    	else // cancel
    	{
    		util.Log_i(TAG,"cancel");
    		setResult(RESULT_OK, new Intent());
    		finish();
    	}
    }
    
    /**
     * Finds the row whose button was tapped and focuses its icon. Read-only rows only show a
     * notice. On the add row, a non-empty unique name is accepted by showing its counter as 0 and
     * appending a new empty row, so the group is created only at Save. Any other row opens the
     * delete dialog without deleting in the provider. Returns whether the view was a row button.
     */
    private boolean PlusMinus(View v)
    {
    	boolean rslt = false;
		int i = -1;
		ListIterator<TEdit> g_but = te_hd.listIterator();
    	int j;
		while (g_but.hasNext())
		{
			TEdit te = g_but.next();
			i++;
			if (te!=null && te.img == v)
			{
				rslt = true;
				String b = New_Nm(i);
				DispPM(i,true);
				if (!doEdit(i)) // READ-ONLY !
				{
					new ok_finish().call(this,R.string.group_readonly,SDK_util.Apo(b));
				}
				else if (!g_but.hasNext()) // "+"
				{
					if (SDK_util.empty(b)) // empty GROUP NAME
						new ok_finish().call(this,R.string.account_nogroup);
					else if ((j=DupGroup(i)) >= 0) // DUP
						new ok_finish().call(this,R.string.group_duplicate,SDK_util.Apo(New_Nm(j)));
					else
					{
						SetCnt(te,0);
						AdaptAll();
						AddGroupEntry("","");
						break;
					}
				}
				else // "-"
				{
        			new del_group().call(this,i,false);
				}
				break;
			}
		}
		return rslt;
    }

    /**
     * Passes each editable row's name and description through util.SetGroupTitle, which can change
     * either through the VAR_String holders. The results are written back into the field and into
     * dsc before recolouring.
     */
    private void AdaptAll()
    {
    	VAR_String grpV;
    	ListIterator<TEdit> g = te_hd.listIterator();
    	while (g.hasNext())
    	{
    		TEdit te = g.next();
    		if (te!=null && doEdit(te))
    		{
    			grpV = new VAR_String(New_Nm(te));
    			VAR_String dscV = new VAR_String(te.dsc);
    			util.SetGroupTitle(grpV,dscV);
    			te.field1.setText(grpV.value);
    			te.dsc = dscV.value;
    			util.Log_i("AdaptAll",SDK_util.Apo("grpV",grpV.value)+SDK_util.ApoSl("dscV", dscV.value));
    			AdaptColor(te);
    		}
    	}
    }
    
    /**
     * System-group descriptions and the starred group mark a group read-only.
     */
    private boolean doEdit(String dsc)
    {
		return !dsc.startsWith("System Group: ") && !dsc.equals("Starred in Android");
    }
    /**
     * Editable names are coloured by description prefix: blue for external, red for account,
     * otherwise black. Read-only rows show the name in bold in the title and hide the edit field.
     */
    private void AdaptColor(TEdit te)
    {
    	if (doEdit(te.dsc))
    	{
    		int col = Color.BLACK;
    		if (te.dsc.startsWith("External: ")) col=Color.BLUE;
    		else if (te.dsc.startsWith("Account: ")) col=Color.RED;
    		te.field1.setTextColor(col);
    	}
    	else
    	{
    		te.title.setTypeface(null,Typeface.BOLD);
    		util_disp.Visible(te.field1,false);
    	}
    	
    }
    
    /**
     * Read-only groups get their name in the title and a 1-wide field; editable ones get a
     * single-space title, which doEdit(TEdit) tests, and a 190-wide field. The counter is inserted
     * at the front of the row's block and starts hidden. The button goes at the end, blank for
     * read-only rows, plus for an empty name and minus otherwise. Rows are appended, so calls must
     * follow group order.
     */
    private void AddGroupEntry(String grp, String dsc)
    {
    	String title =" ";
    	int w = 190;
    	if (!doEdit(dsc))
    	{
    		title = "   "+grp; // overwrite TextView
    		w=1;
    	}
    	TEdit te = new TEdit();
		util.AddEditEntry(this,entryLayout,te,title,grp,true,w,205);
		te.dsc = dsc;
		te.dsc_orig = dsc;
		AdaptColor(te);
		
		// counter
		TextView cntV = util.BlkView(this,"",20,CNT_FIELD,40,true,true);
		te.title2 = cntV;
		SetCnt(te,-1);
		
		// add
		util_disp.setPadding(this,cntV,0,0,0,0);
		cntV.setGravity(Gravity.RIGHT);
		te.blk.addView(cntV,0);
		cntV.setOnClickListener(this);

		// pluszeichen		
		int id = !doEdit(dsc) ? R.drawable.icon_none : SDK_util.empty(grp) ? R.drawable.icon_plus : R.drawable.icon_minus;
        ImageButton ib = util.ImgButton(this,id);
    	te.img = ib;
        ib.setOnClickListener(this);
    	util_disp.setPadding(this,ib,11,2,15,2);
    	te.blk.addView(ib);
		te_hd.add(te);
    }
    
	/**
	 * Returns before loading when there is no current account or its any flag is set, leaving
	 * groups null and no rows. Otherwise one row is built per group, with a null placeholder where
	 * util.Get_Group gives null, each counted for the current store, followed by the empty add
	 * row.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		String TAG = TAG_S("onCreate");
	    util.Log_i_BEGIN(TAG);
	    te_hd = new ArrayList<TEdit>();
	    fResolver = getContentResolver();
	    main_util.CheckEngineConnected(this,true,true);
	    enabled.tsync_blocked = true;
	    screenshot.prep(this);	    
	    setContentView(R.layout.settings_groups);
	    util.ClrSyncTxt();
	    util_disp.Title(this);
	    util.ClickerCancel(this);
	    util.ClickerSave(this);
	    screenshot.curTitle();
	    util_disp.SetTextView(this,R.id.group_name,util.fCurTitle);
	    if (util.fCurAcc==null)
	    {
	    	return;
	    }
	    if (util.fCurAcc.any) 
	    {
	    	return;
	    }
		
		// all group entries
		groups = util.Get_Groups(util.fCurAcc);
	    util.DispEntries(TAG,groups);
	  	entryLayout = (LinearLayout)findViewById(R.id.grp_entry);
	    int gLen = fGrp_len();
	  	for (int i=0; i<gLen; i++)
	  	{
	  		String grp = util.Get_Group(groups,i);
	  		if (grp==null) { te_hd.add(null); continue; }
	  		String dsc = groups[4].value[i];
	    	AddGroupEntry(grp,dsc);
	    	GroupCnt(util.fCurDBn,i);
	  	}
	  	AddGroupEntry("","");
	}
	/**
	 * Resets all plus/minus icons to their unfocused form.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		String TAG = TAG_S("onResume");
	    util.Log_i_BEGIN(TAG);
		screenshot.start();
    	DispPM_Off();
	    util.Log_i_END(TAG);
	}
	
	/**
	 * Asks whether to merge rows fI and fJ, stored because the answer arrives later in DoClick.
	 * The first choice merges; the second choice and Back only clear the icon focus.
	 */
	class merge_groups extends base_choice
	{
		int fI, fJ;
		public void call(Activity a, int i, int j)
		{
			fI=i;
			fJ=j;
			String title = getResString(R.string.mergegroups);
			title = title.replace("%1",SDK_util.Apo(New_Nm(i)));
			CharSequence[] array = 
			{
				a.getText(R.string.mergegroups_yes),
				a.getText(R.string.mergegroups_no),
			};
			assign(a,title,array,1);
			sel_call();
		}
		@Override
		protected void DoClick(int num)
		{ 
			DispPM_Off();
			if (num==0) MergeGroups(fI,fJ);
		}
		@Override
		protected void DoKey_Back() { DoClick(1); }		
	}
	
	/**
	 * Confirms deleting row n, passing doDel on to DelGroup. Counting contacts and tasks also
	 * refreshes the row counter, and a group with no members is handled without a dialog.
	 */
	class del_group extends base_choice
	{
		boolean doDel;
		int n;
		int cntC, cntT;
		private void DelThisGroup() 
		{
			DelGroup(n,doDel);
		}
		/**
		 * Builds the member summary: cntC 1 and cntT 3 give the singular contact word and the
		 * plural tasks word joined by " / ", while a zero count gives an empty part.
		 */
		private String Combi()
		{
			String sC = cntC==0 ? "" : cntC+" "+getResString(cntC==1?R.string.contact:R.string.contacts);
			String sT = cntT==0 ? "" : cntT+" "+getResString(cntT==1?R.string.task:R.string.tasks);
			return SDK_util.Combine(sC," / ",sT);
		}
		/**
		 * Falls back to the original name, because a row the user blanked has no current name.
		 */
		private String quotedGroupName()
		{
			String grp = New_Nm(n);
			if (SDK_util.empty(grp)) grp = OrigNm(n);
			return SDK_util.Apo(grp);
		}
        public void call (Activity a, int n_, boolean doDel_)
        {
        	doDel = doDel_;
        	n = n_;
        	cntC = GroupCnt(0,n);
        	cntT = GroupCnt(2,n);
        	int cnt = cntC + cntT;
        	if (cnt==0) DelThisGroup(); // no dialog
        	else
        	{
        		int id = cnt==1 ? R.string.delgroup_item : R.string.delgroup_items;
        		CharSequence[] array = 
        		{
        			a.getText(R.string.delgroup_yes),
        			a.getText(R.string.delgroup_no),
        		};
        		assign(a,id,Combi(),quotedGroupName(),array,1);
        		sel_call();
        	}
        }
        @Override
        protected void DoClick(int num)
        { 
        	DispPM_Off();
        	if (num==0) DelThisGroup();
        }
        @Override
        protected void DoKey_Back() { DoClick(1); }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	    util.Log_i(TAG_S("onConfigurationChanged"),"");
	}
	
	@Override
	protected void onDestroy() 
	{
	  super.onDestroy();
	  util.Log_i(TAG_S("onDestroy"),"");
	}

}
