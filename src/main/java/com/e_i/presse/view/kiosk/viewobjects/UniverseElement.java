/*
 * Kiosk row grouping the edition rows of one universe under a title and a favorite flag. equals
 * identifies the group by its title and flag. areContentTheSame also walks the edition list in
 * order, delegating each pair to EditionElement.areContentTheSame.
 */
package com.e_i.presse.view.kiosk.viewobjects;

import java.util.List;

public class UniverseElement extends ElementBase {
    private String title;
    private List<EditionElement> datedEditionList;
    private boolean isfavorite ;


    public UniverseElement(String title, List<EditionElement> datedEditionList,boolean isfavorite) {
        this.title = title;
        this.datedEditionList = datedEditionList;
        this.isfavorite = isfavorite;
    }



    @Override
    public boolean areContentTheSame(ElementBase item) {
        if (item == null || item.getClass() != this.getClass()) return false;
        UniverseElement other = (UniverseElement) item;
        // Lists must match in size and order. With three editions in each, a change only to the
        // second edition's download percentage makes the whole group differ.
        if (this.equals(item) && this.datedEditionList.size() == other.datedEditionList.size()) {
            for (int i=0; i < this.datedEditionList.size(); i++)
                if (!this.datedEditionList.get(i).areContentTheSame(other.datedEditionList.get(i)))
                    return false;
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null
                && obj.getClass() == this.getClass()
                && this.title.equals(((UniverseElement)obj).title)
                && this.isfavorite == ((UniverseElement)obj).isfavorite;
    }

    public List<EditionElement> getDatedEditionList() {
        return datedEditionList;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFavorite() {
        return isfavorite;
    }
}
