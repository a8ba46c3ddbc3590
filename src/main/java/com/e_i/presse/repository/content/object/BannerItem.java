/*
 * Item that carries an election configuration for display; with no equals of its own it compares
 * by identity.
 */
package com.e_i.presse.repository.content.object;

import com.e_i.presse.businessmodel.ElectionConfiguration;

public class BannerItem extends ItemBase {
    public final ElectionConfiguration electionConfiguration;

    public BannerItem(ElectionConfiguration electionConfiguration) {
        this.electionConfiguration = electionConfiguration;
    }
}
