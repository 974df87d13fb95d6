package com.belbelor;

public class MapID {
    /**
     * Fields default to null or 0, so a new instance is an empty mapping.
     */
    public String localID = null;
    public String remoteID = null;
    public short flags = 0;	/* these are module dependent, as an input, they store flags */
    public byte ident = 0;		/* identifier for the caller to know which field when filling/updating a array */
}
