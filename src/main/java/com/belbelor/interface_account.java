package com.belbelor;

public interface interface_account {
    // call this if you changed the order in Inuse
    public void Rearrange(dat_inUse inUse);

    public boolean HasAccounts();

    /**
     * CreateAccount and DeleteAccount return a short status, like the engine calls.
     */
    public short CreateAccount(
        String sName, String userName,
        String pWord, int iAccountType);

    public short DeleteAccount(String sName, String userName, String server);

    public dat_entry[] Update(int iType, boolean order);
}
