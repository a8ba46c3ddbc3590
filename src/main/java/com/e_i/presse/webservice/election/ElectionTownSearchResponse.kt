/*
 * Response type for the town search, parameterised with a list of ElectionTown.
 */
package com.e_i.presse.webservice.election

import com.e_i.presse.businessmodel.ElectionTown
import com.e_i.presse.core.webservice.JsonResponseBase

class ElectionTownSearchResponse: JsonResponseBase<List<ElectionTown>>()
