package com.norroza.online.edu.view.activity.images_manage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.R
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.widget.ChoicePicDialog
import gateway.GatewayStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** What the patrol tests share: one gateway, tile 32's patrol hub, lists, results handed back, the result popup, a photo. */
object PatrolRun {
    /** A teacher on a patrol team (patrolList not empty): tile 32 opens the patrol, approve and rectification pages. */
    val PATROLLER = AppRun.TEACHER.replace("\"patrolList\":[]", "\"patrolList\":[{\"id\":1,\"name\":\"North patrol\"}]")

    /** The gateway stand-in for a patrol test (AppRun keeps its port for the whole run). */
    fun gateway(): GatewayStandIn = AppRun.gateway()

    /** Tile 32 from Home: PatrolPlaceActivity once its page for [tag] ("patrol", "approve", "state", "schoolPatrol"…) is built. */
    fun hub(): Activity = AppRun.tile(AppRun.home(), 32)

    /** The hub page the app built for [tag] (its pager pages and tags are kept in step). */
    fun page(hub: Activity, tag: String): View {
        val field = { name: String -> PatrolPlaceActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(hub) as List<*> }
        return field("views")[field("tags").indexOf(tag)] as View
    }

    fun holder(rv: RecyclerView, pos: Int): RecyclerView.ViewHolder {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return rv.findViewHolderForAdapterPosition(pos)!!
    }

    fun holder(activity: Activity, pos: Int, id: Int = R.id.rvList) = holder(activity.findViewById<RecyclerView>(id), pos)

    /** The texts of each row of [rv], joined. */
    fun rowTexts(rv: RecyclerView): List<String> = (0 until rv.adapter!!.itemCount).map { texts(holder(rv, it).itemView).joinToString(" | ") }

    fun rowTexts(activity: Activity, id: Int = R.id.rvList) = rowTexts(activity.findViewById<RecyclerView>(id))

    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits until [id]'s list in [activity] holds [count] rows. */
    fun awaitRows(activity: Activity, count: Int, id: Int = R.id.rvList) =
        AppRun.runUntil("$count rows") { activity.findViewById<RecyclerView>(id).adapter?.itemCount == count }

    /** The text of the last toast (ToastUtils shows one reused toast with a new text view each time). */
    fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    /** Hands [child]'s result back to [parent], as Android does when the child finishes. */
    fun passResult(parent: Activity, child: Activity) {
        assertTrue(child.isFinishing)
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /** Taps [id]; the app's CustomClickListener drops a tap within 800 ms (wall clock) of the last one it took. */
    fun tapSlowly(activity: Activity, id: Int) {
        Thread.sleep(810)
        activity.findViewById<View>(id).performClick()
    }

    /** Picks [text] (合格 or 不合格) in the result popup that [row] opens. */
    fun chooseResult(activity: Activity, row: Int, text: String) {
        activity.findViewById<View>(row).performClick()
        val pop = shadowOf(AppRun.app).latestPopupWindow.contentView
        (if (pop.findViewById<TextView>(R.id.tv1).text == text) pop.findViewById<View>(R.id.ll1) else pop.findViewById(R.id.ll2)).performClick()
    }

    /** Taps the add-photo cell of [grid], takes a picture with the camera (a small JPEG written where the app asked) and returns. */
    fun takePhoto(activity: Activity, grid: Int = R.id.rvList) {
        // FileProvider keeps the paths of the first test's files folder in a static cache; each test has its own folder
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        holder(activity, 0, grid).itemView.performClick()
        AppRun.runMain(0)
        val dialog = AppRun.fragments(activity as FragmentActivity).filterIsInstance<ChoicePicDialog>().last()
        dialog.requireDialog().findViewById<View>(R.id.tv_camera).performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.action)
        val photo = File(DirManager.imgPath).listFiles()!!.maxByOrNull { it.lastModified() }!!
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        // uploads through ObsUploadFlowUtils read the settings that MainService fetches (file/ossNew) a second after Home opens
        AppRun.runUntil("MainService's upload settings") { MyApplication.getInstance()?.ossNewConfig != null }
    }
}
