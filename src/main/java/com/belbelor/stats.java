/*
 * Per-sync counters for added, updated, deleted and rejected items, bytes sent and blob bytes;
 * init resets every counter to zero.
 */
package com.belbelor;

public class stats
{
public int added;
public int updated;
public int deleted;
public int rejected;
public int bytesSent;
public int bytesBLOB;
public int total;

public stats ()
	{
	init();
	}

public void init ()
	{
	added     = 0;
	updated   = 0;
	deleted   = 0;
	rejected  = 0;
	bytesSent = 0;
	bytesBLOB = 0;
	total     = 0;
	}

} //stats
