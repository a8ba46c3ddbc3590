/*
 * Response whose payload is a single PsoResults.
 */
package com.e_i.presse.webservice.pso

import com.e_i.presse.businessmodel.pso.PsoResults
import com.e_i.presse.core.webservice.JsonResponseBase

class PsoResultsResponse : JsonResponseBase<PsoResults>()
