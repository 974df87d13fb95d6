/*
 * Holds one leaf's ID, arr value, string value and byte array as passed in.
 */
package com.belbelor.android;

public class dat_leaf {
	public int     l_ID, l_Arr;
	public String  l_Value;
	public byte [] l_BLOB;
	public dat_leaf(int ID, int Arr, String Value, byte[] BLOB){
		l_ID = ID;
		l_Arr = Arr;
		l_Value = Value; 
		l_BLOB = BLOB;
	}

}
