/*
 * Root of the dashboard answer. Simple-XML fills results from the results child and leaves it null
 * when that element is missing. The class is Serializable with a pinned version number.
 */
package com.solnefen.modal.dashboard;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Response envelope of GET_DASHBOARD. The status element is not read here.
 */
@Root(name = "response", strict = false)
public class Response implements Serializable {

    private static final long serialVersionUID = 1L;

    @Element(name = "results", required = false)
    private Results results;

    public Results getResults() {
        return results;
    }

    @Override
    public String toString() {
        return "ClassPojo [results = " + results + "]";
    }
}
