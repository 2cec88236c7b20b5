/*
 * Holds the single hardwareId child of params. Because required is false, a null hardwareId is
 * left out when Simple-XML writes the element.
 */
package com.solnefen.modal.requestbody.device;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The params element of the CREATE_DEVICE_FOR_USER request.
 */
@Root(name = "params")
public class Params {
    @Element(name = "hardwareId", required = false)
    private String hardwareId;

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    @Override
    public String toString() {
        return "ClassPojo [hardwareId = " + hardwareId + "]";
    }
}
