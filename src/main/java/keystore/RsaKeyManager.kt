/*
 * Manages RSA key pairs held by the Android Keystore under string aliases. Each lookup or delete
 * first calls checkKeyExists, so a missing alias raises KeyNotFoundException. The generated keys
 * are 2048-bit, decrypt-only, use SHA-256 and OAEP padding, which paddingMode reports.
 */
package keystore

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import crypto.EncryptionPadding
import crypto.KeyNotFoundException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.RSAKeyGenParameterSpec

object RsaKeyManager {
    /**
     * Returns normally when the alias is present and throws otherwise.
     */
    fun checkKeyExists(keyStore: KeyStore, alias: String) {
        if (keyStore.containsAlias(alias)) return
        else throw KeyNotFoundException("android key store has no rsa key pair with alias $alias")
    }

    fun deleteKey(keyStore: KeyStore, alias: String) {
        checkKeyExists(keyStore, alias)
        keyStore.deleteEntry(alias)
    }

    fun generateKeyPair(alias: String) {
        // The returned pair is not kept: the AndroidKeyStore provider stores it under the alias,
        // and the load methods read it back from there.
        KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT)
            .setAlgorithmParameterSpec(RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
            .setDigests(KeyProperties.DIGEST_SHA256)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
            .build()
            .let { keyGenSpec ->
                KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")
                    .apply { initialize(keyGenSpec) }
                    .generateKeyPair()
            }
    }

    fun paddingMode() = EncryptionPadding.OAEP

    fun loadPrivateKey(keyStore: KeyStore, alias: String): PrivateKey {
        checkKeyExists(keyStore, alias)
        // No password is passed, and the entry must hold a private key for the cast to succeed.
        return keyStore.getKey(alias, null) as PrivateKey
    }

    fun loadPublicKey(keyStore: KeyStore, alias: String): PublicKey {
        checkKeyExists(keyStore, alias)
        // The public half is read from the certificate stored with the key pair.
        return keyStore.getCertificate(alias).publicKey
    }

}
