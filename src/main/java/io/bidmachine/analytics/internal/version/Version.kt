package io.bidmachine.analytics.internal.version

/** A "major.minor.patch" version, ordered by major, then minor, then patch. */
data class Version(val major: Int, val minor: Int, val patch: Int) : Comparable<Version> {

    /**
     * Major first: 2.0.0 sorts after 1.9.9.
     */
    override fun compareTo(other: Version): Int =
        compareValuesBy(this, other, Version::major, Version::minor, Version::patch)

    override fun toString() = "$major.$minor.$patch"
}
