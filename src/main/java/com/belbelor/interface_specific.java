/*
 * Declares three parameterless steps, Step_1 to Step_3; the interface states no order for them.
 */
package com.belbelor;

public interface interface_specific {
    public void Step_1();

    public void Step_2();

    public void Step_3();
}
