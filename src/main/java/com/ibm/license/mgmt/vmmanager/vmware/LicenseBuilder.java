package com.ibm.license.mgmt.vmmanager.vmware;

import com.ibm.ilmt.core.util.vmmanager.model.ModelObject;
import com.ibm.ilmt.core.util.vmmanager.model.VirtualizationType;
import com.ibm.license.mgmt.util.bfi.vmmanager.model.LicensesInfo;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.vmware.enumeration.ObjectType;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.ObjectContent;

import java.util.List;

/**
 * The class for building licenses information
 * from instances received from
 * VMware server.
 *
 */
public class LicenseBuilder {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String CLASS_NAME = LicenseBuilder.class.getName();

    private AttributeTranslator translator = new AttributeTranslator();

    LicensesInfo licensesInfo = null;

    public LicensesInfo buildModel(List<ObjectContent> data, String hostId) {
        LT.entry(CLASS_NAME, "buildModel");

        licensesInfo = new LicensesInfo();
        licensesInfo.setType(VirtualizationType.VMWARE_V_SPHERE);
        licensesInfo.setExtId(hostId);

        readObjectContent(data);

        LT.exit(CLASS_NAME, "buildModel");

        return licensesInfo;
    }


    /**
     * Takes VMware servers response converts it to model
     * instances data.
     * @param data
     */
    private void readObjectContent(List<ObjectContent> data) {

        for (ObjectContent content : data) {
            String typeString = content.getObj().getType();
            ObjectType type = null;

            type = ObjectType.getByIdentifier(typeString);
            if(ObjectType.LICENSES == type) {
                parseParams(content.getPropSet(), type, licensesInfo);
            }
        }

  }

    /**
     * Fill data of ModelObject with data from DynamicProperty list
     *
     *
     * @param props
     * @param type
     * @param mo
     */
    private void parseParams(List<DynamicProperty> props, ObjectType type, ModelObject mo) {
        translator.translate(props, mo);
    }


}
