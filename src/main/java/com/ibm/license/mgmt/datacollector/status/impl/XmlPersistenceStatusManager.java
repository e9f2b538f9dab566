package com.ibm.license.mgmt.datacollector.status.impl;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.datacollector.common.CollectorCodes;
import com.ibm.license.mgmt.datacollector.configuration.ConfigurationHelper;
import com.ibm.license.mgmt.datacollector.status.VMManagerStatus;
import com.ibm.license.mgmt.util.logging.LT;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Keeps the status of each VM manager's scans in <code>cache/status.xml</code> of the
 * tool's home. Every change is saved at once, so that the <code>status</code> command and
 * later runs see it.
 */
public class XmlPersistenceStatusManager {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = XmlPersistenceStatusManager.class.getName();

	private static final Map<Long, VMManagerStatus> statuses = new TreeMap<Long, VMManagerStatus>();

	/** The root element of the file. */
	@XmlRootElement(name = "statuses")
	@XmlAccessorType(XmlAccessType.FIELD)
	static class StatusList {
		@XmlElement(name = "vm_manager")
		List<VMManagerStatus> list = new ArrayList<VMManagerStatus>();
	}

	private static File getFile() {
		return new File(ConfigurationHelper.getStatusFilePath());
	}

	/**
	 * Loads the file, or starts empty when there is none or it can't be read.
	 */
	public static synchronized void init() {
		statuses.clear();
		File file = getFile();
		if (file.isFile()) {
			try {
				StatusList read = (StatusList) JAXBContext.newInstance(StatusList.class).createUnmarshaller()
						.unmarshal(file);
				for (VMManagerStatus status : read.list) {
					statuses.put(status.getId(), status);
				}
			} catch (JAXBException e) {
				LT.error(CLASS_NAME, "init()", e);
			}
		}
	}

	/**
	 * @return the status of the VM manager, a new one when it has none yet
	 */
	public static synchronized VMManagerStatus getStatus(long id) {
		VMManagerStatus status = statuses.get(id);
		return status != null ? status : new VMManagerStatus(id);
	}

	/**
	 * Stores the status and saves the file; CODSV0060E is logged when it can't be saved.
	 */
	public static synchronized void updateStatus(VMManagerStatus status) {
		statuses.put(status.getId(), status);
		File file = getFile();
		try {
			file.getParentFile().mkdirs();
			StatusList list = new StatusList();
			list.list.addAll(statuses.values());
			Marshaller marshaller = JAXBContext.newInstance(StatusList.class).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(list, file);
		} catch (JAXBException e) {
			LT.error(CLASS_NAME, "updateStatus()", CollectorCodes.ERROR_WHEN_SAVING_STATUS_FILE + " " + file);
			LT.error(CLASS_NAME, "updateStatus()", e);
		}
	}
}
