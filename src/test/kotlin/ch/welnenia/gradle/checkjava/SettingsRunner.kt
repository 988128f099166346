// Stand-in for the Gradle host, which is not rebuilt here: evaluates <dir>/settings.gradle
// with the real Gradle 8.10 classes of the gradle-api jar.
package ch.welnenia.gradle.checkjava

import org.gradle.api.initialization.Settings
import org.gradle.api.internal.GradleInternal
import org.gradle.initialization.SettingsLocation
import org.gradle.initialization.SettingsProcessor
import org.gradle.testfixtures.ProjectBuilder
import java.io.File
import java.nio.file.Files
import kotlin.system.exitProcess

// kotlinScript stands in for the body of a settings.gradle.kts.
fun evaluateSettings(dir: File, kotlinScript: Settings.() -> Unit = {}) {
    val projectDir = Files.createTempDirectory("check-java-version").toFile()
    val gradle = ProjectBuilder.builder().withProjectDir(projectDir).build().gradle as GradleInternal
    // Registered before processing so the Kotlin block runs once settings.gradle has been
    // evaluated.
    gradle.settingsEvaluated(kotlinScript)
    gradle.services.get(SettingsProcessor::class.java)
        .process(gradle, SettingsLocation(dir, File(dir, "settings.gradle")), gradle.classLoaderScope, gradle.startParameter)
}

/**
 * args[0] is the directory holding settings.gradle; a missing argument is also caught and exits 1.
 */
fun main(args: Array<String>) {
    try {
        evaluateSettings(File(args[0]).absoluteFile)
        println("BUILD SUCCESSFUL")
        exitProcess(0)
    } catch (e: Exception) {
        println(e.message)
        exitProcess(1)
    }
}
