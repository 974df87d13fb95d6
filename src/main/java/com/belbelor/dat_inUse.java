/*
 * Tracks in-use flags, names and categories in parallel arrays of length n, plus a no-match
 * marker; disp prints them to standard output.
 */
package com.belbelor;

public class dat_inUse {

    public int n = 0; /* number of dictionary entries */
    public int nActives = 0;
    public boolean[] inUse;
    public boolean noMatchSw = false;
    /**
     * -1 means no no-match index has been recorded.
     */
    public int noMatchIndex = -1;
    public String[] name;

    public String[] category;
    public String[] cat_old;

    /**
     * All four arrays get length anI and are filled with false or "", so no element is null; a
     * negative anI makes the allocation throw.
     */
    public dat_inUse(int anI) {
        n = anI;
        nActives = 0;

        inUse = new boolean[n];
        name = new String[n];
        category = new String[n];
        cat_old = new String[n];

        for (int i = 0; i < n; i++) {
            inUse[i] = false;
            name[i] = "";
            category[i] = "";
            cat_old[i] = "";
        }

    }

    public void disp() {
        System.out.println("dat_inUse: n=" + n + " noMatchSw=" + noMatchSw + " noMatchIndex=" + noMatchIndex);
        for (int i = 0; i < n; i++) {
            System.out.println("i=" + i + " " + (inUse[i] ? "1" : "0") + " " + SDK_util.Apo(name[i]));
        }
    }
}
