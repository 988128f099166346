/*
 * Kotlin DSL accessor that applies a block to the registered checkJavaVersion extension.
 */
package org.gradle.kotlin.dsl

import ch.welnenia.gradle.checkjava.CheckJavaVersionExtension
import org.gradle.api.initialization.Settings

inline fun Settings.checkJavaVersion(configure: CheckJavaVersionExtension.() -> Unit) {
    configure(extensions.getByType(CheckJavaVersionExtension::class.java))
}
