/*
 * An empty class, visible only within the com.solnefen.restclient package.
 */
package com.solnefen.restclient;

class DoPost {

}
