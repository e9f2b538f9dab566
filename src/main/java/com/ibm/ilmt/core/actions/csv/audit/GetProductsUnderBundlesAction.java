/*
 * Action that asks IBMAuditSnapshotDAO which products fall under the given bundle products for a
 * computer group and date range, grouped by an integer key. Its result has the same type as the
 * map CreateAuditTempTable takes, so it can be passed straight to that action.
 */
package com.ibm.ilmt.core.actions.csv.audit;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.dao.reports.IBMAuditSnapshotDAO;
import com.ibm.ilmt.core.etl.core.actions.AbstractAction;

import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 *  gets the list of included products
 *
 */
public class GetProductsUnderBundlesAction extends AbstractAction {

  /**
   * Class name for logging
   */
  public static final String CLASS_NAME = GetProductsUnderBundlesAction.class.getName();

  /**
   * Member variables
   */
  private Long computerGroupId;
  private Set<Long> bundleProductIds;
  private Date startDate;
  private Date endDate;
  /**
   * Null until doAction has run.
   */
  private Map<Integer, Map<Long, Set<Long>>> metricProductsMap;

  /**
   * No argument is null-checked; every value goes to the DAO as given, including a null group id.
   */
  public GetProductsUnderBundlesAction(Long computerGroupId, Set<Long> bundleProductIds, Date startDate, Date endDate)
  {
    this.computerGroupId = computerGroupId;
    this.bundleProductIds = bundleProductIds;
    this.startDate = startDate;
    this.endDate = endDate;
  }

  @Override
  protected void doAction() throws IBMSlmException {
    LT.enter(CLASS_NAME, "doAction()");

    IBMAuditSnapshotDAO dao = DAOFactory.getOrCreate(IBMAuditSnapshotDAO.class);
    metricProductsMap = dao.findProductsUnderBundles(this.computerGroupId, this.bundleProductIds, this.startDate, this.endDate);

    LT.exit(CLASS_NAME, "doAction()");
  }

  public Map<Integer, Map<Long, Set<Long>>> getMetricProductMap() {
    return this.metricProductsMap;
  }

}
