package com.e_i.presse.businessmodel.menu

/**
 * Each i equals the ordinal, so reordering entries breaks that match.
 */
enum class BlockDisplayType(val i: Int) {

    REGULAR(0),   //Liste de dossiers

    ALT(1);      //Bloc de sections

}
