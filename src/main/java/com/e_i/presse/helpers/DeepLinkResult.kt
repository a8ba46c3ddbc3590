/*
 * Pairs a deep link's DeepLinkType category with a payload of any type.
 */
package com.e_i.presse.helpers

class DeepLinkResult<T>(val type: DeepLinkType, val content: T)
