package com.e_i.presse.helpers

/**
 * Describes in summary the type of deep link found
 */
enum class DeepLinkType {
    /**
     * Ordinals follow declaration order, so reordering entries changes ordinal and compareTo
     * results.
     */
    CONTENT,
    LIST, ELECTION,
    KIOSK,
    EXTERNAL,
    NONE,
    ELECTION_PORTAL, ENTITY,
    PSO_SEARCH,
    PSO_DETAIL, CUSTOMER_AREA, DIVERTO
}
