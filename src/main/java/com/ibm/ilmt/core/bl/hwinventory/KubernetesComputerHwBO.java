/*
 * Wraps computer hardware records for Kubernetes computers. It reuses the inherited record field
 * of ComputerHwBO and adds lookup of ICP computers plus hostname access.
 */
package com.ibm.ilmt.core.bl.hwinventory;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.dao.hwinventory.IBMComputerHwDAO;
import com.ibm.ilmt.core.dao.hwinventory.KubernetesComputerHwDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Business Object for Kubernetes specific computer.
 */
public class KubernetesComputerHwBO extends ComputerHwBO
{

	/**
	 * Stores the record in the field inherited from ComputerHwBO, which the inherited accessors
	 * read.
	 */
	public KubernetesComputerHwBO(IBMComputerHwDAO.ComputerHwVO hwVo)
	{
		this.vo = hwVo;
	}

	/**
	 * Wraps each record in the order the data access object returns them. An empty query yields an
	 * empty list.
	 */
	public static List<KubernetesComputerHwBO> findKubernetesIcp() throws IBMSlmException
	{
		KubernetesComputerHwDAO kcHwDao = DAOFactory.getOrCreate(KubernetesComputerHwDAO.class);
		List<IBMComputerHwDAO.ComputerHwVO> vos = kcHwDao.findICPComputers();
		List<KubernetesComputerHwBO> result = new ArrayList<>();
		for (IBMComputerHwDAO.ComputerHwVO vo : vos)
		{
			result.add(new KubernetesComputerHwBO(vo));
		}
		return result;
	}
	
	public String getHostname()
	{
		return vo.getHostname();
	}
}
