/*
 * Stores and reads records of partial virtual machines (zones) in the adm.solaris_partial_vm table
 * over JDBC. The nested value object holds one row; inserts bind it through fillStatementFromVO,
 * updates bind their own parameter order, and every query maps rows back through
 * createVOFromResultSet. That mapping reads columns by position, so each select here lists the
 * same eleven columns in the same order. Both write methods prepare one statement, run it once per
 * value object, and throw on any object of another type. deleteForDeletedComputers removes rows
 * whose agent is no longer a live computer.
 */
package com.ibm.ilmt.core.dao.hwinventory;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.util.SqlUtility;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.database.DBUtility;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SolarisPartialVMDAO extends DAO {

	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * Codes stored in the type column; a new value object starts as TYPE_OTHER.
	 */
	public static final short TYPE_OTHER = 0;
	public static final short TYPE_KERNEL_ZONE = 1;

	/**
	 * One row of adm.solaris_partial_vm, with one field per column.
	 */
	public static class SolarisPartialVMVO extends PersistentVO {

		private long agentId;
		private String name;
		private boolean isGlobal;
		private long capacity;
		private long capInCores;
		private String spName = null;
		/**
		 * The shared-pool fields start at -1 and are written and read through the Opt variants of
		 * DBUtility, not the plain ones used for capacity and capInCores.
		 */
		private long spCapacity = -1;
		private long spCapInCores = -1;
		private String serialNumber;
		private short type = TYPE_OTHER;
		/**
		 * Boxed, unlike the other numeric fields, so it can hold null if set that way; it starts
		 * at -1 and goes through the Opt variants like the shared-pool fields.
		 */
		private Long kernelZoneCapacity = -1L;

		public Long getKernelZoneCapacity() {
			return kernelZoneCapacity;
		}

		public void setKernelZoneCapacity(Long kernelZoneCapacity) {
			this.kernelZoneCapacity = kernelZoneCapacity;
		}

		public long getAgentId() {
			return agentId;
		}

		public void setAgentId(long agentId) {
			this.agentId = agentId;
		}

		public short getType() {
			return type;
		}

		public void setType(short type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isGlobal() {
			return isGlobal;
		}

		public void setGlobal(boolean isGlobal) {
			this.isGlobal = isGlobal;
		}

		public long getCapacity() {
			return capacity;
		}

		public void setCapacity(long capacity) {
			this.capacity = capacity;
		}

		public long getCapInCores() {
			return capInCores;
		}

		public void setCapInCores(long capInCores) {
			this.capInCores = capInCores;
		}

		public String getSpName() {
			return spName;
		}

		public void setSpName(String spName) {
			this.spName = spName;
		}

		public long getSpCapacity() {
			return spCapacity;
		}

		public void setSpCapacity(long spCapacity) {
			this.spCapacity = spCapacity;
		}

		public long getSpCapInCores() {
			return spCapInCores;
		}

		public void setSpCapInCores(long spCapInCores) {
			this.spCapInCores = spCapInCores;
		}

		public String getSerialNumber() {
			return serialNumber;
		}

		public void setSerialNumber(String serialNumber) {
			this.serialNumber = serialNumber;
		}

		@Override
		public String toString() {
			return "SolarisPartialVMVO [agentId=" + agentId + ", name=" + name
					+ ", isGlobal=" + isGlobal + ", capacity=" + capacity
					+ ", capInCores=" + capInCores + ", spName=" + spName
					+ ", spCapacity=" + spCapacity + ", spCapInCores="
					+ spCapInCores + ", serialNumber=" + serialNumber
					+ ", type=" + type + "]";
		}

	}

	private static final String ALL = " agent_id, "
			+ " name, "
			+ " is_global, "
			+ " capacity, " + " cap_in_cores, " + " sp_name, " + " sp_capacity, "
			+ " sp_cap_in_cores, " + " serial_number, " + " type, "
			+ " kernel_zone_capacity ";

	/**
	 * The eleven placeholders follow the order in which fillStatementFromVO binds them, from
	 * agent_id first to kernel_zone_capacity last.
	 */
	private static final String SQL_INSERT =
			" insert into adm.solaris_partial_vm ( "
			+ " agent_id, " + " name, " + " is_global, "
			+ " capacity, " + " cap_in_cores, " + " sp_name, "
			+ " sp_capacity, " + " sp_cap_in_cores, " + " serial_number, " + " type, "
			+ " kernel_zone_capacity " + " ) values ("
			+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

	/**
	 * Keeps only rows whose agent_id matches a computer_hw row with deleted = 0, so rows for
	 * computers flagged deleted or absent from computer_hw are removed.
	 */
	private static final String SQL_DELETE_FOR_DELETED_COMPUTERS =
			" delete from adm.solaris_partial_vm "
			+ "where agent_id not in (select computer_id from adm.computer_hw where deleted = 0) ";

	/**
	 * The row is found by agent_id, which is bound last; is_global is not in the set list, so an
	 * update leaves the value written at insert.
	 */
	private static final String SQL_UPDATE =
			" update adm.solaris_partial_vm "
					+ " set " + "   capacity = ?, "
			+ "   cap_in_cores = ?, " + "   sp_name = ?, "
			+ "   sp_capacity = ?, " + "   sp_cap_in_cores = ?, "
			+ "   type = ?, " + "   kernel_zone_capacity = ?, "
			+ "   name = ?, " + "   serial_number = ? "
			+ " where agent_id = ? ";

	/**
	 * Matches a partial VM to zone info by its name and serial number against the child columns,
	 * returning every partial VM recorded as a child of the given parent host id; the select list
	 * keeps the order createVOFromResultSet expects.
	 */
	private static final String SQL_FETCH_ALL_MATCHING_FOR_PARENT_ZONE =
			" select "
			+ " \tspv.agent_id, "
			+ " \tspv.name, "
			+ " \tspv.is_global, "
			+ " \tspv.capacity, "
			+ " \tspv.cap_in_cores, "
			+ " \tspv.sp_name, "
			+ " \tspv.sp_capacity, "
			+ " \tspv.sp_cap_in_cores, "
			+ " \tspv.serial_number, "
			+ " \tspv.type, "
			+ " \tspv.kernel_zone_capacity "
			+ " from adm.solaris_partial_vm spv "
			+ " join adm.solaris_zone_info szi on spv.name = szi.child_name and spv.serial_number = szi.child_host_id "
			+ " where szi.parent_host_id = ? ";

	/**
	 * Column order must match createVOFromResultSet; more than one row may share a serial number.
	 */
	private static final String SQL_FIND_ALL_BY_SERIAL_NUMBER =
			" select "
					+ " agent_id, " + " name, " + " is_global, "
					+ " capacity, " + " cap_in_cores, " + " sp_name, "
					+ " sp_capacity, " + " sp_cap_in_cores, " + " serial_number, "
					+ " type, " + " kernel_zone_capacity "
					+ " from adm.solaris_partial_vm "
					+ " where serial_number = ? ";

	/**
	 * Same column order as the other selects, so createVOFromResultSet can map the rows.
	 */
	private static final String SQL_FIND_ALL_BY_AGENT_ID = " select "
			+ " agent_id, " + " name, " + " is_global, " + " capacity, "
			+ " cap_in_cores, " + " sp_name, " + " sp_capacity, "
			+ " sp_cap_in_cores, " + " serial_number, " + " type, "
			+ " kernel_zone_capacity " + " from adm.solaris_partial_vm "
			+ " where agent_id = ? ";

	public SolarisPartialVMDAO() {
		super();
	}

	/**
	 * One prepared statement serves the whole collection; an element of the wrong type throws, and
	 * rows already executed for earlier elements are not undone by this method.
	 */
	@Override
	protected void doInsert(Connection con, Collection<PersistentVO> pVOs)
			throws IBMSlmException {
		PreparedStatement stmt = null;

		try {
			stmt = con.prepareStatement(SQL_INSERT);

			for (PersistentVO pVO : pVOs) {
				SolarisPartialVMVO fsVO = null;
				if (pVO instanceof SolarisPartialVMVO) {
					fsVO = (SolarisPartialVMVO) pVO;
					fillStatementFromVO(stmt, fsVO);
					stmt.execute();
					// Clearing parameters stops values from one value object from carrying over to
					// the next execution.
					stmt.clearParameters();
				} else {
					throw objectTypeIncorrectSlmException();
				}
			}
		} catch (SQLException e) {
			// Every SQLException leaves as an IBMSlmException, the only checked exception this
			// method declares.
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			// Runs on success and on failure, so the statement is released either way.
			DBUtility.close(stmt);
		}

	}

	@Override
	protected void doUpdate(Connection con, Collection<PersistentVO> pVOs)
			throws IBMSlmException {
		PreparedStatement stmt = null;

		try {
			stmt = con.prepareStatement(SQL_UPDATE);

			for (PersistentVO pVO : pVOs) {
				SolarisPartialVMVO solarisVO = null;
				if (pVO instanceof SolarisPartialVMVO) {
					solarisVO = (SolarisPartialVMVO) pVO;

					// Bound in the order of SQL_UPDATE: nine set values, then agent_id for the
					// where clause at position ten.
					int i = 1;

					DBUtility.setLong(stmt, i++, solarisVO.getCapacity());
					DBUtility.setLong(stmt, i++, solarisVO.getCapInCores());
					DBUtility.setString(stmt, i++, solarisVO.getSpName());
					DBUtility.setOptLong(stmt, i++, solarisVO.getSpCapacity());
					DBUtility.setOptLong(stmt, i++, solarisVO.getSpCapInCores());
					DBUtility.setShort(stmt, i++, solarisVO.getType());
					DBUtility.setOptLong(stmt, i++, solarisVO.getKernelZoneCapacity());
					DBUtility.setString(stmt, i++, solarisVO.getName());
					DBUtility.setString(stmt, i++, solarisVO.getSerialNumber());
					DBUtility.setLong(stmt, i++, solarisVO.getAgentId());

					stmt.execute();
					stmt.clearParameters();
				} else {
					throw objectTypeIncorrectSlmException();
				}
			}
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(stmt);
		}
	}

	/**
	 * Runs through the base class executeUpdate with no parameters.
	 */
	public void deleteForDeletedComputers() throws IBMSlmException {
		executeUpdate(SQL_DELETE_FOR_DELETED_COMPUTERS);
	}

	/**
	 * Returns an empty list, not null, when no child zones match the parent host id.
	 */
	public List<SolarisPartialVMVO> fetchAllMatchingForParentZone(long parentZoneHostId) throws IBMSlmException {
		LT.debug("findBySerialNumber");

		List<SolarisPartialVMVO> result = new ArrayList<SolarisPartialVMVO>();

		Connection conn = getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.prepareStatement(SQL_FETCH_ALL_MATCHING_FOR_PARENT_ZONE);

			DBUtility.setLong(stmt, 1, parentZoneHostId);

			rs = stmt.executeQuery();

			while (rs.next()) {
				// The cast holds because createVOFromResultSet builds a SolarisPartialVMVO for
				// every row.
				result.add((SolarisPartialVMVO)createVOFromResultSet(rs));
			}
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			// The result set is closed before the statement that produced it.
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}

		return result;
	}

	/**
	 * Returns every row with the given serial number, or an empty list when none match.
	 */
	public List<SolarisPartialVMVO> findBySerialNumber(String serialNumber) throws IBMSlmException {
		LT.debug("findBySerialNumber");

		List<SolarisPartialVMVO> result = new ArrayList<SolarisPartialVMVO>();

		Connection conn = getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.prepareStatement(SQL_FIND_ALL_BY_SERIAL_NUMBER);

			DBUtility.setString(stmt, 1, serialNumber);

			rs = stmt.executeQuery();

			while (rs.next()) {
				result.add((SolarisPartialVMVO)createVOFromResultSet(rs));
			}
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}

		return result;
	}

	/**
	 * Returns null when no row has this agent id; if several did, only the first row read is
	 * returned, and the query sets no order.
	 */
	public SolarisPartialVMVO findByAgentId(Long computerID) throws IBMSlmException {
		LT.debug("findBySerialNumberAndName");

		SolarisPartialVMVO result = null;

		Connection conn = getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.prepareStatement(SQL_FIND_ALL_BY_AGENT_ID);

			DBUtility.setLong(stmt, 1, computerID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				result = (SolarisPartialVMVO)createVOFromResultSet(rs);
			}
		} catch (SQLException e) {
			throw SqlUtility.sqlToIBMSlmException(e);
		} finally {
			DBUtility.close(rs);
			DBUtility.close(stmt);
		}

		return result;
	}

	/**
	 * Reads columns by position 1 to 11, so each select must list them in this order; for example
	 * position 7 is sp_capacity and position 10 is type.
	 */
	@Override
	protected PersistentVO createVOFromResultSet(ResultSet rs)
			throws SQLException {
		SolarisPartialVMVO vo = new SolarisPartialVMVO();

		int i = 1;
		vo.setAgentId(DBUtility.getLong(rs, i++));
		vo.setName(DBUtility.getString(rs, i++));
		vo.setGlobal(DBUtility.getBoolean(rs, i++));
		vo.setCapacity(DBUtility.getLong(rs, i++));
		vo.setCapInCores(DBUtility.getLong(rs, i++));
		vo.setSpName(DBUtility.getString(rs, i++));
		vo.setSpCapacity(DBUtility.getOptLong(rs, i++));
		vo.setSpCapInCores(DBUtility.getOptLong(rs, i++));
		vo.setSerialNumber(DBUtility.getString(rs, i++));
		vo.setType(DBUtility.getShort(rs, i++));
		vo.setKernelZoneCapacity(DBUtility.getOptLong(rs, i++));

		return vo;
	}

	/**
	 * Binds the eleven insert placeholders in column order; for a value object of another type
	 * nothing is bound, and doInsert has already rejected such objects before calling here.
	 */
	@Override
	protected void fillStatementFromVO(PreparedStatement statement,
			PersistentVO vo) throws SQLException {
		if (vo instanceof SolarisPartialVMVO) {
			SolarisPartialVMVO solarisVO = (SolarisPartialVMVO) vo;

			int i = 1;

			DBUtility.setLong(statement, i++, solarisVO.getAgentId());
			DBUtility.setString(statement, i++, solarisVO.getName());
			DBUtility.setBoolean(statement, i++, solarisVO.isGlobal());
			DBUtility.setLong(statement, i++, solarisVO.getCapacity());
			DBUtility.setLong(statement, i++, solarisVO.getCapInCores());
			DBUtility.setString(statement, i++, solarisVO.getSpName());
			DBUtility.setOptLong(statement, i++, solarisVO.getSpCapacity());
			DBUtility.setOptLong(statement, i++, solarisVO.getSpCapInCores());
			DBUtility.setString(statement, i++, solarisVO.getSerialNumber());
			DBUtility.setShort(statement, i++, solarisVO.getType());
			DBUtility.setOptLong(statement, i++, solarisVO.getKernelZoneCapacity());
		}
	}

}
