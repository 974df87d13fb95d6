package com.belbelor;

// NOTE: this is a default implementation for account handling
// that just prints what it should do on stdout.

class ADefault implements interface_account, syerror {

  static final String AD = "ADefault: ";

  // check if OS supports multiple accounts at all
  public boolean HasAccounts() { return false; };
  // verify accounts, return list if available
  public dat_entry[] Update(int dbN, boolean dbg) { System.out.println(AD + SDK_util.Parans(dbN) + " NOT updated"); return null; };
  /**
   * Stub: account calls only print and return 0, and Update returns null, so callers must accept a
   * null list.
   */
  public short CreateAccount(String aName, String aSubName, String aType, int aColor) { System.out.println(AD + aName + "/" + aType + " NOT created"); return 0; };
  // account deletion: only reported, nothing is deleted
  public short DeleteAccount(String aName, String aSubName, String aType) { System.out.println(AD + aName + "/" + aType + " NOT deleted"); return 0; };

  public void Rearrange(dat_inUse b){  };

} // class ADefault; account handling
