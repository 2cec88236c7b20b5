/*
 * Simple-XML fills both fields from the children of results. Either one stays null when its
 * element is missing, so callers check each before use.
 */
package com.solnefen.modal.client.response;

import com.solnefen.modal.Enforcement;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The results element of GET_CLIENT: the client-limit enforcement and the client list.
 */
@Root(name = "results", strict = false)
public class ClientListResults {
    @Element(name = "enforcement", required = false)
    private Enforcement enforcement;

    /**
     * Wraps the list itself, which Clients leaves null for an empty clients element.
     */
    @Element(name = "clients", required = false)
    private Clients clients;

    public Enforcement getEnforcement() {
        return enforcement;
    }

    public Clients getClients() {
        return clients;
    }

    @Override
    public String toString() {
        return "ClassPojo [enforcement = " + enforcement + ", clients = " + clients + "]";
    }
}
