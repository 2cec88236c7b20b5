package com.solnefen.modal.paywall;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * Envelope status of the paywall answers; code is kept as text.
 */
@Root(name = "status", strict = false)
public class Status implements Serializable {
    @Element(name = "code", required = false)
    private String code;

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ClassPojo [code = " + code + "]";
    }
}
