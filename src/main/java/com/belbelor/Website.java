package com.belbelor;

/**
 * Defines the vCard Website types
 * 
 */
interface Website
{
  /**
   * Numbered from 1. No type uses 0.
   */
  int TYPE_HOMEPAGE= 1;
  int TYPE_BLOG= 2;
  int TYPE_PROFILE= 3;
  int TYPE_HOME= 4;
  int TYPE_WORK= 5;
  int TYPE_FTP= 6;
  int TYPE_OTHER= 7;
}
