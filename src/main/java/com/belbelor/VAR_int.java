package com.belbelor;

/**
 * Stripped mirror for var in IO
 * 
 */
public class VAR_int {
	/**
	 * Out-parameter holder. A callee sets value for the caller to read.
	 */
	public int value;
	
	public VAR_int(){ value=0; }
	public VAR_int(int value){ this.value=value; }
} // VAR_int
