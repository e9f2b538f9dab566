package com.ibm.license.mgmt.util.vmmanager.model;

import com.ibm.ilmt.common.util.EqualsUtil;
import com.ibm.ilmt.common.util.HashCodeUtil;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Model object describing a physical host and the guests running on it.
 */
public class Host extends ModelObject implements Cloneable {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = Host.class.getName();

	public static final String HOST_ID_NULL_OR_EMPTY = "HOST_ID_NULL_OR_EMPTY";

	/**
	 * -1 marks a socket count that is not available, so callers must test for it before using the
	 * value as a count.
	 */
	public static final Integer HOST_CPU_SOCKETS_NOT_AVAILABLE = -1;

	public static final Integer HOST_CPU_CORES_NOT_AVAILABLE = -1;

	public static final String HOST_CPU_DESCRIPTION_NULL_OR_EMPTY = "Unknown CPU information";

	/**
	 * Enumeration for concrete host an operational state.
	 */
	@XmlType(name = "connection_state")
	@XmlEnum
	public static enum ConnectionState {

		/** Connected state */
		@XmlEnumValue("connected")
		CONNECTED("connected", 0),

		/** Disconnected state */
		@XmlEnumValue("disconnected")
		DISCONNECTED("disconnected", 1),

		/** Not responding state */
		@XmlEnumValue("notResponding")
		NOT_RESPONDING("notResponding", 2),

		/** Up state */
		@XmlEnumValue("up")
		UP("up", 3),

		/** Pending approval state */
		@XmlEnumValue("pending_approval")
		PENDING_APPROVAL("pending_approval", 4),

		/** Connecting state */
		@XmlEnumValue("connecting")
		CONNECTING("connecting", 5),

		/** Preparing for maintenance state */
		@XmlEnumValue("preparing_for_maintenance")
		PREPARING_FOR_MAINTENANCE("preparing_for_maintenance", 6),

		/** Maintenance state */
		@XmlEnumValue("maintenance")
		MAINTENANCE("maintenance", 7),

		/** Initializing state */
		@XmlEnumValue("initializing")
		INITIALIZING("initializing", 8),

		/** Installing state */
		@XmlEnumValue("installing")
		INSTALLING("installing", 9),

		/** Reboot state */
		@XmlEnumValue("reboot")
		REBOOT("reboot", 10),

		/** Unassigned state */
		@XmlEnumValue("unassigned")
		UNASSIGNED("unassigned", 11),

		/** Non operational state */
		@XmlEnumValue("non_operational")
		NON_OPERATIONAL("non_operational", 12),

		/** Non responsive state */
		@XmlEnumValue("non_responsive")
		NON_RESPONSIVE("non_responsive", 13),

		/** Down state */
		@XmlEnumValue("down")
		DOWN("down", 14),

		/** Install failed state */
		@XmlEnumValue("install_failed")
		INSTALL_FAILED("install_failed", 15),

		/** Error state */
		@XmlEnumValue("error")
		ERROR("error", 16),

		/** Null or empty state received */
		@XmlEnumValue("null_or_empty_state_received")
		NULL_OR_EMPTY_STATE_RECEIVED("null_or_empty_state_received", 9998),

		/** Unknown state received */
		@XmlEnumValue("unknown_state_received")
		UNKNOWN_STATE_RECEIVED("unknown_state_received", 9999);

		/** Enumeration text */
		private String text;

		/** Enumeration integer code */
		private int code;

		/**
		 * Codes 0 to 16 are the reported states; 9998 and 9999 mark input that was null or empty
		 * or not recognised. Codes must stay unique, since getInstanceByCode returns the first
		 * match.
		 */
		private ConnectionState(String text, int code) {
			this.text = text;
			this.code = code;
		}

		/**
		 * Enumeration text
		 * 
		 * @return enumeration text
		 */
		public String getText() {
			return text;
		}

		/**
		 * Enumeration integer code
		 * 
		 * @return enumeration integer code
		 */
		public int getCode() {
			return code;
		}

		/**
		 * Returns enumeration instance wrapping state defined by given code. If
		 * no such state is defined then IllegalArgumentException is thrown.
		 * 
		 * @param code
		 *            enumeration integer code
		 * @return enumeration instance wrapping state defined by given code
		 * @throws IllegalArgumentException
		 *             when no such state is defined
         */
		public static ConnectionState getInstanceByCode(int code) {

			// An unknown code throws rather than falling back to UNKNOWN_STATE_RECEIVED, unlike
			// getInstanceByText.
			for (ConnectionState state : ConnectionState.values()) {
				if (state.getCode() == code) {
					return state;
				}
			}

			throw new IllegalArgumentException(
					"There is no enum instance wrapping given code: " + code);
		}

		/**
		 * Returns enumeration instance wrapping state defined by given text.
		 * When state is not found then an instance wrapping 'unknown state
		 * received' is returned.
		 * 
		 * @param text
		 * @return enumeration instance wrapping state defined by given text
		 */
		public static ConnectionState getInstanceByText(String text) {

			// Matching ignores case, so "Connected" and "CONNECTED" both give CONNECTED. A null or
			// empty text matches no entry and also ends in UNKNOWN_STATE_RECEIVED;
			// NULL_OR_EMPTY_STATE_RECEIVED comes back only for its own text.
			for (ConnectionState state : ConnectionState.values()) {
				if (state.text.equalsIgnoreCase(text)) {
					return state;
				}
			}

			LT.info(CLASS_NAME, "getInstanceByText",
					"Udefined connection state received: " + text);

			return ConnectionState.UNKNOWN_STATE_RECEIVED;
		}
	}

	/**
	 * Enumeration for concrete vm or host power state.
	 */
	@XmlType(name = "power_state")
	@XmlEnum
	public static enum PowerState {

		/** Powered on state */
		@XmlEnumValue("powered_on")
		POWERED_ON("powered_on", 0),

		/** Powered off state */
		@XmlEnumValue("powered_off")
		POWERED_OFF("powered_off", 1),

		/** Suspended state */
		@XmlEnumValue("suspended")
		SUSPENDED("suspended", 2),

		/** Unknown state */
		@XmlEnumValue("unknown")
		UNKNOWN("unknown", 3);

		/** Enumeration text */
		private String text;

		/** Enumeration integer code */
		private int code;

		private PowerState(String text, int code) {
			this.text = text;
			this.code = code;
		}

		/**
		 * Enumeration text
		 * 
		 * @return enumeration text
		 */
		public String getText() {
			return text;
		}

		/**
		 * Enumeration integer code
		 * 
		 * @return enumeration integer code
		 */
		public int getCode() {
			return code;
		}

		/**
		 * Returns enumeration instance wrapping state defined by given code. If
		 * no such state is defined then IllegalArgumentException is thrown.
		 * 
		 * @param code
		 *            enumeration integer code
		 * @return enumeration instance wrapping state defined by given code
		 * @throws IllegalArgumentException
		 *             when no such state is defined
         */
		public static PowerState getInstanceByCode(int code) {

			for (PowerState state : PowerState.values()) {
				if (state.getCode() == code) {
					return state;
				}
			}

			throw new IllegalArgumentException(
					"There is no enum instance wrapping given code: " + code);
		}

		/**
		 * Returns enumeration instance wrapping state defined by given text. If
		 * no such state is defined then IllegalArgumentException is thrown.
		 * 
		 * @param text
		 * @return enumeration instance wrapping state defined by given text
		 * @throws IllegalArgumentException
		 *             when no such state is defined
		 */
		public static PowerState getInstanceByText(String text) {

			// Matching is case sensitive and, unlike ConnectionState, an unmatched text throws; a
			// null text throws too, since equals(null) is false.
			for (PowerState state : PowerState.values()) {
				if (state.text.equals(text)) {
					return state;
				}
			}

			throw new IllegalArgumentException(
					"There is no enum instance wrapping given text: " + text);
		}
	}

	/**
	 * Hashed set: a guest whose hashed fields change after insertion may not be found by remove or
	 * contains until rebuild() runs.
	 */
	private Set<Guest> vms = new HashSet<Guest>();

	private String vendor;

	private String model;

	private String cpuVendor;

	private String cpuDescription;

	private int cpuNumber;

	private int totalCores;

	private String hostName;

	private String serialNumber;

	/**
	 * New hosts start CONNECTED and POWERED_ON until set otherwise.
	 */
	private ConnectionState connectionState = ConnectionState.CONNECTED;

	private PowerState powerState = PowerState.POWERED_ON;

	/**
	 * Returns hosts serial number
	 * 
	 * @return hosts serial number
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Sets hosts serial number to given value
	 * 
	 * @param serialNumber
	 *            value to be set
	 */
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * Gets hosts vendor
	 * 
	 * @return hosts vendor
	 */
	public String getVendor() {
		return vendor;
	}

	/**
	 * Sets hosts vendor to given value
	 * 
	 * @param vendor
	 *            value to be set
	 */
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	/**
	 * Gets hosts model
	 * 
	 * @return hosts model
	 */
	public String getModel() {
		return model;
	}

	/**
	 * Sets hosts model to given value
	 * 
	 * @param model
	 *            value to be set
	 */
	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * Gets hosts cpu vendor
	 * 
	 * @return hosts cpu vendor
	 */
	public String getCpuVendor() {
		return cpuVendor;
	}

	/**
	 * Sets hosts cpu vendor to given value
	 * 
	 * @param vendor
	 *            value to be set
	 */
	public void setCpuVendor(String vendor) {
		this.cpuVendor = vendor;
	}

	/**
	 * Gets hosts cpu description
	 * 
	 * @return hosts cpu description
	 */
	public String getCpuDescription() {
		return cpuDescription;
	}

	/**
	 * Sets hosts cpu description to given value
	 * 
	 * @param cpuDescription
	 *            value to be set
	 */
	public void setCpuDescription(String cpuDescription) {
		this.cpuDescription = cpuDescription;
	}

	/**
	 * Gets hosts cpu number
	 * 
	 * @return hosts cpu number
	 */
	public int getCpuNumber() {
		return cpuNumber;
	}

	/**
	 * Sets hosts cpu number to given value
	 * 
	 * @param cpuNumber
	 *            value to be set
	 */
	public void setCpuNumber(int cpuNumber) {
		this.cpuNumber = cpuNumber;
	}

	/**
	 * Gets hosts total cores
	 * 
	 * @return hosts total cores
	 */
	public int getTotalCores() {
		return totalCores;
	}

	/**
	 * Sets hosts total cores to given value
	 * 
	 * @param totalCores
	 *            value to be set
	 */
	public void setTotalCores(int totalCores) {
		this.totalCores = totalCores;
	}

	/**
	 * Gets hosts name
	 * 
	 * @return hosts name
	 */
	public String getHostName() {
		return hostName;
	}

	/**
	 * Sets hosts name to given value
	 * 
	 * @param hostName
	 *            value to be set
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * Gets hosts operational state
	 * 
	 * @return hosts operational state
	 */
	public ConnectionState getConnectionState() {
		return connectionState;
	}

	/**
	 * Sets hosts operational state to given value
	 * 
	 * @param connectionState
	 *            hosts operational state to be set
	 */
	public void setConnectionState(ConnectionState connectionState) {
		this.connectionState = connectionState;
	}

	/**
	 * Gets hosts power state
	 * 
	 * @return hosts power state
	 */
	public PowerState getPowerState() {
		return powerState;
	}

	/**
	 * Sets hosts power state to given value
	 * 
	 * @param powerState
	 *            hosts power state to be set
	 */
	public void setPowerState(PowerState powerState) {
		this.powerState = powerState;
	}

	/**
	 * @param vm
	 * @see java.util.Set#add(java.lang.Object)
	 */
	public boolean add(Guest vm) {

		// The guest enters this set before it leaves its previous host, and the return value
		// reflects only this insertion. vm must not be null, since vm.getParent() would throw.
		boolean ret = vms.add(vm);

		Host prevHost = vm.getParent();
		if (prevHost != null) {
			prevHost.remove(vm);
		}

		vm.setParent(this);
		return ret;
	}

	/**
	 * @param vm
	 * @see java.util.Set#remove(java.lang.Object)
	 */
	public boolean remove(Guest vm) {

		// The parent link is cleared whether or not vm was in this set; ret tells only whether it
		// was.
		boolean ret = vms.remove(vm);

		vm.setParent(null);

		return ret;
	}

	/**
	 * Read-only live view: it reflects later adds and removes, and any change through it throws
	 * UnsupportedOperationException.
	 */
	public Set<Guest> getVMs() {
		return Collections.unmodifiableSet(vms);
	}

	@Override
	public List<? extends ModelObject> getChildren() {
		// A fresh copy, so callers may change the list without touching vms.
		List<ModelObject> children = new ArrayList<ModelObject>(vms);
		return children;
	}

	@Override
	public void setParent(ModelObject parent) {

		// Detaching: the parent's own remove() drops this host from its set, and
		// setParentNoTrigger then clears the link even if that remove found nothing.
		if (parent == null && this.parent != null) {

			if (this.parent instanceof Root) {
				((Root) getParent()).remove(this);
			} else if (this.parent instanceof Cluster) {
				((Cluster) getParent()).remove(this);
			} else {
				throw new IllegalArgumentException(String.format(
						"Unknown parent class for the host: %s", getHostName()));
			}
			setParentNoTrigger(parent);

		} else if (parent == null) {

			setParentNoTrigger(parent);

		} else if (parent instanceof Root) {

			// Attaching: the host leaves its old parent's set and joins the new one through the
			// NoTrigger accessors, so neither parent calls back into setParent. The host is hashed
			// into the new set with its current field values.
			removeFromParentNoTrigger();
			setParentNoTrigger(parent);
			((Root) parent).getHostsNoTrigger().add(this);

		} else if (parent instanceof Cluster) {

			removeFromParentNoTrigger();
			setParentNoTrigger(parent);
			((Cluster) parent).getHostsNoTrigger().add(this);

		} else {
			// Only Root and Cluster may hold a host; any other parent type is rejected before
			// anything changes.
			throw new IllegalArgumentException(String.format(
					"Unknown parent class for the host: %s", getHostName()));
		}
	}

	private void removeFromParentNoTrigger() {
		// With no parent, or a parent that is neither Root nor Cluster, nothing is removed.
		if (this.parent instanceof Root) {
			((Root) this.parent).getHostsNoTrigger().remove(this);
		} else if (this.parent instanceof Cluster) {
			((Cluster) this.parent).getHostsNoTrigger().remove(this);
		}
	}

	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();

		builder
				.append(String
						.format(
								"\t\t[%s] extId=%s,hostname=%s,serialNumber=%s,vendor=%s,model=%s,procVendor=%s,procDescription=%s,cpuNumber=%d,coresPerCpu=%d,connectionState=%s,type=%s\n",
								this.getClass().getSimpleName(), getExtId(),
								getHostName(), getSerialNumber(), getVendor(),
								getModel(), getCpuVendor(), getCpuDescription(),
								getCpuNumber(), getTotalCores(),
								getConnectionState(), getType()));

		for (Guest vm : vms) {
			builder.append(String.format("%s\n", vm));
		}

		return builder.toString();
	}

	@Override
	public int hashCode() {

		// Uses the same fields as equals(); serial number and guests take no part, so hosts
		// differing only in those are equal. All these fields are mutable, so a host held in a
		// HashSet must be re-added after any of them changes.
		int hash = super.hashCode();

		hash = HashCodeUtil.hash(hash, getConnectionState());
		hash = HashCodeUtil.hash(hash, getCpuDescription());
		hash = HashCodeUtil.hash(hash, getCpuNumber());
		hash = HashCodeUtil.hash(hash, getCpuVendor());
		hash = HashCodeUtil.hash(hash, getHostName());
		hash = HashCodeUtil.hash(hash, getModel());
		hash = HashCodeUtil.hash(hash, getPowerState());
		hash = HashCodeUtil.hash(hash, getTotalCores());
		hash = HashCodeUtil.hash(hash, getType());
		hash = HashCodeUtil.hash(hash, getVendor());

		return hash;
	}

	public boolean deepEquals(Object obj) {

		// equals() has already checked that obj is a Host, so the cast below cannot fail; a null
		// obj gives false.
		if (!equals(obj)) {
			return false;
		}

		Host that = (Host) obj;

		// A mutable copy is needed because getVMs() is read-only and removeAll must not change the
		// other host. Equal sizes plus an empty difference mean the same guests: this {a,b} and
		// that {a,c} leave {c}, so the result is false. Guests are compared with Guest.equals
		// only, not deeply.
		Set<Guest> thatGuests = new HashSet<Guest>(that.getVMs());
		Set<Guest> thisGuests = this.getVMs();
		boolean result = thisGuests.size() == thatGuests.size();
		thatGuests.removeAll(thisGuests);
		result = result && thatGuests.size() == 0;
		return result;
	}

	@Override
	public boolean equals(Object obj) {

		// null and non-Host objects are never equal to a host.
		if (!(obj instanceof Host)) {
			return false;
		}

		Host that = (Host) obj;

		return super.equals(obj)
				&& EqualsUtil.areEqual(getConnectionState(), that.getConnectionState())
				&& EqualsUtil.areEqual(getCpuDescription(), that.getCpuDescription())
				&& EqualsUtil.areEqual(getCpuNumber(), that.getCpuNumber())
				&& EqualsUtil.areEqual(getCpuVendor(), that.getCpuVendor())
				&& EqualsUtil.areEqual(getHostName(), that.getHostName())
				&& EqualsUtil.areEqual(getModel(), that.getModel())
				&& EqualsUtil.areEqual(getPowerState(), that.getPowerState())
				&& EqualsUtil.areEqual(getTotalCores(), that.getTotalCores())
				&& EqualsUtil.areEqual(getType(), that.getType())
				&& EqualsUtil.areEqual(getVendor(), that.getVendor());
	}

	@Override
	public Object clone() {

		try {

			// The copy gets its own guest set, so adding or removing guests on it leaves the
			// original's set alone; the Guest objects are shared and their parent links are not
			// changed.
			Host host = (Host) super.clone();
			host.vms = new HashSet<Guest>(vms);
			return host;

		} catch (CloneNotSupportedException e) {

			// With assertions disabled this path returns null.
			assert false : "This should never ever happen";
			return null;
		}
	}

	/**
	 * Live, mutable set for same-package code; changes made through it bypass the parent links
	 * kept by add() and remove().
	 */
	Set<Guest> getGuestsNoTrigger() {
		return vms;
	}

	/**
	 * Rebuilds the set of guests by clearing it and adding the guests to it
	 * again. This is necessary since equal objects should have the same hash,
	 * if possible.
	 * 
	 */
	public void rebuild() {

		// The copy must be taken before clear(), since getVMs() is a live view of the same set.
		// Re-adding hashes each guest with its current values.
		Set<Guest> guests = new HashSet<Guest>(getVMs());
		vms.clear();

		for (Guest guest : guests) {
			add(guest);
		}
	}

}
