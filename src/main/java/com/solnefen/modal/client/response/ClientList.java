package com.solnefen.modal.client.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Response envelope of GET_CLIENT. The status element is not read here.
 */
@Root(name = "response", strict = false)
public class ClientList {
    @Element(name = "results", required = false)
    private ClientListResults results;

    public ClientListResults getResults() {
        return results;
    }

    @Override
    public String toString() {
        return "ClassPojo [results = " + results + "]";
    }
}
