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
		// Each name that create is called for takes the next counter value, starting at 0.
		return cache.getOrCreate(keyQualifiedName) {
			nextId.getAndIncrement()
		}
	}

	public fun idForClass(kClass: KClass<out Any>): Int {
		// Local and anonymous classes have no qualified name, so this throws for them.
		return idForName(kClass.qualifiedName!!)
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
