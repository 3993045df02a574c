// Stand-in for the platform's "AndroidKeyStore" security provider, which Robolectric lacks: a
// KeyStore of aliases, each entry holding a private key and a certificate carrying its public
// key, and an RSA KeyPairGenerator that takes KeyGenParameterSpec and stores the pair under its
// alias. Tests install it with Security.addProvider, as the platform does.
package androidkeystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.RSAKeyGenParameterSpec
import java.util.Date
import java.util.Enumeration

/**
 * Entries live only in this map of one provider instance, so they vanish with it, while the
 * platform keystore keeps keys across processes.
 */
class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "stand-in AndroidKeyStore") {
    private val pairs = HashMap<String, KeyPair>()

    init {
        service("KeyStore", "AndroidKeyStore") { Store(pairs) }
        service("KeyPairGenerator", "RSA") { Generator(pairs) }
    }

    private fun service(type: String, algorithm: String, create: () -> Any) =
        putService(object : Service(this, type, algorithm, "", null, null) {
            override fun newInstance(constructorParameter: Any?) = create()
        })
}

private fun unused(): Nothing = throw UnsupportedOperationException("not used by the app")

private class Generator(private val pairs: MutableMap<String, KeyPair>) : KeyPairGeneratorSpi() {
    private lateinit var spec: KeyGenParameterSpec

    override fun initialize(keysize: Int, random: SecureRandom?) = unused()

    override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        spec = params as KeyGenParameterSpec
    }

    override fun generateKeyPair(): KeyPair {
        // A spec without an RSAKeyGenParameterSpec fails this cast, while the platform uses a
        // default key size.
        val size = (spec.algorithmParameterSpec as RSAKeyGenParameterSpec).keysize
        // Makes a plain software RSA pair and ignores the spec's purposes, paddings and user
        // authentication settings, which the platform enforces.
        return KeyPairGenerator.getInstance("RSA").apply { initialize(size) }.generateKeyPair()
            .also { pairs[spec.keystoreAlias] = it }
    }
}

private class StoredCertificate(private val key: PublicKey) : Certificate("X.509") {
    override fun getPublicKey() = key
    override fun getEncoded() = unused()
    override fun verify(key: PublicKey?) = unused()
    override fun verify(key: PublicKey?, sigProvider: String?) = unused()
    override fun toString() = "certificate of $key"
}

private class Store(private val pairs: MutableMap<String, KeyPair>) : KeyStoreSpi() {
    /**
     * Accepts any stream and password, while the platform rejects either one when it is not null.
     */
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    override fun engineContainsAlias(alias: String) = alias in pairs
    override fun engineGetKey(alias: String, password: CharArray?): Key? = pairs[alias]?.private
    override fun engineGetCertificate(alias: String): Certificate? =
        pairs[alias]?.let { StoredCertificate(it.public) }
    override fun engineDeleteEntry(alias: String) {
        pairs.remove(alias)
    }

    override fun engineGetCertificateChain(alias: String?) = unused()
    override fun engineGetCreationDate(alias: String?): Date = unused()
    override fun engineSetKeyEntry(alias: String?, key: Key?, password: CharArray?, chain: Array<out Certificate>?) = unused()
    override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) = unused()
    override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = unused()
    override fun engineAliases(): Enumeration<String> = unused()
    override fun engineSize() = unused()
    override fun engineIsKeyEntry(alias: String?) = unused()
    override fun engineIsCertificateEntry(alias: String?) = unused()
    override fun engineGetCertificateAlias(cert: Certificate?) = unused()
    override fun engineStore(stream: OutputStream?, password: CharArray?) = unused()
}
