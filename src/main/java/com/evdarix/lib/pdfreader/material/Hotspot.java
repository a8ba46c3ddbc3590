/*
 * Holds a hotspot's region, label, target, offsets and visibility, all fixed at construction
 * except the two indexes.
 */
package com.evdarix.lib.pdfreader.material;

import androidx.annotation.Nullable;

public final class Hotspot {

	@Nullable
	private final Region                     region;

	@Nullable
	private final String				     label;
	@Nullable
	private final String				     target;
	private final int                        startOffset;
	private final int					     endOffset;
	private int 					         startIndex;
	private int 							 endIndex;
	private final boolean					 visible;

	public Hotspot (@Nullable Region region, @Nullable String label, @Nullable String target, int start, int length, boolean visible) {

		this.region = region;
		this.label = label;
		this.target = target;
		this.startOffset = start;
		// endOffset receives the length argument as passed, without adding start.
		this.endOffset = length;
		// Both indexes start at -1; the constructor takes no values for them.
		this.startIndex = -1;
		this.endIndex = -1;
		this.visible = visible;
	}
}
