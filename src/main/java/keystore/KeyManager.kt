/*
 * Holds one key alias and hands key pair work to RsaKeyManager against the AndroidKeyStore loaded
 * at construction. decryptBytes first unwraps the AES key with the private key and the padding's
 * OAEP parameters, then opens the AES-GCM data with it. getPublicKey, decryptBytes and
 * deleteKeyPair need the pair to exist under the alias, and they declare KeyNotFoundException for
 * when it does not.
 */
package keystore

import android.content.Context
import android.util.Base64
import crypto.KeyNotFoundException
import java.security.GeneralSecurityException
import java.security.KeyStoreException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The RSA key pair kept in AndroidKeyStore under [keychainId], and hybrid decryption with it:
 * the AES key comes encrypted to the public key, each data element is a 12-byte IV followed by
 * the AES-GCM ciphertext and tag. Keys, data and results are Base64.
 */
class KeyManager @Throws(GeneralSecurityException::class) constructor(
    context: Context,
    private val keychainId: String
) {
    /**
     * The key store is loaded once per KeyManager and shared by every key operation below.
     */
    private val keyStore = AndroidKeyStoreLoader().loadKeyStore()

    @Throws(KeyNotFoundException::class, KeyStoreException::class)
    fun validateKeyPair() = RsaKeyManager.checkKeyExists(keyStore, keychainId)

    @Throws(GeneralSecurityException::class, KeyNotFoundException::class)
    fun generateKeyPair() = RsaKeyManager.generateKeyPair(keychainId)

    /**
     * The public key's encoded form is Base64 with NO_WRAP, giving one line with no newlines.
     */
    @Throws(GeneralSecurityException::class, KeyNotFoundException::class)
    fun getPublicKey(): String = Base64.encodeToString(
        RsaKeyManager.loadPublicKey(keyStore, keychainId).encoded, Base64.NO_WRAP
    )

    @Throws(GeneralSecurityException::class, KeyNotFoundException::class)
    fun decryptBytes(data: String, encryptionKey: String): ByteArray {
        val padding = RsaKeyManager.paddingMode()
        val rsa = Cipher.getInstance(padding.transformation)
        val privateKey = RsaKeyManager.loadPrivateKey(keyStore, keychainId)
        // The padding mode and OAEP parameters must match those used to encrypt the key, or
        // doFinal throws.
        rsa.init(Cipher.DECRYPT_MODE, privateKey, padding.parameterSpec)
        // The decrypted bytes become the AES key as they are, so their length sets the key size;
        // 32 bytes give AES-256.
        val aesKey = SecretKeySpec(rsa.doFinal(Base64.decode(encryptionKey, Base64.NO_WRAP)), "AES")

        val bytes = Base64.decode(data, Base64.NO_WRAP)
        val aes = Cipher.getInstance(Crypto.AES_TRANSFORMATION)
        // The IV is taken from the first IV_SIZE bytes and the tag is 128 bits. For example, 100
        // decoded bytes split into a 12-byte IV and 88 bytes, which are 72 bytes of ciphertext
        // plus a 16-byte tag and decrypt to 72 bytes.
        aes.init(Cipher.DECRYPT_MODE, aesKey, GCMParameterSpec(128, bytes, 0, IV_SIZE))
        // A wrong key, a wrong IV or altered data fails the GCM tag check and throws, so no
        // partial plaintext is returned.
        return aes.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE)
    }

    @Throws(GeneralSecurityException::class, KeyNotFoundException::class)
    fun deleteKeyPair() = RsaKeyManager.deleteKey(keyStore, keychainId)

    fun generateSecret(): String {
        // 32 random bytes encode to 44 Base64 characters.
        val secret = ByteArray(SECRET_SIZE).also { SecureRandom().nextBytes(it) }
        return Base64.encodeToString(secret, Base64.NO_WRAP)
    }

    private companion object {
        const val IV_SIZE = 12
        const val SECRET_SIZE = 32
    }
}
