/*
 * Progress reporter whose timing, count and BLOB hooks all do nothing, so ReportStep is the only
 * hook that produces output.
 */
package com.belbelor;

// NOTE: this is a default implementation for the progress handler
// that prints the session steps on stdout when debugging is on.

class RDefault implements interface_reporting {
  public void Time_BEGIN(String routine) {};
  public void Time_BEGIN(int aDBn, String routine) {};

  public void Time_END(String routine) {};
  public void Time_END(int aDBn, String routine) {};



// progress
  public void Wait() {  };

  /**
   * p may be null while debugging is off, but with any debug flag set its event type, target ID
   * and three extras are read.
   */
  public void ReportStep(short err, short stepCmd, TEngineProgressInfo p) {
    // Any nonzero value of setup.debugFlags enables the print; no single bit is tested.
    if (setup.debugFlags != 0)
      System.out.println("err=" + err + " step=" + stepCmd + " ev=" + p.eventtype + " id=" + p.targetID + " " + p.extra1 + " " + p.extra2 + " " + p.extra3);
  };

  public void UpdR(String txt) {  };

  public void ReportTot(int aDBn, int tot) {  };
  
  public void ReportReadNext(int aDBn, int nth, int tot) {};
  
  public void ReportRead(int aDBn, int nth, int tot, boolean extended) {};
  
  public void ReportCleanup(int aDBn, int nth, int tot) {};
  
  public void ReportInsert(int aDBn, int nth, int tot) {};
  
  public void ReportDelete(int aDBn, int nth, int tot) {};

  /**
   * addSize, totSize and readMode are ignored here, like every other count.
   */
  public void ReportBLOB(int aDBn, int nth, int tot, long addSize, long totSize, boolean readMode) {};

};
