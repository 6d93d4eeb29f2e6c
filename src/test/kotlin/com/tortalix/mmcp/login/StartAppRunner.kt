package com.tortalix.mmcp.login

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInServer
import java.io.File
import java.time.Duration

/**
 * The README's start command (not a test of its own: runs only with -Dmmcp.start=true). Starts the app as the
 * host does: the Application from the manifest, then the launcher SplashActivity, with the server and the cloud
 * address set to -Dmmcp.server (default: the stand-in server started here). Follows the screens it opens, then saves what the
 * screen shows to target/start-screen.png and prints the visible texts. -Dmmcp.agree=true accepts the privacy
 * agreement first.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppRunner {
    @Test
    fun start() {
        assumeTrue(System.getProperty("mmcp.start") == "true")
        val server = System.getProperty("mmcp.server")?.takeIf { it.isNotBlank() } ?: StandInServer.start(0)
        val app: Application = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}, server: $server")
        // the settings the login screen reads its server from and App its cloud address (SharePreferenceUtil's store, no key set)
        app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).edit().putString("BASEURL", server).putString("CLOUDURL", server).commit()
        if (System.getProperty("mmcp.agree") == "true") {
            app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).edit().putString("IS_AGREE", "true").commit()
        }
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).setClassName(app, "com.tortalix.mmcp.module.login.activity.SplashActivity")
        var activity: Activity = startActivity(launcher)
        repeat(5) {
            val next = shadowOf(activity).nextStartedActivity ?: return@repeat
            activity = startActivity(next)
        }
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val root = dialog?.window?.decorView ?: activity.window.decorView
        println("screen: ${activity.javaClass.name}${if (dialog != null) " + dialog" else ""}")
        val png = File("target/start-screen.png").absoluteFile
        save(root, png)
        println("saved: $png")
        texts(root).forEach { println("text: $it") }
        StandInServer.stop()
    }

    private fun startActivity(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return activity
    }

    private fun save(view: View, file: File) {
        if (view.width == 0 || view.height == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() } ?: view.hint?.toString()?.takeIf { it.isNotBlank() }?.let { "[$it]" })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
