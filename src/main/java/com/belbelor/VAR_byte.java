package com.belbelor;

/**
 * Stripped mirror for var in IO : for binary operations
 * 
 */
public class VAR_byte {
	/**
	 * A short, which is wide enough for unsigned byte values 0 to 255.
	 */
	public short value;
	
	public VAR_byte() {
		this.value = 0;
	}
}
