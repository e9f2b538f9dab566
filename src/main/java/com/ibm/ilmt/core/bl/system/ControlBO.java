package com.ibm.ilmt.core.bl.system;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.bl.BO;
import com.ibm.ilmt.core.dao.system.ControlDAO;

import java.util.Date;

/**
 * Represents a control key-value pair stored in the database.
 * 
 */
public class ControlBO extends BO {

	static final String COPYRIGHT = Copyright.COPYRIGHT;


	/**
	 * Gets a configuration key-value pair converted to a day value.
	 * 
	 * @param propertyKey
	 *            the key which identifies the value to be read
	 * 
	 * @throws IBMSlmException
	 *             if the reading fails
	 */
	public static Date getDayValue(String propertyKey)
	throws IBMSlmException {

		ControlDAO daoObject = DAOFactory.getOrCreate(ControlDAO.class);
		String strValue = daoObject.getValue(propertyKey);

		return DBUtility.parseDay(strValue);
	}


	/**
	 * Sets a configuration key-value pair from a day value.
	 * 
	 * @param propertyKey
	 *            the key which identifies the value to be written
	 * @param value
	 *            the value to be written, converted to a string
	 * 
	 * @throws IBMSlmException
	 *             if the writing fails
	 */
	public static void setDayValue(String propertyKey, Date value)
	throws IBMSlmException {

		String strValue = DBUtility.formatDay(value);

		ControlDAO daoObject = DAOFactory.getOrCreate(ControlDAO.class);
		daoObject.setValue(propertyKey, strValue);
	}
}
