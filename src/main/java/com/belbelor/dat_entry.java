/*
 * One entry pairing an index with an array of string values.
 */
package com.belbelor;

public class dat_entry {
    public int index;
    public String[] value;
}
