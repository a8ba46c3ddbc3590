/*
 * Response whose payload is a single PsoDetail.
 */
package com.e_i.presse.webservice.pso

import com.e_i.presse.businessmodel.pso.PsoDetail
import com.e_i.presse.core.webservice.JsonResponseBase

class PsoDetailResponse : JsonResponseBase<PsoDetail>()
