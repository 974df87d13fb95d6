/*
 * Mutable long holder for a key value, zero by default.
 */
package com.belbelor;

public class KeyH {
  public long value;

  public KeyH() {
    value = 0;
  }

  public KeyH(long l) {
    value = l;
  }
}
