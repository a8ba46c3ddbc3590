/*
 * Response whose payload is the list of Category objects.
 */
package com.e_i.presse.webservice.pso

import com.e_i.presse.businessmodel.pso.`object`.Category
import com.e_i.presse.core.webservice.JsonResponseBase

class CategoryResponse : JsonResponseBase<List<Category>>()
