package com.solnefen.modal.serviceitems;

import org.simpleframework.xml.Root;

/**
 * Response type of RestApis.getServiceItems. No caller reads its content.
 */
@Root(name = "response", strict = false)
public class ServiceItems {
}
