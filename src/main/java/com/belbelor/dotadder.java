/*
 * Marks repeated consecutive texts by adding dots, so identical log lines still look different.
 */
package com.belbelor;

public class dotadder {

	private String ns;
	private int dot_cnt;

	public dotadder() {
		Init();
	}
	
	public void Init() {
		ns = "";
		dot_cnt = 0;
	}
	
	public String Add(String txt) {
		String v = txt;
		if (v.equals(ns) && !v.equals("")) {
			if (dot_cnt>0) {
				v += " ";
				for (int i=0; i<dot_cnt; i++) v += ".";
			}
			// Tracing "a" six times gives "a", "a", "a .", "a ..", "a ...", "a ....", a seventh
			// gives "a ....." and the count wraps back to 0.
			if (dot_cnt<5) dot_cnt++; else dot_cnt = 0;
		} else {
			ns = v; dot_cnt = 0;
        }
		return v;
	}
	
}
