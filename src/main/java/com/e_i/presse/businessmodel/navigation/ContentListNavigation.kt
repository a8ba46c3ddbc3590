/*
 * Navigation target for a keyword content list, with optional title.
 */
package com.e_i.presse.businessmodel.navigation

class ContentListNavigation(val title: String?, val keyword: String) : NavigationBase()
