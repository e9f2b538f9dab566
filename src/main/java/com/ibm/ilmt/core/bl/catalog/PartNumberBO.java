/*
 * Fetches the part numbers for a set of product ids within one computer group. It hands both
 * values to the shared part number data access object and returns its rows unchanged.
 */
package com.ibm.ilmt.core.bl.catalog;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.bl.BO;
import com.ibm.ilmt.core.dao.catalog.PartNumberDAO;
import com.ibm.ilmt.core.dao.catalog.PartNumberDAO.PartNumberVO;

import java.util.List;
import java.util.Set;

/**
 * Business Object for part number table.
 */
public class PartNumberBO extends BO
{

	public static List<PartNumberVO> find(Set<Long> productIds, long computerGroupId) throws IBMSlmException
	{
		PartNumberDAO dao = DAOFactory.getOrCreate(PartNumberDAO.class);
		return dao.getPartNumbersForProductsAndReportGroup(productIds, computerGroupId);
	}

}
