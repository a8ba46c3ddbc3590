/*
 * A serializable holder that pairs a user built from the user name with a flag for restoring
 * in-app purchases.
 */
package com.e_i.presse.webservice.user.accountcreation

import com.e_i.presse.businessmodel.User
import java.io.Serializable

class CreateAccountDto constructor(userName: String,
								   var shouldRestoreInAppPurchase: Boolean = false)
	: Serializable
{
	var user = User(userName, null)
}
