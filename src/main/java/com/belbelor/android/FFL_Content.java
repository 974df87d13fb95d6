/*
 * Holds a field with its flags and label; disp() leaves out the label part when label is null.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;

class FFL_Content {
    String field; String flags; String label;
    String disp() { return SDK_util.Apo (field) + SDK_util.AssSP ("flags", flags) + (label == null ? "" : SDK_util.ApoSl ("label", label)); }
}
