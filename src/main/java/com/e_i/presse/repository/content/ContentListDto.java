/*
 * Holds one page of content returned for a relative URL. It carries the title, the light items,
 * analytics dimensions and Piano properties, the server's item total, an optional event item and
 * ad targeting. Every field is public and final and is assigned once by the constructor, which
 * stores the list reference it is given.
 */
package com.e_i.presse.repository.content;

import com.e_i.presse.businessmodel.DfpTargeting;
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions;
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;

import java.util.List;

public class ContentListDto {
    public final String title;
    public final List<ContentLight> contents;
    public final AnalyticsDimensions dimensions;
    public final PianoAnalyticProperties pianoAnalyticProperties;
    /**
     * Filled from the server's item count by ContentRepository.getContents, which asks only for
     * the first page, so it can differ from contents.size().
     */
    public final int totalNumberOfAvailableContents;
    public final ContentLight event;
    public final DfpTargeting dfpTargeting;

    public ContentListDto(String title, List<ContentLight> contents, AnalyticsDimensions dimensions, PianoAnalyticProperties pianoAnalyticProperties,
                          int totalNumberOfAvailableContents, ContentLight event, DfpTargeting dfpTargeting) {
        this.title = title;
        this.contents = contents;
        this.dimensions = dimensions;
        this.pianoAnalyticProperties = pianoAnalyticProperties;
        this.totalNumberOfAvailableContents = totalNumberOfAvailableContents;
        this.event = event;
        this.dfpTargeting = dfpTargeting;
    }
}
