/*
 * Empty base class, extended by GenericEICache.
 */
package com.ei.cache;

public class EICache {

}
