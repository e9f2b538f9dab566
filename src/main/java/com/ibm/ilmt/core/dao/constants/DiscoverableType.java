/*
 * Enumerates four kinds of discoverable software item, each bound to a fixed qualified name string
 * that getSuaName returns unchanged.
 */
package com.ibm.ilmt.core.dao.constants;

import com.ibm.ilmt.common.util.copyright.Copyright;

public enum DiscoverableType {
   COMPONENT("SAM::SoftwareComponent"), RELEASE("SAM::SoftwareTitleRelease"), VERSION("SAM::SoftwareTitleVersion"), PRODUCT("SAM::SoftwareTitle");

   static final String COPYRIGHT = Copyright.COPYRIGHT;

   /**
    * Set once per constant by the constructor, so it never changes.
    */
   private final String suaName;

   private DiscoverableType(String suaName) {
      this.suaName = suaName;
   }

   public String getSuaName() {
      return suaName;
   }
}
