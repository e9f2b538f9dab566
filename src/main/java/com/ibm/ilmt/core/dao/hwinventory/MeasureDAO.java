/*
 * Records hardware measures (an integer quantity plus an optional text qualifier per metric and
 * target) in adm.measure as a history, where the open row for a target and metric carries the
 * maximum end timestamp. processMeasuresNew finds each measure's target, either straight from a
 * lone measure's targetId or by looking up layer hashes through VMDAO. It then hands each measure
 * to insertNewMeasure, which closes the open row and inserts a new one when a newer scan brings a
 * different value, or inserts when no open row exists. Processor-type measures also get a row in
 * adm.virt_node_processor_description, keyed by the new measure id. A separate path rewrites
 * qualifiers in bulk: create the temp table, fill it with id/qualifier pairs, merge it into
 * adm.measure, then drop it.
 */
package com.ibm.ilmt.core.dao.hwinventory;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.dao.OidGenerator;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.EqualsUtil;
import com.ibm.ilmt.common.util.HashCodeUtil;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.exceptions.TestException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.core.dao.constants.Metric;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MeasureDAO extends DAO {

	static final String COPYRIGHT = Copyright.COPYRIGHT;
	
	/**
	 * Also the key passed to OidGenerator in fillInsertStatement, so every new measure id comes
	 * from this table's sequence.
	 */
	private static final String TABLE_NAME = "adm.measure";
	
	/**
	 * Rate of batch.
	 */
	private static final int BATCH_RATE = 1024;
	
	/**
	 * SQL to retrieve quantity and qualifier of a Measure.
	 */
	private static final String SQL_LOAD = "select quantity, qualifier from adm.measure" +
	        " where id = ?";

	/**
	 * SQL to retrieve the current measures of a target.
	 */
	private static final String SQL_FOR_TARGET = "select m.metric_id, m.quantity, m.qualifier, m.start_time from adm.measure m" +
	        " where m.target_id = ? and m.end_time = ?";

	private static final String MEASURE_LDATA_TABLE = "adm.measure_ldata";
	 
	/*
	    Min and max value of id of the table adm.measure_ldata is obtained by this sql.
	*/
    private static final String  SQL_GET_LDATA_MINMAX_ID = "select   min(id),max(id) from   adm.measure_ldata ";
    /**
     * Matches only the open row of a target and metric, because the maximum timestamp is inlined
     * as the end_time filter; insertNewMeasure reads just the first row returned.
     */
    private static final String SQL_SELECT_MEASURE = 
            "select id, start_time, quantity, qualifier from adm.measure where target_id = ? and metric_id = ? " +
                    "and end_time = " + DBUtility.printMaxTimestamp();
    /**
     * Closes an open row by giving it a real end_time; insertNewMeasure passes the new scan date,
     * so the old row ends exactly where its replacement starts.
     */
    private static final String SQL_UPDATE_MEASURE =
            "update adm.measure set end_time = ? where id = ? ";
    /**
     * The seven placeholders are filled in this order by fillInsertStatement; changing the column
     * list means changing its setter sequence too.
     */
    private static final String SQL_INSERT_MEASURE =
            " insert into adm.measure (id, metric_id, target_id, quantity, qualifier, start_time, end_time) values (?, ?, ?, ?, ?, ?, ?)";
    /**
     * The nine selected columns are read by position in findNodeProcessorDescriptions, so their
     * order must stay in step with it. currentmeasure turns the literal end-of-time check into 1
     * or 0, and the join on server_coretype_rel_current adds the processor type and pvu of the
     * node behind each measure's target.
     */
    private static final String SQL_LOAD_ALL_NODE_PROCESSOR_DESCRIPTIONS =
            " select " +
            "       v.measure_id, " +
            "       m.qualifier, " +
            "       v.proc_description, " +
            "       v.available_sockets_count, " +
            "       v.cores_count, " +
            "       case when m.end_time = '9999-12-31 23:59:59.997' then 1 else 0 end as currentmeasure, " +
            "       vm.node_id, " +
            "       scrc.processor_type_id, " +
            "       scrc.pvu " +
            " from adm.virt_node_processor_description v " + 
            withUrMSSQL() +
            "  join adm.measure m " +
            withUrMSSQL() +
            " on v.measure_id = m.id " +
            " join adm.vm vm " +
            withUrMSSQL() +
            " on vm.id = m.target_id " +
            " join adm.server_coretype_rel_current scrc on scrc.node_id = vm.node_id " +
            withUrDB2();

    /**
     * measure_id takes the id that fillInsertStatement has just generated for the matching
     * adm.measure row, so the description row is always written after its measure.
     */
    private static final String SQL_INSERT_VIRT_NODE_PROCESSOR_DESCRIPTION =
            " insert into adm.virt_node_processor_description ( " +
            "measure_id, " +
            " proc_description, " +
            " available_sockets_count, " +
            " cores_count " +
            ") values (?, ?, ?, ?)";

    /**
     * Public so that other code can refer to the same temp table name that the create, insert,
     * merge and drop statements here use.
     */
    public static final String TEMP_TABLE_NAME_TO_UPDATE_PROCESSOR_MEASURE =  notLoggedTablePrefix("adm") + "server_coretype_rel_tmp ";
    
    /**
     * Both columns are not null, so every qualifier handed to
     * populateTempTableToUpdateProcessorMeasure must be non-null or the batch fails.
     */
    private static final String SQL_CREATE_TEMP_TABLE_TO_UPDATE_PROCESSOR_MEASURE =
            createTable(TEMP_TABLE_NAME_TO_UPDATE_PROCESSOR_MEASURE,
                    " (" +
                    "    measure_id     bigint     not null, " +
                    "  qualifier      varchar(100) " + collate() + " not null " +
                    " ) ",
                    " not logged initially " );
    
    private static final String SQL_INSERT_TO_TEMP_TABLE_TO_UPDATE_PROCESSOR_MEASURE =
            " insert into " + TEMP_TABLE_NAME_TO_UPDATE_PROCESSOR_MEASURE + " (measure_id, qualifier) values (?, ?)";

    
    /**
     * Only rows whose id matches a temp-table measure_id have their qualifier replaced; temp rows
     * with unknown ids are ignored and measures absent from the temp table keep their qualifier.
     */
    private static final String SQL_REFRESH_MEASURE_BASED_ON_TMP_TABLE =
            " merge into adm.measure cur " + 
           " using ( " +  
           "         select " +
           "                   t.measure_id, " +
           "                   t.qualifier " +
           "         from " + TEMP_TABLE_NAME_TO_UPDATE_PROCESSOR_MEASURE +
           " t " +
           " ) tmp " +  
           " on " +  
           "         cur.id = tmp.measure_id " +
           " when matched then " +  
           "         update set cur.qualifier = tmp.qualifier" +
           semicolonForMSSQL();

    /**
     * Creates a new MeasureDAO.
     */
    public MeasureDAO() {
        super();
        // Points the inherited tableName field at adm.measure.
        tableName = TABLE_NAME;
    }

    /**
     * Processes a collection of measures.
     *
     * @param measures
     * @throws IBMSlmException
     */
    public void processMeasuresNew(MeasureVO... measures) throws IBMSlmException {
    	 
    	Connection conn = getConnection();
        PreparedStatement stmtSelectMeasure = null;
        PreparedStatement stmtUpdateMeasure = null;
        PreparedStatement stmtInsertMeasure = null;
        PreparedStatement stmtInsertVirtNodeProcessorDescription = null;
        PreparedStatement stmtInsertMeasureLData = null;
 
        LT.debug("MeasureDAO", "processMeasures", "Measures processing...");

        try {
            Map<String, Long> targets = null;
            // A single measure that already knows its target skips the VMDAO lookup; with two or
            // more measures, or one lacking a targetId, every target is found by layer hash, even
            // for measures that carry a targetId.
            if (measures.length != 1 || measures[0].getTargetId() == null) {
                List<String> layerHashes = getAllHashesFromMeasures(measures);
                targets = fetchTargetsId(layerHashes);
            }

            if (measures != null) {
                stmtSelectMeasure = conn.prepareStatement(SQL_SELECT_MEASURE);
                stmtUpdateMeasure = conn.prepareStatement(SQL_UPDATE_MEASURE);
                stmtInsertMeasure = conn.prepareStatement(SQL_INSERT_MEASURE);
                stmtInsertVirtNodeProcessorDescription = conn.prepareStatement(SQL_INSERT_VIRT_NODE_PROCESSOR_DESCRIPTION);

                for (MeasureVO measureInfo : measures) {
                    Long targetId;

                    // targets is null only on the single-measure path, so measures[0] is the
                    // measure being handled here.
                    if (targets == null) {
                        // A single Measure, it has work directly on the server
                        targetId = measures[0].getTargetId();
                    } else {
                        // A layer hash missing from the lookup map gives null, which is rejected
                        // just below.
                        targetId = targets.get(measureInfo.layerHash);
                    }
                    

                    // This should never happen
                    if (targetId == null) {
                       // Aborts the remaining measures; writes already executed for earlier
                       // measures in this call are not rolled back by this method.
                       throw new TestException("Cannot find layer for measure:" +  measureInfo.toString());
                    }

                    // The four prepared statements are reused for every measure and closed once in
                    // the finally block.
                    insertNewMeasure(stmtSelectMeasure, stmtUpdateMeasure, stmtInsertMeasure, stmtInsertVirtNodeProcessorDescription, measureInfo, targetId);
                }
            }

        } catch (SQLException e) {
            LT.error("MeasureDAO", "processMeasure", "Error when executing measure inserting rows");
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmtSelectMeasure);
            DBUtility.close(stmtUpdateMeasure);
            DBUtility.close(stmtInsertMeasure);
            DBUtility.close(stmtInsertVirtNodeProcessorDescription);
            if (stmtInsertMeasureLData != null)
            	DBUtility.close(stmtInsertMeasureLData);

        }
    }


    /**
     * Collects the distinct layer hashes of the non-null measures; for example, three measures
     * with hashes a, a, b give a two-element list whose order is not defined.
     */
    private List<String> getAllHashesFromMeasures(MeasureVO... measureList) {
        Set<String> hashes = new HashSet<String>();
        for(MeasureVO vo : measureList) {
            if( vo != null) {
                hashes.add(vo.layerHash);
            }
        }
        return new ArrayList<String>(hashes);
    }

    /**
     * Maps each layer hash to the oid of the VM row VMDAO returns for it; if two rows share a
     * hash, the one seen last wins, and a null list gives an empty map.
     */
    private Map<String, Long> fetchTargetsId(List<String> hashes) throws IBMSlmException, SQLException {
        Map<String,Long> result = new HashMap<String,Long>();

        VMDAO vmDAO = DAOFactory.getOrCreate(VMDAO.class);
        List<VMDAO.VMVO> vms = vmDAO.findByHashes(hashes);
        if (vms != null) {
            for (VMDAO.VMVO vm : vms )
                result.put(vm.getLayerHash(), vm.getOid());
        }
        return result;
    }

    /**
     * Returns only the open measures of one target, because end_time is bound to the maximum
     * timestamp. Each VO carries metric, quantity, trimmed qualifier and start time as scanDate;
     * oid, targetId, agentOid and layerHash are left unset.
     */
    public List<MeasureVO> findForTarget(long targetId) throws IBMSlmException {
        Connection conn = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<MeasureVO> vos  = new LinkedList<MeasureVO>();

        try {
            stmt = conn.prepareStatement(SQL_FOR_TARGET);

            DBUtility.setLong(stmt, 1, targetId);
            DBUtility.setGmtTimestamp(stmt, 2, DBUtility.GMT_MAX_END_TIMESTAMP);

            rs = stmt.executeQuery();
            while (rs.next() ) {
                MeasureVO vo = new MeasureVO();
                vo.setMetricId(DBUtility.getShort(rs, 1));
                vo.setQuantity(DBUtility.getInteger(rs,2));
                String qualifier = DBUtility.getOptString(rs, 3);
                if (qualifier != null) {
                    // Strips leading and then trailing whitespace; for example "  Xeon E5 "
                    // becomes "Xeon E5".
                    qualifier = qualifier.replaceAll("^\\s+","");
                    qualifier = qualifier.replaceAll("\\s+$","");
                }
                vo.setQualifier(qualifier);
                // start_time is stored as the VO's scanDate, the same field insertNewMeasure
                // compares against start_time.
                Timestamp st = DBUtility.getGmtTimestamp(rs, 4);
                vo.setScanDate(st);
                vos.add(vo);
            }
        } catch (SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }

        return vos;
    }

    /**
     * Holds one row of the processor-description query; when attached to a MeasureVO,
     * executeInsert uses only its description, socket count and core count.
     */
    public static class ProcessorDescriptionInfoVO {
        private long measureId;
        private String qualifier;
        private String processorDescription;
        private int availableSocketsCount;
        private int coresCount;
        private boolean currentMeasure;
        private long nodeId;
        private long processorTypeId;
        private long pvuPerCore;

        public ProcessorDescriptionInfoVO() {
        }

        public long getProcessorTypeId() {
            return processorTypeId;
        }

        public void setProcessorTypeId(long processorTypeId) {
            this.processorTypeId = processorTypeId;
        }

        public long getPvuPerCore() {
            return pvuPerCore;
        }

        public void setPvuPerCore(long pvuPerCore) {
            this.pvuPerCore = pvuPerCore;
        }

        public long getNodeId() {
            return nodeId;
        }

        public void setNodeId(long nodeId) {
            this.nodeId = nodeId;
        }

        public boolean isCurrentMeasure() {
            return currentMeasure;
        }

        public void setCurrentMeasure(boolean currentMeasure) {
            this.currentMeasure = currentMeasure;
        }

        public long getMeasureId() {
            return measureId;
        }

        public void setMeasureId(long measureId) {
            this.measureId = measureId;
        }

        public String getQualifier() {
            return qualifier;
        }

        public void setQualifier(String qualifier) {
            this.qualifier = qualifier;
        }

        public String getProcessorDescription() {
            return processorDescription;
        }

        public void setProcessorDescription(String processorDescription) {
            this.processorDescription = processorDescription;
        }

        public int getAvailableSocketsCount() {
            return availableSocketsCount;
        }

        public void setAvailableSocketsCount(int availableSocketsCount) {
            this.availableSocketsCount = availableSocketsCount;
        }

        public int getCoresCount() {
            return coresCount;
        }

        public void setCoresCount(int coresCount) {
            this.coresCount = coresCount;
        }
    }

    /**
     * Returns every processor-description row across all nodes, both open and closed measures;
     * isCurrentMeasure tells them apart.
     */
    public List<ProcessorDescriptionInfoVO> findNodeProcessorDescriptions() throws IBMSlmException {
        Connection conn = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<ProcessorDescriptionInfoVO> vos  = new LinkedList<ProcessorDescriptionInfoVO>();

        try {
            stmt = conn.prepareStatement(SQL_LOAD_ALL_NODE_PROCESSOR_DESCRIPTIONS);

            rs = stmt.executeQuery();
            while (rs.next() ) {
                // i advances once per column, following the select list order.
                int i = 1;

                ProcessorDescriptionInfoVO vo = new ProcessorDescriptionInfoVO();
                vo.setMeasureId(DBUtility.getLong(rs, i++));
                vo.setQualifier(DBUtility.getString(rs, i++));
                vo.setProcessorDescription(DBUtility.getString(rs, i++));
                // A null socket or core count leaves the field at its default of 0.
                Integer availableSocketsCount = DBUtility.getOptInteger(rs, i++);
                if (availableSocketsCount != null)
                    vo.setAvailableSocketsCount(availableSocketsCount);
                Integer coresCount = DBUtility.getOptInteger(rs, i++);
                if (coresCount != null)
                    vo.setCoresCount(coresCount);
                // Reads the 1/0 currentmeasure column as a boolean.
                vo.setCurrentMeasure(DBUtility.getBoolean(rs, i++));
                vo.setNodeId(DBUtility.getLong(rs, i++));
                vo.setProcessorTypeId(DBUtility.getLong(rs, i++));
                vo.setPvuPerCore(DBUtility.getLong(rs, i++));

                vos.add(vo);
            }
        } catch(SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(rs);
            DBUtility.close(stmt);
        }

        return vos;
    }

    /**
     * scanDate becomes the row's start_time on insert, and endTime defaults to the maximum
     * timestamp, so a freshly built VO is written as the open row. equals and hashCode use
     * agentOid, metricId, layerHash, quantity, qualifier and scanDate, but not oid, targetId,
     * endTime or processorDescriptionInfo.
     */
    public static class MeasureVO extends PersistentVO implements Cloneable {

        private Long agentOid; // oid

        private short metricId;

        private String layerHash;

        private int quantity;

        private String qualifier;

        private Date scanDate;

        private Long targetId;
        private ProcessorDescriptionInfoVO processorDescriptionInfo;
        private Timestamp endTime = DBUtility.GMT_MAX_END_TIMESTAMP;

        /**
         * Create a new empty MeasureVO;
         */
        public MeasureVO() {
            super();
        }

        /**
         * @see Object#clone()
         */
        public MeasureVO clone() throws CloneNotSupportedException {
            return (MeasureVO) super.clone();
        }

        public ProcessorDescriptionInfoVO getProcessorDescriptionInfo() {
            return processorDescriptionInfo;
        }

        public void setProcessorDescriptionInfo(ProcessorDescriptionInfoVO processorDescriptionInfo) {
            this.processorDescriptionInfo = processorDescriptionInfo;
        }

        /**
         * Create a new MeasureVO;
         */
        public MeasureVO(Long oid, int quantity, String qualifier) {
            // A null oid leaves the inherited oid at its default.
            if (oid != null)
                this.oid = oid.longValue();

            this.quantity = quantity;
            this.qualifier = qualifier;
        }

        /**
         * Set the oid of the Measure
         *
         * @param oid
         */
        @Override
        public void setOid(long oid) {
            this.oid = oid;
        }

        /**
         * Get the quantity of the measure.
         *
         * @return Returns the quantity.
         */
        public Integer getQuantity() {
            // Boxes the primitive field, so the result is never null.
            return new Integer(quantity);
        }

        /**
         * Get the qualifier of the measure.
         *
         * @return Returns the qualifier.
         */
        public String getQualifier() {
            return qualifier;
        }

        /**
         * Equals method
         *
         * @param obj
         * @return true if two MeasureVO are similar
         */
        @Override
        public boolean equals(Object obj) {
            // instanceof is false for null, so equals(null) returns false.
            if (!(obj instanceof MeasureVO))
                return false;

            MeasureVO that = (MeasureVO) obj;


            return EqualsUtil.areEqual(this.agentOid, that.agentOid)
                    && EqualsUtil.areEqual(this.metricId, that.metricId)
                    && EqualsUtil.areEqual(this.layerHash, that.layerHash)
                    && EqualsUtil.areEqual(this.quantity, that.quantity)
                    && EqualsUtil.areEqual(this.qualifier, that.qualifier)
                    && EqualsUtil.areEqual(this.scanDate, that.scanDate);
        }

        @Override
        public int hashCode()
        {
            // Each step adds HashCodeUtil.hash of the running value and one field back into the
            // running value, so every step depends on those before it; it covers the same fields
            // as equals.
            int hash = 23;
            hash += HashCodeUtil.hash(hash, this.agentOid);
			hash += HashCodeUtil.hash(hash, this.metricId);
			hash += HashCodeUtil.hash(hash, this.layerHash);
			hash += HashCodeUtil.hash(hash, this.quantity);
			hash += HashCodeUtil.hash(hash, this.qualifier);
			hash += HashCodeUtil.hash(hash, this.scanDate);
            return hash;
        }

        /**
         * Returns the MeasureVO description.
         *
         * @return The MeasureVO description.
         */
        @Override
        public String toString() {
            // Used in the exception message when no target is found for a measure.
            return "MeasureVO oid=" + oid +
                    " agentOid=" + agentOid +
                    " metricId=" + metricId +
                    " layerHash=" + layerHash +
                    " quantity=" + quantity +
                    " qualifier=" + qualifier +
                    " scanDate=" +(scanDate);
        }

        public Long getAgentOid() {
            return agentOid;
        }

        public void setAgentOid(Long agentOid) {
            this.agentOid = agentOid;
        }

        public String getLayerHash() {
            return layerHash;
        }

        public void setLayerHash(String layerHash) {
            this.layerHash = layerHash;
        }

        public short getMetricId() {
            return metricId;
        }

        public void setMetricId(short metricId) {
            this.metricId = metricId;
        }

        /**
         * @return the scanDate
         */
        public Date getScanDate() {
            return scanDate;
        }

        /**
         * @param scanDate the scanDate to set
         */
        public void setScanDate(Date scanDate) {
            this.scanDate = scanDate;
        }

        public void setQualifier(String qualifier) {
            this.qualifier = qualifier;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        /**
         * @return the targetId
         */
        public Long getTargetId() {
            return targetId;
        }

        /**
         * @param targetId the targetId to set
         */
        public void setTargetId(Long targetId) {
            this.targetId = targetId;
        }

        /**
         * @return the endTime
         */
        public Timestamp getEndTime() {
            return endTime;
        }

        /**
         * @param endTime the endTime to set
         */
        public void setEndTime(Timestamp endTime) {
            this.endTime = endTime;
        }

    }
    
    /**
     * For the open row of this target and metric there are three outcomes. If the new scan is
     * later and the value differs, the old row is closed at the scan date and a new row is
     * inserted. If the scan is later but quantity and qualifier match, nothing is written. If the
     * scan is equal or earlier, the measure is only logged. With no open row, it is inserted.
     * measureInfo's scanDate must be non-null.
     */
    private void insertNewMeasure(PreparedStatement stmtSelectMeasure,PreparedStatement stmtUpdateMeasure,PreparedStatement stmtInsertMeasure,PreparedStatement stmtInsertVirtNodeProcessorDescription,  MeasureVO measureInfo, Long targetId) throws SQLException {
    	ResultSet res = null;
        try {
            stmtSelectMeasure.setLong(1, targetId);
            stmtSelectMeasure.setShort(2, measureInfo.getMetricId());

            res = stmtSelectMeasure.executeQuery();

            if (res.next()) {
                // a measure for the target and metric already exists in db
                Long id = DBUtility.getOptLong(res, 1);
                Date startDate = DBUtility.getGmtTimestampAsDate(res, 2);
                Integer quantity = DBUtility.getInteger(res, 3);
                String qualifier = DBUtility.getOptString(res, 4);

                // Compare the dates
                if (measureInfo.getScanDate().after(startDate)) {
                    // The new scan is more recent, compare the value
                    String q1 = qualifier == null ? "null" : qualifier;
                    String q2 = measureInfo.qualifier == null ? "null" : measureInfo.qualifier;
                    // Example: stored quantity 4 and qualifier "A" against new 8 and "A" differ,
                    // so the old row is closed and a new one inserted; new 4 and "A" write
                    // nothing.
                    if (!q1.equals(q2) || !quantity.equals(measureInfo.quantity)) {
                        // The measures are different so update the old one and insert the new one
                        executeUpdate(stmtUpdateMeasure, id, (measureInfo.scanDate));
                        executeInsert(stmtInsertMeasure, stmtInsertVirtNodeProcessorDescription,measureInfo, targetId);
                    }
                } else {
                    // The old measure is more recent. Discard this one.
                    LT.debug("MeasureDAO", "processMeasures", "The metric with id " + measureInfo.getMetricId() +
                            " for layer with hash " + measureInfo.getLayerHash() + " collected by the agent with id " +
                            measureInfo.getAgentOid() + " will be discarded, because it was earlier then the most recent measure for that layer.");
                }
            } else {
                // there is no measure for this metric+target we can insert
                executeInsert(stmtInsertMeasure, stmtInsertVirtNodeProcessorDescription,measureInfo, targetId);
            }
        } finally {
            DBUtility.close(res);
        }
    }	

    /**
     * Sets end_time of the row measureId to scanDate, stored through the GMT timestamp helper.
     */
    private void executeUpdate(PreparedStatement stmtUpdateMeasure, Long measureId, Date scanDate) throws SQLException {

        LT.debug("MeasureDAO","executeUpdate", "entry");

        DBUtility.setGmtTimestamp(stmtUpdateMeasure, 1, scanDate);
        DBUtility.setLong(stmtUpdateMeasure, 2, measureId);

        stmtUpdateMeasure.executeUpdate();

        LT.debug("MeasureDAO","executeUpdate", "exit");
    }

    /**
     * Does nothing when targetId is null. It sets targetId on the caller's VO before building the
     * insert. The description row is written only for the processor-type metric with description
     * info attached, and its socket and core counts are ints, so 0 is stored when they were never
     * set.
     */
    private void executeInsert(PreparedStatement stmtInsertMeasure,  PreparedStatement stmtInsertVirtNodeProcessorDescription, MeasureVO vo, Long targetId) throws SQLException {

        if (targetId != null) {
            vo.setTargetId(targetId);

            long newId = fillInsertStatement(stmtInsertMeasure, vo);

            stmtInsertMeasure.executeUpdate();
            if (vo.getMetricId() == Metric.PROCESSOR_TYPE.getId() && vo.getProcessorDescriptionInfo() != null) {
                DBUtility.setLong(stmtInsertVirtNodeProcessorDescription, 1, newId);
                DBUtility.setString(stmtInsertVirtNodeProcessorDescription, 2, vo.getProcessorDescriptionInfo().getProcessorDescription());
                DBUtility.setOptInteger(stmtInsertVirtNodeProcessorDescription, 3, vo.getProcessorDescriptionInfo().getAvailableSocketsCount());
                DBUtility.setOptInteger(stmtInsertVirtNodeProcessorDescription, 4, vo.getProcessorDescriptionInfo().getCoresCount());

                stmtInsertVirtNodeProcessorDescription.executeUpdate();
            }
        }
    }
	
    /**
     * Removes the temp table once the qualifier merge is done.
     */
    public void dropTempTableToUpdateProcessorMeasure() throws IBMSlmException {
        DBUtility.dropTable(TEMP_TABLE_NAME_TO_UPDATE_PROCESSOR_MEASURE, getConnection(), true);
    }
    
    /**
     * Must run before populateTempTableToUpdateProcessorMeasure, since that inserts into the table
     * created here.
     */
    public void prepareTempTableToUpdateProcessorMeasure() throws IBMSlmException {
        Connection connection = null;
        try {
            connection = this.getConnection();
            DBUtility.createTable(SQL_CREATE_TEMP_TABLE_TO_UPDATE_PROCESSOR_MEASURE, connection);
        } catch(SQLException sqle) {
            throw SqlUtility.sqlToIBMSlmException(sqle);
        }
    }

    /**
     * Queues one row per map entry and sends them all in a single batch, unlike doInsert, which
     * flushes in chunks. Map keys make each measure_id unique, so the merge sees at most one new
     * qualifier per measure.
     */
    public void populateTempTableToUpdateProcessorMeasure(Map<Long, String> newQualifiers) throws IBMSlmException {
        Connection con = null;
        PreparedStatement stmt = null;

        try{
            con = this.getConnection();
            stmt = con.prepareStatement(SQL_INSERT_TO_TEMP_TABLE_TO_UPDATE_PROCESSOR_MEASURE);
            
            for(Map.Entry<Long, String> e : newQualifiers.entrySet()) {
                DBUtility.setLong(stmt, 1, e.getKey());
                DBUtility.setString(stmt, 2, e.getValue());
                stmt.addBatch();
            }

            DBUtility.sendBatchUpdate(stmt);
        } catch(SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }
    }
    
    /**
     * Runs the merge, so the temp table must already be created and populated on the database this
     * DAO connects to.
     */
    public void refreshCurrentTablesBaseOnTempTableToUpdateProcessorMeasure() throws IBMSlmException {
        
        Connection con = null;
        PreparedStatement stmt = null;
 
        try{
            con = this.getConnection();
                       
            stmt = con.prepareStatement(SQL_REFRESH_MEASURE_BASED_ON_TMP_TABLE);

            stmt.executeUpdate();
        } catch(SQLException e) {
            throw SqlUtility.sqlToIBMSlmException(e);
        } finally {
            DBUtility.close(stmt);
        }
    }
    
    
    /**
     * Returns a two-element array holding the minimum and maximum id of adm.measure_ldata. An
     * empty table makes both aggregates null, and each is then replaced by 0, giving {0, 0}.
     */
    public Long[] getLDataMinMaxID() throws IBMSlmException {
        LT.enter("MeasureDAO","getLDataMinMaxID");
        
    	Connection conn = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        Long values[] = new Long[]{ 0l,0l };
        try {
        	stmt = conn.prepareStatement(SQL_GET_LDATA_MINMAX_ID);
        	rs = stmt.executeQuery();
        	/* forceNextResultSet is important */
            DBUtility.forceNextResultSet(rs);
        	values[0] =  DBUtility.getOptLong(rs, 1);
        	if ( values[0] == null ) {
        		values[0] = 0l;
        	}
        	values[1] = DBUtility.getOptLong(rs, 2 );
        	if ( values[1] == null ) {
        		values[1] = 0l;
        	}
		} catch (SQLException e) {
			 throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
			DBUtility.close(rs);
		}
		
		LT.exit("MeasureDAO","getLDataMinMaxID - end with "+values[0]+" , "+values[1] );
		return values;
    }
    
    /**
     * Reads eight columns by position (id, metric, agent oid, quantity, qualifier, start time, end
     * time, last modified); the query behind the result set must supply them in that order.
     * targetId and layerHash are not filled.
     */
    @Override
    @SuppressWarnings("javadoc")
    protected MeasureVO createVOFromResultSet(ResultSet rs) throws SQLException {
        MeasureVO measure = new MeasureVO();

        int i = 1;

        measure.oid = DBUtility.getLong(rs, i++);
        measure.metricId = DBUtility.getShort(rs, i++);
        measure.agentOid = DBUtility.getLong(rs, i++);
        measure.quantity = DBUtility.getInteger(rs, i++);
        measure.qualifier = DBUtility.getOptString(rs, i++);
       	measure.scanDate = DBUtility.getGmtTimestamp(rs, i++);

        measure.endTime = DBUtility.getGmtTimestamp(rs, i++);

        measure.lastModified = DBUtility.getGmtTimestamp(rs, i++);

        return measure;
    }

	/**
	 * Executes a batch.
	 * 
	 * @param con
	 *            connection to use.
	 * @param pVOs
	 *            vos to insert.
	 * @throws IBMSlmException
	 *             on error.
	 */
	@Override
	protected void doInsert(Connection con,
			final Collection<PersistentVO> pVOs) throws IBMSlmException {
		// Every element must be a MeasureVO with targetId and scanDate set; another type throws,
		// after any earlier full batches have already been sent.
		PreparedStatement stmt = null;

		try {
			stmt = con.prepareStatement(SQL_INSERT_MEASURE);

			int count = 1;

			for (PersistentVO pVO : pVOs) {
				
				MeasureVO measureVO = null;

				if (pVO instanceof MeasureVO) {
					measureVO = (MeasureVO) pVO;

					/* measures */
					fillInsertStatement(stmt, measureVO);
					DBUtility.addBatchUpdate(stmt);

					// count is tested before it increments, so batches go out after the 1024th,
					// 2048th and later rows; with 2500 rows, two flushes of 1024 happen here and
					// the final 452 go in the send after the loop.
					if (count++ % BATCH_RATE == 0)
						DBUtility.sendBatchUpdate(stmt);
				} else {
					throw objectTypeIncorrectSlmException();
				}
			}
			DBUtility.sendBatchUpdate(stmt);
			
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
		}
	}

    /**
     * Binds the seven insert parameters in the column order of SQL_INSERT_MEASURE and returns the
     * generated id. Each call takes a new id from OidGenerator, and the id is not stored on the
     * VO, so callers that need it keep the return value.
     */
    private long fillInsertStatement(PreparedStatement insertStmt, MeasureVO measureVO) throws SQLException {

        int i = 1;

        // id
        long newId = OidGenerator.getInstance().getNextId(TABLE_NAME);

        DBUtility.setLong(insertStmt, i++, newId);

        // metric_id
        DBUtility.setShort(insertStmt, i++, measureVO.getMetricId());

        // target_id
        DBUtility.setLong(insertStmt, i++, measureVO.targetId);
        // quantity
        DBUtility.setInteger(insertStmt, i++, measureVO.quantity);
        // qualifier
        DBUtility.setOptString(insertStmt, i++, measureVO.qualifier);
        // start_time
        DBUtility.setGmtTimestamp(insertStmt, i++, measureVO.scanDate);
        // end_time
        DBUtility.setGmtTimestamp(insertStmt, i++, measureVO.endTime);

        return newId;
    }

	/**
	 * Loads only quantity and qualifier for the given oid; all other MeasureVO fields keep their
	 * defaults, including endTime at the maximum timestamp.
	 */
	@Override
	protected PersistentVO doLoad(Connection conn, long oid)
			throws IBMSlmException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		MeasureVO measureVO;

		try {
			stmt = conn.prepareStatement(SQL_LOAD);
			stmt.setLong(1, oid);

			rs = stmt.executeQuery();
			// Moves the cursor onto the single row matching the id before reading its two columns.
			DBUtility.forceNextResultSet(rs);

			measureVO = new MeasureVO(oid, DBUtility.getInteger(rs, 1),
					DBUtility.getString(rs, 2));

		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}

		measureVO.oid = oid;

		return measureVO;
	}
}
