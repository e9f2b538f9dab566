package com.ibm.ilmt.core.dao.constants;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * A source of software definitions, by its remote id in the host's definition sources.
 */
public enum DefinitionSource {
   IBM_FLEXPOINT(4);

   static final String COPYRIGHT = Copyright.COPYRIGHT;

   private final int id;

   private DefinitionSource(int id) {
      this.id = id;
   }

   public int getId() {
      return id;
   }

   /**
    * @return the id, as it is written into SQL
    */
   @Override
   public String toString() {
      return this.id + "";
   }
}
