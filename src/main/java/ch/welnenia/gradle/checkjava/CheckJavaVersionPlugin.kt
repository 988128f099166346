/*
 * Registers the checkJavaVersion extension and, once the settings script has been evaluated,
 * checks the running JVM's major version against the optional bounds. A minimum fails the build
 * when the current version cannot compile or run it. A maximum fails the build when it cannot
 * compile or run the current version. On failure, a starred banner flanked by coffee cups is
 * printed and a GradleException is thrown.
 */
package ch.welnenia.gradle.checkjava

import org.gradle.api.GradleException
import org.gradle.api.JavaVersion
import org.gradle.api.Plugin
import org.gradle.api.initialization.Settings
import org.gradle.jvm.toolchain.JavaLanguageVersion

class CheckJavaVersionPlugin : Plugin<Settings> {
    companion object {
        private const val EXTENSION_NAME = "checkJavaVersion"

        private const val LINE_LEN = 60
        private const val BANNER_SIZE = 27
        /**
         * One space, 29 stars and a space make 31 characters, the same width as every starPad
         * line.
         */
        private val BANNER = " ".padEnd(3 + BANNER_SIZE, '*') + ' '
        private val COFFEE_LEFT = listOf(
            "    ))) ",
            "   (((  ",
            " +-----+",
            "[|     |",
            " `-----'"
        )
        private val COFFEE_RIGHT = listOf(
            "   )))  ",
            "  (((   ",
            "+-----+ ",
            "|     |]",
            "`-----' "
        )
    }

    override fun apply(settings: Settings) {
        // Creating the extension a second time under the same name would throw, so applying the
        // plugin twice stays harmless.
        if (settings.extensions.findByName(EXTENSION_NAME) == null) {
            settings.extensions.create(EXTENSION_NAME, CheckJavaVersionExtension::class.java)
        }

        // The check is deferred so the values set in the user's settings script are in place.
        settings.gradle.settingsEvaluated {
            verifyJavaVersion(settings.extensions.getByType(CheckJavaVersionExtension::class.java))
        }
    }

    private fun currentJavaVersion(): JavaLanguageVersion =
        JavaLanguageVersion.of(JavaVersion.current().majorVersion)

    private fun verifyJavaVersion(ext: CheckJavaVersionExtension) {
        val currentVersion = currentJavaVersion()

        ext.minimumJavaVersion.orNull?.let { minimumVersion ->
            if (!currentVersion.canCompileOrRun(minimumVersion)) {
                invalidJavaVersion(">=", minimumVersion, currentVersion)
            }
        }

        ext.maximumJavaVersion.orNull?.let { maximumVersion ->
            if (!maximumVersion.canCompileOrRun(currentVersion)) {
                invalidJavaVersion("<=", maximumVersion, currentVersion)
            }
        }
    }

    private fun invalidJavaVersion(type: String, requiredVersion: JavaLanguageVersion, currentVersion: JavaLanguageVersion) {
        val lines = listOf(
            BANNER,
            starPad("INVALID JAVA VERSION"),
            starPad("BUILD REQUIRES JAVA $type $requiredVersion"),
            starPad("ACTIVE VERSION IS $currentVersion"),
            BANNER
        )

        println("\n\n")
        lines.forEachIndexed { idx, line ->
            val l = COFFEE_LEFT[idx].padEnd(12)
            val r = COFFEE_RIGHT[idx].padStart(12)

            // Each row is 12 + 31 + 12 = 55 characters, so padding to 60 indents it by five
            // spaces.
            println((l + line + r).padStart(LINE_LEN))
        }
        println("\n")

        throw GradleException("Build requires Java $type $requiredVersion, active version is $currentVersion")
    }

    // Centers the text within the banner width, framed by stars.
    private fun starPad(string: String): String {
        val truncated = if (string.length > BANNER_SIZE) {
            string.substring(0, BANNER_SIZE)
        } else {
            string
        }

        // For "INVALID JAVA VERSION" (20 characters), the text is padded to 27 - 3 = 24
        // characters, giving four leading spaces. The padEnd below then adds three trailing
        // spaces, so an odd remainder goes on the left.
        val first = truncated.padStart(BANNER_SIZE - (BANNER_SIZE - truncated.length) / 2)
        val last = first.padEnd(BANNER_SIZE)
        return "* $last *"
    }
}
