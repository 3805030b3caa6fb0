package com.norroza.online.edu.view.activity.source_disk

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.view.activity.course_ware.PlayMusicActivity
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.answerDialog
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.awaitQuery
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.click
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.clickText
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.inRowOf
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.playable
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.popup
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.row
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.rowOf
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.texts
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.toastText
import com.norroza.online.edu.db.DaoManager
import com.norroza.online.edu.model.TempDataModel
import com.norroza.online.edu.service.DiskUploadService
import com.norroza.online.edu.view.activity.ChoicePicActivity
import gateway.GatewayStandIn
import org.json.JSONObject
import unnamed.Md5Util
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A teacher's cloud disk (tile 59): browse, create, rename, move, delete, search and open files, upload, share with colleagues or by link, files shared with them. */
@RunWith(RobolectricTestRunner::class)
class DiskFolderActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.TEACHER)
        DaoManager.getInstance().closeConnection()   // as in a new process: no database connection left from an earlier test
        TempDataModel.getInstance().clearDiskUserList()  // nor people an earlier test chose to share with
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        gateway.answer("cloud-file/list-current-folder", """{"result":[{"id":-1,"fileType":-1,"fileName":"Shared with me"},{"id":5,"fileType":0,"fileName":"Lessons"},
            {"id":6,"fileType":4,"fileName":"Plan.pdf","fileSuffix":".pdf","fileUrl":"http://files.example/plan.pdf","fileLength":2048,"updateTime":1700000000000},
            {"id":7,"fileType":9,"fileName":"Song.mp3","fileSuffix":".mp3","fileUrl":"http://files.example/song.mp3","fileLength":4096,"updateTime":1700000000000}],"totalCount":4}""")
    }

    @After
    fun tearDown() = gateway.stop()

    @Test
    fun teacherCreatesRenamesMovesAndDeletesFiles() {
        gateway.answer("cloud-file/create", """{"id":8,"fileType":0,"fileName":"Term 2"}""")
        gateway.answer("cloud-file/rename", "\"Plan B.pdf\"")
        gateway.answer("cloud-file/folder-tree", """[{"id":5,"fileType":0,"fileName":"Lessons"},{"id":9,"fileType":0,"fileName":"Archive"}]""")
        gateway.answer("cloud-file/move", "null")
        gateway.answer("cloud-file/throwing", "null")
        val disk = disk()
        assertEquals("userId=8&pageNum=1&pageSize=20&id=-1", gateway.await("cloud-file/list-current-folder").query)
        assertTrue(texts(disk.window.decorView).containsAll(listOf("Shared with me", "Lessons", "Plan.pdf", "Song.mp3")))

        click(disk.findViewById(R.id.btnAdd))
        click(rowOf(popup(), "New folder"))
        val input = popup()
        click(input.findViewById(R.id.tvCommit))                    // no name: the screen asks for one
        AppRun.runUntil("the toast") { toastText() == "Enter a folder name" }
        assertTrue(gateway.requests.none { it.path == "cloud-file/create" })
        input.findViewById<EditText>(R.id.edtCertification).setText("Term 2")
        click(input.findViewById(R.id.tvCommit))
        assertEquals(JSONObject("""{"fileName":"Term 2","folderId":-1,"fileType":0}""").toString(), JSONObject(gateway.await("cloud-file/create").body).toString())
        AppRun.runUntil("the new folder") { "Term 2" in texts(disk.window.decorView) }

        click(inRowOf(disk.window.decorView, "Plan.pdf", R.id.ivMore))
        click(popup().findViewById(R.id.tvReName))
        popup().findViewById<EditText>(R.id.edtCertification).setText("Plan B")
        click(popup().findViewById(R.id.tvCommit))
        assertEquals("newName=Plan B.pdf&fileId=6", gateway.await("cloud-file/rename").query)
        AppRun.runUntil("the renamed file") { "Plan B.pdf" in texts(disk.window.decorView) }

        click(inRowOf(disk.window.decorView, "Plan B.pdf", R.id.ivMore))
        click(popup().findViewById(R.id.tvMoveTo))
        assertEquals("userId=8&parentId=-1", gateway.await("cloud-file/folder-tree").query)
        AppRun.runUntil("the folder tree") { popup().findViewById<RecyclerView>(R.id.rvList) != null }
        val tree = popup()
        click(rowOf(tree, "Archive"))
        click(tree.findViewById(R.id.tvMoveTo))
        assertEquals(JSONObject("""{"folderId":-1,"targetFolderId":9,"fileIdList":[6]}""").toString(), JSONObject(gateway.await("cloud-file/move").body).toString())
        AppRun.runUntil("the moved toast") { toastText() == "File moved" }

        click(inRowOf(disk.window.decorView, "Song.mp3", R.id.ivMore))
        click(popup().findViewById(R.id.tvDelete))
        answerDialog(disk, R.id.btn_confirm)
        assertEquals(JSONObject("""{"fileIdList":[7]}""").toString(), JSONObject(gateway.await("cloud-file/throwing").body).toString())
    }

    /** A folder made inside an empty folder becomes its first row. */
    @Test
    fun teacherCreatesAFolderInAnEmptyFolder() {
        gateway.answer("cloud-file/list-current-folder", """{"result":[],"totalCount":0}""")
        gateway.answer("cloud-file/create", """{"id":8,"fileType":0,"fileName":"Term 2"}""")
        val disk = AppRun.tile(AppRun.home(), 59) as androidx.fragment.app.FragmentActivity
        AppRun.runUntil("the empty listing") { disk.findViewById<RecyclerView>(R.id.rvList).adapter != null }
        click(disk.findViewById(R.id.btnAdd))
        click(rowOf(popup(), "New folder"))
        val input = popup()
        input.findViewById<EditText>(R.id.edtCertification).setText("Term 2")
        click(input.findViewById(R.id.tvCommit))
        gateway.await("cloud-file/create")
        AppRun.runUntil("the new folder") { "Term 2" in texts(disk.window.decorView) }
    }

    @Test
    fun teacherSearchesAndOpensFoldersAndFiles() {
        gateway.answer("cloud-file/search", """{"list":[{"id":6,"fileType":4,"fileName":"Plan.pdf","fileUrl":"http://files.example/plan.pdf"},{"id":16,"fileType":4,"fileName":"Plan 2.pdf"}],"total":2}""")
        val disk = disk()
        click(rowOf(disk.window.decorView, "Lessons"))
        val folder = shadowOf(disk).nextStartedActivity
        assertEquals(DiskFolderActivity::class.java.name, folder.component!!.className)
        assertEquals(5 to "Lessons", folder.getIntExtra("fId", 0) to folder.getStringExtra("name"))

        click(rowOf(disk.window.decorView, "Plan.pdf"))
        val doc = shadowOf(disk).nextStartedActivity
        assertEquals(WebActivity::class.java.name, doc.component!!.className)
        assertEquals("https://view.officeapps.live.com/op/view.aspx?src=http://files.example/plan.pdf", doc.getStringExtra("url"))

        playable("http://files.example/song.mp3")
        click(rowOf(disk.window.decorView, "Song.mp3"))
        val player = AppRun.next(disk)
        assertTrue(player is PlayMusicActivity)
        assertEquals("http://files.example/song.mp3", player.intent.getStringExtra("url"))

        disk.findViewById<EditText>(R.id.edtSearch).setText("Plan")
        gateway.awaitQuery("cloud-file/search", "fileType=&fileName=Plan&folderId=-1")
        AppRun.runUntil("the found files") { texts(disk.window.decorView).containsAll(listOf("Plan.pdf", "Plan 2.pdf")) }
        assertTrue("Lessons" !in texts(disk.window.decorView))
    }

    /** The storage and disk answers for uploading [name] as file [id]; the disk opens and the teacher picks Gallery. */
    private fun galleryPicker(id: Int, name: String): Pair<androidx.fragment.app.FragmentActivity, Intent> {
        gateway.answer("file/ossNew", """{"cloudDriveBucket":"drive","cloudDriveDomain":"drive.example","dir":"up/"}""")
        gateway.answer("file/getFileByMD5", """{"id":$id,"fileUrl":"http://files.example/$name"}""")
        gateway.answer("cloud-file/upload", "null")
        val disk = disk()
        click(disk.findViewById(R.id.btnAdd))
        click(rowOf(popup(), "Gallery"))
        return disk to shadowOf(disk).nextStartedActivity
    }

    @Test
    fun teacherUploadsAPickedPictureWhenTheDiskHasRoom() {
        val picture = File(AppRun.app.cacheDir, "board.png").apply { writeBytes(ByteArray(50) { it.toByte() }) }
        gateway.answer("cloud-file/space", """{"maxSpace":100,"takeSpace":90}""")
        val (disk, picker) = galleryPicker(77, "board.png")
        assertEquals(ChoicePicActivity::class.java.name, picker.component!!.className)
        assertEquals(10 to "img*video", picker.getIntExtra("max", 0) to picker.getStringExtra("fileType"))
        val picked = Intent().putStringArrayListExtra("data", arrayListOf(picture.path))

        shadowOf(disk).receiveResult(picker, Activity.RESULT_OK, picked)     // 90 of 100 taken: 50 more don't fit
        assertEquals("userId=8", gateway.await("cloud-file/space").query)
        answerDialog(disk, R.id.btn_confirm)
        gateway.answer("cloud-file/space", """{"maxSpace":1000,"takeSpace":90}""")
        gateway.requests.clear()
        shadowOf(disk).receiveResult(picker, Activity.RESULT_OK, picked)
        gateway.await("cloud-file/space")

        // the upload list binds the upload service, which Android creates for it
        val service = Robolectric.buildService(DiskUploadService::class.java).create().get()
        shadowOf(AppRun.app).setComponentNameAndServiceForBindService(ComponentName(AppRun.app, DiskUploadService::class.java), service.onBind(Intent()))
        click(disk.findViewById(R.id.ivRight1))
        val list = AppRun.next(disk)
        assertEquals("fileMD5=${Md5Util.md5OfFile(picture)}", gateway.await("file/getFileByMD5").query)
        val upload = JSONObject(gateway.await("cloud-file/upload").body)
        assertEquals(listOf("board.png", "png", "http://files.example/board.png", -1, 50),
            listOf(upload["fileName"], upload["fileSuffix"], upload["fileUrl"], upload["dirId"], upload["fileLength"]))
        AppRun.runUntil("the upload listed as done", stepMs = 500) { list.findViewById<TextView>(R.id.tvAll).text.toString() == "Uploaded（1）" }
        assertEquals("Uploading（0）", list.findViewById<TextView>(R.id.tvNow).text.toString())
    }

    /** An empty file picked for upload shows in the upload list like any other. */
    @Test
    fun teacherSeesAnEmptyPickedFileInTheUploadList() {
        val empty = File(AppRun.app.cacheDir, "blank.png").apply { writeBytes(ByteArray(0)) }
        gateway.answer("cloud-file/space", """{"maxSpace":1000,"takeSpace":90}""")
        val (disk, picker) = galleryPicker(78, "blank.png")
        shadowOf(disk).receiveResult(picker, Activity.RESULT_OK, Intent().putStringArrayListExtra("data", arrayListOf(empty.path)))
        gateway.await("cloud-file/space")

        val service = Robolectric.buildService(DiskUploadService::class.java).create().get()
        shadowOf(AppRun.app).setComponentNameAndServiceForBindService(ComponentName(AppRun.app, DiskUploadService::class.java), service.onBind(Intent()))
        click(disk.findViewById(R.id.ivRight1))
        val list = AppRun.next(disk)
        AppRun.runUntil("the upload listed as done", stepMs = 500) { list.findViewById<TextView>(R.id.tvAll).text.toString() == "Uploaded（1）" }
        val row = list.findViewById<RecyclerView>(R.id.rvUploadRecord).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("blank.png", row.findViewById<TextView>(R.id.tvName).text.toString())
        val drawn = ArrayList<Int>()   // the bar has no border here: only its fill, no dark box behind it
        row.findViewById<View>(R.id.cvBar).draw(object : android.graphics.Canvas() {
            override fun drawRoundRect(rect: android.graphics.RectF, rx: Float, ry: Float, paint: android.graphics.Paint) { drawn.add(paint.color) }
        })
        assertEquals(listOf(android.graphics.Color.parseColor("#09AD85")), drawn)
    }

    @Test
    fun teacherOpensSearchesAndLeavesFilesSharedWithThem() {
        gateway.answer("auth/list-shared", """{"result":[{"id":31,"fileType":0,"fileName":"Dept plans"},
            {"id":32,"fileType":1,"fileName":"Rota.docx","fileUrl":"http://files.example/rota.docx","fileLength":900,"updateTime":1700000000000}],"totalCount":2}""")
        gateway.answer("auth/list-search", """{"result":[{"id":32,"fileType":1,"fileName":"Rota.docx","fileUrl":"http://files.example/rota.docx"}],"totalCount":1}""")
        gateway.answer("auth/quitShareStatus", "null")
        val disk = disk()
        click(rowOf(disk.window.decorView, "Shared with me"))
        val shared = AppRun.next(disk) as androidx.fragment.app.FragmentActivity
        assertEquals("userId=8&pageNum=1&pageSize=20", gateway.await("auth/list-shared").query)
        AppRun.runUntil("the shared files") { texts(shared.window.decorView).containsAll(listOf("Dept plans", "Rota.docx")) }

        click(rowOf(shared.window.decorView, "Dept plans"))
        val folder = shadowOf(shared).nextStartedActivity
        assertEquals(ShareFolderActivity::class.java.name to 31, folder.component!!.className to folder.getIntExtra("fId", 0))
        click(rowOf(shared.window.decorView, "Rota.docx"))
        assertEquals("https://view.officeapps.live.com/op/view.aspx?src=http://files.example/rota.docx", shadowOf(shared).nextStartedActivity.getStringExtra("url"))

        click(inRowOf(shared.window.decorView, "Rota.docx", R.id.ivMore))   // leave the share, but cancel: nothing is sent
        click(popup().findViewById(R.id.tvExit))
        answerDialog(shared, R.id.btn_cancel)
        AppRun.runMain(300)
        assertTrue(gateway.requests.none { it.path == "auth/quitShareStatus" })
        click(inRowOf(shared.window.decorView, "Rota.docx", R.id.ivMore))
        click(popup().findViewById(R.id.tvExit))
        answerDialog(shared, R.id.btn_confirm)
        assertEquals("fileDirectoryId=32", gateway.await("auth/quitShareStatus").query)
        AppRun.runUntil("the left file gone") { "Rota.docx" !in texts(shared.window.decorView) }

        shared.findViewById<EditText>(R.id.edtSearch).setText("Rota")
        gateway.awaitQuery("auth/list-search", "userId=8&pageNum=1&fileName=Rota&pageSize=20")
        AppRun.runUntil("the found file") { texts(shared.window.decorView).contains("Rota.docx") }
    }

    @Test
    fun teacherSharesAFileWithEveryoneThenWithChosenColleaguesAndManagesThem() {
        gateway.answer("auth/getStationSharedFileId", "null")
        gateway.answer("auth/addStationShareFile/4/6", "55")
        gateway.answer("auth/addAllByShareFileId", "null")
        gateway.answer("auth/getCourseTeacherTree", """[{"id":1,"type":0,"name":"North College","sub":[{"id":2,"type":2,"name":"Maths dept","sub":
            [{"id":81,"type":4,"name":"Ann Lee"},{"id":82,"type":4,"name":"Bo Chen"},{"id":83,"type":4,"name":"Cy Wu"}]}]},{"id":3,"type":0,"name":"South College"}]""")
        gateway.answer("auth/addStationShareFileRelation/55/2", "null")
        val disk = disk()
        click(inRowOf(disk.window.decorView, "Plan.pdf", R.id.ivMore))
        click(popup().findViewById(R.id.tvShare))
        val share = AppRun.next(disk)
        assertEquals("fileDirectoryId=6", gateway.await("auth/getStationSharedFileId").query)
        AppRun.runUntil("the share settings") { share.findViewById<View>(R.id.tvPersons).hasOnClickListeners() }
        click(share.findViewById(R.id.tvPersons))                  // no share yet: no people to list
        AppRun.runUntil("the add-people-first toast") { toastText() == "Please add people first" }
        assertNull(shadowOf(share).peekNextStartedActivity())

        click(share.findViewById(R.id.tvAuth))
        clickText(popup(), "Read only")
        click(share.findViewById(R.id.tvPerson))
        clickText(popup(), "Everyone")
        assertEquals("Read only" to "Everyone", share.findViewById<TextView>(R.id.tvAuth).text.toString() to share.findViewById<TextView>(R.id.tvPerson).text.toString())
        gateway.answer("auth/getStationSharedFileId", """{"id":55,"fileDirectoryId":6,"fileType":4,"shareState":1}""")
        click(share.findViewById(R.id.tvSave))
        gateway.await("auth/addStationShareFile/4/6")
        assertEquals("stationShareFileId=55&type=user&sharePermission=1", gateway.await("auth/addAllByShareFileId").query)
        AppRun.runUntil("the shared toast") { toastText() == "Sharing set" }
        awaitShareReloaded(2)

        click(share.findViewById(R.id.tvAuth))                     // now read-write, for chosen colleagues only
        clickText(popup(), AppRun.app.getString(R.string.读写权限))
        click(share.findViewById(R.id.tvPerson))
        clickText(popup(), "Specified people")
        val people = AppRun.next(share)
        val page = { texts(people.window.decorView) }
        assertTrue(page().containsAll(listOf("Course teacher", "Counsellor", "Administrative staff")))
        click(rowOf(people.window.decorView, "Course teacher"))
        assertEquals("fileDirectoryId=6&type=user&name=", gateway.await("auth/getCourseTeacherTree").query)
        AppRun.runUntil("the colleges") { page().containsAll(listOf("North College", "South College")) }
        click(rowOf(people.window.decorView, "North College"))
        click(rowOf(people.window.decorView, "Maths dept"))
        click(rowOf(people.window.decorView, "Ann Lee"))
        click(rowOf(people.window.decorView, "Bo Chen"))
        click(people.findViewById(R.id.tvSave))
        val chosen = shadowOf(share).peekNextStartedActivityForResult().intent
        shadowOf(share).receiveResult(chosen, shadowOf(people).resultCode, shadowOf(people).resultIntent)
        assertEquals("Specified people", share.findViewById<TextView>(R.id.tvPerson).text.toString())
        click(share.findViewById(R.id.tvSave))
        assertEquals("""[{"userId":81,"userName":"Ann Lee"},{"userId":82,"userName":"Bo Chen"}]""", gateway.await("auth/addStationShareFileRelation/55/2").body)
        awaitShareReloaded(3)

        gateway.answer("auth/getStationShareFileRealtionDTOList", """{"list":[{"id":91,"userId":81,"userName":"Ann Lee","sharePermission":2,"stationShareFileId":55},
            {"id":92,"userId":82,"userName":"Bo Chen","sharePermission":2,"stationShareFileId":55}],"total":2}""")
        gateway.answer("auth/updateStationShareUserType", "null")
        gateway.answer("auth/deleteStationShareUserRelationByUserId/55", "null")
        gateway.answer("auth/deleteStationShareUserRelationAll", "null")
        gateway.answer("auth/updateStationShareStatus/0", "null")
        click(share.findViewById(R.id.tvPersons))
        val shared = AppRun.next(share) as androidx.fragment.app.FragmentActivity
        assertEquals("stationShareFileId=55&pageNum=1&pageSize=10&name=", gateway.await("auth/getStationShareFileRealtionDTOList").query)
        val list = shared.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the shared people") { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Ann Lee", "Bo Chen"), (0..1).map { row(list, it).findViewById<TextView>(R.id.tv_person_name).text.toString() })
        click(row(list, 0))
        clickText(popup(), "Comments")                               // permission 3
        assertEquals("""[{"sharePermission":3,"userId":81,"stationShareFileId":55,"id":91}]""", gateway.await("auth/updateStationShareUserType").body)
        AppRun.runUntil("the new permission") { row(list, 0).findViewById<TextView>(R.id.tv_person_auth).text == "评论" }
        click(row(list, 1))
        clickText(popup(), "Remove")
        assertEquals("[82]", gateway.await("auth/deleteStationShareUserRelationByUserId/55").body)
        AppRun.runUntil("the removed colleague gone") { list.adapter?.itemCount == 1 }

        click(shared.findViewById(R.id.removeAll))
        answerDialog(shared, R.id.btn_confirm)
        assertEquals("PUT" to "stationShareFileId=55", gateway.await("auth/deleteStationShareUserRelationAll").let { it.method to it.body })
        assertEquals("id=55", gateway.await("auth/updateStationShareStatus/0").body)
        AppRun.runUntil("the list emptied") { list.adapter?.itemCount == 0 }
    }

    /** Waits until the share screen asked for its settings the [times]th time and has them (its loading dialog is gone). */
    private fun awaitShareReloaded(times: Int) = AppRun.runUntil("the share settings reloaded") {
        gateway.requests.count { it.path == "auth/getStationSharedFileId" } == times && ShadowDialog.getLatestDialog()?.isShowing == false
    }

    @Test
    fun teacherCreatesAnExternalLinkForStaffAndStudents() {
        gateway.answer("auth/getStationSharedFileId", "null")
        gateway.answer("auth/getExternalSharedFileId", "null")
        gateway.answer("auth/getUrlDTO", """{"url":"http://share.example/s/abc","pwd":"4321"}""")
        gateway.answer("auth/addExternalShareFile", "null")
        val disk = disk()
        click(inRowOf(disk.window.decorView, "Plan.pdf", R.id.ivMore))
        click(popup().findViewById(R.id.tvShare))
        val manage = AppRun.next(disk)
        click(manage.findViewById(R.id.titlebar_txt_right))          // "Set external link"
        val link = AppRun.next(manage)
        assertEquals("fileDirectoryId=6", gateway.await("auth/getExternalSharedFileId").query)
        click(link.findViewById(R.id.tvAuth))
        clickText(popup(), "Read only")
        assertEquals(View.GONE, link.findViewById<View>(R.id.tvSave).visibility)   // no audience chosen yet: nothing to save

        click(link.findViewById(R.id.tvPerson))
        val people = AppRun.next(link)
        click(people.findViewById(R.id.ivRight2))                    // choose mode
        click(rowOf(people.window.decorView, "Staff user"))
        click(rowOf(people.window.decorView, "Student"))
        click(people.findViewById(R.id.tvSave))
        val chosen = shadowOf(link).peekNextStartedActivityForResult().intent
        shadowOf(link).receiveResult(chosen, shadowOf(people).resultCode, shadowOf(people).resultIntent)
        assertEquals("Staff user、Student", link.findViewById<TextView>(R.id.tvPerson).text.toString())

        click(link.findViewById(R.id.tvSave))
        assertEquals("fileDirectoryId=6", gateway.await("auth/getUrlDTO").query)
        val added = JSONObject(gateway.await("auth/addExternalShareFile").body)
        assertEquals(JSONObject("""{"fileDirectoryId":6,"fileType":2,"sharePermission":1,"shareUrl":"http://share.example/s/abc","sharePwd":"4321"}""").toString(),
            added.getJSONObject("dto").toString())
        assertEquals("[3,4]", added.getJSONArray("types").toString())
        AppRun.runUntil("the shared toast") { toastText() == "Sharing set" }
    }

    private fun disk(): androidx.fragment.app.FragmentActivity {
        val disk = AppRun.tile(AppRun.home(), 59) as androidx.fragment.app.FragmentActivity
        AppRun.runUntil("the disk files") { disk.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 4 }
        return disk
    }
}
