/*
 * Answers every flag of FeatureFlagValues with a constant. The class is open, so a subclass can
 * override just the flags it turns on and inherit the rest.
 */
package featureflags

/** Every flag off. */
public open class FeatureFlagsDefaults : FeatureFlagValues {
  /**
   * This class is concrete, so a flag added to FeatureFlagValues also needs an override here, or
   * this class stops compiling.
   */
  override fun completeReactInstanceCreationOnBgThreadOnAndroid(): Boolean = false

  override fun enableAndroidMixBlendModeProp(): Boolean = false

  override fun enableBackgroundStyleApplicator(): Boolean = false

  override fun enableEagerRootViewAttachment(): Boolean = false

  override fun enableEventEmitterRetentionDuringGesturesOnAndroid(): Boolean = false

  override fun enableFabricLogs(): Boolean = false

  override fun enableFabricRendererExclusively(): Boolean = false

  override fun enableViewRecycling(): Boolean = false

  override fun fixIncorrectScrollViewStateUpdateOnAndroid(): Boolean = false

  override fun forceBatchingMountItemsOnAndroid(): Boolean = false

  override fun initEagerTurboModulesOnNativeModulesQueueAndroid(): Boolean = false

  override fun lazyAnimationCallbacks(): Boolean = false

  override fun loadVectorDrawablesOnImages(): Boolean = false

  override fun setAndroidLayoutDirection(): Boolean = false

  override fun useFabricInterop(): Boolean = false

  override fun useImmediateExecutorInAndroidBridgeless(): Boolean = false

  override fun useNativeViewConfigsInBridgelessMode(): Boolean = false

  override fun useNewReactImageViewBackgroundDrawing(): Boolean = false

  override fun useOptimisedViewPreallocationOnAndroid(): Boolean = false

  override fun useOptimizedEventBatchingOnAndroid(): Boolean = false

  override fun useTurboModuleInterop(): Boolean = false
}
