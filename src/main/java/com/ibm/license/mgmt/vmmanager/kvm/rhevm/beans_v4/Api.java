/*
 * Binds the api root element of the version 4 API. RhevmConnectorV4 unmarshals it from the entry
 * point and reads only its product info.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm.beans_v4;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The entry point of the RHV 4 API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Api", propOrder = {"productInfo"})
@XmlRootElement(name = "api")
public class Api {

    // Maps the XML name product_info to this field.
    @XmlElement(name = "product_info")
    protected ProductInfo productInfo;

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(ProductInfo value) {
        this.productInfo = value;
    }

    public boolean isSetProductInfo() {
        return (this.productInfo!= null);
    }
}
