/*
 * Date header row in the kiosk list, identified by its date alone. The shouldSelect flag only
 * affects content comparison, so toggling it redraws the header without moving it.
 */
package com.e_i.presse.view.kiosk.viewobjects;

import java.util.Date;

public class HeaderElement extends ElementBase {
    public final Date date;
    public boolean shouldSelect;

    public HeaderElement(Date date) {
        this(date, false);
    }

    public HeaderElement(Date date, boolean shouldSelect) {
        this.date = date;
        this.shouldSelect = shouldSelect;
    }

    @Override
    public boolean areContentTheSame(ElementBase item) {
        // The cast runs only after equals has confirmed the class.
        return this.equals(item)
                && this.shouldSelect == ((HeaderElement) item).shouldSelect;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null
                && obj.getClass() == this.getClass()
                && this.date.equals(((HeaderElement) obj).date);
    }
}
