/*
 * Pairs an image URL with its descriptive text; both are required.
 */
package com.e_i.presse.businessmodel.pso.`object`

class Image(val description: String, val imageUrl: String)
