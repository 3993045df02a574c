// Stand-in for React Native's OpenSourceMergedSoMapping: the library mapping of the open-source
// build, where every library keeps its own name. Kotlin, because the app uses it as an object.
package com.facebook.react.soloader

import com.facebook.soloader.ExternalSoMapping

object OpenSourceMergedSoMapping : ExternalSoMapping {
    override fun mapLibName(libraryName: String): String = libraryName
}
