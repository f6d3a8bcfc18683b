/*
 * Holds one server list row; only isFavorite can change after creation.
 */
package net.cysadex.android

data class Server(
    val server: String,
    val name: String,
    val city: String,
    val regionIconResId: Int,
    val isLocked: Boolean,
    var isFavorite: Boolean
)
