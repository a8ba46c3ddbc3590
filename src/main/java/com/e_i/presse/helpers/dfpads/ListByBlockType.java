/*
 * Kinds of list that the block-based ad targeting lookups distinguish.
 */
package com.e_i.presse.helpers.dfpads;

public enum ListByBlockType {

    MAIN_LIST,
    MY_NEWS,
    OTHER
}
