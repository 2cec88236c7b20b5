/*
 * Declares an empty class with no fields or methods.
 */
package com.solnefen.vo;

public class HttpResponse {
}
