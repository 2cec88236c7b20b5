package com.solnefen.modal.device;

import org.simpleframework.xml.Root;

/**
 * Response type of RestApis.getDeviceForUser. No caller reads its content.
 */
@Root(name = "response", strict = false)
public class Response {
}
