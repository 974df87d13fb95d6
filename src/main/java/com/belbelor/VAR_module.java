/*
 * Wraps a module reference c. add and remove return DB_NotFound while c is null, but Report and
 * Debug_n0 call c directly. Report always returns 0, and Debug_n0 passes "FilterSupport" or
 * "ContextSupport" depending on asFilter.
 */
package com.belbelor;

/**
 * Stripped mirror for MyContext : debug, ...
 * 
 */
public class VAR_module implements syerror {
	public module c;

	public VAR_module() {
		c = null;
	} // Constructor
	
	public short Report(long aContext, String routine) {
		 c.MyContext(aContext, routine);
		 return 0;
	}
	 
	 public int Debug_n0(long aContext, boolean asFilter, String rules) {
         return c.MyContext(aContext).Debug_n0(asFilter ? "FilterSupport" : "ContextSupport", rules);
	 }

     public short add(
            VAR_long aContext, String contextName, DB_Callback aCB, debug d) {
        return (c == null ? DB_NotFound : c.add(aContext, contextName, aCB, true, d));
    } // add

    public short remove(long aContext) {
        return ((c == null) ? DB_NotFound : c.remove(aContext, true));
    } // remove

} // VAR_module
