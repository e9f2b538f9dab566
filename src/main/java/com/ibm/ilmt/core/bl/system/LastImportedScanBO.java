/*
 * Wraps one last-imported-scan record, keyed by computer id and scan type, in an object whose
 * accessors read and write a single value object held in memory. Nothing reaches the database
 * until insert or update passes that value object to the DAO, so the setters must be called first.
 */
package com.ibm.ilmt.core.bl.system;

import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.dao.system.LastImportedScanDAO;

import java.sql.Timestamp;

public class LastImportedScanBO {

	/**
	 * Package-visible so the static finder can swap in the value object the DAO loaded.
	 */
	LastImportedScanDAO.LastImportedScanVO vo = null;

	public LastImportedScanBO() {
		vo = new LastImportedScanDAO.LastImportedScanVO();
	}

	/**
	 * The caller chooses insert for a new record and update for one already stored.
	 */
	public void insert () throws IBMSlmException {
		LastImportedScanDAO dao = DAOFactory.getOrCreate(LastImportedScanDAO.class);
		dao.insert(vo);
	}

	public void update () throws IBMSlmException {
		LastImportedScanDAO dao = DAOFactory.getOrCreate(LastImportedScanDAO.class);
		dao.update(vo);
	}

	/**
	 * Returns null, not an empty object, when the DAO finds no match.
	 */
	public static LastImportedScanBO findByComputerAndScanType(Long computerId, String scanType) throws IBMSlmException {
		LastImportedScanDAO dao = DAOFactory.getOrCreate(LastImportedScanDAO.class);
		LastImportedScanDAO.LastImportedScanVO tmpVO = dao.findByComputerAndScanType(computerId, scanType);
		LastImportedScanBO bo = null;
		if (tmpVO != null) {
			bo = new LastImportedScanBO();
			bo.vo = tmpVO;
		}
		return bo;
	}

	public void setComputerId(Long computerId) {
		vo.setComputerId(computerId);
	}

	public Long getComputerId() {
		return vo.getComputerId();
	}

	public void setScanType(String scanType) {
		vo.setScanType(scanType);
	}

	public String getScanType() {
		return vo.getScanType();
	}

	public void setScanTime(Timestamp scanTime) {
		vo.setScanTime(scanTime);
	}

	public Timestamp getScanTime() {
		return vo.getScanTime();
	}

	public void setOriginalScanTime(Timestamp scanTime) {
		vo.setOriginalScanTime(scanTime);
	}

	public Timestamp getOriginalScanTime() {
		return vo.getOriginalScanTime();
	}
	
	public String getSha1 () {
		return vo.getSha1();
	}
	
	public void setSha1(String sha1) {
		vo.setSha1(sha1);
	}
	
}
