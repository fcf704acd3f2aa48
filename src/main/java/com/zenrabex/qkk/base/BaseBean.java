/*
 * An empty base class with no fields or methods.
 */
package com.zenrabex.qkk.base;

public class BaseBean {
}
