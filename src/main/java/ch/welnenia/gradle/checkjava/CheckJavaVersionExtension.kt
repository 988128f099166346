package ch.welnenia.gradle.checkjava

import org.gradle.api.provider.Property
import org.gradle.jvm.toolchain.JavaLanguageVersion

/**
 * Settings extension created by CheckJavaVersionPlugin under the name checkJavaVersion. Both
 * bounds are optional, and unset ones are not checked.
 */
abstract class CheckJavaVersionExtension {
    /**
     * The minimum Java version required to compile or run the project. If specified, the build will fail if the current Java version
     * is lower than this.
     */
    abstract val minimumJavaVersion: Property<JavaLanguageVersion>

    /**
     * The maximum Java version required to compile or run the project. If specified, the build will fail if the current Java version
     * is higher than this.
     */
    abstract val maximumJavaVersion: Property<JavaLanguageVersion>
}
