/*
 * Declares no members; only this package's classes can refer to it.
 */
package com.solnefen.restclient;

class DoGet {

}
