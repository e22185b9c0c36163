/*
 * A Kotlin DSL over AnalyticsData.Builder. Dsl wraps one builder and exposes each message field as
 * a property whose getter and setter forward to the builder's getX and setX. _create wraps a
 * builder and _build returns builder.build(); together they let an inline builder function run a
 * block on a new Dsl and return the message. Reading a property that was never set returns the
 * builder's value, which for these message fields is the type's default instance.
 */
package adn.analytics

/**
 * Protobuf type `adn.analytics.AnalyticsData`
 */
public object AnalyticsDataKt {
  /**
   * OptIn accepts the generated-code-only API. ProtoDslMarker is a DSL marker, so in nested DSL
   * blocks an outer Dsl's members can't be called implicitly.
   */
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: adn.analytics.Analytics.AnalyticsData.Builder
  ) {
    public companion object {
      /**
       * JvmSynthetic hides this from Java callers. PublishedApi lets public inline functions call
       * it even though it is internal.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: adn.analytics.Analytics.AnalyticsData.Builder): Dsl = Dsl(builder)
    }

    /**
     * Builds the message from everything set so far; the same annotations as _create apply.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): adn.analytics.Analytics.AnalyticsData = _builder.build()

    /**
     * `.adn.analytics.PerformanceMetrics perf_metrics = 1;`
     */
    public var perfMetrics: adn.analytics.Analytics.PerformanceMetrics
      /**
       * JvmName fixes the JVM accessor names to getPerfMetrics and setPerfMetrics.
       */
      @JvmName("getPerfMetrics")
      get() = _builder.getPerfMetrics()
      @JvmName("setPerfMetrics")
      set(value) {
        // The property type is non-null, so Kotlin callers cannot pass the null that the builder's
        // setter would reject.
        _builder.setPerfMetrics(value)
      }

    /**
     * `.adn.analytics.Attribution attribution = 2;`
     */
    public var attribution: adn.analytics.Analytics.Attribution
      @JvmName("getAttribution")
      get() = _builder.getAttribution()
      @JvmName("setAttribution")
      set(value) {
        _builder.setAttribution(value)
      }

    /**
     * `.adn.analytics.RevenueGeneration rev_gen = 3;`
     */
    public var revGen: adn.analytics.Analytics.RevenueGeneration
      @JvmName("getRevGen")
      get() = _builder.getRevGen()
      @JvmName("setRevGen")
      set(value) {
        _builder.setRevGen(value)
      }

    /**
     * `.adn.analytics.RevenueGeneration rev_gen_since_install = 4;`
     */
    public var revGenSinceInstall: adn.analytics.Analytics.RevenueGeneration
      /**
       * rev_gen_since_install has the same message type as rev_gen but is a separate field, set
       * independently.
       */
      @JvmName("getRevGenSinceInstall")
      get() = _builder.getRevGenSinceInstall()
      @JvmName("setRevGenSinceInstall")
      set(value) {
        _builder.setRevGenSinceInstall(value)
      }

    /**
     * `.adn.analytics.LastClick has_last_click = 5;`
     */
    public var hasLastClick: adn.analytics.Analytics.LastClick
      @JvmName("getHasLastClick")
      get() = _builder.getHasLastClick()
      @JvmName("setHasLastClick")
      set(value) {
        _builder.setHasLastClick(value)
      }

    /**
     * `.google.protobuf.Struct contextsdk_signals = 6;`
     */
    public var contextsdkSignals: com.google.protobuf.Struct
      @JvmName("getContextsdkSignals")
      get() = _builder.getContextsdkSignals()
      @JvmName("setContextsdkSignals")
      set(value) {
        // Replaces the whole Struct; the example sets it to the result of toProtobufStruct on the
        // "signals" JSON.
        _builder.setContextsdkSignals(value)
      }
  }
}
