package com.ibm.ilmt.core.util.vmmanager.model;

import com.ibm.license.mgmt.util.CompareUtil;
import com.ibm.ilmt.common.util.EqualsUtil;
import com.ibm.ilmt.common.util.HashCodeUtil;
import com.ibm.ilmt.common.util.copyright.Copyright;

import java.util.List;

/**
 * Abstract model object, parent of all model objects
 */
public abstract class ModelObject implements Comparable<ModelObject>
{

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    protected String extId;
    protected ModelObject parent;
    protected VirtualizationType type;

    /**
     * @return the extId
     */
    public String getExtId()
    {
        return extId;
    }

    /**
     * @param extId the extId to set
     */
    public void setExtId(String extId)
    {
        this.extId = extId;
    }

    /**
     * Type of virtualization technology
     * 
     * @return the type
     */
    public VirtualizationType getType()
    {
        return type;
    }

    /**
     * Type of virtualization technology
     * 
     * @param type the type to set
     */
    public void setType(VirtualizationType type)
    {
        this.type = type;
    }

    /**
     * @return the parent
     */
    public ModelObject getParent()
    {
        return parent;
    }

    /**
     * Child objects to this object
     * 
     * @return List of objects that are children to this
     */
    public abstract List<? extends ModelObject> getChildren();

    /**
     * Set parent for this object (update the list of children in parent also)
     * 
     * @param parent
     */
    public abstract void setParent(ModelObject parent);
    
    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof ModelObject))
            return false;
        
        ModelObject that = (ModelObject) obj;
        
        return  EqualsUtil.areEqual(getExtId(), that.getExtId()) && 
                EqualsUtil.areEqual(getType(), that.getType());
    }
    
    @Override
    public int hashCode()
    {
        int hash = 23;
        hash = HashCodeUtil.hash(hash, extId);
        hash = HashCodeUtil.hash(hash, type);
        return hash;
    }
    
    /**
     * Compares this object with the specified object for order. Returns a negative integer, 
     * zero, or a positive integer as this object is less than, equal to, or greater than 
     * the specified object.
     */
    @Override
    public int compareTo(ModelObject other)
    {
        if(!this.getClass().equals(other.getClass()))
            throw new IllegalArgumentException("Can't compare managed objects of different type");
        
        // compare Virtualization type
        int ret =  CompareUtil.compare(getType(), other.getType());
        
        if(ret != 0)
            return ret;
        
        // if types are same compare ext ID
        return CompareUtil.compare(getExtId(), other.getExtId());
    }

    /**
     * Set parent object without cascading calls
     * 
     * For internal use only!
     * 
     * @param parent
     */
    public void setParentNoTrigger(ModelObject parent){
        this.parent = parent;
    }
    
}
