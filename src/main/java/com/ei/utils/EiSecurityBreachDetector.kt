package com.ei.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.WorkerThread
import com.ei.EIApplication
import com.ei.compatibility.DeviceCapacities
import com.ei.roottools.RootTools
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Class used to detect security breach. For now root and emulator detection is implemented. Tampering detection can be
 * implemented.
 */
open class EiSecurityBreachDetector {

    /**
     * All three steps mutate the same result in this order. The root step blocks on file I/O,
     * package lookups, a child process and up to a 1 s wait.
     */
    open fun updateSecurityBreachResult(): SecurityBreachResult {
        return SecurityBreachResult().apply {
            updateRootResult(this)
            updateEmulatorResult(this)
            updateTamperingResult(this)
        }
    }

    // Tampering detection is not active for the moment.
    open fun updateTamperingResult(result: SecurityBreachResult): SecurityBreachResult {
        return result
    }

    open fun updateEmulatorResult(result: SecurityBreachResult): SecurityBreachResult {
        if (DeviceCapacities.isArcWelder()) {
            Log.e("DeviceCapacities.isArcWelder()")
            result.isEmulator = true
            result.emulatorDetectionReasons["DeviceCapacities"] = "DeviceCapacities -> isArcWelder"
        }
        return result
    }

    /**
     * Must stay off the main thread. It checks files, queries the package manager, starts a
     * process and may wait up to 1 s.
     */
    @WorkerThread
    open fun updateRootResult(result: SecurityBreachResult): SecurityBreachResult {

        // Check if su or another suspicious file which cannot be easily detectable exists.
        var pathes: StringBuilder? = null
        // Every matching path is kept, joined by "; ". For example, "/system/bin/su; /sbin/su".
        for (paths in SU_FILEPATH) {
            if (File(paths).exists()) {
                Log.e("su found here: $paths")
                if (pathes == null) {
                    pathes = StringBuilder(paths)
                } else {
                    pathes.append("; ").append(paths)
                }
            }
        }

        // Apply detection file updates result if applicable.
        pathes?.let {
            // A su file or RootTools sets the definite root flag. The later checks only set
            // isParanoiaRoot.
            result.setRoot(true)
            result.rootDetectionReasons["Su found"] = it.toString()
        }

        // Check RootTools.isRootAvailable(). Time consuming step.
        if (checkRootTools()) {
            Log.e("RootTools -> isRootAvailable")
            result.setRoot(true)
            result.rootDetectionReasons["RootTools"] = "RootTools -> isRootAvailable"
        }

        // Paranoia mode: the following checks only set the paranoia root state.

        // Check whether known root packages are installed.
        var rootPackage: StringBuilder? = null
        for (packageName in ROOT_PACKAGE) {
            if (findPackage(EIApplication.getResourcesContext(), packageName)) {
                Log.e("found package: $packageName")
                if (rootPackage == null) {
                    rootPackage = StringBuilder(packageName)
                } else {
                    rootPackage.append("; ").append(packageName)
                }
            }
        }

        rootPackage?.let {
            result.isParanoiaRoot = true
            result.rootDetectionReasons["Paranoia : root packages"] = it.toString()
        }

        // Check whether busybox can be executed.
        if (executeCommand("busybox")) {
            Log.e("busybox found")
            result.isParanoiaRoot = true
            result.rootDetectionReasons["Paranoia : busybox found"] = "Paranoia : busybox found"
        }

        // If these folders are writable then the devices may be rooted
        var dir: StringBuilder? = null
        for (path: String in NOT_WRITABLE_FOLDER) {
            val file: File = File(path)
            if (file.exists() && file.canWrite()) {
                Log.e("folder $path is writable")
                if (dir == null) {
                    dir = StringBuilder(path)
                } else {
                    dir.append("; ").append(path)
                }
            }
        }

        dir?.let {
            result.isParanoiaRoot = true
            result.rootDetectionReasons["Paranoia : writable folders"] = it.toString()
        }

        // If these folders are readable or writable then the devices may be rooted
        var readableDir: StringBuilder? = null
        for (path: String in NOR_WRITABLE_NOR_READABLE_FOLDER) {
            val file: File = File(path)
            // /data counts when it is either readable or writable.
            if (file.exists() && (file.canRead() || file.canWrite())) {
                Log.e("folder $path is readable or writable")
                if (readableDir == null) {
                    readableDir = StringBuilder(path)
                } else {
                    readableDir.append("; ").append(path)
                }
            }
        }

        // Apply paranoia result if applicable.
        readableDir?.let {
            result.isParanoiaRoot = true
            result.rootDetectionReasons["Paranoia : readable or writable folders"] = it.toString()
        }

        return result
    }

    /**
     * Runs RootTools on another thread so the check is bounded by a 1 s timeout. A timeout, an
     * interruption or a failure counts as not rooted.
     */
    private fun checkRootTools(): Boolean {

        // Initialize a threadpool
        val executor = Executors.newCachedThreadPool()

        // Initialize the thread
        val task = executor.submit<Boolean> { RootTools.isRootAvailable() }

        try {
            return task[1, TimeUnit.SECONDS] as Boolean

        } catch (timeoutException: TimeoutException) {
            Log.w(timeoutException)
            return false

        } catch (interruptedException: InterruptedException) {
            Log.w(interruptedException)
            return false

        } catch (executionException: ExecutionException) {
            Log.w(executionException)
            return false

        } finally {
            // Runs on every exit path. It interrupts the task if it is still running after a
            // timeout.
            task.cancel(true)
        }
    }

    private fun executeCommand(vararg commands: String): Boolean {
        var process: Process? = null

        try {
            process = ProcessBuilder()
                .command(*commands)
                .redirectErrorStream(true)
                .start()

            // Drain the command output before waiting for its exit code.
            val stdIn = BufferedReader(InputStreamReader(process!!.inputStream))
            // Output is drained so the child cannot block on a full pipe before exiting. Stderr is
            // merged into this stream.
            while (stdIn.readLine() != null) {
            }

            return (process.waitFor() == 0)

        } catch (e: IOException) {
            Log.w(e)
            return false

        } catch (e: InterruptedException) {
            return false

        } finally {
            // The child is always destroyed, whether it succeeded or not.
            process?.destroy()
        }
    }


    private fun findPackage(context: Context, packageName: String): Boolean {
        return try {
            // Throws NameNotFoundException when the package is not installed. That exception is
            // the only "absent" signal.
            context.packageManager.getApplicationInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    }

    companion object {

        private val ROOT_PACKAGE = arrayOf(
            "com.noshufou.android.su", // Common root package
            "com.thirdparty.superuser", // Common root package
            "eu.chainfire.supersu", // Common root package
            "com.koushikdutta.superuser", // Common root package
            "com.zachspong.temprootremovejb", // Common root package
            "com.amphoras.hidemyroot" // Common root package
        )

        private val SU_FILEPATH = arrayOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/su", "/system/bin/.ext/.su",
            "/system/usr/we-need-root/su-backup",
            "/system/xbin/mu"
        )

        // Writable folders in root mode
        private val NOT_WRITABLE_FOLDER = arrayOf(
            "/", "system", "/system/bin", "/system/sbin",
            "/system/xbin", "/vendor/bin", "/sys", "/sbin",
            "/etc", "/proc", "/dev"
        )

        // RW folders in root mode
        private val NOR_WRITABLE_NOR_READABLE_FOLDER = arrayOf("/data")

        // Emulator detection based on the device capacities.
        fun isEmulator(): Boolean {
            // Emulator detection here rests only on the ArcWelder check.
            return DeviceCapacities.isArcWelder()
        }
    }
}
