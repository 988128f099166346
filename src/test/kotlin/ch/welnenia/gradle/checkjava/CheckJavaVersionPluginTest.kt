/*
 * Tests a settings plugin that compares the running Java major version with an optional minimum
 * and maximum. Each test writes a Groovy settings.gradle into the temp directory, and
 * evaluateSettings then applies it. A Kotlin block can also be passed, and it runs once settings
 * are evaluated. assertFails captures stdout while it expects a GradleException, then checks the
 * exception message and the uppercase lines printed.
 */
package ch.welnenia.gradle.checkjava

import org.gradle.api.GradleException
import org.gradle.api.JavaVersion
import org.gradle.api.initialization.Settings
import org.gradle.jvm.toolchain.JavaLanguageVersion
import org.gradle.kotlin.dsl.checkJavaVersion
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

class CheckJavaVersionPluginTest {
    @TempDir
    lateinit var dir: File
    /**
     * Major version of the JVM running the tests, such as 17, so that the bounds are set relative
     * to whichever JDK runs them.
     */
    private val current = JavaVersion.current().majorVersion.toInt()

    private fun settings(body: String = "") =
        File(dir, "settings.gradle").writeText("apply plugin: 'ch.welnenia.gradle.check-java-version'\n$body")

    private fun versions(min: Int, max: Int) =
        settings("checkJavaVersion { minimumJavaVersion = JavaLanguageVersion.of($min); maximumJavaVersion = JavaLanguageVersion.of($max) }")

    /**
     * The type argument is the comparison text, ">=" for a minimum or "<=" for a maximum, and it
     * appears in both the message and the output.
     */
    private fun assertFails(type: String, version: Int, kotlinScript: Settings.() -> Unit = {}) {
        val out = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(out))
        val e = try {
            assertThrows<GradleException> { evaluateSettings(dir, kotlinScript) }
        } finally {
            // Restoring System.out in finally keeps later tests printing normally even when
            // assertThrows fails.
            System.setOut(stdout)
        }
        assertEquals("Build requires Java $type $version, active version is $current", e.message)
        listOf("INVALID JAVA VERSION", "BUILD REQUIRES JAVA $type $version", "ACTIVE VERSION IS $current")
            .forEach { assertTrue(it in out.toString(), "$it not in:\n$out") }
    }

    @Test
    fun `applying by id registers the extension and nothing fails with neither version set`() {
        settings()
        evaluateSettings(dir) { assertTrue(extensions.getByName("checkJavaVersion") is CheckJavaVersionExtension) }
    }

    @Test
    fun `groovy settings set both versions and the running java passes at either bound`() {
        versions(current, current)
        evaluateSettings(dir) {
            checkJavaVersion {
                assertEquals(JavaLanguageVersion.of(current), minimumJavaVersion.get())
                assertEquals(JavaLanguageVersion.of(current), maximumJavaVersion.get())
            }
        }
    }

    @Test
    fun `kotlin accessor sets a minimum and java older than it fails`() {
        settings()
        // On JDK 17 the minimum becomes 18 through the Kotlin block, so the running Java is too
        // old.
        assertFails(">=", current + 1) { checkJavaVersion { minimumJavaVersion.set(JavaLanguageVersion.of(current + 1)) } }
    }

    @Test
    fun `java newer than the maximum fails`() {
        // On JDK 17 the bounds are 15 to 16, so the message names "<= 16".
        versions(current - 2, current - 1)
        assertFails("<=", current - 1)
    }
}
