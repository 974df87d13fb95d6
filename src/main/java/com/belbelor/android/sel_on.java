/*
 * A choice dialog that turns on one datastore: its items map, in order, to the datastores among
 * the first nine that are accessible and visible but not enabled.
 */
package com.belbelor.android;

import com.belbelor.android.choice.base_choice;
import com.belbelor.datastore;

class sel_on extends base_choice
{

@Override
protected void DoKey_Back()
{
}

@Override
protected void DoClick( int which )
{
int		n = 0;

for( int i=0; i<9; i++ )
  {
  datastore		ds = datastore.fDB[i];
  if( ds.accessible )
    if( ds.visible )
      if( ! ds.enabled )
        {
        // Counts only the datastores that qualify, so if datastores 2 and 5 qualify, which = 1
        // enables datastore 5, then updates its display and the profile.
        if( n++ >= which )
          { ds.enabled = ! ds.enabled; util.ActiveDS( fA, ds ); util.UpdateProfile_DB( fA ); return; }
        }
  }
}

}
