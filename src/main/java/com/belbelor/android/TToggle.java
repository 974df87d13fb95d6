/*
 * Groups a toggle button with its title and count labels; count starts at -1.
 */
package com.belbelor.android;

import android.widget.TextView;
import android.widget.ToggleButton;

public class TToggle {
    public ToggleButton tb;
    public TextView tTitle;
    public TextView tCount;
    public int count= -1;
    public int col;
}
