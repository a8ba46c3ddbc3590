/*
 * Four plain constants, banner, settings menu, content link and pop-up, with no fields or methods.
 */
package com.e_i.presse.helpers.analytics;

public enum ElectionOrigin {
    BANNER,
    SETTINGS_MENU,
    CONTENT_LINK,
    POP_UP
}
