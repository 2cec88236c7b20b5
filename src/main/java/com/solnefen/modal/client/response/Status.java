package com.solnefen.modal.client.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Envelope status of the client answers; code is kept as text (callers trim and parse it).
 */
@Root(name = "status", strict = false)
public class Status {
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
