package com.evdarix.lib.pdfreader.stats;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.pdfreader.PdfReader;

import java.util.Map;

/**
 * Receives the reading statistics of a {@link PdfReader}: page moves, article openings and swipes,
 * and the media boxes opened on the pages.
 */
public interface StatsListener {

    void onMoveToPageNumber(@NonNull PdfReader reader, int pageNumber);

    void onOpenArticle(@NonNull PdfReader reader, @NonNull Map<String, Object> extras);

    void onSwipeArticle(@NonNull PdfReader reader, @NonNull Map<String, Object> extras);

    void onOpenVideoBoxWithContentUrl(@NonNull PdfReader reader, @Nullable String contentUrl);

    void onOpenSlideshowBoxWithResourceName(@NonNull PdfReader reader, @Nullable String resourceName);

    void onOpenLinkBoxWithContentUrl(@NonNull PdfReader reader, @Nullable String contentUrl);

    void onOpenHtml5BoxWithResourceName(@NonNull PdfReader reader, @Nullable String resourceName);
}
