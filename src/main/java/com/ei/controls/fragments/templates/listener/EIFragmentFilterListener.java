/*
 * Callback that receives the submenu item chosen as a filter.
 */
package com.ei.controls.fragments.templates.listener;

import com.ei.menu.item.EISubmenuItem;

public interface EIFragmentFilterListener
{
    void filterWasSelected(EISubmenuItem eiMenuItem);
}
