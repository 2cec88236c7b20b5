package com.solnefen.modal.requestbody.device;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Request body of CREATE_DEVICE_FOR_USER for RestApis.getDeviceForUser. ServiceImpl builds it
 * and logs it; the body actually sent is a hand-built string.
 */
@Root(name = "request")
public class Request {
    @Attribute(name = "xmlns", required = false)
    private String xmlns;

    @Element(name = "params", required = false)
    private Params params;

    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "ClassPojo [xmlns = " + xmlns + ", params = " + params + "]";
    }
}
