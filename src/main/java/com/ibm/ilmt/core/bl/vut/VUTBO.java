package com.ibm.ilmt.core.bl.vut;

import com.ibm.ilmt.common.dao.DAO.PersistentVO;
import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.constants.ControlConstants;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.bl.BO;
import com.ibm.ilmt.core.bl.hwinventory.ProcessorTypeBO;
import com.ibm.ilmt.core.bl.system.ControlBO;
import com.ibm.ilmt.core.dao.hwinventory.VUTDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An entry of the PVU table: the value units per core of a processor type from a start date
 * to an end date. The table in force is cached as a {@link MasterVUT}.
 */
public class VUTBO extends BO {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String CLASS_NAME = VUTBO.class.getName();

    private static final int BATCH_RATE = 100;

    /** The vendor of the processor type of unknown processors, which takes id 1. */
    private static final String UNKNOWN_VENDOR = "UNK"; //$NON-NLS-1$

    private static MasterVUT cachedMasterVUT;

    private final VUTDAO.VUTVO vo;

    private ProcessorTypeBO processorType;

    public VUTBO() {
        vo = new VUTDAO.VUTVO();
    }

    private VUTBO(VUTDAO.VUTVO vo) {
        this.vo = vo;
    }

    private static VUTDAO dao() throws IBMSlmException {
        return DAOFactory.getOrCreate(VUTDAO.class);
    }

    /**
     * @return the version (date) of the PVU table in force, the first of 1970 when none was imported
     */
    public static Date getVUTVersion() throws IBMSlmException {
        return ControlBO.getDayValue(ControlConstants.VUT_VERSION);
    }

    public static List<VUTBO> loadAll() throws IBMSlmException {
        List<VUTBO> result = new ArrayList<VUTBO>();
        for (VUTDAO.VUTVO v : dao().loadAll()) {
            result.add(new VUTBO(v));
        }
        return result;
    }

    /**
     * @return the entry of the processor type that started last, or null
     */
    public static VUTBO loadMostCurrentForProcessor(long processorTypeOid) throws IBMSlmException {
        VUTBO result = null;
        for (VUTBO entry : loadAll()) {
            if (entry.getProcessorTypeOid() == processorTypeOid
                    && (result == null || !entry.getStartDate().before(result.getStartDate()))) {
                result = entry;
            }
        }
        return result;
    }

    /**
     * Stores a PVU table read from a file: its processor types keep the ids of the equal types
     * stored (their displayed values are updated) and new ones get the next ids, the unknown
     * processor type first; its entries replace the stored table; its version becomes the
     * version in force.
     */
    public static void masterCreateVUT(MasterVUT vut) throws IBMSlmException {
        LT.entry(CLASS_NAME, "masterCreateVUT"); //$NON-NLS-1$
        Map<Long, ProcessorTypeBO> stored = ProcessorTypeBO.loadAllAndReturnMap();
        Map<ProcessorTypeBO, ProcessorTypeBO> storedByType = new HashMap<ProcessorTypeBO, ProcessorTypeBO>();
        long nextId = 1;
        for (ProcessorTypeBO type : stored.values()) {
            storedByType.put(type, type);
            nextId = Math.max(nextId, type.getOid() + 1);
        }
        List<ProcessorTypeBO> types = new ArrayList<ProcessorTypeBO>();
        for (ProcessorTypeBO type : vut.getProcessorTypes()) {
            types.add(UNKNOWN_VENDOR.equals(type.getVendorInternalValue()) ? 0 : types.size(), type);
        }
        Map<ProcessorTypeBO, Long> ids = new HashMap<ProcessorTypeBO, Long>();
        List<ProcessorTypeBO> inserted = new ArrayList<ProcessorTypeBO>();
        List<ProcessorTypeBO> updated = new ArrayList<ProcessorTypeBO>();
        for (ProcessorTypeBO type : types) {
            ProcessorTypeBO old = storedByType.get(type);
            if (old == null) {
                type.setOid(nextId++);
                inserted.add(type);
            } else {
                type.setOid(old.getOid());
                if (old.isChanged(type)) {
                    updated.add(type);
                }
            }
            ids.put(type, type.getOid());
        }
        ProcessorTypeBO.insertAll(inserted, BATCH_RATE);
        ProcessorTypeBO.updateAll(updated, BATCH_RATE);

        List<PersistentVO> entries = new ArrayList<PersistentVO>();
        for (VUTBO entry : vut.getEntries()) {
            entry.vo.oid = entries.size() + 1;
            entry.vo.processorTypeId = ids.get(entry.processorType);
            if (entry.vo.startDate == null) {
                entry.vo.startDate = new Date(0);
            }
            if (entry.vo.endDate == null) {
                entry.vo.endDate = DBUtility.GMT_MAX_END_TIMESTAMP;
            }
            entries.add(entry.vo);
        }
        dao().deleteAll();
        dao().insertAll(entries);
        ControlBO.setDayValue(ControlConstants.VUT_VERSION, vut.getVersion());
        LT.info(CLASS_NAME, "masterCreateVUT", "PVU table of " + DBUtility.formatDay(vut.getVersion()) + " stored: " //$NON-NLS-1$ //$NON-NLS-2$
                + entries.size() + " entries, " + inserted.size() + " new processor types"); //$NON-NLS-1$ //$NON-NLS-2$
        LT.exit(CLASS_NAME, "masterCreateVUT"); //$NON-NLS-1$
    }

    /**
     * @return the PVU table in force, loaded once
     */
    public static synchronized MasterVUT getCachedMasterVUT() throws IBMSlmException {
        if (cachedMasterVUT == null) {
            cachedMasterVUT = new MasterVUT(getVUTVersion());
        }
        return cachedMasterVUT;
    }

    /**
     * Loads the PVU table in force again, after an import.
     */
    public static synchronized void refreshCachedVUT() throws IBMSlmException {
        cachedMasterVUT = new MasterVUT(getVUTVersion());
    }

    public long getOid() {
        return vo.getOid();
    }

    public Long getProcessorTypeOid() {
        return vo.processorTypeId;
    }

    public void setProcessorType(ProcessorTypeBO processorType) {
        this.processorType = processorType;
        if (processorType.getOid() != 0) {
            vo.processorTypeId = processorType.getOid();
        }
    }

    public Long getValueUnits() {
        return vo.valueUnits;
    }

    public void setValueUnits(int valueUnits) {
        vo.valueUnits = Long.valueOf(valueUnits);
    }

    public Date getStartDate() {
        return vo.startDate;
    }

    public void setStartDate(Date startDate) {
        vo.startDate = startDate;
    }

    public Date getEndDate() {
        return vo.endDate;
    }

    public void setEndDate(Date endDate) {
        vo.endDate = endDate;
    }

    public void setToolVersion(String toolVersion) {
        vo.toolVersion = toolVersion;
    }

    @Override
    public String toString() {
        return "VUTBO [oid=" + vo.getOid() + ", processorTypeId=" + vo.processorTypeId + ", valueUnits=" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + vo.valueUnits + ", startDate=" + vo.startDate + ", endDate=" + vo.endDate + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
