package com.belbelor;

// NOTE: this is a default implementation for the log handler
// that just prints what it should do on stdout.
class LDefault implements interface_log
{
// logging
  public void Log_t(String tag, String txt) {
    // Prints every message, whatever the debug flags, as "tag: text".
    System.out.println(tag + ": "+ txt);
  };
};
