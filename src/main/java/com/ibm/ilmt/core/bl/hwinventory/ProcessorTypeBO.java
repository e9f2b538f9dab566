package com.ibm.ilmt.core.bl.hwinventory;

import com.ibm.ilmt.common.dao.DAO;
import com.ibm.ilmt.common.dao.DAOFactory;
import com.ibm.ilmt.common.util.ProcessorValue;
import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.core.bl.BO;
import com.ibm.ilmt.core.dao.hwinventory.ProcessorTypeDAO;
import com.ibm.ilmt.core.dao.hwinventory.ProcessorTypeDAO.ProcessorTypeVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProcessorTypeBO  extends BO {
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private ProcessorTypeDAO.ProcessorTypeVO vo = null;

    public ProcessorTypeBO() {
        vo = new ProcessorTypeDAO.ProcessorTypeVO();
    }
    
    public ProcessorTypeBO(ProcessorTypeDAO.ProcessorTypeVO ptvo)
    {
        vo = ptvo;
    }
    
    @Override
    public ProcessorTypeBO clone()
    {
        ProcessorTypeBO bo = new ProcessorTypeBO(vo.clone());
        return bo;
    }

    /**
     * inserts all objects of the specified ProccesorTypeBO-list to the database
     * A "batch insert" is used for performance optimization when inserting many
     * records.
     * 
     * @param pBOList
     * @param batchRate number of records sent to the database per batch
     * @throws IBMSlmException
     */
    public static void insertAll(List<ProcessorTypeBO> pBOList, int batchRate) throws IBMSlmException {
        ProcessorTypeDAO ptd = (ProcessorTypeDAO) DAOFactory.getOrCreate(ProcessorTypeDAO.class);
        ptd.insertAll(convertToVOList(pBOList), batchRate);
    }

    public void load(long oid) throws IBMSlmException {
        ProcessorTypeDAO processorTypeDAO = (ProcessorTypeDAO) DAOFactory.getOrCreate(ProcessorTypeDAO.class);
        vo = (ProcessorTypeVO)processorTypeDAO.load(oid);
    }
    
    public static Map<Long,ProcessorTypeBO> loadAllAndReturnMap() throws IBMSlmException {
        ProcessorTypeDAO ptDAO = (ProcessorTypeDAO) DAOFactory.getOrCreate(ProcessorTypeDAO.class);
        List<ProcessorTypeVO> all = ptDAO.loadAll();
        Map<Long, ProcessorTypeBO> result = new HashMap<Long, ProcessorTypeBO>();
        for (ProcessorTypeVO ptvo : all) {
            ProcessorTypeBO ptbo = new ProcessorTypeBO(ptvo);
            result.put(ptvo.getOid(), ptbo);
        }
        return result;
    }

    public static List<ProcessorTypeBO> loadAll() throws IBMSlmException {
        ProcessorTypeDAO ptDAO = (ProcessorTypeDAO) DAOFactory.getOrCreate(ProcessorTypeDAO.class);
        return convertToBOList(ptDAO.loadAll());
    }

    /**
     * updates all objects of the specified ProcessorTypeBO-list to the database
     * A "batch update" is used for performance optimization when updating many
     * records.
     * 
     * @param pBOList List of ProcessorTypeBO-objects which should be updated.
     * @param batchRate number of records sent to the database per batch
     * @throws IBMSlmException
     */
    public static void updateAll(List<ProcessorTypeBO> pBOList, int batchRate) throws IBMSlmException {
        ProcessorTypeDAO ptd = (ProcessorTypeDAO) DAOFactory.getOrCreate(ProcessorTypeDAO.class);
        ptd.updateAll(convertToVOList(pBOList), batchRate);
    }
    
    /**
     * deletes all objects of the specified ProccesorTypeBO-list from the database
     * A "batch delete" is used for performance optimization when deleting 
     * many records.
     * 
     * @param pBOList List of ProcessorTypeBO-objects which should be deleted.
     * @param batchRate number of records sent to the database per batch
     * @throws IBMSlmException
     */
    public static void deleteAll(List<ProcessorTypeBO> pBOList, int batchRate) throws IBMSlmException {
        ProcessorTypeDAO ptd = (ProcessorTypeDAO) DAOFactory.getOrCreate(ProcessorTypeDAO.class);
        ptd.deleteAll(convertToVOList(pBOList), batchRate);
    }

    public void setInternalValues(String vendor, String brand, String type, String model) {
        setVendorInternalValue(vendor);
        setBrandInternalValue(brand);
        setTypeInternalValue(type);
        setModelInternalValue(model);
    }

    public void setDisplayValues(String vendor, String brand, String type, String model) {
        setVendorDisplayValue(vendor);
        setBrandDisplayValue(brand);
        setTypeDisplayValue(type);
        setModelDisplayValue(model);
    }

    /**
     * Special equals method based on content check instead of object identity
     * check. available internal values: vendorInternalValue, brandInternalValue,
     * typeInternalValue, modelInternalValue.
     */
    @Override
    public boolean equals(Object obj) {
        if ((obj == null) || (!(this.getClass().equals(obj.getClass())))) {
            return false;
        }
        ProcessorTypeBO comp = (ProcessorTypeBO) obj;
        String tmpTypeIntVal = new StringBuffer().append(getTypeInternalValue()).toString();
        String tmpModelIntVal = new StringBuffer().append(getModelInternalValue()).toString();
        String tmpCompTypeIntVal = new StringBuffer().append(comp.getTypeInternalValue()).toString();
        String tmpCompModelIntVal = new StringBuffer().append(comp.getModelInternalValue()).toString();

        return (getVendorInternalValue().equalsIgnoreCase(comp.getVendorInternalValue())
                && getBrandInternalValue().equalsIgnoreCase(comp.getBrandInternalValue())
                && tmpTypeIntVal.equalsIgnoreCase(tmpCompTypeIntVal) && tmpModelIntVal.equalsIgnoreCase(tmpCompModelIntVal));
    }

    /**
     * Hashcode method in line with the equals method, built from all internal
     * values, case-insensitive.
     */
    @Override
    public int hashCode() {
        StringBuffer res = new StringBuffer().append(getVendorInternalValue());
        res.append(getBrandInternalValue());
        res.append(getTypeInternalValue());
        res.append(getModelInternalValue());

        return res.toString().toLowerCase(Locale.US).hashCode();
    }

    /**
     * Fuzzy match method based on content check instead of object identity
     * check. Vendor and brand must match; a missing type or model on this
     * object matches any value.
     */
    public boolean match(ProcessorTypeBO comp) {
        if ((getVendorInternalValue().equalsIgnoreCase(comp.getVendorInternalValue()) == false)
                || (getBrandInternalValue().equalsIgnoreCase(comp.getBrandInternalValue()) == false)) {
            return false;
        }

        if (((getModelInternalValue() == null) && (getTypeInternalValue() == null))
                || ((getModelInternalValue() == null) && (getTypeInternalValue().equalsIgnoreCase(comp.getTypeInternalValue())))
                || ((getTypeInternalValue() == null) && (getModelInternalValue().equalsIgnoreCase(comp.getModelInternalValue())))
                || ((getModelInternalValue() != null) && (getTypeInternalValue() != null)
                        && (getTypeInternalValue().equalsIgnoreCase(comp.getTypeInternalValue())) && (getModelInternalValue()
                                .equalsIgnoreCase(comp.getModelInternalValue())))) {
            return true;
        }

        return false;
    }

    public final boolean isChanged(ProcessorTypeBO comp) {
        String procDispSTR = new StringBuffer(comp.getVendorDisplayValue()).append(comp.getBrandDisplayValue()).append(
                comp.getTypeDisplayValue()).append(comp.getModelDisplayValue()).append(comp.getDescription()).toString();

        String thisProcDispSTR = new StringBuffer(this.getVendorDisplayValue()).append(this.getBrandDisplayValue()).append(
                this.getTypeDisplayValue()).append(this.getModelDisplayValue()).append(this.getDescription()).toString();

        if (procDispSTR.equals(thisProcDispSTR)) {
            return false;
        }
        return true;
    }

    /**
     * Check if the ProcessorType's type is "0". This is reserved for processors
     * that report their type as 0,
     */
    public boolean isZEROType() {
        if (getTypeInternalValue() == null)
            return false;
        else if (getTypeInternalValue().equals("0"))
            return true;

        return false;
    }

    /**
     * Renaming ZERO type to NULL.
     */
    public void resetZEROType() {
        setTypeInternalValue(null);
    }

    /**
     * Builds an entry whose internal values come from the reported processor
     * and whose display values come from the import entry, if given.
     */
    public static ProcessorTypeBO buildIdentityProcEntry(ProcessorValue unkProc, ProcessorTypeBO unkImport) {
        ProcessorTypeBO identityEntry = new ProcessorTypeBO();
        
        String brand_display = (unkImport == null) ? unkProc.getBrand() : unkImport.getBrandDisplayValue();
        String vendor_display = (unkImport == null) ? unkProc.getVendor() : unkImport.getVendorDisplayValue();
        String model_display = (unkImport == null) ? unkProc.getModel() : unkImport.getModelDisplayValue();
        String type_display = (unkImport == null) ? unkProc.getType() : unkImport.getTypeDisplayValue();

        identityEntry.setBrandInternalValue(unkProc.getBrand());
        identityEntry.setBrandDisplayValue(brand_display);
        identityEntry.setVendorInternalValue(unkProc.getVendor());
        identityEntry.setVendorDisplayValue(vendor_display);
        identityEntry.setModelInternalValue(unkProc.getModel());
        identityEntry.setModelDisplayValue(model_display);
        identityEntry.setTypeInternalValue(unkProc.getType());
        identityEntry.setTypeDisplayValue(type_display);

        return identityEntry;
    }

    private static ProcessorTypeBO unknown = null;
    private static ProcessorTypeBO defaultIntelUpTo2Cores = null;
    private static ProcessorTypeBO defaultIntelUpTo4Cores = null;
    private static ProcessorTypeBO defaultIntelMoreThan4Cores = null;
    private static ProcessorTypeBO defaultAMDEpyc = null;

    public static ProcessorTypeBO loadUnknown() throws IBMSlmException {
        if (unknown == null) {
            ProcessorTypeDAO processorTypeDAO = (ProcessorTypeDAO) DAOFactory.getOrCreate(ProcessorTypeDAO.class);
            unknown = new ProcessorTypeBO();
            unknown.vo = processorTypeDAO.loadUnknown();
        }
        return unknown;
    }

    public static ProcessorTypeBO loadIntelDefaultUpTo2Cores() throws IBMSlmException {
        if (defaultIntelUpTo2Cores == null) {
            ProcessorTypeDAO dao = (ProcessorTypeDAO) DAOFactory.getOrCreate(ProcessorTypeDAO.class);
            defaultIntelUpTo2Cores = new ProcessorTypeBO();
            defaultIntelUpTo2Cores.vo = dao.loadDefaultIntelUpTo2Cores();
        }
        if (defaultIntelUpTo2Cores.vo == null) {
            return null;
        }
        return defaultIntelUpTo2Cores;
    }

    public static ProcessorTypeBO loadIntelDefaultUpTo4Cores() throws IBMSlmException {
        if (defaultIntelUpTo4Cores == null) {
            ProcessorTypeDAO dao = (ProcessorTypeDAO) DAOFactory.getOrCreate(ProcessorTypeDAO.class);
            defaultIntelUpTo4Cores = new ProcessorTypeBO();
            defaultIntelUpTo4Cores.vo = dao.loadDefaultIntelUpTo4Cores();
        }
        if (defaultIntelUpTo4Cores.vo == null) {
            return null;
        }
        return defaultIntelUpTo4Cores;
    }

    public static ProcessorTypeBO loadIntelDefaultMoreThan4Cores() throws IBMSlmException {
        if (defaultIntelMoreThan4Cores == null) {
            ProcessorTypeDAO dao = (ProcessorTypeDAO) DAOFactory.getOrCreate(ProcessorTypeDAO.class);
            defaultIntelMoreThan4Cores = new ProcessorTypeBO();
            defaultIntelMoreThan4Cores.vo = dao.loadDefaultIntelMoreThan4Cores();
        }
        if (defaultIntelMoreThan4Cores.vo == null) {
            return null;
        }
        return defaultIntelMoreThan4Cores;
    }

    public static ProcessorTypeBO loadAMDDefaultEpyc() throws IBMSlmException {
        if (defaultAMDEpyc == null) {
            ProcessorTypeDAO dao = (ProcessorTypeDAO) DAOFactory.getOrCreate(ProcessorTypeDAO.class);
            defaultAMDEpyc = new ProcessorTypeBO();
            defaultAMDEpyc.vo = dao.loadAMDDefaultEpyc();
        }
        if (defaultAMDEpyc.vo == null) {
            return null;
        }
        return defaultAMDEpyc;
    }

    public String generateQualifier() {
        return vo.getVendorInternalValue() + '\u0007' + vo.getBrandInternalValue() + '\u0007'
                + (vo.getTypeInternalValue() == null ? "" : vo.getTypeInternalValue()) + '\u0007'
                + (vo.getModelInternalValue() == null ? "" : vo.getModelInternalValue());
    }

    public String getTableName() throws IBMSlmException {
        ProcessorTypeDAO processorTypeDAO = (ProcessorTypeDAO) DAOFactory.getOrCreate(ProcessorTypeDAO.class);
        return processorTypeDAO.getTableName();
    }

    /**
     * @return Returns the brandDisplayValue.
     */
    public String getBrandDisplayValue() {
        return vo.getBrandDisplayValue();
    }

    /**
     * @return Returns the brandInternalValue.
     */
    public String getBrandInternalValue() {
        return vo.getBrandInternalValue();
    }

    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return vo.getDescription();
    }

    /**
     * @return Returns the lastModified.
     */
    public Date getLastModified() {
        return vo.getLastModified();
    }

    /**
     * @return Returns the modelDisplayValue.
     */
    public String getModelDisplayValue() {
        return vo.getModelDisplayValue();
    }

    /**
     * @return Returns the modelInternalValue.
     */
    public String getModelInternalValue() {
        return vo.getModelInternalValue();
    }

    /**
     * @return Returns the oid.
     */
    public long getOid() {
        return vo.getOid();
    }

    /**
     * @return Returns the typeDisplayValue.
     */
    public String getTypeDisplayValue() {
        return vo.getTypeDisplayValue();
    }

    /**
     * @return Returns the typeInternalValue.
     */
    public String getTypeInternalValue() {
        return vo.getTypeInternalValue();
    }

    /**
     * @return Returns the vendorDisplayValue.
     */
    public String getVendorDisplayValue() {
        return vo.getVendorDisplayValue();
    }

    /**
     * @return Returns the vendorInternalValue.
     */
    public String getVendorInternalValue() {
        return vo.getVendorInternalValue();
    }

    /**
     * @param brandDisplayValue The brandDisplayValue to set.
     */
    public void setBrandDisplayValue(String brandDisplayValue) {
        vo.setBrandDisplayValue(brandDisplayValue);
    }

    /**
     * @param brandInternalValue The brandInternalValue to set.
     */
    public void setBrandInternalValue(String brandInternalValue) {
        vo.setBrandInternalValue(brandInternalValue);
    }

    /**
     * @param description The description to set.
     */
    public void setDescription(String description) {
        vo.setDescription(description);
    }

    /**
     * @param modelDisplayValue The modelDisplayValue to set.
     */
    public void setModelDisplayValue(String modelDisplayValue) {
        vo.setModelDisplayValue(modelDisplayValue);
    }

    /**
     * @param modelInternalValue The modelInternalValue to set.
     */
    public void setModelInternalValue(String modelInternalValue) {
        if ((modelInternalValue != null) && (modelInternalValue.length() == 0))
            modelInternalValue = null;

        vo.setModelInternalValue(modelInternalValue);
    }

    /**
     * @param oid The oid to set.
     */
    public void setOid(long oid) {
        vo.setOid(oid);
    }

    /**
     * @param typeDisplayValue The typeDisplayValue to set.
     */
    public void setTypeDisplayValue(String typeDisplayValue) {
        vo.setTypeDisplayValue(typeDisplayValue);
    }

    /**
     * @param typeInternalValue The typeInternalValue to set.
     */
    public void setTypeInternalValue(String typeInternalValue) {
        if ((typeInternalValue != null) && (typeInternalValue.length() == 0))
            typeInternalValue = null;

        vo.setTypeInternalValue(typeInternalValue);
    }

    /**
     * @param vendorDisplayValue The vendorDisplayValue to set.
     */
    public void setVendorDisplayValue(String vendorDisplayValue) {
        vo.setVendorDisplayValue(vendorDisplayValue);
    }

    /**
     * @param vendorInternalValue The vendorInternalValue to set.
     */
    public void setVendorInternalValue(String vendorInternalValue) {
        vo.setVendorInternalValue(vendorInternalValue);
    }

    /**
     * Converts a list of specified BO-objects (given as the list parameter
     * "bos") to a list of corresponding VO-transfer-objects and returns this
     * list.
     * 
     * @param List
     *            of ProcessorTypeBO-objects (bos)
     * @return List of ProcessorType-VO-objects wrapped in the vos list-object
     */
    private static List<DAO.PersistentVO> convertToVOList(List<ProcessorTypeBO> bos) {
        List<DAO.PersistentVO> vos = new ArrayList<DAO.PersistentVO>();
        ProcessorTypeBO pTypeBO;
        for (Iterator iter = bos.iterator(); iter.hasNext();) {
            pTypeBO = (ProcessorTypeBO) iter.next();
            vos.add(pTypeBO.vo);
        }
        return vos;
    }

    /**
     * Converts a list of specified VO-objects (given as the list parameter
     * "vos") to a list of corresponding BO-transfer-objects and returns this
     * list.
     * 
     * @param List
     *            of ProcessorType-VO-objects (vos)
     * @return List of ProcessorTypeBO-objects wrapped in the output-bos
     *         list-object
     */
    private static List<ProcessorTypeBO> convertToBOList(List<ProcessorTypeVO> vos) {
        List<ProcessorTypeBO> bos = new ArrayList<ProcessorTypeBO>(vos.size());
        ProcessorTypeBO pTypeBO;
        for (ProcessorTypeVO ptvo : vos) {
            pTypeBO = new ProcessorTypeBO(ptvo);
            bos.add(pTypeBO);
        }
        return bos;
    }
    
    @Override
    public String toString()
    {
        return vo.toString();
    }

    public static void removeDefaultProcessors() {
        defaultIntelMoreThan4Cores = null;
        defaultIntelUpTo2Cores = null;
        defaultIntelUpTo4Cores = null;
        defaultAMDEpyc = null;
    }
}
