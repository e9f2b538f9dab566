package com.ibm.ilmt.core.util.vmmanager.model;

import com.ibm.ilmt.common.util.EqualsUtil;
import com.ibm.ilmt.common.util.HashCodeUtil;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.logging.LT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * This object represents the physical host
 */
public class Host extends ModelObject implements Cloneable
{

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String CLASS_NAME = Host.class.getName();


    /**
     * Value used when the host ID is not correctly resolved.
     */
    public static final String HOST_ID_NULL_OR_EMPTY = "HOST_ID_NULL_OR_EMPTY"; //$NON-NLS-1$

    /**
     * Value used when the host CPU sockets are not correctly resolved.
     */
    public static final Integer HOST_CPU_SOCKETS_NOT_AVAILABLE = -1;

    /**
     * Value used when the host CPU cores are not correctly resolved.
     */
    public static final Integer HOST_CPU_CORES_NOT_AVAILABLE = -1;

    /**
     * Value used when the host CPU description is not correctly resolved.
     */
    public static final String HOST_CPU_DESCRIPTION_NULL_OR_EMPTY = "Unknown CPU information"; //$NON-NLS-1$

    private Set<Guest> vms = new HashSet<Guest>();

    private String vendor;
    private String model;
    private String cpuVendor;
    private String cpuDescription;
    private int cpuNumber;
    private int totalCores;
    private String hostName;
    private String serialNumber;

    private ConnectionState connectionState = ConnectionState.CONNECTED;
    private PowerState powerState = PowerState.POWERED_ON;

    /**
     * @return the serialNumber
     */
    public String getSerialNumber()
    {
        return serialNumber;
    }

    /**
     * @param serialNumber the serialNumber to set
     */
    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    /**
     * @return the vendor
     */
    public String getVendor()
    {
        return vendor;
    }

    /**
     * @param vendor the vendor to set
     */
    public void setVendor(String vendor)
    {
        this.vendor = vendor;
    }

    /**
     * @return the model
     */
    public String getModel()
    {
        return model;
    }

    /**
     * @param model the model to set
     */
    public void setModel(String model)
    {
        this.model = model;
    }

    /**
     * @return the cpuVendor
     */
    public String getCpuVendor()
    {
        return cpuVendor;
    }

    /**
     * @param vendor the cpuVendor to set
     */
    public void setCpuVendor(String vendor)
    {
        cpuVendor = vendor;
    }

    /**
     * @return the cpuDescription
     */
    public String getCpuDescription()
    {
        return cpuDescription;
    }

    /**
     * @param cpuDescription the cpuDescription to set
     */
    public void setCpuDescription(String cpuDescription)
    {
        this.cpuDescription = cpuDescription;
    }

    /**
     * @return the cpuNumber
     */
    public int getCpuNumber()
    {
        return cpuNumber;
    }

    /**
     * @param cpuNumber the cpuNumber to set
     */
    public void setCpuNumber(int cpuNumber)
    {
        this.cpuNumber = cpuNumber;
    }

    /**
     * @return the totalCores
     */
    public int getTotalCores()
    {
        return totalCores;
    }

    /**
     * @param totalCores the totalCores to set
     */
    public void setTotalCores(int totalCores)
    {
        this.totalCores = totalCores;
    }

    /**
     * @return the hostName
     */
    public String getHostName()
    {
        return hostName;
    }

    /**
     * @param hostName the hostName to set
     */
    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    /**
     * @return the connectionState
     */
    public ConnectionState getConnectionState()
    {
        return connectionState;
    }

    /**
     * @param connectionState the connectionState to set
     */
    public void setConnectionState(ConnectionState connectionState)
    {
        this.connectionState = connectionState;
    }

    /**
     * @return the powerState
     */
    public PowerState getPowerState()
    {
        return powerState;
    }

    /**
     * @param powerState the powerState to set
     */
    public void setPowerState(PowerState powerState)
    {
        this.powerState = powerState;
    }

    /**
     * Add virtual machine to the host
     * 
     * @return true if added successfully
     */
    public boolean add(Guest vm)
    {
        boolean ret = vms.add(vm);
        
        // remove from previous host
        Host prevHost = vm.getParent();
        if (prevHost != null)
            prevHost.remove(vm);
        
        // add to this host
        vm.setParent(this);
        
        return ret;
    }

    /**
     * Remove virtual machine from the host
     * 
     * @return true if removed successfully
     */
    public boolean remove(Guest vm)
    {
        boolean ret = vms.remove(vm);
        vm.setParent(null);
        return ret;
    }

    /**
     * @return unmodifiable set of virtual machines
     */
    public Set<Guest> getVMs()
    {
        return Collections.unmodifiableSet(vms);
    }

    /* (non-Javadoc)
     * @see com.ibm.ilmt.core.util.vmmanager.model.ModelObject#getChildren()
     */
    @Override
    public List<? extends ModelObject> getChildren()
    {
        List<ModelObject> children = new ArrayList<ModelObject>(vms);
        return children;
    }

    /* (non-Javadoc)
     * @see com.ibm.ilmt.core.util.vmmanager.model.ModelObject#setParent(com.ibm.ilmt.core.util.vmmanager.model.ModelObject)
     */
    @Override
    public void setParent(ModelObject parent)
    {
        if (parent == null && this.parent != null)
        {
            if(this.parent instanceof Root)
                ((Root) getParent()).remove(this);
            else if(this.parent instanceof Cluster)
                ((Cluster) getParent()).remove(this);
            else
                throw new IllegalArgumentException(String.format("Unknown parent class for the host: %s", getHostName()));
            setParentNoTrigger(parent);
        }
        else if(parent == null)
        {
            setParentNoTrigger(parent);
        }
        else
        {
            if(parent instanceof Root)
            {
                setParentNoTrigger(parent);
                ((Root) parent).getHostsNoTrigger().add(this);
            }
            else if(parent instanceof Cluster)
            {
                setParentNoTrigger(parent);
                ((Cluster) parent).getHostsNoTrigger().add(this);
            }
            else
                throw new IllegalArgumentException(String.format("Unknown parent class for the host: %s", getHostName()));
        }
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("\t\t[%s] extId=%s,hostname=%s,serialNumber=%s,vendor=%s,model=%s,"
                + "procVendor=%s,procDescription=%s,cpuNumber=%d,coresPerCpu=%d,connectionState=%s,type=%s\n",
                getClass().getSimpleName(), getExtId(), getHostName(), getSerialNumber(), getVendor(), getModel(),
                getCpuVendor(), getCpuDescription(), getCpuNumber(), getTotalCores(), getConnectionState(), getType()));
        for (Guest vm : vms) {
            builder.append(String.format("%s\n", vm));
        }
        return builder.toString();
    }
    
    @Override
    public int hashCode()
    {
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
        // NOTE not using set of guests from here (has its own hashCode)
        return hash;
    }

    public boolean deepEquals(Object obj)
    {
        if(!equals(obj))
            return false;

        Host that = (Host) obj;

        Set<Guest> thatGuests = new HashSet<Guest>(that.getVMs());


        Set<Guest> thisGuests = getVMs();

        boolean result = thisGuests.size() == thatGuests.size();

        // if the count of generated guests is the same then
        // remove them one-by-one, should end up in empty set

        thatGuests.removeAll(thisGuests);

        return result && thatGuests.size() == 0;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof Host))
            return false;

        Host that = (Host) obj;

        return super.equals(obj) &&
                EqualsUtil.areEqual(getConnectionState(), that.getConnectionState()) &&
                EqualsUtil.areEqual(getCpuDescription(), that.getCpuDescription()) &&
                EqualsUtil.areEqual(getCpuNumber(), that.getCpuNumber()) &&
                EqualsUtil.areEqual(getCpuVendor(), that.getCpuVendor()) &&
                EqualsUtil.areEqual(getHostName(), that.getHostName()) &&
                EqualsUtil.areEqual(getModel(), that.getModel()) &&
                EqualsUtil.areEqual(getPowerState(), that.getPowerState()) &&
                EqualsUtil.areEqual(getTotalCores(), that.getTotalCores()) &&
                EqualsUtil.areEqual(getType(), that.getType()) &&
                EqualsUtil.areEqual(getVendor(), that.getVendor());
        // NOTE not comparing set of guests from here (has its own equals)
    }

    @Override
    public Object clone()
    {
        try
        {
            Host host = (Host)super.clone();
            host.vms = new HashSet<Guest>(this.vms);
            return host;
        }
        catch(CloneNotSupportedException e)
        {
            assert (false) : "This should never ever happen";
            return null;
        }
    }

    Set<Guest> getGuestsNoTrigger()
    {
        return vms;
    }

    @XmlType(name="connection_state")
    @XmlEnum
    public static enum ConnectionState
    {
        @XmlEnumValue("connected")
        CONNECTED("connected", 0),
        @XmlEnumValue("disconnected")
        DISCONNECTED("disconnected", 1),
        @XmlEnumValue("notResponding")
        NOT_RESPONDING("notResponding", 2),
        @XmlEnumValue("up")
        UP("up", 3),
        @XmlEnumValue("pending_approval")
        PENDING_APPROVAL("pending_approval", 4),
        @XmlEnumValue("connecting")
        CONNECTING("connecting", 5),
        @XmlEnumValue("preparing_for_maintenance")
        PREPARING_FOR_MAINTENANCE("preparing_for_maintenance", 6),
        @XmlEnumValue("maintenance")
        MAINTENANCE("maintenance", 7),
        @XmlEnumValue("initializing")
        INITIALIZING("initializing", 8),
        @XmlEnumValue("installing")
        INSTALLING("installing", 9),
        @XmlEnumValue("reboot")
        REBOOT("reboot", 10),
        @XmlEnumValue("unassigned")
        UNASSIGNED("unassigned", 11),
        @XmlEnumValue("non_operational")
        NON_OPERATIONAL("non_operational", 12),
        @XmlEnumValue("non_responsive")
        NON_RESPONSIVE("non_responsive", 13),
        @XmlEnumValue("down")
        DOWN("down", 14),
        @XmlEnumValue("install_failed")
        INSTALL_FAILED("install_failed", 15),
        @XmlEnumValue("error")
        ERROR("error", 16),
        @XmlEnumValue("null_or_empty_state_received")
        NULL_OR_EMPTY_STATE_RECEIVED("null_or_empty_state_received", 9998),
        @XmlEnumValue("unknown_state_received")
        UNKNOWN_STATE_RECEIVED("unknown_state_received", 9999);

        private String text;
        private int code;

        private ConnectionState(String text, int code)
        {
            this.text = text;
            this.code = code;
        }

        public String getText()
        {
            return text;
        }

        public int getCode()
        {
            return code;
        }

        public static ConnectionState getInstanceByText(String text) {
            for (ConnectionState state : ConnectionState.values()) {
                if (state.text.equalsIgnoreCase(text)) {
                    return state;
                }
            }
            LT.info(CLASS_NAME, "getInstanceByText", "Udefined connection state received: " + text);  //$NON-NLS-1$//$NON-NLS-2$
            return UNKNOWN_STATE_RECEIVED;
        }
    }

    @XmlType(name="power_state")
    @XmlEnum
    public static enum PowerState
    {
        @XmlEnumValue("powered_on")
        POWERED_ON("powered_on", 0),
        @XmlEnumValue("powered_off")
        POWERED_OFF("powered_off", 1),
        @XmlEnumValue("suspended")
        SUSPENDED("suspended", 2),
        @XmlEnumValue("unknown")
        UNKNOWN("unknown", 3);

        private String text;
        private int code;

        private PowerState(String text, int code)
        {
            this.text = text;
            this.code = code;
        }

        public String getText()
        {
            return text;
        }

        public int getCode()
        {
            return code;
        }
    }

    /**
     * Rebuild the model to the original state after modifications to objects values
     *
     */
    public void rebuild()
    {
        Set<Guest> guests = new HashSet<Guest>(getVMs());

        // empty sets
        vms.clear();

        // add to sets to rebuild internal hash, then write back pointers to sets into objects
        for (Guest guest : guests)
        {
            add(guest);
        }
    }

}
