package com.ibm.ilmt.core.dao.constants;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * Enum for virtualization engines report
 * 
 * 
 */
public enum VMType {
   NODE(0, ""), //Blade
   SHARED_POOL(1, String.valueOf((char)7)), //Shared pool of aix
   LPAR(2, String.valueOf((char)8)), //AIX
   VM(3, String.valueOf((char)11)), //VMware and Vserver
   VIRTUAL_SHARED_POOL(4, ""), //Virtual Shared Pool of nonaix
   RSET(6, String.valueOf((char)13)), //RSET
   DOMAIN(7, String.valueOf((char)8192)), //DOMAIN of Sun and nonaix
      KERNEL_ZONE(8, String.valueOf((char)13)), //Kernel Zone
   CONTAINER(9, String.valueOf((char)13)); //Container

   public static final short SHARE_POOL_FOR_KERNEL_ZONE = 100;

   private final short id;
   private final String charSeparator;
   public static final String COPYRIGHT = Copyright.COPYRIGHT;

   private VMType(int id, String charSeparator) {
      this.id = (short) id;
      this.charSeparator = charSeparator;
   }

   public short getId() {
      return this.id;
   }

   public String getCharSeparator() {
      return this.charSeparator;
   }

   @Override
   public String toString() {
      return this.id + "";
   }


   public static String getCharSeparator(short vmType) {
      for (VMType t : values()) {
         if (vmType == t.getId()) {
            return t.getCharSeparator();
         }
      }
      throw new java.lang.IllegalArgumentException("vmType in input (" + vmType + ") not allowed");
   }
}
