/*
 * Holds one LogComponent with a use count that callers raise and lower as they take and release
 * it, and the count never drops below zero through these methods.
 */
package com.ibm.log.mgr;

import com.ibm.log.LogComponent;
import com.ibm.log.util.LogUtil;

/**
 * LogManagerConfig keeps a managed object and its use count together.
 */
public class LogManagerConfig {
  private static final String COPYRIGHT =
      "(C) Copyright IBM Corp. 2001.";

  private int inUseCount = 0;
  private LogComponent object = null;

  public LogComponent getObject () {
    return object;
  }

  public void setObject(LogComponent object) {
    this.object = object;
  }

  public int getInUseCount () {
    return inUseCount;
  }

  public void setInUseCount(int count) {
    // A negative count is refused with an error message and the old count kept, so
    // setInUseCount(-1) on a count of 3 leaves it at 3.
    if (count >= 0) {
      inUseCount = count;
    }
    else {
      LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM",
                                         getClass().getName() + ".setInUseCount"));
    }
  }

  public int incrementInUseCount () {
    return ++inUseCount;
  }
  public int decrementInUseCount () {
    // Stops at zero, so a release with nothing in use returns 0 instead of going negative.
    return (inUseCount > 0) ? --inUseCount : inUseCount ;
  }

}
