package com.belbelor;

/**
 * Stripped mirror for var in IO for String
 * 
 */
public class VAR_String {
	/**
	 * A callee writes here so the caller sees the result. Defaults to null.
	 */
	public String value;

    public VAR_String(){ value=null; }
    public VAR_String(String value){ this.value=value; }
} // VAR_String
