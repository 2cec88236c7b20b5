package com.solnefen.modal.config;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Response envelope of GET_USER_ACCESS_CONFIG. The status element is not read here.
 */
@Root(name = "response", strict = false)
public class ConfigResponse {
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
