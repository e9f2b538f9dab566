package com.ibm.ilmt.core.bl.aggregation;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.dao.aggregation.IBMAggrPendingDAO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggrPendingDAO.AggrPendingVO;
import com.ibm.ilmt.core.dao.aggregation.IBMAggregationGroup;
import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class AggrPendingBO
{

	private AggrPendingVO vo;

	public AggrPendingBO()
	{
		vo = new AggrPendingVO();
	}

	private AggrPendingBO(AggrPendingVO aggrPendingVO)
	{
		this.vo = aggrPendingVO;
	}

	public Date getEndDate()
	{
		return vo.getEndDate();
	}

	public long getProductId()
	{
		return vo.getProductId();
	}

	public short getMetricId()
	{
		return vo.getMetricId();
	}

	public void setProductId(long prodId)
	{
		vo.setProductId(prodId);
	}

	public Date getStartDate()
	{
		return vo.getStartDate();
	}

	public void setStartDate(Date startDate)
	{
		vo.setStartDate(startDate);
	}

	public void setEndDate(Date endDate)
	{
		vo.setEndDate(endDate);
	}

	public void setGroupId(long groupId)
	{
		vo.setGroupId(groupId);
	}

	public long getGroupId()
	{
		return vo.getGroupId();
	}

	public Long getOid()
	{
		return vo.getOid();
	}

	/**
	 * For IndirectCpuPack i.e. when temp table is used. 
	 * When updating range that is overlapping with already run aggregation groups update range so that start date is newStartDate and end date remains the same while report group end date is the min end date for given metric and report group from the temp table
	 * Delete records that are fully overlapping with running ones.
	 */
	public static void updateStartDateOrDeleteDuringIcpReaggregation(Long reportGroupId, String tempTableName, Date newStartDate, Short metricId) throws IBMSlmException
	{
		IBMAggrPendingDAO dao = DAOFactory.getOrCreate(IBMAggrPendingDAO.class);
		dao.updateStartDateOrDeleteDuringIcpReaggregation(reportGroupId, tempTableName, newStartDate, metricId);
	}

	/**
	 * When updating range that is overlapping with already run aggregation groups update range so that start date is newStartDate and end date remains the same while report group id is the min id for given metric and range
	 * Delete records that are fully overlapping with running ones.
	 */
	public static void updateStartDateOrDeleteDuringReaggregation(Long reportGroupId, String tempTableName, Date newStartDate, Short metricId) throws IBMSlmException
	{
		IBMAggrPendingDAO dao = DAOFactory.getOrCreate(IBMAggrPendingDAO.class);
		dao.updateStartDateOrDeleteDuringReaggregation(reportGroupId, tempTableName, newStartDate, metricId);
	}
	
	/**
	 * And by deleting it is meant change end date so that it is one tick before first entry there if it is more than start date, and start date is initial start date. 
	 */
	public static void dropOrTrimAggrPendingIfAggregationWasNotRunYet() throws IBMSlmException
	{
		IBMAggrPendingDAO dao = DAOFactory.getOrCreate(IBMAggrPendingDAO.class);
		dao.dropOrTrimAggrPendingIfAggregationWasNotRunYet();
	}

	/**
	 * Table with given suffix in the name is required (containing days that should be reaggregated in form <date,metric id>), some models can provide different version of this table
	 */
	public static void populateRunningTable(Date startDate, Set<IBMAggregationGroup> reportGroups) throws IBMSlmException
	{
		IBMAggrPendingDAO dao = DAOFactory.getOrCreate(IBMAggrPendingDAO.class);
		dao.populateRunningTable(startDate, reportGroups);
	}

	public static void removeInvalidPendingRecords() throws IBMSlmException
	{
		IBMAggrPendingDAO dao = DAOFactory.getOrCreate(IBMAggrPendingDAO.class);
		dao.removeInvalidPendingRecords();
	}

	public static List<AggrPendingBO> findAllForReaggregation(Set<IBMAggregationGroup> reportGroups) throws IBMSlmException
	{
		IBMAggrPendingDAO dao = DAOFactory.getOrCreate(IBMAggrPendingDAO.class);
		List<AggrPendingVO> voList = dao.findAllForReaggregation(reportGroups);

		List<AggrPendingBO> boList = new ArrayList<AggrPendingBO>();
		for (AggrPendingVO vo : voList)
		{
			AggrPendingBO bo = new AggrPendingBO(vo);
			boList.add(bo);
		}

		return boList;
	}

	/**
	 *If following scenarios happen:
	 *1) IBM AggrPendingIcp table is empty
	 * - if IBM AggrPending is also empty, then
	 *			truncate IBM AggrPendingIcp table
	 *			for all ranges in IBM AggrPendingIcp copy to IBM AggrPending
	 * - else if some records exist in IBM AggrPending, then
	 *			check if date in IBM AggrPending is for later range than date in IBM AggrPendingIcp table, rows in IBM AggrPending must have correct reaggregation flags
	 *2) IBM AggrPendingIcp table is not empty
	 * - There should be no date for later then ones listed in IBM AggrPendingIcp, as IBM AggrPendingIcp table should never contain dates from daily aggregation
	 * - if there are dates for older than the ones listed in IBM AggrPendingIcp table in IBM AggrPending then  trim these dates in IBM AggrPending so that the min date is after those in IBM AggrPendingIcp - > trimming does never need to change flags as it should be trimmed only after successfull Aggregation, when flags are already set correctly
	 */
	public static void dropOrTrimAggrPendingIcpIfAggregationWasNotRunYet() throws IBMSlmException
	{
		IBMAggrPendingDAO dao = DAOFactory.getOrCreate(IBMAggrPendingDAO.class);
		dao.dropOrTrimAggrPendingIcpIfAggregationWasNotRunYet();
	}

	/**
	 * If there exist a row in IBM AggrPendingIcp that has the same StartDate, EndDate, Metric HAL and Computer group HAL as a row in IBM AggrPending, that row is dropped from IBM AggrPendingIcp.
	 */
	public static void dropAggrPendingIcpIfAlreadyInAggrPending() throws IBMSlmException
	{
		IBMAggrPendingDAO dao = DAOFactory.getOrCreate(IBMAggrPendingDAO.class);
		dao.dropAggrPendingIcpIfAlreadyInAggrPending();
	}

	/**
	 * Set re-aggregation flag to 0 for given record.
	 * If start date equals end date, remove record from the table.
	 * 
	 * Doesnt work for trimmed records. It is supposed to be used only when trimmed records were already used.
	 */
	public void deleteDuringReaggregation() throws IBMSlmException
	{
		IBMAggrPendingDAO dao = DAOFactory.getOrCreate(IBMAggrPendingDAO.class);
		dao.deleteDuringReaggregation(vo);
	}

	public static void createRequestsForAllProductsOnNodesPVUOnly(Set<Long> nodeIds) throws IBMSlmException
	{
		createRequestsForAllProductsWithGivenMetric(nodeIds, MetricType.INTERNAL_PVU); // internal,
																						// as
																						// it
																						// is
																						// not
																						// temp
																						// table
	}

	/**
	 * Method provides new records in AggrPending table. 
	 *
	 *Days when reconciliation in past or in future would appear must be found and row inserted in aggregation table
	 */
	public static void createRequestsForAllProductsWithGivenMetric(Set<Long> nodeIds, MetricType metricType) throws IBMSlmException
	{

		IBMAggrPendingDAO dao = DAOFactory.getOrCreate(IBMAggrPendingDAO.class);
		dao.createRequestsForAllProductsWithGivenMetric(nodeIds, metricType);
	}

}
