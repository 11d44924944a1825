/*
 * A serializable record of one user phrase, with its text, shortcut, ordering, pin flag and
 * last-use time.
 */
package cn.alsano.ime.core

import kotlinx.serialization.Serializable

@Serializable
data class UserPhrase(
    val id: String,
    val text: String,
    val shortcut: String = "",
    val sortOrder: Int = 0,
    val pinned: Boolean = false,
    val lastUsedAt: Long = 0L,
)
