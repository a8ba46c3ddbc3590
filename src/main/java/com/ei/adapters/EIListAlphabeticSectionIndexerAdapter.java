/*
 * Groups list items into the sections "#" and A to Z for a fast-scroll SectionIndexer, using the
 * first character of each item's toString(). getIndexLetter gives the section letter for a single
 * string, and getPositionForSection finds the first adapter row that belongs to a section,
 * searching earlier sections when that one is empty.
 */
package com.ei.adapters;

import android.text.TextUtils;
import android.widget.SectionIndexer;

import com.ei.adapters.items.EIListItem;

import java.util.ArrayList;

public class EIListAlphabeticSectionIndexerAdapter extends EIListAdapter implements SectionIndexer {

	private static final String SECTIONS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public EIListAlphabeticSectionIndexerAdapter(ArrayList<? extends EIListItem> data, EIListAdapterInterface listener) {
		super(data, listener);
	}

	/**
	 * The value must be non-empty, since charAt(0) throws on an empty string. Digits map to "#",
	 * letters match case-insensitively (for example "apple" gives 'A'), and any other first
	 * character also falls back to "#".
	 */
	public static Character getIndexLetter(String value) {
		for (int i = 0; i < SECTIONS.length(); i++) {
			if (i == 0) {
				for (int numbersCount = 0; numbersCount <= 9; numbersCount++) {
					if (value.charAt(0) == String.valueOf(numbersCount).charAt(0)) {
						return SECTIONS.charAt(0);
					}
				}
			} else {
				if (Character.toLowerCase(value.charAt(0)) == Character.toLowerCase(SECTIONS.charAt(i))) {
					return SECTIONS.charAt(i);
				}
			}
		}
		return SECTIONS.charAt(0);
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[SECTIONS.length()];

		for (int i = 0; i < SECTIONS.length(); i++) {
			sections[i] = String.valueOf(SECTIONS.charAt(i));
		}
		return sections;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Counts down from the requested section, so a section with no rows resolves to an earlier
		// one: asking for "C" when the list holds only "B" and "D" words returns the first "B"
		// row. Section 0 matches only rows whose text starts with a digit, and 0 is returned when
		// nothing matches.
		for (int i = sectionIndex; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (getItem(j) != null) {
					String value = getItem(j).toString();

					if (!TextUtils.isEmpty(value)) {
						if (i == 0) {
							for (int numbersCount = 0; numbersCount <= 9; numbersCount++) {
								if (value.charAt(0) == String.valueOf(numbersCount).charAt(0)) {
									return j;
								}
							}
						} else {
							if (Character.toLowerCase(value.charAt(0)) == Character.toLowerCase(SECTIONS.charAt(i))) {
								return j;
							}
						}
					}
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}
