/*
 * Loads VPC products and events that are new for one aggregation date. It passes the inherited
 * bundleId and the computer group of aggrGroup to the fetchNew queries of IcpVpcEventDAO.
 * loadProducts returns product ids, and loadEvents then fetches the events for one of those ids.
 */
package com.ibm.ilmt.core.aggregation.core.events;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.DateValue;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.aggregation.AggregationParameters;
import com.ibm.ilmt.core.aggregation.dao.IcpVpcEventDAO;

import java.util.List;

public class NewIcpVpcEventLoader extends EventLoader {

    /**
     * The same date is passed to both queries, so products and their events are read for the same
     * day.
     */
    private final DateValue aggrDate;

    public NewIcpVpcEventLoader(DateValue aggrDate, AggregationParameters params) {
        super(params);
        this.aggrDate = aggrDate;
    }

    @Override
    public List<Long> loadProducts() throws IBMSlmException {

        return DAOFactory.getOrCreate(IcpVpcEventDAO.class).fetchNewProducts(bundleId, aggrGroup.getComputerGroupId(), aggrDate);
    }

    @Override
    public List<AggregationEvent> loadEvents(long productId) throws IBMSlmException {

        return DAOFactory.getOrCreate(IcpVpcEventDAO.class).fetchNewEvents(bundleId, aggrGroup.getComputerGroupId(), productId, aggrDate);
    }
}
