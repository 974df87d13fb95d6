/*
 * Declares one logging call that takes a tag and a message string.
 */
package com.belbelor;

public interface interface_log {
    public void Log_t(String tag, String s);
}
