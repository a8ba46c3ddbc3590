/*
 * Typed response wrapper whose payload is a UserDataDto, used as GetUserDataParser's result class.
 */
package com.e_i.presse.webservice.user.customerArea

import com.e_i.presse.core.webservice.JsonResponseBase

class GetUserDataResponse : JsonResponseBase<UserDataDto>()
