package com.belbelor;

/**
 * Stripped mirror for var in IO
 * 
 */
public class VAR_boolean {
	/**
	 * Out-parameter holder. A callee sets value for the caller to read.
	 */
	public boolean value;

    public VAR_boolean(){ value=false; }
    public VAR_boolean(boolean value){ this.value=value; }
} // VAR_boolean
