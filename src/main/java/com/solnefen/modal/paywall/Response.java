/*
 * Maps both the status and the results of the paywall answers. Either field stays null when its
 * element is missing, so a caller checks the status code before using results.
 */
package com.solnefen.modal.paywall;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Response envelope of GET_PAYWALL_ITEMS (Retrofit) and of ACTIVATE_BASIC_PLAN /
 * ACTIVATE_PAID_PLAN (Persister).
 */
@Root(name = "response", strict = false)
public class Response implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the code as text, so comparing it needs a trim and parse by the reader.
     */
    @Element(name = "status", required = false)
    private Status status;

    @Element(name = "results", required = false)
    private Results results;

    public Status getStatus() {
        return status;
    }

    public Results getResults() {
        return results;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + ", results = " + results + "]";
    }
}
