/*
 * Unlike the GET_CLIENT envelope, this one also maps status, so a caller can check the code before
 * taking the client from results. Both fields stay null when absent.
 */
package com.solnefen.modal.client.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Response envelope of CREATE_CLIENT and UPDATE_CLIENT, read with a Simple-XML Persister.
 */
@Root(name = "response", strict = false)
public class CreateClientResponse {
    @Element(name = "status", required = false)
    private Status status;

    @Element(name = "results", required = false)
    private CreateClientResults results;

    public Status getStatus() {
        return status;
    }

    public CreateClientResults getResults() {
        return results;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + ", results = " + results + "]";
    }
}
