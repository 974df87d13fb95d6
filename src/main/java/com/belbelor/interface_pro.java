/*
 * Declares one alarm setup call, SetupAlarm, which takes stop and init flags.
 */
package com.belbelor;

public interface interface_pro {
    public void SetupAlarm(boolean stop, boolean init);
}
