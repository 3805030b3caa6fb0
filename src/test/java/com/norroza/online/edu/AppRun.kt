package com.norroza.online.edu

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.norroza.online.edu.common.adapter.HomeMenuAdapter
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.db.DaoManager
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.service.MainService
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.activity.HomeActivity
import com.norroza.online.edu.view.fragment.home.HomeMenuFragment
import gateway.GatewayStandIn
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.PrefsCache
import java.util.concurrent.TimeUnit

/**
 * Test support: runs the app the way it runs itself. Logs a role in as LoginFragment leaves it (token and
 * userAllInfo on MyApplication), opens HomeActivity, clicks a home tile, starts each screen from the intent
 * that the app sent, and runs the main looper while the gateway stand-in answers.
 */
object AppRun {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Users as `user/userInfo` answers for each role: student, teacher, instructor, president and an ordinary user. */
    const val STUDENT = "{\"userBaseDetailInfoDTO\":{\"id\":7,\"type\":2,\"isDouble\":0,\"name\":\"Student One\",\"phone\":\"13812345678\"," +
        "\"patrolList\":[],\"schoolPatrolList\":[],\"patrolDormList\":[]}," +
        "\"userCollegeInfoDTO\":[{\"classId\":3,\"schoolId\":1,\"departmentId\":4,\"majorId\":5,\"universityId\":1," +
        "\"studentStatusInformation\":1,\"className\":\"Class A\",\"universityName\":\"North College\"}]}"
    const val TEACHER = "{\"userBaseDetailInfoDTO\":{\"id\":8,\"type\":1,\"isDouble\":0,\"isInstructor\":false,\"name\":\"Teacher One\"," +
        "\"phone\":\"13812345679\",\"patrolList\":[],\"schoolPatrolList\":[],\"patrolDormList\":[]},\"userCollegeInfoDTO\":[]}"
    const val INSTRUCTOR = "{\"userBaseDetailInfoDTO\":{\"id\":9,\"type\":1,\"isDouble\":0,\"isInstructor\":true,\"name\":\"Counsellor One\"," +
        "\"phone\":\"13812345680\",\"patrolList\":[],\"schoolPatrolList\":[],\"patrolDormList\":[]},\"userCollegeInfoDTO\":[]}"
    const val PRESIDENT = "{\"userBaseDetailInfoDTO\":{\"id\":10,\"type\":4,\"isDouble\":0,\"isInstructor\":false,\"name\":\"President One\"," +
        "\"phone\":\"13812345681\",\"patrolList\":[],\"schoolPatrolList\":[],\"patrolDormList\":[]},\"userCollegeInfoDTO\":[]}"
    const val ORDINARY = "{\"userBaseDetailInfoDTO\":{\"id\":11,\"type\":3,\"isDouble\":0,\"name\":\"User One\",\"phone\":\"13812345682\"," +
        "\"patrolList\":[],\"schoolPatrolList\":[],\"patrolDormList\":[]},\"userCollegeInfoDTO\":[]}"

    private var port = 0

    /**
     * Starts the gateway stand-in (the app's hosts point at it until [GatewayStandIn.stop]), on the same port for every
     * test of a run: the app keeps hosts it read once in static fields. The app's shared OkHttp client is made anew, as
     * in a new process, so that no connection to the last test's server is reused; so are the app's preference cache and
     * database connection (Robolectric gives each test new files) and FileProvider's cache of the last test's folders.
     */
    fun gateway(): GatewayStandIn {
        val field = { name: String -> OkHttpUtil::class.java.getDeclaredField(name).apply { isAccessible = true } }
        (field("manager").get(null) as OkHttpUtil?)?.let { old ->
            // the last test's calls still running answer nobody: their callers' tags are forgotten first
            (field("requestMap").get(old) as MutableMap<*, *>).clear()
            (field("mOkHttpClient").get(old) as okhttp3.OkHttpClient).dispatcher.cancelAll()
        }
        field("manager").set(null, null)
        PrefsCache::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        DaoManager.getInstance().closeConnection()
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        return GatewayStandIn().start(port).also { port = it.port }
    }

    /**
     * Logs [user] (one of the role texts above, or another `user/userInfo` answer) in as LoginFragment leaves it;
     * the home guide counts as seen unless [guideSeen] is false.
     */
    fun login(user: String, guideSeen: Boolean = true) {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "9.9.9"
        PrefsCache.getInstance().clear()
        if (guideSeen) PrefsCache.getInstance().putInt("needGuide", 1)
        PrefsCache.getInstance().putString("agree", "9.9.9")
        MyApplication.getInstance()!!.token = "Bearer tok-test"
        MyApplication.getInstance()!!.userAllInfo = GsonUtil.fromJson(user, UserAllInfo::class.java) as UserAllInfo
        // HomeActivity binds MainService; Robolectric creates no service on bind, so hand it the real one's binder
        val binder = Robolectric.buildService(MainService::class.java).create().get().onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MainService::class.java), binder)
    }

    fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /** Clicks home tile [id], through More when the home grid doesn't show it; the screen it opened. */
    fun tile(home: FragmentActivity, id: Int): Activity {
        runUntil("the menu") { fragments(home).any { it is HomeMenuFragment && it.view != null } }
        val tile = tileView(home, id)
        if (tile != null) {
            tile.performClick()
            return next(home)
        }
        val more = next(home.also { tileView(home, 0)!!.performClick() }) as FragmentActivity
        runUntil("tile $id in More") { tileView(more, id) != null }
        tileView(more, id)!!.performClick()
        return next(more)
    }

    /** The view of menu tile [id] in [activity]'s HomeMenuFragment (home tab or More), if it shows one. */
    fun tileView(activity: FragmentActivity, id: Int): View? {
        val menu = fragments(activity).filterIsInstance<HomeMenuFragment>().firstOrNull { it.view != null } ?: return null
        val list = menu.requireView().findViewById<RecyclerView>(R.id.rvList)
        val adapter = list.adapter as? HomeMenuAdapter ?: return null
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        for (pos in 0 until adapter.itemCount) {
            val holder = list.findViewHolderForAdapterPosition(pos) ?: continue
            if (adapter.idAt(pos) == id) return holder.itemView
        }
        return null
    }

    private fun HomeMenuAdapter.idAt(pos: Int): Int {
        val field = HomeMenuAdapter::class.java.getDeclaredField("mDataList").apply { isAccessible = true }
        return (field.get(this) as List<*>)[pos].let { it as com.norroza.online.edu.api.bean.response.CheckTabBean }.id
    }

    /** The newest window on screen (a popup, dialog or screen) that holds a view with id [id]. */
    fun window(id: Int): View? {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        return views.filterIsInstance<View>().lastOrNull { it.isShown && it.findViewById<View>(id) != null }
    }

    /** The text of the toast shown last (the app's ToastUtils shows it in a view of its own). */
    fun toast(): String? = (org.robolectric.shadows.ShadowToast.getLatestToast()?.view as? android.widget.TextView)?.text?.toString()

    /** Every fragment of [activity], nested ones included. */
    fun fragments(activity: FragmentActivity): List<Fragment> {
        val all = ArrayList<Fragment>()
        fun walk(list: List<Fragment>) = list.forEach { all.add(it); if (it.isAdded) walkChildren(it, all) }
        walk(activity.supportFragmentManager.fragments)
        return all
    }

    private fun walkChildren(fragment: Fragment, all: ArrayList<Fragment>) {
        fragment.childFragmentManager.fragments.forEach { all.add(it); if (it.isAdded) walkChildren(it, all) }
    }

    /** Waits for the screen that [from] starts next and starts it from the intent it sent, as Android would. */
    fun next(from: Activity, stepMs: Long = 50): Activity {
        runUntil("a screen started from ${from.javaClass.simpleName}", stepMs) { shadowOf(from).peekNextStartedActivity() != null }
        return open(shadowOf(from).nextStartedActivity)
    }

    /** Starts the activity that [intent] names, from that intent. */
    fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun runMain(stepMs: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        if (stepMs > 0) looper.idleFor(stepMs, TimeUnit.MILLISECONDS) else looper.idle()
    }

    /** Runs the main looper (advancing its clock by [stepMs] each round) until [done] holds; gateway answers arrive meanwhile. */
    fun runUntil(what: String, stepMs: Long = 50, timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (System.nanoTime() < end) {
            runMain(stepMs)
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** Runs the main looper until the gateway received a request to [path] (below /app-gateway/); that request. */
    fun GatewayStandIn.await(path: String, stepMs: Long = 50, timeoutMs: Long = 10_000): GatewayStandIn.Request {
        var found: GatewayStandIn.Request? = null
        runUntil("a request to $path; received ${requests.map { it.path }}", stepMs, timeoutMs) {
            found = requests.firstOrNull { it.path == path }
            found != null
        }
        return found!!
    }
}
