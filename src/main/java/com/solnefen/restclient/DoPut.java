/*
 * Package-private with no fields, constructors or methods of its own.
 */
package com.solnefen.restclient;

class DoPut {

}
