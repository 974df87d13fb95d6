package com.belbelor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.belbelor.android.util;

// This is the interface class that handles multiple accounts in the system

class ContactsAccount implements interface_account, syerror {
  // check if OS supports multiple accounts at all
  public boolean HasAccounts() { return true; };

  private static final String TAG = "com.belbelor.ContactsAccount";
  private String fName;
  private String fType;
  private Activity fA;
  private AccountManager am;
  // create account
  public short CreateAccount(String aName, String aSubName, String aType, int aColor) {

    fA = util.validActivity();
    // Without an activity to attach the account UI to, the method returns 404 and nothing is
    // created.
    if (fA == null) return 404;

    fName = aName;
    // The adapted type is used both for the account and for the contacts settings row.
    fType = SDK_util.Com_Belbelor_Adapt(aType);
    final String name = fName;
    final String type = fType;

    util.Log_i(TAG, "Create account " + SDK_util.Parans(aName + " / " + fType) + " now");
    am = AccountManager.get(fA);
    // now run account creation.
    am.addAccount(fType, "synthesis", null, null, fA, new AccountManagerCallback<Bundle>() {
    public void run(AccountManagerFuture<Bundle> result)
    {
      try {
        // getResult throws if the add failed or was cancelled, which skips every step below.
        result.getResult();
        util.Log_i(TAG, "Account created");

        // name and type are this call's, so a second CreateAccount before this callback runs does
        // not change which account is added here.
        Account acc = new Account(name, type) ;
        boolean ok = am.addAccountExplicitly(acc, null, null);
        util.Log_i(TAG, "Account explicitly ok=" + ok);
        // update accounts of datastore 0
        Update(false);

        ContentValues cv = new ContentValues();
        cv.put(ContactsContract.Settings.ACCOUNT_NAME, name);
        cv.put(ContactsContract.Settings.ACCOUNT_TYPE, type);
        // Makes contacts that belong to no group visible for this account.
        cv.put(ContactsContract.Settings.UNGROUPED_VISIBLE, 1);
        fA.getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, cv);
        util.Log_i(TAG, "Update done");
      } catch(Exception e) {
        util.Log_i(TAG, "Exception during account creation: ");
        e.printStackTrace();
      }
    }
  }, null);
    util.Log_i(TAG, "CreateAccount done");

    return 0;
  }; // CreateAccount


  // account deletion: nothing is done
  public short DeleteAccount(String aName, String aSubName, String aType) {
	  return 0;
  };

  // verify accounts, return list if available. pass dbN=0 for initial, attach
  public dat_entry[] Update(int dbN, boolean dbg)
  {

    // dbN must index an existing datastore; 0 is the initial one.
    datastore ds = datastore.fDB[dbN];

    util.Log_i(TAG, "Update " + ds.dsName + " account");
    // Refreshes ds.accounts, which is then returned as is.
    TAccount.GetAccounts(0L,ds);

    return ds.accounts;
  }
  public dat_entry[] Update(boolean dbg) {
    return Update(0, dbg);
  } 


  public void Rearrange(dat_inUse b) { }

}
