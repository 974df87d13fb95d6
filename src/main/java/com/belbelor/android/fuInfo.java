/*
 * Plain holder of two counters and three flags, all starting at zero or false.
 */
package com.belbelor.android;

public class fuInfo {
    public      int d = 0, v = 0;
    public  boolean atDB = false, eq = false, same = false;

    public      fuInfo() { }
}
