/*
 * Serializable pair of a text string and a Date, held in public fields set by the constructor.
 */
package com.ei.form.item.restore;

import com.ei.containers.Date;

import java.io.Serializable;

public class EIDateSaver implements Serializable {
    public String text;
    public Date date;

    public EIDateSaver(String text, Date date) {
        this.text = text;
        this.date = date;
    }
}
