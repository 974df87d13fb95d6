/*
 * Holds the widgets for one text-edit row: a title, one or two input fields with their own titles
 * and gaps, two buttons and an image button. The _orig fields keep the description and field
 * values read when the row was created, separate from the live widgets.
 */
package com.belbelor.android;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/* class with a bunch of stuff needed to maintain text-edit-fields */

public class TEdit {
    LinearLayout blk;
    TextView title; // button title, left of line
    TextView gap1;
    EditText field1; // one input field
    Button doit1;
    Button doit2;
    String dsc;
    TextView title2; // in case there are 2 fields, title 2
    EditText field2;
    TextView gap2;
    String dsc_orig; // description as read upon creation
    // field values as read upon creation
    String field1_orig;
    String field2_orig;
    ImageButton img;
}
