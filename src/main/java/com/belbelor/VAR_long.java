package com.belbelor;

/**
 * Stripped mirror for var in IO
 * 
 */
public class VAR_long {
	/**
	 * Out-parameter holder. A callee sets value for the caller to read.
	 */
	public long value;

    public VAR_long(){ value=0; }
    public VAR_long(long value){ this.value=value; }
}
