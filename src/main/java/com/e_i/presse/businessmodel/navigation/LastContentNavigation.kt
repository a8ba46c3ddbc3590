/*
 * Navigation target with a content filter, optional title and optional keyword.
 */
package com.e_i.presse.businessmodel.navigation

import com.e_i.presse.businessmodel.menu.ContentTypeFilter

class LastContentNavigation(val title: String?, val filter: ContentTypeFilter, val keyword: String?) : NavigationBase()
