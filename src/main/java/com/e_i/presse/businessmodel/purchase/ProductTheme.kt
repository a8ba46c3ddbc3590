/*
 * Lists the fixed colour and seasonal themes an in-app purchase page can use.
 */
package com.e_i.presse.businessmodel.purchase

enum class ProductTheme {
    WHITE_RED,
    WHITE_BLUE,
    RED,
    BLUE,
    BLACK,
    GREEN,
    LUCK,
    WINTER_SALES,
    GIFT_CARD,
    SUMMER,
    BACK_TO_SCHOOL,
    FLASH_SALES,
    CHRISTMAS
}
