/*
 * An empty package-private class, visible only inside com.solnefen.restclient.
 */
package com.solnefen.restclient;

class DoDelete {

}
