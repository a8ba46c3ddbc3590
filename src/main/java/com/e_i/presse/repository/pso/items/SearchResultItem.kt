/*
 * Holds the search parameters of a search together with its total number of results.
 */
package com.e_i.presse.repository.pso.items

import com.e_i.presse.businessmodel.pso.`object`.SearchParameters
import com.e_i.presse.repository.content.`object`.ItemBase

class SearchResultItem(val searchParameters: SearchParameters?, val totalResultNumber: Int) : ItemBase()
