/*
 * Key and value strings tagged with a one-character mode.
 */
package com.belbelor;

class Pair {

  String key;
  String value;
  char mode;
  Pair(String key, String value, char mode) {
    this.key = key;
    this.value = value;
    this.mode = mode;
  }
};
