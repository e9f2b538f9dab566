/*
 * A permission whose only accepted name is "config" and whose actions must be absent or empty; any
 * other name or action string is rejected with IllegalArgumentException carrying the bad value.
 */
package com.ibm.log.mgr;

import java.security.BasicPermission;

public class LogPermission extends BasicPermission {
  private static final String COPYRIGHT =
      "(C) Copyright IBM Corp. 2002.";
  private static final long serialVersionUID = -6292364440677065570L;
  public static final String CONFIG_ACTION = "config";

  public LogPermission(String name, String actions) throws IllegalArgumentException {
    super(name);

    if (name != null) {
      if (!name.equals(CONFIG_ACTION)) {
        throw new IllegalArgumentException(name);
      }
    }
    else {
      throw new IllegalArgumentException(name);
    }

    // Null actions pass, so both ("config", null) and ("config", "") build a permission.
    if (actions != null) {
      if (!actions.equals("")) {
        throw new IllegalArgumentException(actions);
      }
    }
  }
}
