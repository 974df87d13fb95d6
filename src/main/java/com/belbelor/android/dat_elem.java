/*
 * Holds a mimeN, dID and arr value with a list of dat_leaf values that starts empty.
 */
package com.belbelor.android;

import java.util.LinkedList;

public class dat_elem {
	public int mimeN, dID, arr;
	public LinkedList<dat_leaf> leaf_hd = new LinkedList<dat_leaf>();
	
	public dat_elem(int mim, int i, int Arr){
		mimeN = mim;
		dID = i;
		arr = Arr;
	}
	
}
