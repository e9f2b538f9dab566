/*
 * Before a value unit table import, removes the virtual machines that are counted as incorrect,
 * together with their agent relations, but only when there are any.
 */
package com.ibm.ilmt.core.etl.core.actions.pvutable;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.dao.hwinventory.AgentVmRelDAO;
import com.ibm.ilmt.core.dao.hwinventory.VMDAO;
import com.ibm.ilmt.core.etl.core.actions.AbstractAction;

public class PreProcessVUTImportStepAction extends AbstractAction {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	static final String CLASSNAME = PreProcessVUTImportStepAction.class.getName();

	@Override
	protected void doAction() throws IBMSlmException {

		LT.entry(CLASSNAME, "doAction");
		{
			VMDAO vmDAO = DAOFactory.getOrCreate(VMDAO.class);
			// Agent relation rows are deleted and committed before the machines themselves are
			// deleted and committed; both steps are skipped when the count is zero.
			if (vmDAO.getCountOfIncorrectVMs() > 0) {
				AgentVmRelDAO agentVmRelDAO = DAOFactory.getOrCreate(AgentVmRelDAO.class);
				agentVmRelDAO.deleteRecordsForIncorrectVMs();
				commit();

				vmDAO.deleteIncorrectVMs();
				commit();
			}
		}

		LT.exit(CLASSNAME, "doAction");
	}
}
