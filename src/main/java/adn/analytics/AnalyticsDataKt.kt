/*
 * Builds and reads AnalyticsData protobuf messages through a Kotlin DSL: analyticsData applies the
 * block to a Dsl over a fresh builder, copy applies it to one over toBuilder() of an existing
 * message, and both finish with _build().
 */
package adn.analytics

@kotlin.jvm.JvmName("_initializeanalyticsData")
@kotlin.jvm.JvmSynthetic
public inline fun analyticsData(block: adn.analytics.AnalyticsDataKt.Dsl.() -> kotlin.Unit): adn.analytics.Analytics.AnalyticsData =
  adn.analytics.AnalyticsDataKt.Dsl._create(adn.analytics.Analytics.AnalyticsData.newBuilder()).apply { block() }._build()
/**
 * The receiver stays unchanged; edits go to a builder copied from it.
 */
@kotlin.jvm.JvmSynthetic
public inline fun adn.analytics.Analytics.AnalyticsData.copy(block: adn.analytics.AnalyticsDataKt.Dsl.() -> kotlin.Unit): adn.analytics.Analytics.AnalyticsData =
  adn.analytics.AnalyticsDataKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * Checking hasPerfMetrics first matters because the plain getter returns a default instance, not
 * null, when the field is unset.
 */
public val adn.analytics.Analytics.AnalyticsDataOrBuilder.perfMetricsOrNull: adn.analytics.Analytics.PerformanceMetrics?
  get() = if (hasPerfMetrics()) getPerfMetrics() else null

public val adn.analytics.Analytics.AnalyticsDataOrBuilder.attributionOrNull: adn.analytics.Analytics.Attribution?
  get() = if (hasAttribution()) getAttribution() else null

public val adn.analytics.Analytics.AnalyticsDataOrBuilder.revGenOrNull: adn.analytics.Analytics.RevenueGeneration?
  get() = if (hasRevGen()) getRevGen() else null

public val adn.analytics.Analytics.AnalyticsDataOrBuilder.revGenSinceInstallOrNull: adn.analytics.Analytics.RevenueGeneration?
  get() = if (hasRevGenSinceInstall()) getRevGenSinceInstall() else null

/**
 * hasLastClick is the field's own name, so its presence check is hasHasLastClick.
 */
public val adn.analytics.Analytics.AnalyticsDataOrBuilder.hasLastClickOrNull: adn.analytics.Analytics.LastClick?
  get() = if (hasHasLastClick()) getHasLastClick() else null

public val adn.analytics.Analytics.AnalyticsDataOrBuilder.contextsdkSignalsOrNull: com.google.protobuf.Struct?
  get() = if (hasContextsdkSignals()) getContextsdkSignals() else null
