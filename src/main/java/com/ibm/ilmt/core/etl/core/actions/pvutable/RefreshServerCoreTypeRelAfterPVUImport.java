/*
 * Recomputes the processor value of every node from its server measure data, using the value units
 * table in effect now, and replaces the current server core type rows through a temporary table.
 * The ids of nodes whose processors changed are read before that table is applied. Those nodes
 * then get aggregation requests unless pvuImportImpactOldData says otherwise, with commits after
 * each stage when aggressiveCommits is set.
 */
package com.ibm.ilmt.core.etl.core.actions.pvutable;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.ProcessorValue;
import com.ibm.ilmt.common.util.constants.ProcessorTypeValues;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.ILMTCoreSettings;
import com.ibm.ilmt.core.bl.aggregation.AggrPendingBO;
import com.ibm.ilmt.core.bl.vut.IPLAValueUnitsAlgorithm;
import com.ibm.ilmt.core.bl.vut.IPLAValueUnitsTableHandler;
import com.ibm.ilmt.core.bl.vut.VUTBO;
import com.ibm.ilmt.core.dao.hwinventory.ServerCoreTypeRelCurrentDAO;
import com.ibm.ilmt.core.dao.hwinventory.ServerCoreTypeRelCurrentDAO.ServerCoreTypeRelCurrentVO;
import com.ibm.ilmt.core.dao.hwinventory.ServerCoreTypeRelCurrentDAO.ServerMeasureDataVO;
import com.ibm.ilmt.core.etl.core.actions.hwscan.utils.CapacityScanCache;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class RefreshServerCoreTypeRelAfterPVUImport extends AbstractRefresh {

	@Override
	public void execute(boolean aggressiveCommits) throws IBMSlmException {
		ServerCoreTypeRelCurrentDAO dao = DAOFactory.getOrCreate(ServerCoreTypeRelCurrentDAO.class);

		List<ServerMeasureDataVO> serverMeasuresList = dao.findServerMeasureDataForAllNodes();
		CapacityScanCache cache = new CapacityScanCache();
		IPLAValueUnitsTableHandler currentHendler = cache.getValueUnitsTableHandlerForDate(new Date(System
				.currentTimeMillis()));

		List<ServerCoreTypeRelCurrentVO> list = new LinkedList<ServerCoreTypeRelCurrentVO>();
		ProcessorValue processorValue;
		for (ServerMeasureDataVO vo : serverMeasuresList) {
			processorValue = IPLAValueUnitsAlgorithm.getProcessorValue(currentHendler, vo.getProcessorType(),
					vo.getSystemModel(), vo.getTotalProcessors(), vo.getUnlimitedCores(), vo.isIncompleteNode());

			// A null result falls back to the unknown processor value, so every node in the list
			// still gets a row.
			if (processorValue == null) {
				processorValue = ProcessorValue.getUnkProcValue();
			}
			ServerCoreTypeRelCurrentVO relVO = new ServerCoreTypeRelCurrentVO();
			relVO.setNodeId(vo.getNodeId());
			relVO.setProcessorTypeRelId(processorValue.getOid());
			relVO.setPvu(processorValue.getValueUnits() == null ? ProcessorTypeValues.UNK_PVU_PER_CORE
					: processorValue.getValueUnits());
			// The name comes from the cached master table, looked up by processor oid, and a fixed
			// default is used when the description is null.
			relVO.setProcessorName(VUTBO.getCachedMasterVUT().getProcessorById(Long.valueOf(processorValue.getOid()))
					.getDescription() == null ? "Other Other One core All Existing" : VUTBO.getCachedMasterVUT()
					.getProcessorById(Long.valueOf(processorValue.getOid())).getDescription());
			list.add(relVO);
		}
		serverMeasuresList = null;
		dao.dropTempTable();
		dao.prepareTempTable();
		dao.populateTempTable(list);
		list = null;

		// Runs after the temp table is filled and before refreshCurrentTableBaseOnTemp applies it,
		// so this order must be kept if the steps are rearranged.
		Set<Long> nodeIds = dao.findNodeIdsWithAnyChanagesInProcessors();
		dao.refreshCurrentTableBaseOnTemp();
		dao.dropTempTable();
		if (aggressiveCommits) {
			commitData();
		}

		String prop = ILMTCoreSettings.getInstance().getProperty("pvuImportImpactOldData");
		// An absent setting counts as true; any value other than true, in any letter case, skips
		// the requests.
		if (prop == null || Boolean.parseBoolean(prop)) {
			if (nodeIds.size() > 0) {
				AggrPendingBO.createRequestsForAllProductsOnNodesPVUOnly(nodeIds);
				if (aggressiveCommits) {
					commitData();
				}
			}
		}

	}

}
