/*
 * Wraps one agent-to-VM relation record with a validity window made of start and end timestamps.
 * The static finders ask the data access object for a record and wrap it, or return null when
 * nothing matches. reaasignVTechEndpoint moves a computer to a new layer at a scan time. It first
 * deletes or truncates the old relation, then inserts an open-ended one. The getters and setters
 * pass straight through to the wrapped record.
 */
package com.ibm.ilmt.core.bl.hwinventory;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.bl.BO;
import com.ibm.ilmt.core.dao.hwinventory.AgentVmRelDAO;
import com.ibm.ilmt.core.dao.hwinventory.AgentVmRelDAO.AgentVmRelVO;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class AgentVmRelBO extends BO
{
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private AgentVmRelVO vo;

	/**
	 * Private, so instances come only from the finders, and each one always holds a non-null
	 * record.
	 */
	private AgentVmRelBO(AgentVmRelVO vo)
	{
		this.vo = vo;
	}
	
	public static AgentVmRelBO findLayerNameEndsWith(String layerName, Date scanTime) throws IBMSlmException
	{
		AgentVmRelVO vo = DAOFactory.getOrCreate(AgentVmRelDAO.class).findLayerNameEndsWith(layerName, scanTime);
		AgentVmRelBO bo = null;
		// Any null record from the data access object gives a null result, so callers must check
		// before using it.
		if (vo != null)
			bo = new AgentVmRelBO(vo);

		return bo;
	}

	public static AgentVmRelBO findLayerNameForAgentInTime(Long computerId, Date scanTime) throws IBMSlmException
	{
		AgentVmRelVO vo = DAOFactory.getOrCreate(AgentVmRelDAO.class).findLayerNameForAgentInTime(computerId, scanTime);
		AgentVmRelBO bo = null;
		if (vo != null)
			bo = new AgentVmRelBO(vo);

		return bo;
	}

	public static AgentVmRelBO findLastByAgentId(Long computerId) throws IBMSlmException
	{
		AgentVmRelVO vo = DAOFactory.getOrCreate(AgentVmRelDAO.class).findLastByAgentId(computerId);
		AgentVmRelBO bo = null;
		if (vo != null)
			bo = new AgentVmRelBO(vo);

		return bo;
	}

	/**
	 * Returns plain agent ids rather than wrapped relations.
	 */
	public static List<Long> findAllCurrentAgentIdsOnVM(Long vmID) throws IBMSlmException
	{
		return DAOFactory.getOrCreate(AgentVmRelDAO.class).findAllCurrentAgentIdsOnVM(vmID);
	}

	/**
	 * Ends or removes the given Agent/VM relation at scan time and relates the computer to the new layer
	 * from scan time on.
	 */
	public static void reaasignVTechEndpoint(Long computerId, AgentVmRelBO agentVmRel, Date scanTime, VMBO newLayer) throws IBMSlmException
	{
		/*
		 * What is important is end time - whether it is bigger then scanTime.
		 */
		AgentVmRelDAO agtVmRelDAO = DAOFactory.getOrCreate(AgentVmRelDAO.class);
		if (agentVmRel != null)
		{
			// With start 14:00 and scan 12:00, the whole relation lies after the scan and is
			// deleted. With start 10:00, end at the maximum and scan 12:00, it is cut to end at
			// 12:00. A relation that already ended at or before 12:00 is left as it is.
			if (agentVmRel.getStartTime().after(scanTime))
			{	
				// relation starts after the scan, so it is removed
				agentVmRel.delete();	
			}
			else if (agentVmRel.getEndTime().after(scanTime))
			{
				// The change goes to the stored row, keyed by agent and VM oid, so the end time
				// held in agentVmRel stays stale.
				agtVmRelDAO.updateEndTime(agentVmRel.getAgentOid(), agentVmRel.getVmOid(), new Timestamp(scanTime.getTime()));
			}
		}
		
		// The new relation is inserted even when no old relation was given. It stays open until
		// the maximum end timestamp. A null computerId or newLayer fails here.
		AgentVmRelVO agtVmRelVO = new AgentVmRelVO(computerId.longValue(), newLayer.getOid(), new Timestamp(scanTime.getTime()), DBUtility.GMT_MAX_END_TIMESTAMP);
		agtVmRelDAO.insert(agtVmRelVO);
	}

	/**
	 * Removes the stored row matching this wrapped record.
	 */
	public void delete() throws IBMSlmException
	{
		AgentVmRelDAO dao = DAOFactory.getOrCreate(AgentVmRelDAO.class);
		dao.delete(this.vo);
	}

	public long getAgentOid()
	{
		return vo.getAgentOid();
	}

	public Timestamp getEndTime()
	{
		return vo.getEndTime();
	}

	public Date getLastModified()
	{
		return vo.getLastModified();
	}

	public long getOid()
	{
		return vo.getOid();
	}

	public Timestamp getStartTime()
	{
		return vo.getStartTime();
	}

	public long getVmOid()
	{
		return vo.getVmOid();
	}

	@Override
	public int hashCode()
	{
		return vo.hashCode();
	}

	public boolean isPersistent()
	{
		return vo.isPersistent();
	}

	/**
	 * Setters change only the wrapped record, and nothing in this class writes them back.
	 */
	public void setAgentOid(long agentOid)
	{
		vo.setAgentOid(agentOid);
	}

	public void setEndTime(Timestamp endTime)
	{
		vo.setEndTime(endTime);
	}

	public void setStartTime(Timestamp startTime)
	{
		vo.setStartTime(startTime);
	}

	public void setVmOid(long vmOid)
	{
		vo.setVmOid(vmOid);
	}

	@Override
	public String toString()
	{
		return vo.toString();
	}
}
