/*
 * Exposes each feature flag as a static Boolean read from a single FeatureFlagValues instance. The
 * provider lambda builds FeatureFlagsDefaults, and its result is cached once when the object is
 * first initialized. Every accessor then reads that cached instance. Nothing in this object
 * reassigns either field, so the values stay fixed for the life of the process.
 */
package featureflags

/** Static accessors for the current feature flag values. */
public object FeatureFlags {
  /**
   * Factory for the flag values; it is invoked only once, by the initializer of currentValues
   * below.
   */
  private var currentProvider: () -> FeatureFlagValues = { FeatureFlagsDefaults() }
  /**
   * Initializers run in declaration order, so currentProvider is already set when this line calls
   * it. Accessors read this cached instance rather than calling the provider each time.
   */
  private var currentValues: FeatureFlagValues = currentProvider.invoke()

  @JvmStatic
  public fun completeReactInstanceCreationOnBgThreadOnAndroid(): Boolean =
      currentValues.completeReactInstanceCreationOnBgThreadOnAndroid()

  @JvmStatic
  public fun enableAndroidMixBlendModeProp(): Boolean = currentValues.enableAndroidMixBlendModeProp()

  @JvmStatic
  public fun enableBackgroundStyleApplicator(): Boolean = currentValues.enableBackgroundStyleApplicator()

  @JvmStatic
  public fun enableEagerRootViewAttachment(): Boolean = currentValues.enableEagerRootViewAttachment()

  @JvmStatic
  public fun enableEventEmitterRetentionDuringGesturesOnAndroid(): Boolean =
      currentValues.enableEventEmitterRetentionDuringGesturesOnAndroid()

  @JvmStatic public fun enableFabricLogs(): Boolean = currentValues.enableFabricLogs()

  @JvmStatic
  public fun enableFabricRendererExclusively(): Boolean = currentValues.enableFabricRendererExclusively()

  @JvmStatic public fun enableViewRecycling(): Boolean = currentValues.enableViewRecycling()

  @JvmStatic
  public fun fixIncorrectScrollViewStateUpdateOnAndroid(): Boolean =
      currentValues.fixIncorrectScrollViewStateUpdateOnAndroid()

  @JvmStatic
  public fun forceBatchingMountItemsOnAndroid(): Boolean =
      currentValues.forceBatchingMountItemsOnAndroid()

  @JvmStatic
  public fun initEagerTurboModulesOnNativeModulesQueueAndroid(): Boolean =
      currentValues.initEagerTurboModulesOnNativeModulesQueueAndroid()

  @JvmStatic public fun lazyAnimationCallbacks(): Boolean = currentValues.lazyAnimationCallbacks()

  @JvmStatic
  public fun loadVectorDrawablesOnImages(): Boolean = currentValues.loadVectorDrawablesOnImages()

  @JvmStatic public fun setAndroidLayoutDirection(): Boolean = currentValues.setAndroidLayoutDirection()

  @JvmStatic public fun useFabricInterop(): Boolean = currentValues.useFabricInterop()

  @JvmStatic
  public fun useImmediateExecutorInAndroidBridgeless(): Boolean =
      currentValues.useImmediateExecutorInAndroidBridgeless()

  @JvmStatic
  public fun useNativeViewConfigsInBridgelessMode(): Boolean =
      currentValues.useNativeViewConfigsInBridgelessMode()

  @JvmStatic
  public fun useNewReactImageViewBackgroundDrawing(): Boolean =
      currentValues.useNewReactImageViewBackgroundDrawing()

  @JvmStatic
  public fun useOptimisedViewPreallocationOnAndroid(): Boolean =
      currentValues.useOptimisedViewPreallocationOnAndroid()

  @JvmStatic
  public fun useOptimizedEventBatchingOnAndroid(): Boolean =
      currentValues.useOptimizedEventBatchingOnAndroid()

  @JvmStatic public fun useTurboModuleInterop(): Boolean = currentValues.useTurboModuleInterop()
}
