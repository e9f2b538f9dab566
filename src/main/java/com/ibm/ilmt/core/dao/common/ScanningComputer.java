package com.ibm.ilmt.core.dao.common;

/**
 * ScanningComputer VO
 *
 *
 */
public class ScanningComputer {

   /** type of computer identifiers in reportingIdentifiers set to fetch remote ids of bigfix computers */
   public static final String TYPE_BIGFIX = "0";

   /** type of computer identifiers in reportingIdentifiers set to fetch remote ids of disconnected scanning computers */
   public static final String TYPE_DISCONNECTED = "1";

   /**
    * internalId is Disconnected scanning computer id and bigfix key part
    */
   private long internalId;

   /**
    * remoteId is computerID from Bigfix relation table
    */
   private long remoteId;

   /**
    * whether the computer is a disconnected scanning computer
    */
   private boolean disconnected;

   /**
    * @return the internalId
    */
   public long getInternalId() {
      return internalId;
   }

   /**
    * @param internalId
    *           the internalId to set
    */
   public void setInternalId(long internalId) {
      this.internalId = internalId;
   }

   /**
    * @return the remoteId
    */
   public long getRemoteId() {
      return remoteId;
   }

   /**
    * @param remoteId
    *           the remoteId to set
    */
   public void setRemoteId(long remoteId) {
      this.remoteId = remoteId;
   }

   /**
    * @return the disconnected
    */
   public boolean isDisconnected() {
      return disconnected;
   }

   /**
    * @param disconnected
    *           the disconnected to set
    */
   public void setDisconnected(boolean disconnected) {
      this.disconnected = disconnected;
   }

   /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString() {
      return "ScanningComputerVO [internalId=" + internalId + ", remoteId=" + remoteId + ", disconnected=" + disconnected + "]";
   }

}
