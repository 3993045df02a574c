package crypto

/**
 * Checked for Java callers: thrown when the key store holds no key pair under the alias.
 */
class KeyNotFoundException(message: String) : Exception(message)
