/*
 * Kotlin extension helpers for lists, arrays and nullable collections, covering type-filtered
 * search, in-place replacement and tail copying.
 */
package com.ei.extensions

/**
 * Filters to elements of type T, then returns the last one satisfying the predicate, or null.
 */
inline fun <reified T> List<*>.findLastIsInstance(predicate: T.() -> Boolean): T? {
    return this.filterIsInstance<T>().lastOrNull { predicate(it) }
}

fun <T> Collection<T>?.isNullOrEmpty(): Boolean {
    return this == null || this.isEmpty()
}

/**
 * Changes this list in place and returns it; if no element matches, the list is left unchanged.
 * Example: [a, b, c] with b matching becomes [a, x, b, c], then [a, x, c].
 */
fun <T> ArrayList<T>.replace(newElement: T, predicate: (T: T) -> Boolean): ArrayList<T> {
    val old = this.find { predicate(it) }
    val index = this.indexOfFirst { predicate(it) }
    if (index == -1) return this
    this.add(index, newElement)
    this.remove(old)
    return this
}

/**
 * The element must be present, because an indexOf result of -1 makes subList throw; the result is
 * a new list.
 */
fun <T : Any> ArrayList<T>.subList(element: T): ArrayList<T> {
    return ArrayList(subList(indexOf(element), this.size))
}

fun <T> Array<T>?.isNullOrEmpty(): Boolean {
    return this?.size == 0 || this == null
}
