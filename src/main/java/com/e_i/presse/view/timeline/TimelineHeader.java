/*
 * Marks the start of a new day in the timeline list and carries the date of that day's first item.
 */
package com.e_i.presse.view.timeline;

import com.e_i.presse.repository.content.object.ItemBase;

import java.util.Date;

class TimelineHeader extends ItemBase {

    private final Date date;

    public TimelineHeader(Date date)
    {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
