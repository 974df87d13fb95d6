/*
 * A plain record of timing counters for one named routine; the constructor sets only the name and
 * the starting milliseconds, and every other counter starts at zero or false.
 */
package com.belbelor.android;

/** maintain some timing info over the course of time */

class TInfo {
    TInfo(final String aRoutine, final long aMillis) {
        routine= aRoutine;
        m= aMillis;
    }

    long m= 0;
    long mTot= 0;
    String routine;
    int nCnt= 0;
    int level= 0;
    int badB= 0;
    int badE= 0;
    boolean done= false;
}
