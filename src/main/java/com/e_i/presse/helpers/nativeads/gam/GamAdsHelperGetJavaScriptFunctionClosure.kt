/*
 * Formats one argument as a single-quoted string, so 42 becomes '42'.
 */
package com.e_i.presse.helpers.nativeads.gam

internal object GamAdsHelperGetJavaScriptFunctionClosure : (Any?) -> CharSequence {
    override fun invoke(arg: Any?): CharSequence {
        return "'$arg'"
    }
}
