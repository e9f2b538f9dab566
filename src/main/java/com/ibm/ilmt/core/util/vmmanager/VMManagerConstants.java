/*
 * Defines the integer codes the VM manager code uses for connection statuses and manager types. It
 * also holds enums that tie numeric codes to manager types and communication interfaces, and one
 * that ranks connection outcomes by a weight. Fields of an interface are implicitly public, static
 * and final, so any class that implements or imports it reads them directly.
 */
package com.ibm.ilmt.core.util.vmmanager;

import com.ibm.license.mgmt.util.CollectionUtils;

import java.util.Set;

/**
 * A collection of internal constants related to the VM Managers
 */
public interface VMManagerConstants {
    
    // VM manager connection statuses
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_OK = 1;
    /**
     * Status codes are not ordered by meaning: partial success is 10, other failures sit between 2
     * and 99, suspension is -1 and testing codes are negative, so test them with equality rather
     * than ranges.
     */
    public static final int STATUS_PARTIALLY_OK = 10;
    public static final int STATUS_CONNECTION_FAILED = 2;
    public static final int STATUS_INVALID_CREDENTIALS_ATTEMPTING = 3;
    public static final int STATUS_INVALID_CREDENTIALS_SUSPENDED = -1;
    public static final int STATUS_DUPLICATED_IP = 6;
    public static final int STATUS_INACTIVE = 98;
    public static final int STATUS_UNKNOWN_PROBLEM = 99;
    public static final int STATUS_HARD_TIMEOUT_ERROR = 7;
    public static final int STATUS_OK_DUPLICATED_UUIDS_DISCARDED = 8;
    public static final int STATUS_OK_NO_DATA = 9;
    public static final int STATUS_TESTING_CONNECTION = -100;
    public static final int STATUS_TESTING_CONNECTION_SUCCESSFUL = -101;
    public static final int STATUS_TESTING_CONNECTION_FAILED = -102;
    /**
     * The three transient codes used while a connection test runs; the set below holds the same
     * three values.
     */
    public static final Integer[] TEST_CONNECTION_STATUSES = { STATUS_TESTING_CONNECTION,
            STATUS_TESTING_CONNECTION_SUCCESSFUL, STATUS_TESTING_CONNECTION_FAILED };
    public static final Set<Integer> testConnectionStatusesSet = CollectionUtils.toSet(TEST_CONNECTION_STATUSES);
    
    // Available VM manager types
    public static final int TYPE_HYPER_V = 1;
    public static final int TYPE_V_SPHERE = 2;
    public static final int TYPE_KVM_RHEV_M = 3;
    public static final int TYPE_XEN = 4;
    public static final int TYPE_ORACLE_VM = 5;
    public static final int TYPE_NUTANIX = 6;
    public static final int TYPE_LMT_SERVER = 98;
    public static final int TYPE_OTHER_UNKNOWN = 99;
    
    
    /**
     * Each constant carries the same number as the matching TYPE_ constant above; TYPE_LMT_SERVER
     * (98) has no constant here.
     */
    public static enum VMManagerType {
        
        VMWARE_V_SPHERE(2),
        MICROSOFT_HYPER_V(1),
        KVM_RHEV_M(3),
        XEN_MANAGER(4),
        ORACLE_VM(5),
        NUTANIX(6),
        OTHER(99);
        
        private int num;
        
        VMManagerType(int num){
            this.num = num;
        }
        
        public int getNum() {
            return num;
        }
        /**
         * Linear scan over the constants; an unmatched number throws, so findByNum(98) raises
         * IllegalArgumentException while findByNum(99) returns OTHER.
         */
        public static VMManagerType findByNum(int num) {
            for(VMManagerType type : VMManagerType.values()) {
                if (type.getNum() == num) {
                    return type;
                }
            }
            throw new IllegalArgumentException(String.format("Unable to find enumeration for value %d", num));
        }
    }
    
    public static final short NTLM_NUM = 0;
    public static final short POWERSHELL_NUM = 1;
    
    public static enum VMManagerCommunicationInterface {
        /**
         * NTLM and WinRM both carry code 0, so findByNum(0) yields WinRM and never NTLM.
         */
        NTLM(NTLM_NUM), WinRM(NTLM_NUM), POWERSHELL(POWERSHELL_NUM);
        
        private short num;
        
        VMManagerCommunicationInterface(short num){
            this.num = num;
        }
        
        public short getNum() {
            return num;
        }
        
        /**
         * Only 0 and 1 are accepted; any other value throws IllegalArgumentException.
         */
        public static VMManagerCommunicationInterface findByNum(int num) {
            if (num == 0) {
                return WinRM;
            };
            if (num == 1) {
                return POWERSHELL;
            };
             throw new IllegalArgumentException(String.format("Unable to find enumeration for value %d", num));
        }
    }
    
    public static enum ConnectionStatus{
        OK(5),
        INVALID_CREDENTIALS(4),
        HTTP_BAD_REQUEST(3),
        HTTP_NOT_FOUND(3),
        HTTP_REDIRECT(2),
        UNEXPECTED_END(2),
        CONNECTION_REFUSED(0),
        CONNECTION_FAILED(0),
        UNKNOWN(0);
        
        /**
         * Weight that ranks outcomes: OK is 5 and the refused, failed and unknown cases 0, and
         * constants sharing a weight, such as the two HTTP cases at 3, rank equally.
         */
        public int wage;
        
        ConnectionStatus(int wage){
            this.wage = wage;
        }
    }
    
    
}
