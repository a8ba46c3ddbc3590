/*
 * Navigation target that carries only the URL to open.
 */
package com.e_i.presse.businessmodel.navigation

class ContentNavigation(val url: String) : NavigationBase()
