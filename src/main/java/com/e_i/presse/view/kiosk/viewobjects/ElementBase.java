/*
 * Base kiosk row type: equals gives identity, areContentTheSame compares displayed content.
 */
package com.e_i.presse.view.kiosk.viewobjects;

abstract public class ElementBase {
    abstract public boolean areContentTheSame(ElementBase item);

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
