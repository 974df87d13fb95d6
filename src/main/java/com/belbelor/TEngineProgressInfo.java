package com.belbelor;

/** Class implementing a progressinfo as received from the engine
 *
 */
public class TEngineProgressInfo {
    /* structure for progress reporting */
    public short eventtype;  /* the event type */
    public int targetID;   /* the object/target to which this event applies */
    public int extra1;  /* content dependent parameter */
    public int extra2;  /* content dependent parameter */
    public int extra3;  /* content dependent parameter */

    /**
     * Every field starts at zero. What extra1 to extra3 mean depends on eventtype.
     */
    public TEngineProgressInfo() {
        this.eventtype = 0;
        this.targetID = 0;
        this.extra1 = 0;
        this.extra2 = 0;
        this.extra3 = 0;
    }
}
