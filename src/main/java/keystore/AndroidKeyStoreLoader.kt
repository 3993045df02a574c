/*
 * Gets the Android Keystore provider's KeyStore, loaded with no parameters. An IOException from
 * load is rethrown as GeneralSecurityException, so load's failures all reach callers as that one
 * type.
 */
package keystore

import android.content.Context
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyStore

class AndroidKeyStoreLoader {
    private val providerName = "AndroidKeyStore"

    fun getDeviceProtectedContext(context: Context) = context.createDeviceProtectedStorageContext()

    fun loadKeyStore() = KeyStore.getInstance(providerName).apply {
        try {
            load(null)
        } catch (e: IOException) {
            throw GeneralSecurityException("unable to load keystore", e)
        }
    }
}
