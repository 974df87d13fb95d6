package com.belbelor;

interface Organization {
  public static final int TYPE_WORK = 1;
  public static final int TYPE_OTHER = 2;
};
