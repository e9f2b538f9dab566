/*
 * Action that loads product bundle licence-use rows for a date range, a bundle type and a set of
 * bundle products. All inputs are set through setters, and the group defaults to the default
 * aggregation group. doAction passes them to IBMAuditSnapshotDAO and stores the result list for
 * getBeans.
 */
package com.ibm.ilmt.core.actions.csv.audit;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.beans.csv.ProductBundleReportBean;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.dao.flexpoint.ProductBundleType;
import com.ibm.ilmt.core.dao.reports.IBMAuditSnapshotDAO;
import com.ibm.ilmt.core.etl.core.actions.AbstractAction;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class GetProductBundleReportAction extends AbstractAction {
    private static final String CLASSNAME = GetProductBundleReportAction.class.getName();
    
    private List<ProductBundleReportBean> beans = null;
    /**
     * Evaluated when the action is created, so the default group id is fixed at construction
     * unless setReportGroupId replaces it.
     */
    private Long computerGroupId = IBMAggregationGroup.getDefaultGroup().getComputerGroupId();
    private Date startDate = null;
    private Date endDate = null;
    /**
     * Must be set before doAction: its getId() is called there, and a null value throws
     * NullPointerException.
     */
    private ProductBundleType productBundleType = null; 
    /**
     * Null unless set, and passed as is to the DAO together with the dates, which are also null by
     * default.
     */
    private Set<Long> bundleProductIds;
    
    public List<ProductBundleReportBean> getBeans() {
        return beans;
    }
    
    @Override
    protected void doAction() throws IBMSlmException{
        LT.enter(CLASSNAME, "doAction");      
        IBMAuditSnapshotDAO dao = DAOFactory.getOrCreate(IBMAuditSnapshotDAO.class);
        // The bundle type is passed by its id, not as the object itself.
        beans = dao.getLicenseUseForProductBundleReport(startDate, endDate, computerGroupId, productBundleType.getId(), bundleProductIds);
        LT.exit(CLASSNAME, "doAction");     
    }
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setProductBundleType(ProductBundleType productBundleType) {
        this.productBundleType = productBundleType;
    }
    public void setReportGroupId(long reportGroupId) {
        LT.enter(CLASSNAME, "setReportGroupId"); 
        this.computerGroupId = reportGroupId;
        LT.exit(CLASSNAME, "setReportGroupId");
    }
    public void setBundleProductIds(Set<Long> bundleProductIds) {
        this.bundleProductIds = bundleProductIds;
    }
    
}
