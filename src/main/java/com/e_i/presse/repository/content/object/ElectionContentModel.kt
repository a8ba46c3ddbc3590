/*
 * The four display models that an ElectionContentItem can carry.
 */
package com.e_i.presse.repository.content.`object`

enum class ElectionContentModel { A, B, C, D }
