/*
 * Declares twenty-one boolean React Native feature flags as functions rather than values, so an
 * implementation can answer each flag in code. FeatureFlagsDefaults supplies a base answer for
 * every one.
 */
package featureflags

/** The feature flag values that [FeatureFlags] reads. */
public interface FeatureFlagValues {
  /**
   * Because each flag is a function, an implementation may compute its answer on every call
   * instead of fixing it once.
   */
  public fun completeReactInstanceCreationOnBgThreadOnAndroid(): Boolean

  public fun enableAndroidMixBlendModeProp(): Boolean

  public fun enableBackgroundStyleApplicator(): Boolean

  public fun enableEagerRootViewAttachment(): Boolean

  public fun enableEventEmitterRetentionDuringGesturesOnAndroid(): Boolean

  public fun enableFabricLogs(): Boolean

  public fun enableFabricRendererExclusively(): Boolean

  public fun enableViewRecycling(): Boolean

  public fun fixIncorrectScrollViewStateUpdateOnAndroid(): Boolean

  public fun forceBatchingMountItemsOnAndroid(): Boolean

  public fun initEagerTurboModulesOnNativeModulesQueueAndroid(): Boolean

  public fun lazyAnimationCallbacks(): Boolean

  public fun loadVectorDrawablesOnImages(): Boolean

  public fun setAndroidLayoutDirection(): Boolean

  public fun useFabricInterop(): Boolean

  public fun useImmediateExecutorInAndroidBridgeless(): Boolean

  public fun useNativeViewConfigsInBridgelessMode(): Boolean

  public fun useNewReactImageViewBackgroundDrawing(): Boolean

  public fun useOptimisedViewPreallocationOnAndroid(): Boolean

  public fun useOptimizedEventBatchingOnAndroid(): Boolean

  public fun useTurboModuleInterop(): Boolean
}
