/*
 * Supplies a React activity delegate base whose Fabric setting is fixed once at construction;
 * concrete subclasses extend it, and whatever queries isFabricEnabled on the delegate gets that
 * stored value for the delegate's whole life.
 */
package app.react.activity

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

/**
 * Holds the fabric flag given at construction and returns it from isFabricEnabled().
 */
abstract class FlagReactActivityDelegate : ReactActivityDelegate {
    private val fabricEnabled: Boolean

    constructor(
        activity: ReactActivity,
        mainComponentName: String,
        fabricEnabled: Boolean
    ) : super(activity, mainComponentName) {
        this.fabricEnabled = fabricEnabled
    }

    constructor(
        activity: ReactActivity,
        mainComponentName: String,
        fabricEnabled: Boolean,
        unusedFlag: Boolean
    ) : this(activity, mainComponentName, fabricEnabled)

    override fun isFabricEnabled(): Boolean {
        return fabricEnabled
    }
}
