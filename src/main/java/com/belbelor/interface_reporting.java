/*
 * Declares reporting hooks. Time_BEGIN and Time_END pairs bracket a named routine, optionally per
 * database number, as hash_ops does around HashStep. The Report* calls pass progress as nth of tot
 * for the cleanup, delete, insert, read and BLOB phases. UpdR, ReportStep and Wait take free text,
 * engine step progress and a wait.
 */
package com.belbelor;

public interface interface_reporting {
    public void Time_BEGIN(int dbN, String routine);

    public void Time_END(int dbN, String routine);

    public void Time_BEGIN(String routine);

    public void Time_END(String routine);

    public void ReportCleanup(int aDBn, int nth, int tot);

    public void ReportDelete(int aDBn, int nth, int tot);

    public void ReportInsert(int aDBn, int nth, int tot);

    /**
     * BLOB progress also carries the added and total byte sizes and whether the transfer is a
     * write.
     */
    public void ReportBLOB(int aDBn, int nth, int tot, long addSize, long totSize, boolean write);

    public void ReportRead(int aDBn, int nth, int tot, boolean extended);

    public void ReportReadNext(int aDBn, int nth, int tot);

    public void ReportTot(int aDBn, int tot);

    public void UpdR(String s);

    public void ReportStep(short err, short stepCmd, TEngineProgressInfo p);

    public void Wait();
}
