/*
 * Wraps an integer id in a value type whose equality and hash come from the id alone.
 */
package app.idcache

public data class IdKey(val id: Int)
