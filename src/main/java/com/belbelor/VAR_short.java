/*
 * A mutable box for one short, so engine calls can return values through their arguments.
 */
package com.belbelor;

/**
 * Stripped mirror for var in IO
 * 
 */
public class VAR_short {
	/**
	 * Out-parameter holder. A callee sets value for the caller to read.
	 */
	public short value;

	public VAR_short(){ value=0; }
	public VAR_short(short value){ this.value=value; }
}
