/*
 * Reads and updates rows of ibm.catalog_updates, the metadata for uploaded catalog files.
 * getLatestFile fetches the newest upload of one type into an IBMCatalogVO, and the flexpoint and
 * product bundle getters call it with type 4 or 5. The status column maps to the Status enum. A
 * caller can check isImportPending on the result, run the import, then pass the VO id, an import
 * date and the outcome to updateStatus.
 */
package com.ibm.ilmt.core.dao.catalog;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * DAO for fetching SAM book catalog update file metadata, e.g. version and an import status.
 * 
 * 
 * 
 */
public class IBMCatalogUpdatesDAO extends DAO {

   protected static final short FLEXPOINT_BUNDLE_TYPE = 4;
   protected static final short PRODUCT_BUNDLE_TYPE = 5;

   /**
    * Each id matches a value of the status column. PENDING has a null id, so the lookup map holds
    * a null key and get(null) returns PENDING. An id outside 0 to 3 returns null.
    */
   public enum Status {
      PENDING(null), FAIL(0), SUCCESS(1), PENDING_REIMPORT(2), FAIL_REIMPORT(3);

      private Integer id;

      private static final Map<Integer, Status> lookup = new HashMap<Integer, Status>();

      static {
         for (Status s : values()) {
            lookup.put(s.getId(), s);
         }
      }

      private Status(Integer id) {
         this.id = id;
      }

      public Integer getId() {
         return id;
      }

      public static Status get(Integer id) {
         return lookup.get(id);
      }
   }

   /**
    * Rows are ordered by uploaded_at descending so the first row read is the latest upload; the
    * single parameter is the catalog type.
    */
   private static final String SQL_GET_LATEST_FILE = " select "+ getTopRows(1)+ "\tid, " + " \timported_at," + " \tversion," + " \tstatus,"
         + " \tpath " + " from ibm.catalog_updates " + " where type = ? " + " order by uploaded_at desc"+ fetchFirstRows(1);

   /**
    * Parameters bind in order: imported_at, status, then the row id.
    */
   private static final String SQL_UPDATE_STATUS = " update ibm.catalog_updates set " + " imported_at = ?, " + " status = ? " + " where id = ? ";

   /**
    * @return get the last uploaded flexpoint bundle catalog file
    * @throws IBMSlmException
    */
   public IBMCatalogVO getLatestFlexpointsFile() throws IBMSlmException {
      return getLatestFile(FLEXPOINT_BUNDLE_TYPE);
   }

   /**
    * @return get the last uploaded product bundle catalog file
    * @throws IBMSlmException
    */
   public IBMCatalogVO getLatestProductBundlesFile() throws IBMSlmException {
      return getLatestFile(PRODUCT_BUNDLE_TYPE);
   }

   /**
    * Fetch from DB the last uploaded catalog file meta.
    * 
    * @return file metadata and it's status, if null then there was no upload yet
    * @throws IBMSlmException
    */
   public IBMCatalogVO getLatestFile(short type) throws IBMSlmException {
	  // Stays null when no row of the requested type exists, so callers must handle a null result.
	  IBMCatalogVO result = null;
      try (PreparedStatement pstmt = getConnection().prepareStatement(SQL_GET_LATEST_FILE)) {
         DBUtility.setShort(pstmt, 1, type);

         try (ResultSet rs = pstmt.executeQuery()) {
            if (rs.next()) {
               result = new IBMCatalogVO();
               result.setId(DBUtility.getLong(rs, 1));
               result.setImportedAt(DBUtility.getDate(rs, 2));
               result.setVersion(DBUtility.getString(rs, 3));
               // The status goes through Status.get, so an unrecognized number in the column
               // leaves the VO status null.
               result.setStatus(Status.get(DBUtility.getOptInteger(rs, 4)));
               result.setPath(DBUtility.getString(rs, 5));
            }
         }
      }
      catch (SQLException e) {
         // SQL failures reach callers only as IBMSlmException.
         throw SqlUtility.sqlToIBMSlmException(e);
      }
      return result;
   }

   /**
    * Update import status.
    */
   public void updateStatus(Long id, Date importDate, Status status) throws IBMSlmException {
      try (PreparedStatement stmt = getConnection().prepareStatement(SQL_UPDATE_STATUS)) {
         DBUtility.setDate(stmt, 1, importDate);
         // A null status argument throws NullPointerException here, before the statement runs.
         DBUtility.setInteger(stmt, 2, status.getId());
         DBUtility.setLong(stmt, 3, id);
         // The affected row count is ignored, so an id that matches no row changes nothing and
         // raises no error.
         stmt.executeUpdate();
      }
      catch (SQLException e) {
         throw SqlUtility.sqlToIBMSlmException(e);
      }
   }

   public static class IBMCatalogVO {
      private Long id;
      private Date importedAt;
      private String version;
      private String path;
      private Status status;

      public Long getId() {
         return id;
      }

      public void setId(Long id) {
         this.id = id;
      }

      public String getVersion() {
         return version;
      }

      public void setVersion(String version) {
         this.version = version;
      }

      public String getPath() {
         return path;
      }

      public void setPath(String path) {
         this.path = path;
      }

      public Date getImportedAt() {
         return importedAt;
      }

      public void setImportedAt(Date importedAt) {
         this.importedAt = importedAt;
      }

      public Status getStatus() {
         return status;
      }

      public void setStatus(Status status) {
         this.status = status;
      }

      /**
       * @return if true there is a new catalog file to import (always true when SAM_UPDATE_CATALOG is set)
       */
      public boolean isImportPending() {
         // When the SAM_UPDATE_CATALOG environment variable is present, with any value, an import
         // is reported as pending whatever is stored. Otherwise the row must have no import date
         // and a status of PENDING or PENDING_REIMPORT. For example, FAIL with a null importedAt
         // gives false.
         if (System.getenv("SAM_UPDATE_CATALOG") != null) {
           return true;
         }
         return importedAt == null && (status == Status.PENDING || Status.PENDING_REIMPORT == status);
      }
   }
}
