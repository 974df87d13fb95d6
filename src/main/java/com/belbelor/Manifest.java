package com.belbelor;

// permission names
public final class Manifest {
	// compatible permission names
  public static final class permission {
	/**
	 * Keep these strings identical to the com.lorlenex Manifest, which defines the same two names.
	 */
	public static final String READ_ONLY = "com.android.providers.lorlenex.permission.READ_ONLY";
	public static final String WRITE_ONLY = "com.android.providers.lorlenex.permission.WRITE_ONLY";
	};	  
}
