package com.solnefen.modal.client.response;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The clients element: one client element per client, no other wrapper. An empty clients element
 * leaves the list null.
 */
@Root(name = "clients", strict = false)
public class Clients {
    @ElementList(entry = "client", inline = true, required = false)
    private ArrayList<Client> client;

    public ArrayList<Client> getClient() {
        return client;
    }

    @Override
    public String toString() {
        return "ClassPojo [client = " + client + "]";
    }
}
