/*
 * Header entry with no fields; each instance is distinct under identity equality.
 */
package com.e_i.presse.repository.content.object;

public class DigitekaHeaderItem extends ItemBase {
    public DigitekaHeaderItem() {
    }
}
