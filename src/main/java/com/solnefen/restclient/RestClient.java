/*
 * A public final class with no members, so nothing can subclass it.
 */
package com.solnefen.restclient;

public final class RestClient {
}
