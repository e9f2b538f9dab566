package com.ibm.ilmt.core.dao.flexpoint;

import com.ibm.ilmt.common.util.copyright.Copyright;

/**
 * The type of a bundle of products (ibm.bundles.type); NONE for a product outside any bundle.
 * The names are those of the bundle-type column of the bundle files.
 */
public enum ProductBundleType {
   NONE(0), FLEXPOINT(1), CLOUDPAK(2);

   static final String COPYRIGHT = Copyright.COPYRIGHT;

   private final short id;

   private ProductBundleType(int id) {
      this.id = (short) id;
   }

   public short getId() {
      return id;
   }
}
