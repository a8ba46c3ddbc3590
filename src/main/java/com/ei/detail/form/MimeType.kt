/*
 * Lists the file types a picker element can request, with their MIME strings.
 */
package com.ei.detail.form

import java.io.Serializable

enum class MimeType(val value: String) : Serializable {
    PDF("application/pdf"),
    IMAGE("image/*")
}
