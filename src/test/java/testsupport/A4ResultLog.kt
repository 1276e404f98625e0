package testsupport

import org.junit.rules.TestWatcher
import org.junit.runner.Description

/** TEMPORARY (area 4 diagnostics): records each test's outcome in /tmp/a4diag.txt. */
class A4ResultLog : TestWatcher() {
    override fun succeeded(d: Description) { java.io.File("/tmp/a4diag.txt").appendText("\nPASS ${d.methodName}") }
    override fun failed(e: Throwable, d: Description) { java.io.File("/tmp/a4diag.txt").appendText("\nFAIL ${d.methodName}: $e") }
}
