/*
 * A choice dialog for the sync mode of the datastore held in ds. The items list 4 modes, or 6 when
 * server modes are on. With mainSw, a leading "---" item toggles the datastore on or off instead
 * of setting a mode.
 */
package com.belbelor.android;

import android.app.Activity;
import android.graphics.Color;

import com.belbelor.R;
import com.belbelor.android.choice.base_choice;
import com.belbelor.datastore;
import com.belbelor.enabled;

class sel_sync extends base_choice
{

boolean		mainSw;
datastore	ds;

sel_sync( Activity activity, boolean aMainSw )
{
mainSw = aMainSw;
int		nModes = enabled.syncModes_server ? 6 : 4;
int		ofs = aMainSw ? 1 : 0;
CharSequence[]	txt = new CharSequence[nModes+ofs];

if( aMainSw )
  txt[0] = "---";
for( int i=ofs; i<nModes+ofs; i++ )
  txt[i] = util.RS( activity, util.SyncModeID(i-ofs) );

assign( activity, R.string.syncmode, txt );
}

@Override
protected void DoKey_Back()
{
}

@Override
protected void DoClick( int which )
{
// Nothing happens until ds has been set on this dialog.
if( ds != null )
  {
  if( mainSw && ( which == 0 ) )
    { ds.enabled = ! ds.enabled; util.ActiveDS( fA, ds );  }
  else
    {
    // The label is read before the index is shifted, because fItemTxt still contains the "---"
    // entry at position 0.
    String	sMode = fItemTxt[which].toString();
    which -= ( mainSw ? 1 : 0 );
    // Mode entries come in pairs that differ only in the force-slow flag; for example, with
    // mainSw, which = 4 becomes 3, giving kForceSlow 1 and kSyncMode 1.
    ds.kForceSlow = which % 2;
    ds.kSyncMode  = which / 2;
    if( mainSw )
      {
      ds.s1_txt = "";ds.s2_txt = sMode;
      util.ActiveTextView( fA, ds.id_s1, ds.s1_txt, ds.enabled, Color.BLACK );
      util.ActiveTextView( fA, ds.id_s2, ds.s2_txt, ds.enabled, Color.BLACK );
      }
    }
  util.UpdateProfile_DB( fA );  
  }
}

}
