/*
 * Action that lists part numbers for a set of software titles within a report computer group.
 * Callers set the title ids and the group, run the action, then read the beans. doAction asks
 * PartNumberBO.find for value objects and copies each one into a PartNumberBean, keeping the order
 * they were returned in.
 */
package com.ibm.ilmt.core.actions.csv.audit;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.beans.PartNumberBean;
import com.ibm.ilmt.core.bl.catalog.PartNumberBO;
import com.ibm.ilmt.core.dao.catalog.PartNumberDAO;
import com.ibm.ilmt.core.etl.core.actions.AbstractAction;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class GetPartNumbersAction extends AbstractAction {
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    
    public static final String CLASSNAME = GetPartNumbersAction.class.getName(); 
    
    /**
     * Empty by default, so find is then called with an empty set.
     */
    private Set<Long> productIds = new HashSet<Long>();

    /**
     * Stays -1 until setReportGroupId is called.
     */
    private long computerGroupId = -1l;

    /**
     * Starts as an empty list, so the getter returns an empty list rather than null before
     * doAction.
     */
    private List<PartNumberBean> partNumberBeans = new LinkedList<PartNumberBean>();
    
    

    /**
     * @param productIds the productIds to set
     */
    public void setSoftwareTitleIds(Set<Long> productIds) {
        this.productIds = productIds;
    }

    /**
     * @param reportGroupId the computerGroupId to set
     */
    public void setReportGroupId(long reportGroupId) {
        this.computerGroupId = reportGroupId;
    }
    
    /**
     * @return the partNumbers
     */
    public List<PartNumberBean> getPartNumberBeans() {
        return partNumberBeans;
    }

    @Override
    protected void doAction() throws IBMSlmException {
        LT.enter(CLASSNAME, "doAction");
        
        List<PartNumberDAO.PartNumberVO> voList = PartNumberBO.find(productIds, computerGroupId);
        
        // The list is rebuilt on each run rather than appended to.
        partNumberBeans = createBeansFromVOs(voList);
        
        LT.exit(CLASSNAME, "doAction");
    }

    /**
     * Copies four fields one to one into a new list; an empty input yields an empty list, and a
     * null input throws NullPointerException in the loop.
     */
    private List<PartNumberBean> createBeansFromVOs(List<PartNumberDAO.PartNumberVO> voList) {
        List<PartNumberBean> beans = new LinkedList<PartNumberBean>();
        
        for (PartNumberDAO.PartNumberVO vo : voList) {
            PartNumberBean bean = new PartNumberBean();
            bean.setProductName(vo.getProductName());
            bean.setPartNumber(vo.getPartNumber());
            bean.setDescription(vo.getDescription());
            bean.setIsImported(vo.isImported());
            
            beans.add(bean);
        }
        
        return beans;
    }

}
