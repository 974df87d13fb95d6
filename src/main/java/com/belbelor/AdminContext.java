/*
 * Holds device and user key strings over the given module's database.
 */
package com.belbelor;

class AdminContext extends enginemodulebase
{
  String fDevKey;
  String fUsrKey;
  AdminContext(module mo)
  {
    super(mo.myDB);
  }
} // class AdminContext
