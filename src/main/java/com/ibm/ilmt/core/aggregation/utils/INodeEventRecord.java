/*
 * Defines a node event record: it has a timestamp used for sorting, node and product ids, and a
 * check for zero. It computes deltas against another record with the help of two IHWM values, and
 * builds prepared statements that select products and events for a group and aggregation type.
 * clone is declared public so implementations can be copied through the interface type.
 */
package com.ibm.ilmt.core.aggregation.utils;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.util.aggregation.AggregationType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public interface INodeEventRecord extends Cloneable {

  static final String COPYRIGHT = Copyright.COPYRIGHT;

  /**
   * Redeclared so that clone can be called on the interface type, which Cloneable alone does not
   * allow.
   */
  Object clone();

  /**
   * Returns event time (timestamp). This is used for sorting.
   *
   * @return Timestamp
   */
  Timestamp getEventTime();

  Long getNodeId();

  Long getProductId();

  /**
   * Compares this record with another one, using the two IHWM arguments, and returns an
   * INodeEventRecord.
   */
  INodeEventRecord computeDeltasAndUpdateRecord(INodeEventRecord nodeToCompareTo, IHWM findMaxInBetweenStartHwm, IHWM findMaxInBetweenEndHwm);

  PreparedStatement prepareAndFillSelectAllProductsStatement(Connection connection, IBMAggregationGroup group, AggregationType aggregationType, boolean reAggregationOnDemand) throws SQLException;

  /**
   * Like the products statement, but also takes a parent node id.
   */
  PreparedStatement prepareAndFillSelectAllEventsStatement(Connection connection, long parentNode, IBMAggregationGroup group, AggregationType aggregationType, boolean reAggregationOnDemand) throws SQLException;

  boolean isZero();

}
