/*
 * Integer codes that classify failures in network responses and error resources.
 */
package com.e_i.presse.core.repository

object ErrorCode {
 const val NO_DATA_ERROR_CODE = 0
 const val NETWORK_ERROR_CODE = -1
 const val ERROR_CODE = -2
}
