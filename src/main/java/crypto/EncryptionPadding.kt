package crypto

import java.security.spec.MGF1ParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

/**
 * RSA padding of the key pair: the cipher transformation and its parameters. OAEP uses SHA-256
 * with MGF1 over SHA-1, the MGF1 digest AndroidKeyStore allows by default.
 */
enum class EncryptionPadding(val transformation: String, val parameterSpec: OAEPParameterSpec) {
    OAEP(
        "RSA/ECB/OAEPWithSHA-256AndMGF1Padding",
        OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT)
    )
}
