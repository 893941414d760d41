/*
 * Lowercases a string, then capitalises its first character, e.g. "hELLO" to "Hello".
 */
package util

fun String.titleCase() = lowercase().replaceFirstChar { it.uppercase() }
