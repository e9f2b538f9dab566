/*
 * For each node processor measure, finds the best matching x86 processor type and its value units,
 * and writes back only the measures that changed. execute collects the new qualifiers by measure
 * id and, for current measures only, new server core type rows. Each batch then goes through a
 * temporary table that is dropped, created, filled, applied and dropped again. Nodes that changed
 * get aggregation requests unless pvuImportImpactOldData says otherwise, and with
 * aggressiveCommits each stage is committed. vutProcessorMap is set to null after the loop, so
 * each instance serves one execute call.
 */
package com.ibm.ilmt.core.etl.core.actions.pvutable;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.constants.ProcessorTypeValues;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.ILMTCoreSettings;
import com.ibm.ilmt.core.bl.aggregation.AggrPendingBO;
import com.ibm.ilmt.core.bl.hwinventory.ProcessorTypeBO;
import com.ibm.ilmt.core.bl.vut.VUTBO;
import com.ibm.ilmt.core.dao.hwinventory.MeasureDAO;
import com.ibm.ilmt.core.dao.hwinventory.MeasureDAO.ProcessorDescriptionInfoVO;
import com.ibm.ilmt.core.dao.hwinventory.ServerCoreTypeRelCurrentDAO;
import com.ibm.ilmt.core.dao.hwinventory.ServerCoreTypeRelCurrentDAO.ServerCoreTypeRelCurrentVO;
import com.ibm.ilmt.core.etl.core.actions.vmman.merger.X86ProcessorMatcher;
import com.ibm.ilmt.core.util.vmmanager.model.Host;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RefeshProcessorMeasuresForx86ManagedNodes extends AbstractRefresh {

	/**
	 * Keyed by processor type oid; a null result is not kept, so a type with no table entry is
	 * loaded again on every lookup.
	 */
	private Map<Long, VUTBO> vutProcessorMap = new HashMap<Long, VUTBO>();

	@Override
	public void execute(boolean aggressiveCommits) throws IBMSlmException {
		MeasureDAO dao = DAOFactory.getOrCreate(MeasureDAO.class);
		ProcessorTypeBO processorType;
		// this method will get all measures details needed to find best fitted
		// processor and then pvu for measure
		List<ProcessorDescriptionInfoVO> processorDescriptionInfoVOList = dao.findNodeProcessorDescriptions();

		Map<Long, String> newQualifiers = new HashMap<Long, String>();
		List<ServerCoreTypeRelCurrentVO> list = new LinkedList<ServerCoreTypeRelCurrentVO>();
		final char separator = (char) 7;
		VUTBO vut;
		Set<Long> nodeIdsToGenerateAggrPendings = new HashSet<Long>();
		for (ProcessorDescriptionInfoVO vo : processorDescriptionInfoVOList) {
			// Cores per socket is passed only when the socket count is known and non-zero, and
			// otherwise 0; the following flag tells which case holds. For example, 8 cores on 2
			// sockets gives 4, 6 cores on 4 sockets gives 1 by integer division, and 0 sockets
			// gives 0 and false.
			processorType = X86ProcessorMatcher.getInstance().getBestMatch(null, vo.getProcessorDescription(),
					(vo.getAvailableSocketsCount() == Host.HOST_CPU_SOCKETS_NOT_AVAILABLE.intValue()
							|| vo.getAvailableSocketsCount() == 0 ? 0 : vo.getCoresCount()
							/ vo.getAvailableSocketsCount()),
					vo.getAvailableSocketsCount() != Host.HOST_CPU_SOCKETS_NOT_AVAILABLE.intValue()
							&& vo.getAvailableSocketsCount() != 0, vo.getAvailableSocketsCount());

			// Vendor, brand, type and model are joined with the char 7 separator, and a null type
			// or model becomes empty, so the result can be compared with the stored qualifier.
			String newQualifier = processorType.getVendorInternalValue()
					+ separator
					+ processorType.getBrandInternalValue()
					+ separator
					+ (processorType.getTypeInternalValue() == null ? "" : processorType.getTypeInternalValue())
					+ separator
					+ (processorType.getModelInternalValue() == null ? "" : processorType.getModelInternalValue());
			vut = getVUTForProcessorType(processorType.getOid());

			// only measures whose qualifier, processor type or PVU changed are updated
			if (!(vo.getQualifier().equals(newQualifier)
					&& (vo.getProcessorTypeId() == processorType.getOid()) && vut != null && (vo.getPvuPerCore() == vut
					.getValueUnits()))) {
				// This is reached when the qualifier, the type id or the value units differ, or
				// when no table entry was found for the type.
				newQualifiers.put(vo.getMeasureId(), newQualifier);

				nodeIdsToGenerateAggrPendings.add(vo.getNodeId());

				if (vo.isCurrentMeasure()) {
					// add the value only for current measures
					ServerCoreTypeRelCurrentVO relVO = new ServerCoreTypeRelCurrentVO();
					relVO.setNodeId(vo.getNodeId());
					relVO.setProcessorTypeRelId(processorType.getOid());
					// Without a table entry, the row gets the unknown per-core value from
					// ProcessorTypeValues.
					relVO.setPvu(vut == null ? ProcessorTypeValues.UNK_PVU_PER_CORE.longValue() : vut
							.getValueUnits());
					relVO.setProcessorName((processorType.getDescription() == null) ? "Other Other One core All Existing"
							: processorType.getDescription());
					list.add(relVO);
				}
			}
		}

		if (aggressiveCommits) {
			commitData();
		}

		// memory optimisation
		vutProcessorMap = null;
		processorDescriptionInfoVOList = null;

		dao.dropTempTableToUpdateProcessorMeasure();
		dao.prepareTempTableToUpdateProcessorMeasure();
		dao.populateTempTableToUpdateProcessorMeasure(newQualifiers);
		newQualifiers = null;

		dao.refreshCurrentTablesBaseOnTempTableToUpdateProcessorMeasure();

		dao.dropTempTableToUpdateProcessorMeasure();

		if (aggressiveCommits) {
			commitData();
		}

		ServerCoreTypeRelCurrentDAO serverCoreTypeRelCurrentDAO = DAOFactory
				.getOrCreate(ServerCoreTypeRelCurrentDAO.class);
		serverCoreTypeRelCurrentDAO.dropTempTable();
		serverCoreTypeRelCurrentDAO.prepareTempTable();
		serverCoreTypeRelCurrentDAO.populateTempTable(list);
		list = null;

		serverCoreTypeRelCurrentDAO.refreshCurrentTableBaseOnTemp();
		serverCoreTypeRelCurrentDAO.dropTempTable();
		if (aggressiveCommits) {
			commitData();
		}

		// Requests are created when the setting is absent or parses as true, in any letter case;
		// any other value skips them.
		String prop = ILMTCoreSettings.getInstance().getProperty("pvuImportImpactOldData");
		if (prop == null || Boolean.parseBoolean(prop)) {
			if (nodeIdsToGenerateAggrPendings.size() > 0) {
				AggrPendingBO.createRequestsForAllProductsOnNodesPVUOnly(nodeIdsToGenerateAggrPendings);
				if (aggressiveCommits) {
					commitData();
				}
			}
		}
	}

	private VUTBO getVUTForProcessorType(Long oid) throws IBMSlmException {
		if (vutProcessorMap.get(oid) == null) {
			vutProcessorMap.put(oid, VUTBO.loadMostCurrentForProcessor(oid));
		}
		return vutProcessorMap.get(oid);
	}

}
