package com.ei.adapters.filters;

import com.ei.adapters.EIListAdapter;
import com.ei.adapters.items.EIListItem;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;

/**
 * {@link EIFilter} keeping the items whose represented object, as text, contains the constraint,
 * ignoring case and accents.
 */
public class EIContainsFilter extends EIFilter {

    public EIContainsFilter(ArrayList<? extends EIListItem> items, EIListAdapter adapter) {
        super(items, adapter);
    }

    @Override
    protected boolean matches(EIListItem item, CharSequence constraint) {
        Object representedObject = item.getRepresentedObject();
        if (representedObject == null) {
            return false;
        }
        return normalize(representedObject.toString()).contains(normalize(constraint.toString()));
    }

    private static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.getDefault());
    }
}
