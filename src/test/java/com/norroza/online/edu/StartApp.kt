package com.norroza.online.edu

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import gateway.GatewayStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's start (README "Starting the app"), not a test: CI's `mvn test` doesn't run it, and it asserts nothing.
 * Starts SplashActivity from the launcher intent against the gateway stand-in, runs the main looper, starts each
 * screen that the app asks for from the intent it sent, prints its name and saves a picture of it under
 * target/start/, and ends when the app waits for the user.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    private var pictures = 0

    @Test
    fun start() {
        val gateway = GatewayStandIn().start()
        var screen = AppRun.open(AppRun.app.packageManager.getLaunchIntentForPackage(AppRun.app.packageName)!!)
        shown(screen)
        var quietSince = System.nanoTime()
        var seen = 0
        while (System.nanoTime() - quietSince < 3_000_000_000L) {
            AppRun.runMain(100)
            val next = shadowOf(screen).nextStartedActivity
            if (next != null) {
                screen = AppRun.open(next)
                shown(screen)
            }
            val busy = next != null || gateway.requests.size != seen
            seen = gateway.requests.size
            if (busy) quietSince = System.nanoTime() else Thread.sleep(50)
        }
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        println("waiting for the user on ${screen.javaClass.simpleName}" + (dialog?.let { " (dialog ${it.javaClass.simpleName})" } ?: ""))
        picture(screen, "waiting")
        gateway.stop()
    }

    private fun shown(screen: Activity) {
        AppRun.runMain(0)
        println("screen: ${screen.javaClass.name}")
        picture(screen, screen.javaClass.simpleName)
    }

    /** Draws the screen, with the dialog showing over it (dimmed behind), to target/start/NN-name.png. */
    private fun picture(screen: Activity, name: String) {
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        if (dialog != null) {
            // laid out as a device lays a dialog out: most of the screen's width, its own height
            dialog.measure(View.MeasureSpec.makeMeasureSpec(root.width * 9 / 10, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.AT_MOST))
            dialog.layout(0, 0, dialog.measuredWidth, dialog.measuredHeight)
            canvas.drawARGB(0x99, 0, 0, 0)
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        val file = File("target/start/%02d-%s.png".format(++pictures, name))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  picture: $file")
    }
}
