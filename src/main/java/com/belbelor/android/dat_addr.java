/*
 * Holds address parts, each starting as an empty string.
 */
package com.belbelor.android;

public class dat_addr {
	public String addr	 ="",zip	 ="",city	 ="",country="",rem	 ="";
}//dat_addr
//- - - - - - - - - - - - - - - - - - - - - - - -
