package com.belbelor;

/**
 * Stripped mirror for var in IO : for binary operations
 * 
 */
public class VAR_byteArray {
    /**
     * Stays null until a callee assigns an array.
     */
    public byte[] b;
}
