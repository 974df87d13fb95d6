/*
 * Integer codes 1 to 3 for anniversary, other and birthday events.
 */
package com.belbelor;

interface Event {
  public static final int TYPE_ANNIVERSARY = 1;
  public static final int TYPE_OTHER = 2;
  public static final int TYPE_BIRTHDAY = 3;
};
