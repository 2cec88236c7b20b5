package com.solnefen.modal.client.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The results element of CREATE_CLIENT and UPDATE_CLIENT: the stored client.
 */
@Root(name = "results", strict = false)
public class CreateClientResults {
    @Element(name = "client", required = false)
    private Client client;

    public Client getClient() {
        return client;
    }

    @Override
    public String toString() {
        return "ClassPojo [client = " + client + "]";
    }
}
