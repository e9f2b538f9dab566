/*
 * Lists the part numbers of a set of products, each marked by whether it is present for one report
 * group. The product ids go into a session temporary table. Its select is appended as the IN list
 * of a fixed query, and the group id is bound as the only parameter. Each result row becomes a
 * PartNumberVO, which carries product name, part number, catalog source and the imported flag.
 */
package com.ibm.ilmt.core.dao.catalog;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SessionTmpTable;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * PartNumber DAO
 */

public class PartNumberDAO extends DAO {

   static final String COPYRIGHT = Copyright.COPYRIGHT;

   /**
    * Takes distinct product and part number pairs, then joins software titles for the product name
    * and catalog part numbers for the source. A left join to current part numbers is limited to
    * the bound report group, so is_imported is 1 when a match exists and 0 otherwise. The text
    * ends at "where apn.product_id" and is only valid SQL once an IN clause is appended.
    */
   private static final String SQL_GET_PART_NUMBERS_FOR_PRODUCTS_AND_REPORT_GROUP = "select " +
         " st.name, " +
         " apn.part_number, " +
         " spn.source, " +
         " case when cpn.part_number is null then 0 else 1 end as is_imported " +
         "from " +
         " (select distinct product_id, part_number from forlmt.part_numbers_v) apn " +
         " join forlmt.software_titles_v st on apn.product_id = st.id " +
         " join forlmt.catalog_part_numbers spn on apn.part_number = spn.name " +
         " left join forlmt.current_part_numbers cpn on apn.part_number = cpn.part_number and cpn.report_group_id = ? " +
         "where apn.product_id ";

   /**
    * Get all the part numbers for given products
    * 
    * @param productIds
    * @param computerGroupId
    * @return list of part numbers
    * @throws IBMSlmException
    */
   public List<PartNumberVO> getPartNumbersForProductsAndReportGroup (Set<Long> productIds, long computerGroupId) throws IBMSlmException {
      // The connection comes from the DAO base class and is not closed here.
      Connection con = this.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      List<PartNumberVO> partNumberVOs = new ArrayList<PartNumberVO>();
      try {
         // The temporary table is filled from productIds and closed when this block ends, after
         // all rows have been read.
         try (SessionTmpTable tmpTable = new SessionTmpTable(con, productIds)) {
            // The IN clause takes its ids from the temporary table's select, so no product id is
            // bound as a parameter.
            StringBuilder sql = new StringBuilder(SQL_GET_PART_NUMBERS_FOR_PRODUCTS_AND_REPORT_GROUP).append(" in ( ")
                  .append(tmpTable.returnSelect()).append(" )");
            stmt = con.prepareStatement(sql.toString());

            // The report group placeholder is the only "?" in the query, so it is index 1;
            // computerGroupId supplies that report group id.
            DBUtility.setLong(stmt, 1, computerGroupId);

            rs = stmt.executeQuery();
            while (rs.next()) {
               PartNumberVO vo = new PartNumberVO();
               vo.setProductName(DBUtility.getString(rs, 1));
               vo.setPartNumber(DBUtility.getString(rs, 2));
               // The catalog source column is stored as the VO description.
               vo.setDescription(DBUtility.getString(rs, 3));
               // Reads the 0 or 1 from the CASE expression as a boolean.
               vo.setIsImported(DBUtility.getBoolean(rs, 4));
               partNumberVOs.add(vo);
            }
         }
      }
      catch (SQLException e) {
         throw SqlUtility.sqlToIBMSlmException(e);

      }
      finally {
         // The statement and result set are not in try-with-resources, so they are closed here on
         // both success and failure.
         DBUtility.close(stmt);
         DBUtility.close(rs);
      }
      // Empty when no product in the set has a part number that joins to a title and a catalog
      // entry.
      return partNumberVOs;
   }

   /**
    * One row of the result, with the imported flag for the requested report group.
    */
   public static class PartNumberVO extends PersistentVO {

      private String productName;
      private String partNumber;
      private String description;
      private boolean isImported;

      /**
       * @return the productName
       */
      public String getProductName() {
         return productName;
      }

      /**
       * @param productName the productName to set
       */
      public void setProductName(String productName) {
         this.productName = productName;
      }

      /**
       * @return the partNumber
       */
      public String getPartNumber() {
         return partNumber;
      }

      /**
       * @param partNumber the partNumber to set
       */
      public void setPartNumber(String partNumber) {
         this.partNumber = partNumber;
      }

      /**
       * getter for parameter description
       * 
       * @return the description
       */
      public String getDescription() {
         return description;
      }

      /**
       * setter for parameter description
       * 
       * @param description the description to set
       */
      public void setDescription(String description) {
         this.description = description;
      }

      /**
       * @return the isImported
       */
      public boolean isImported() {
         return isImported;
      }

      /**
       * @param isImported the isImported to set
       */
      public void setIsImported(boolean isImported) {
         this.isImported = isImported;
      }

      @Override
      public String toString() {
         return "PartNumbersVO [productName=" + productName + ", partNumber=" + partNumber + ", description=" + description + ", isImported=" + isImported + "]";
      }

      /**
       * Combines all four fields with the multiplier 31, and a null string counts as 0.
       */
      @Override
      public int hashCode() {
         final int prime = 31;
         int result = 1;
         result = prime * result + ((description == null) ? 0 : description.hashCode());
         // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
         result = prime * result + (isImported ? 1231 : 1237);
         result = prime * result + ((partNumber == null) ? 0 : partNumber.hashCode());
         result = prime * result + ((productName == null) ? 0 : productName.hashCode());
         return result;
      }

   }
}
