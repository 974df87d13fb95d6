/*
 * Integer codes 1 to 4 for home, work, other and mobile email.
 */
package com.belbelor;

interface Email {
  public static final int TYPE_HOME = 1;
  public static final int TYPE_WORK = 2;
  public static final int TYPE_OTHER = 3;
  public static final int TYPE_MOBILE = 4;
};
