/*
 * Declares app-level operations: color picking, showing and writing logs, showing the license,
 * counting tasks, deleting an account's events and tasks, and a ProfileSync call that returns a
 * boolean.
 */
package com.belbelor;

public interface interface_std {
    // color handling
    public void PickColor(int id, boolean sub);

    // app
    public void DispLogs(boolean thisSyncOnly);

    public void WriteLogInfo(short flags, String id, String title, String subTitle, int anIcon, int bgColor, int color, boolean append, String msg);

    public void DispLicense();

    // task functions
    public void UpdateTasksCnt(boolean showDialog);

    public int TasksCnt();

    public int TasksCnt(int savedCount, VAR_String title); // overloaded

    // events
    public int DeleteEvents(account acc, int aBy);

    // tasks
    public int DeleteTasks(account acc);

    public boolean ProfileSync();

}
