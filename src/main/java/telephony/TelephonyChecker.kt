package telephony

import android.telephony.TelephonyManager

object TelephonyChecker {
    /**
     * True when the device cannot place voice calls.
     */
    fun isTelephonyDisabled(tm: TelephonyManager): Boolean = !tm.isVoiceCapable
}
