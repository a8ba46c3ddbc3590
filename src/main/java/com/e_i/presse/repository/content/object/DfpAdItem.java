/*
 * Advertising list entry carrying its AdTargeting; it is compared by identity.
 */
package com.e_i.presse.repository.content.object;

import com.e_i.presse.helpers.dfpads.AdTargeting;

public class DfpAdItem extends ItemBase {
    public final AdTargeting targeting;

    public DfpAdItem(AdTargeting targeting) {
        this.targeting = targeting;
    }
}
