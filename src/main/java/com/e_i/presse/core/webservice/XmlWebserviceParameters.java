/*
 * Empty class declaring no fields, constructors or methods.
 */
package com.e_i.presse.core.webservice;

public class XmlWebserviceParameters {
}
