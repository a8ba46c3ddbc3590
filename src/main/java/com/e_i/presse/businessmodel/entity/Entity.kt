/*
 * Serializable value holding an entity's url, label, name and whether it has data.
 */
package com.e_i.presse.businessmodel.entity

import java.io.Serializable

class Entity(val url: String, val label: String, val name:String, val hasData: Boolean) : Serializable
