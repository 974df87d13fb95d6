/*
 * Holds one profile row's widgets and name; myProfile maps the name to a profile id, with "current
 * profile" (any case) standing for the caller's current id.
 */
package com.belbelor.android;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbelor.profile;

public class multi_profile {

  TextView gLeft;
  TextView sep1, sep2;
  LinearLayout la_hor;
  Button cProf;
  ImageButton minus;

  String profileName;

  multi_profile() { }
  multi_profile (multi_profile mf) {
       profileName = mf.profileName;
  }
  multi_profile (String pN) { profileName = pN; }

  boolean isCurrent()      { return (profileName.equalsIgnoreCase ("current profile")); }
  int myProfile (int CurrentProfile) { return (isCurrent () ? CurrentProfile : profile.ProfileID (profileName)); }

}
