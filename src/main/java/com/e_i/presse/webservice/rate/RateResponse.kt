/*
 * Response type whose typed content is a RateCampaign.
 */
package com.e_i.presse.webservice.rate

import com.e_i.presse.businessmodel.RateCampaign
import com.e_i.presse.core.webservice.JsonResponseBase

class RateResponse : JsonResponseBase<RateCampaign>()
