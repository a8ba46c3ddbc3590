/*
 * Reply whose payload is the user's UserDatalayer.
 */
package com.e_i.presse.webservice.user.usertagmanager

import com.e_i.presse.businessmodel.UserDatalayer
import com.e_i.presse.core.webservice.JsonResponseBase

class UserTagManagerResponse : JsonResponseBase<UserDatalayer>()
