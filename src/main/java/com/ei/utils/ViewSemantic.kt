/*
 * Pairs each view kind with localized role and click texts, read from app resources once when the
 * enum initializes; a null click text, as for HEAD, makes RoleActionsAccessibilityDelegate drop
 * the click action.
 */
package com.ei.utils

import com.ei.R
import com.ei.extensions.eiApplication

enum class ViewSemantic constructor(val roleDescription: String?, val clickDescription: String?) {
    LINK(eiApplication.resources.getString(R.string.common_a11y_role_description_link), eiApplication.resources.getString(R.string.common_a11y_role_description_link_activate)),
    BUTTON(eiApplication.resources.getString(R.string.common_a11y_role_description_button), eiApplication.resources.getString(R.string.common_a11y_role_description_link_activate)),
    HEAD(eiApplication.resources.getString(R.string.common_a11y_head), null)
    ;
}
