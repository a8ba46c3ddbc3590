package com.ei.crypto

import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Keys kept in memory only: they live until [clearCache] (e.g. at disconnection), so what they encrypt
 * cannot be read after that.
 */
object KeyProvider {

    object TripleDES {
        private var cachedKey: SecretKey? = null

        val key: SecretKey
            @Synchronized get() = cachedKey ?: KeyGenerator.getInstance("DESede").generateKey().also { cachedKey = it }

        @Synchronized
        internal fun clear() {
            cachedKey = null
        }
    }

    fun clearCache() {
        TripleDES.clear()
    }
}
