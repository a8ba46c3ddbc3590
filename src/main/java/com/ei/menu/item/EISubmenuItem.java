/*
 * Pairs a display title with any object it stands for; equality and hashing look only at the
 * title, so two items with the same title but different objects count as equal.
 */
package com.ei.menu.item;

public class EISubmenuItem {
    private String title;
    private Object representedObject;

    public EISubmenuItem(String title, Object object) {
        this.title = title;
        this.representedObject = object;
    }

    public Object getRepresentedObject() {
        return representedObject;
    }

    public String getTitle() {
        return title;
    }

    public void setRepresentedObject(Object representedObject) {
        this.representedObject = representedObject;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return getTitle();
    }

    @Override
    public boolean equals(Object other) {
        // Two items with a null title are equal; a null title never equals a non-null one.
        EISubmenuItem o = this;
        if (o == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }

        EISubmenuItem otherItem = (EISubmenuItem) other;
        if (o.title == null) {
            if (otherItem.title != null) {
                return false;
            }
        } else if (!o.title.equals(otherItem.title)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the title alone, matching equals; a null title gives 31 * 1 + 0 = 31.
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        return result;
    }
}
