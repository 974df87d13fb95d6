package com.belbelor;

/**
 * Time_BEGIN and Time_END come in pairs with the same label; hash_ops brackets each HashStep this
 * way, keyed by dbN.
 */
public interface interface_reporting {
    public void Time_BEGIN(int dbN, String time);

    public void Time_END(int dbN, String time);

    public void Time_BEGIN(String time);

    public void Time_END(String time);

    public void ReportCleanup(int fOfs, int f2, int f3);

    public void ReportDelete(int fOfs, int f2, int f3);

    public void ReportInsert(int fOfs, int f2, int f3);

    public void ReportBLOB(int fOfs, int f2, int f3, long s1, long s2, boolean write);

    public void ReportRead(int fOfs, int f2, int f3, boolean moolean);

    public void ReportReadNext(int fOfs, int f2, int f3);

    public void ReportTot(int fOfs, int f2);

    public void UpdR(String s);

    public void ReportStep(short f2, short f3, TEngineProgressInfo t);

    public void Wait();
}
