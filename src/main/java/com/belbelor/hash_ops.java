package com.belbelor;

//hash functions
public class hash_ops {

    /**
     * n counts every HashStep call, including calls with null text.
     */
    public int n = 0;
    public long h = 0;
    public long po = 1;
    public int dbN;

    public hash_ops(int aDbN)
    {
        
        dbN = aDbN;
        
    }

    // hash over a series of strings: h = h XOR (po * hashCode(aTxt)),
    // po is doubled per step if requested
    public void HashStep(String aTxt, String aOptText, boolean dbl, boolean printHex) {
      // Timing is bracketed per dbN under the label HashStep. A null aTxt leaves h and po
      // unchanged.
      uiapp.fReporting.Time_BEGIN(dbN, "HashStep");

      if (aTxt != null) {
        // hashCode is sign-extended to long; with po at most 2^30 the product stays within a long.
        h = h ^ (po * aTxt.hashCode());
        // po runs 1, 2, 4 up to 2^30, and the next doubling resets it to 1, a cycle of 31 weights.
        if (dbl) {
            po = po * 2;
        }
        // check if we went too far (i.e. 0x80000000 >> 0x00000000)
        // simple solution: reset
        if (po >= 0x80000000L) po = 1;

        if (printHex) {
          String s1 = "";
          if (!SDK_util.empty(aOptText)) {
             s1 = " " + SDK_util.Parans(aOptText);
          }
          uiapp.du.DebugExotic("HashStep", "n=" + this.n + " h=" + this.h + s1 + " " + SDK_util.StrBlk(aTxt,-100,true));
        }
      }
      n += 1;
      uiapp.fReporting.Time_END(dbN, "HashStep");
    }
}
