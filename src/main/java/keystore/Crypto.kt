package keystore

import java.security.GeneralSecurityException
import javax.crypto.Cipher

object Crypto {
    const val AES_TRANSFORMATION = "AES/GCM/NoPadding"

    /** Checks that the platform has the ciphers decryption needs. */
    @Throws(GeneralSecurityException::class)
    fun init() {
        Cipher.getInstance(RsaKeyManager.paddingMode().transformation)
        Cipher.getInstance(AES_TRANSFORMATION)
    }
}
