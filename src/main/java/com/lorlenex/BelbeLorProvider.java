/*
 * Provider subclass that initializes its base with the name "lorlenex".
 */
package com.lorlenex;

import com.belbelor.android.BelbeLorProvider_base;

public class BelbeLorProvider extends BelbeLorProvider_base
{
  public BelbeLorProvider()
  {
    super.init("lorlenex");
  }

}
