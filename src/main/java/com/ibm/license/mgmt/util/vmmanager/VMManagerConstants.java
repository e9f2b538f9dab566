/*
 * Defines the integer codes a VM manager record uses for its inventory status, hypervisor type and
 * communication interface, and enums that pair names with those codes. Status codes are grouped
 * into arrays and a set so callers can test membership, such as whether a status belongs to a
 * connection test or counts as a problem. The enums turn stored numbers back into constants
 * through findByNum, which throws IllegalArgumentException when no constant matches.
 * ConnectionStatus instead ranks connection outcomes by a numeric weight.
 */
package com.ibm.license.mgmt.util.vmmanager;

import com.ibm.license.mgmt.util.CollectionUtils;

import java.util.Set;

/**
 * This interface contains common constants 
 *
 */
public interface VMManagerConstants {

	/*
	 * STATUS codes
	 */
	
	public static final int STATUS_PENDING = 0;

	public static final int STATUS_OK = 1;

	public static final int STATUS_PARTIALLY_OK = 10;	
	
	public static final int STATUS_CONNECTION_FAILED = 2;

	public static final int STATUS_INVALID_CREDENTIALS_ATTEMPTING = 3;

	public static final int STATUS_INVALID_CREDENTIALS_SUSPENDED = -1;
	
	public static final int STATUS_DUPLICATED_IP = 6;

	public static final int STATUS_INACTIVE = 98;

	public static final int STATUS_UNKNOWN_PROBLEM = 99;
	
	public static final int STATUS_HARD_TIMEOUT_ERROR = 7;
	
	public static final int STATUS_OK_DUPLICATED_UUIDS_DISCARDED = 8;

	/**
	 * status that indicates that inventory was successful but no VM data was found
	 */
	public static final int STATUS_OK_NO_DATA = 9;

	/**
	 * Statuses for test connection -100, -101, -102
	 * 
	 * -100 is introduced to say that test is still in progress
	 * -101 means successful connection
	 * -102 means failed connection
	 *  
	 */
	public static final int STATUS_TESTING_CONNESTION = -100;
	public static final int STATUS_TESTING_CONNESTION_SUCCESSFUL = -101;
	public static final int STATUS_TESTING_CONNESTION_FAILED = -102;
	
	/**
	 * Integer array listing test connection statuses
	 */
	public static final Integer[] TEST_CONNECTION_STATUSES = new Integer[] {
		STATUS_TESTING_CONNESTION,
		STATUS_TESTING_CONNESTION_SUCCESSFUL,
		STATUS_TESTING_CONNESTION_FAILED
	};
	
	/**
	 * All possible test connection statuses in one set
	 */
	public static final Set<Integer> testConnectionStatusesSet = 
		CollectionUtils.toSet(TEST_CONNECTION_STATUSES);


	/*
	 * TYPE codes
	 */
	public static final int TYPE_HYPER_V = 1;
	
	public static final int TYPE_V_SPHERE = 2;
	
	public static final int TYPE_KVM_RHEV_M = 3;

	public static final int TYPE_XEN = 4;
		
	public static final int TYPE_OTHER_UNKNOWN = 99;

	/*
	 * Communication interface codes
	 */
	public static final short NTLM_NUM = 0;

	public static final short POWERSHELL_NUM = 1;

	/**
	 * Lists the statuses counted as problems; STATUS_PENDING, STATUS_INACTIVE and the OK variants
	 * are not in it.
	 */
	public static final Integer[] PROBLEM_STATUSES = {STATUS_CONNECTION_FAILED,
			STATUS_INVALID_CREDENTIALS_ATTEMPTING, STATUS_INVALID_CREDENTIALS_SUSPENDED, 
			STATUS_DUPLICATED_IP, STATUS_UNKNOWN_PROBLEM, STATUS_HARD_TIMEOUT_ERROR};

	/**
	 * Holds the four concrete hypervisor types; TYPE_OTHER_UNKNOWN is left out.
	 */
	public static final Integer[] TYPES = {TYPE_HYPER_V, TYPE_V_SPHERE, TYPE_KVM_RHEV_M, TYPE_XEN};
	
	public enum VMManagerType {

		VMWARE_V_SPHERE(TYPE_V_SPHERE),
		MICROSOFT_HYPER_V(TYPE_HYPER_V),
		KVM_RHEV_M(TYPE_KVM_RHEV_M),
		XEN_MANAGER(TYPE_XEN),
		OTHER(TYPE_OTHER_UNKNOWN);
		
		private int num;
		
		private VMManagerType(int num) {
			this.num = num;
		}
		
		public int getNum() {
			return num;
		}

		/**
		 * Scans values() in declaration order and returns the first constant whose number matches,
		 * so findByNum(2) gives VMWARE_V_SPHERE and findByNum(5) throws.
		 */
		public static VMManagerType findByNum(int num) {
			
			for (VMManagerType type : values()) {
				if(type.getNum() == num) {
					return type;
				}
			}
			
			throw new IllegalArgumentException(String.format("Unable to find enumeration for value %d", num));
		}
		
	}
	
	public enum VMManagerCommunicationInterface {

		NTLM(NTLM_NUM),
		/**
		 * WinRM shares code 0 with NTLM, so getNum cannot tell the two apart.
		 */
		WinRM(NTLM_NUM),
		POWERSHELL(POWERSHELL_NUM);
		
		private short num;
		
		private VMManagerCommunicationInterface(short num) {
			this.num = num;
		}
		
		public short getNum() {
			return num;
		}

		/**
		 * Maps 0 to WinRM, never to NTLM, and 1 to POWERSHELL; any other number throws.
		 */
		public static VMManagerCommunicationInterface findByNum(int num) {
			
			if(num == 0) {
				return WinRM;
			}
			else if(num == 1) {
				return POWERSHELL;
			}
			
			throw new IllegalArgumentException(String.format("Unable to find enumeration for value %d", num));
		}
	}
	
	/**
	 * Each outcome carries a weight from 0 to 5, with OK highest. Several outcomes share a weight,
	 * such as HTTP_BAD_REQUEST and HTTP_NOT_FOUND at 3, so comparing weights cannot separate them.
	 */
	public enum ConnectionStatus {
		OK(5),		
		INVALID_CREDENTIALS(4), 
		HTTP_BAD_REQUEST(3),
		HTTP_NOT_FOUND(3),
		HTTP_REDIRECT(2),
		UNEXPECTED_END(2),
		CONNECTION_REFUSED(0),
		CONNECTION_FAILED(0),
		UNKNOWN(0);
		
		public int wage; 
		
		private ConnectionStatus(int wage) {
			this.wage = wage;
		}
	};	
}
