package app.idcache

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.reflect.KClass

public abstract class IdCache {
	private val cache = ConcurrentHashMap<String, Int>()
	private val nextId = AtomicInteger(0)

	public fun keyed(kClass: KClass<out Any>): IdKey {
		return IdKey(
			id = idForClass(kClass)
		)
	}

	public fun idForName(
		keyQualifiedName: String
	): Int {
		val key = keyQualifiedName

		// Each name that create is called for takes the next counter value, starting at 0.
		return cache.getOrCreate(key) {
			nextId.getAndIncrement()
		}
	}

	public fun idForClass(kClass: KClass<out Any>): Int {
		// Local and anonymous classes have no qualified name, so this throws for them.
		val key = kClass.qualifiedName!!

		return idForName(key)
	}

	protected fun values() = cache.values

	/**
	 * Returns the id stored under [key], storing the one made by [create] when there is none yet.
	 */
	public abstract fun ConcurrentHashMap<String, Int>.getOrCreate(
		key: String,
		create: (String) -> Int
	): Int
}
