/*
 * Exercises the web push module's key handling end to end. The test builds the envelope the module
 * expects: an AES-256 key wrapped to the module's RSA public key with OAEP, and message pieces
 * sealed with AES-GCM. It then checks that decrypt unwraps the key, opens each piece, joins the
 * bytes and decodes them as text. Failures are told apart by the rejection code the promise
 * receives.
 */
package com.mivilin.rnwebpushhybrid

import android.util.Base64
import androidkeystore.AndroidKeyStoreProvider
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.interfaces.RSAPublicKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TestPromise
import testing.module
import testing.reactContext

@RunWith(RobolectricTestRunner::class)
class RNWebPushHybridModuleTest {
    private lateinit var hybrid: RNWebPushHybridModule
    /**
     * JUnit makes a new test instance for each test method, so each test wraps and seals with its
     * own AES key.
     */
    private val aesKey = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()

    @Before
    fun launch() {
        // The platform installs its key store provider before any app code runs.
        Security.removeProvider("AndroidKeyStore")
        Security.addProvider(AndroidKeyStoreProvider())
        // Taken from the running React context, so each test talks to the instance the app
        // registered under this name.
        hybrid = module("RNWebPushHybrid")
    }

    /**
     * Runs a promise-taking method against a new TestPromise and returns that promise, so the
     * caller can read either value or code.
     */
    private fun call(method: (TestPromise) -> Unit) = TestPromise().also(method)

    private fun publicKey(): PublicKey {
        // getPublicKey resolves with a map whose publicKey entry holds an X.509-encoded key in
        // Base64. Rebuilding it as an RSA key lets tests compare keys and encrypt to them.
        val map = call(hybrid::getPublicKey).value as ReadableMap
        val bytes = Base64.decode(map.getString("publicKey"), Base64.NO_WRAP)
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(bytes))
    }

    /** The AES key encrypted to [to] with RSA OAEP SHA-256 (MGF1 SHA-1), in Base64. */
    private fun wrap(to: PublicKey, key: SecretKey = aesKey): String {
        val oaep = OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT)
        val rsa = Cipher.getInstance("RSA/ECB/OAEPPadding").apply { init(Cipher.ENCRYPT_MODE, to, oaep) }
        return Base64.encodeToString(rsa.doFinal(key.encoded), Base64.NO_WRAP)
    }

    /** A 12-byte IV followed by the AES-GCM ciphertext and tag, in Base64. */
    private fun seal(bytes: ByteArray): String {
        // Each seal gets a new random IV. GCMParameterSpec(128) makes doFinal append a 16-byte tag
        // after the ciphertext.
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val aes = Cipher.getInstance("AES/GCM/NoPadding")
        aes.init(Cipher.ENCRYPT_MODE, aesKey, GCMParameterSpec(128, iv))
        return Base64.encodeToString(iv + aes.doFinal(bytes), Base64.NO_WRAP)
    }

    /**
     * Each sealed piece becomes one string element of a JS array, sent along with the wrapped key.
     * With no pieces, the array is empty.
     */
    private fun decrypt(key: String, vararg data: String) =
        call { hybrid.decrypt(Arguments.createArray().apply { data.forEach(::pushString) }, key, it) }

    @Test
    fun getPublicKeyMakesThePairOnceAndKeepsIt() {
        val first = publicKey()
        assertEquals(2048, (first as RSAPublicKey).modulus.bitLength())
        // An equal key on the second call shows that the pair is created once and then reused from
        // the store.
        assertEquals(first, publicKey())
    }

    @Test
    fun getPublicKeyRejectsWhenTheKeyStoreCouldNotBeSetUp() {
        // With the provider gone, the key store cannot be opened. The finally block restores the
        // provider, so later tests in the same JVM still have it.
        Security.removeProvider("AndroidKeyStore")
        try {
            // Built directly rather than fetched, so that it meets the store while the provider is
            // missing.
            assertEquals("PUBLIC_KEY_ERROR", call(RNWebPushHybridModule(reactContext())::getPublicKey).code)
        } finally {
            Security.addProvider(AndroidKeyStoreProvider())
        }
    }

    @Test
    fun decryptJoinsTheElementsBeforeDecoding() {
        val key = wrap(publicKey())
        // "€ and ü" is 10 UTF-8 bytes (€ is 3, ü is 2). The first piece holds only the first byte
        // of €, which is not valid text on its own, so the pieces must be joined before decoding.
        val text = "€ and ü".toByteArray()
        // The euro sign's three bytes are split across the two elements.
        val joined = decrypt(key, seal(text.copyOfRange(0, 1)), seal(text.copyOfRange(1, text.size)))
        assertEquals("€ and ü", joined.value)
        // With no pieces, the result is the empty string rather than a rejection.
        assertEquals("", decrypt(key).value)
    }

    @Test
    fun decryptRejectsBadTextWrongKeysAndTamperedData() {
        val key = wrap(publicKey())
        // The byte 0xFF never appears in valid UTF-8, so a piece that decrypts cleanly still fails
        // at decoding.
        assertEquals("DECODING_ERROR", decrypt(key, seal(byteArrayOf(0xFF.toByte()))).code)

        // A key wrapped to an unrelated RSA pair cannot be unwrapped with the module's private
        // key.
        val other = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        assertEquals("DECRYPTION_ERROR", decrypt(wrap(other.public), seal("hi".toByteArray())).code)
        // Index 13 is the second of the two ciphertext bytes for "hi", right after the 12-byte IV.
        // Changing it makes the GCM tag check fail.
        val tampered = Base64.decode(seal("hi".toByteArray()), Base64.NO_WRAP).apply { this[13] = (this[13] + 1).toByte() }
        assertEquals("DECRYPTION_ERROR", decrypt(key, Base64.encodeToString(tampered, Base64.NO_WRAP)).code)
    }

    @Test
    fun deleteMakesTheNextKeyNewAndRejectsWhenNoneIsLeft() {
        val first = publicKey()
        // After a delete, the next getPublicKey has to generate a different pair.
        assertEquals("success", call(hybrid::deletePublicPrivateKey).value)
        assertNotEquals(first, publicKey())

        // This delete succeeds because the getPublicKey call above created a new pair. The next
        // delete finds nothing to remove.
        assertEquals("success", call(hybrid::deletePublicPrivateKey).value)
        assertEquals("DELETE_KEYS_ERROR", call(hybrid::deletePublicPrivateKey).code)
    }

    @Test
    fun generateSecretGivesAFreshSecretEachCall() {
        // generateSecret resolves with a map whose secret entry decodes to 32 bytes, and two calls
        // give different values.
        val secret = { (call(hybrid::generateSecret).value as ReadableMap).getString("secret") }
        val first = secret()
        assertEquals(32, Base64.decode(first, Base64.NO_WRAP).size)
        assertNotEquals(first, secret())
    }
}
