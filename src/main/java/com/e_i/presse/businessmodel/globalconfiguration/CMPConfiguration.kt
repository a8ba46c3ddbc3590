/*
 * Carries a flag for the alternate solution and a list of purpose strings.
 */
package com.e_i.presse.businessmodel.globalconfiguration

class CMPConfiguration(val isAlternateSolutionActive: Boolean, val purposes: List<String>)
