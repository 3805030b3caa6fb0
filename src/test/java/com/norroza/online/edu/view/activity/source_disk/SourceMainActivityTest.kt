package com.norroza.online.edu.view.activity.source_disk

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.answerDialog
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.awaitQuery
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.click
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.clickText
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.inRowOf
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.playable
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.toastText
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.popup
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.popupList
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.row
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.rowTexts
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.texts
import com.norroza.online.edu.view.activity.PlayActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.view.activity.course_ware.PlayMusicActivity
import com.norroza.online.edu.view.fragment.source_disk.ChapterSourceFragment
import com.norroza.online.edu.view.fragment.source_disk.CourseCaseFragment
import com.norroza.online.edu.view.fragment.source_disk.ExtendSourceFragment
import com.norroza.online.edu.view.fragment.source_disk.MySourcesFragment
import com.norroza.online.edu.view.fragment.source_disk.PrivateSourceFragment
import com.norroza.online.edu.view.fragment.source_disk.PrivateUpSourceFragment
import com.norroza.online.edu.view.fragment.source_disk.SourceMainFragment
import com.norroza.online.edu.view.fragment.source_disk.TextbookMainFragment
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.MessageDialog
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Teaching resource library (tile 58) for a teacher: public textbooks, their resources, cases and own books. */
@RunWith(RobolectricTestRunner::class)
class SourceMainActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.TEACHER)
        gateway.answer("book/teacher/listPublic", """{"list":[{"id":1,"name":"Maths 1","author":"Ann","publisher":"Pub A","downloads":3,"bookStatus":1,"great":1,"updateDate":1700000000000},
            {"id":2,"name":"Physics 2","author":"Bob","publisher":"Pub B","downloads":5,"bookStatus":2,"updateDate":1700000000000}],"total":2}""")
        gateway.answer("educationalLevel/teacher/listEducationalLevelAndSubjectCategory",
            """[{"id":3,"name":"Primary","subjectCategoryList":[{"id":31,"name":"Maths"},{"id":32,"name":"Art"}]},{"id":4,"name":"Middle","subjectCategoryList":[{"id":41,"name":"Biology"}]}]""")
        gateway.answer("book/existVersion", "\"true\"")
        gateway.answer("book/teacher/detailForPublic", """{"id":1,"name":"Maths 1","author":"Ann","publisher":"Pub A","isbn13":"9781234567897","collect":false,
            "bookVersionList":[{"id":11,"uploadUserName":"Ann","createTime":1700000000000},{"id":12,"uploadUserName":"Cid","createTime":1710000000000}]}""")
        gateway.answer("bookCatalogue/listIncludeResourceByBookVersionId", """[{"id":100,"name":"Chapter 1","chapterResourceList":[{"type":9,"bookChapterResourceList":
            [{"id":501,"fileName":"Song.mp3","fileSuffix":"mp3","fileUrl":"http://files.example/song.mp3"},{"id":502,"fileName":"Notes.pdf","fileSuffix":"pdf","fileUrl":"http://files.example/n.pdf"}]}]},{"id":101,"name":"Chapter 2"}]""")
        gateway.answer("bookExtendResource/listByBookVersionId", """[{"type":7,"bookExtendResourceList":[{"id":601,"fileName":"Clip.mp4","fileSuffix":"mp4","fileUrl":"http://files.example/c.mp4"},
            {"id":602,"fileName":"Map.png","fileSuffix":"png","fileUrl":"http://files.example/m.png"}]}]""")
        gateway.answer("book/collectBook/1", "null")
    }

    @After
    fun tearDown() = gateway.stop()

    @Test
    fun teacherBrowsesSearchesFiltersAndOpensAPublicTextbook() {
        val library = library()
        val textbooks = textbooks(library)
        assertEquals(listOf("Maths 1", "Physics 2"), rowTexts(textbooks.findViewById(R.id.rvList), R.id.tvLessonName))

        textbooks.findViewById<ClearEditText>(R.id.edtSearch).setText("Algebra")
        gateway.awaitQuery("book/teacher/listPublic", "bookName=Algebra&author=&publisher=")

        click(textbooks.findViewById(R.id.tvFilter))
        val filter = popup()
        click(row(popupList(R.id.rvType, 3), 1))                    // "Primary", after the screen's own "all" entry
        clickText(filter, "Art")
        click(filter.findViewById(R.id.tvConfirm))
        gateway.awaitQuery("book/teacher/listPublic", "educationalLevelId=3&subjectCategoryId=32")
        assertEquals("Primary Art", textbooks.findViewById<TextView>(R.id.tvFilter).text.toString())

        click(textbooks.findViewById(R.id.btn2))                     // the second order ("Hottest")
        gateway.awaitQuery("book/teacher/listPublic", "subjectCategoryId=32&bookName=Algebra&author=&publisher=&order=2&great=")
        click(textbooks.findViewById(R.id.btn1))                     // back to the first ("Newest")
        gateway.awaitQuery("book/teacher/listPublic", "&order=1&great=")

        click(row(textbooks.findViewById(R.id.rvList), 0).findViewById(R.id.rlHot))
        assertEquals("bookId=1&shelfStatus=3&overt=1&draft=2&source=1", gateway.await("book/existVersion").query)
        val lesson = AppRun.next(library)
        assertEquals("bookId=1", gateway.await("book/teacher/detailForPublic").query)
        AppRun.runUntil("the book details") { lesson.findViewById<TextView>(R.id.tvLessonName).text == "Maths 1" }
        assertEquals("ISBN：9781234567897", lesson.findViewById<TextView>(R.id.tvISBN).text.toString())
        assertEquals("More versions\n(2 versions in total)", lesson.findViewById<TextView>(R.id.tvVersion).text.toString())
        gateway.awaitQuery("bookCatalogue/listIncludeResourceByBookVersionId", "bookVersionId=11")

        click(lesson.findViewById(R.id.tvVersionName))              // the other version: its chapters load
        clickText(popup(), texts(popup()).first { it.startsWith("Cid(") })
        gateway.awaitQuery("bookCatalogue/listIncludeResourceByBookVersionId", "bookVersionId=12")

        val like = lesson.findViewById<ImageView>(R.id.ivLike)
        assertFalse(like.isSelected)
        click(like)
        assertEquals("PUT", gateway.await("book/collectBook/1").method)
        AppRun.runUntil("the book marked collected") { like.isSelected }
    }

    @Test
    fun aBookWhoseStateChangedShowsTheNoticeAndOpensNothing() {
        gateway.answer("book/existVersion", "\"false\"")
        val library = library()
        click(row(textbooks(library).findViewById(R.id.rvList), 1).findViewById(R.id.rlHot))
        gateway.await("book/existVersion")
        AppRun.runUntil("the notice") { AppRun.fragments(library).any { it is MessageDialog } }
        AppRun.runMain(300)
        assertNull(shadowOf(library).peekNextStartedActivity())
    }

    @Test
    fun teacherPreviewsChapterAndExtendedResources() {
        val lesson = openBook()
        val chapters = fragmentView<ChapterSourceFragment>(lesson)
        assertTrue(texts(chapters).containsAll(listOf("Chapter 1", "Audio", "Song.mp3", "Notes.pdf", "Chapter 2")))

        playable("http://files.example/song.mp3")
        click(inRowOf(chapters, "Song.mp3", R.id.tv_see))
        val player = AppRun.next(lesson)
        assertTrue(player is PlayMusicActivity)
        assertEquals("http://files.example/song.mp3", player.intent.getStringExtra("url"))

        click(inRowOf(chapters, "Notes.pdf", R.id.tv_see))
        val doc = shadowOf(lesson).nextStartedActivity
        assertEquals(WebActivity::class.java.name, doc.component!!.className)
        assertEquals("Notes.pdf", doc.getStringExtra("name"))
        assertEquals("http://files.example/n.pdf", doc.getStringExtra("url"))

        click(lesson.findViewById(R.id.T2))
        val extended = fragmentView<ExtendSourceFragment>(lesson)
        AppRun.runUntil("the extended resources") { "Clip.mp4" in texts(extended) }
        assertTrue(texts(extended).containsAll(listOf("Video", "Clip.mp4", "Map.png")))
        click(inRowOf(extended, "Clip.mp4", R.id.tv_see))
        val video = shadowOf(lesson).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, video.component!!.className)
        assertEquals("http://files.example/c.mp4", video.getStringExtra("url"))
    }

    @Test
    fun teacherSavesChosenResourcesToTheCloudDiskButNotNothing() {
        gateway.answer("bookChapterResource/chooseResourceSaveToCloudDisk/11", "null")
        gateway.answer("bookExtendResource/saveToCloudDisk/11", "null")
        val lesson = openBook()
        click(inRowOf(fragmentView<ChapterSourceFragment>(lesson), "Notes.pdf", R.id.tv_save))
        val chapterSave = gateway.await("bookChapterResource/chooseResourceSaveToCloudDisk/11")
        assertEquals("POST" to "[502]", chapterSave.method to chapterSave.body)
        AppRun.runUntil("the saved toast") { toastText() == AppRun.app.getString(R.string.sourceSaveToDisk) }

        click(lesson.findViewById(R.id.tvChoice))                   // multi-select
        click(lesson.findViewById(R.id.T2))
        val extended = fragmentView<ExtendSourceFragment>(lesson)
        AppRun.runUntil("the extended resources") { "Clip.mp4" in texts(extended) }
        click(extended.findViewById(R.id.tvSave))                   // nothing chosen
        AppRun.runUntil("the toast") { toastText() == AppRun.app.getString(R.string.selectSourceToast) }
        AppRun.runMain(300)
        assertTrue(gateway.requests.none { it.path == "bookExtendResource/saveToCloudDisk/11" })

        click(inRowOf(extended, "Clip.mp4", R.id.ck_item))
        click(extended.findViewById(R.id.tvSave))
        val extendSave = gateway.await("bookExtendResource/saveToCloudDisk/11")
        assertEquals("POST" to "[601]", extendSave.method to extendSave.body)
    }

    @Test
    fun teacherFiltersCourseAndJobCasesAndOpensACase() {
        gateway.answer("resources/teacher/page", """{"list":[{"id":21,"name":"Nursing case","uploadUserName":"Dee","downloads":2,"bookStatus":1,"updateDate":1700000000000},
            {"id":22,"name":"Welding case","uploadUserName":"Eve","downloads":4,"bookStatus":1,"updateDate":1700000000000}],"total":2}""")
        gateway.answer("resourceAttribute/major/list", """[{"id":51,"name":"Nursing"},{"id":52,"name":"Welding"}]""")
        gateway.answer("resourceAttribute/educational/list", """[{"id":61,"name":"Diploma"},{"id":62,"name":"Degree"}]""")
        gateway.answer("resourceAttribute/semester/list", """[{"id":71,"name":"Term 1"},{"id":72,"name":"Term 2"}]""")
        gateway.answer("resources/teacher/getResourcesDetail", """{"id":21,"name":"Nursing case","uploadUserName":"Dee","bookVersionId":31,"collect":true,"updateDate":1700000000000}""")
        val library = library()
        click(library.findViewById(R.id.rd2))
        val cases = AppRun.fragments(library).filterIsInstance<CourseCaseFragment>().first { it.requireArguments().getInt("type") == 2 }.requireView()
        val list = cases.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the course cases") { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Nursing case", "Welding case"), rowTexts(list, R.id.tvLessonName))

        click(cases.findViewById(R.id.tvType3))                      // major
        click(row(popupList(R.id.rv_pop_list_title, 3), 2))          // "Welding", after the screen's own "all" entry
        gateway.awaitQuery("resources/teacher/page", "majorId=52&bookName=&great=&semesterId=&order=1&resourcesType=2")
        click(cases.findViewById(R.id.tvType4))                      // semester
        click(row(popupList(R.id.rv_pop_list_title, 3), 1))
        gateway.awaitQuery("resources/teacher/page", "majorId=52&bookName=&great=&semesterId=71&order=1&resourcesType=2")
        assertEquals("Term 1", cases.findViewById<TextView>(R.id.tvType4).text.toString())

        click(library.findViewById(R.id.rd3))                        // job cases ask with their own type
        gateway.awaitQuery("resources/teacher/page", "resourcesType=3")

        click(row(list, 0).findViewById(R.id.rlHot))
        val case = AppRun.next(library)
        assertEquals("id=21", gateway.await("resources/teacher/getResourcesDetail").query)
        AppRun.runUntil("the case details") { case.findViewById<TextView>(R.id.tvLessonName).text == "Nursing case" }
        assertEquals("Uploaded by：Dee", case.findViewById<TextView>(R.id.tvTeacher).text.toString())
        assertTrue(case.findViewById<ImageView>(R.id.ivLike).isSelected)
        gateway.awaitQuery("bookCatalogue/listIncludeResourceByBookVersionId", "bookVersionId=31")
    }

    @Test
    fun teacherSubmitsDeletesAndOpensOwnTextbooks() {
        gateway.answer("book/teacher/listPrivate", """{"list":[{"id":41,"name":"Draft book","shelfStatus":1,"educationalLevelStr":"Primary","subjectCategoryStr":"Art"},
            {"id":42,"name":"Rejected book","shelfStatus":4,"rejectTime":1700000000000,"rejectReason":"Blurry scans"}],"total":2}""")
        gateway.answer("book/teacher/listOnShelf", """{"list":[{"id":43,"name":"Shelved book","downloads":9},{"id":44,"name":"Older book","downloads":1}],"total":2}""")
        gateway.answer("bookVersion/teacher/teacherListByBookIdAndShelfStatusAndDraft", """[{"id":91,"uploadUserName":"Teacher One","createTime":1700000000000}]""")
        gateway.answer("bookVersion/teacher/onShelfBookVersion/91", "null")
        gateway.answer("book/teacher/deleteBook/42/4/2", "null")
        gateway.answer("book/teacher/detailForPrivate", """{"id":41,"name":"Draft book","author":"Teacher One","publisher":"Own","bookVersionList":[]}""")
        val library = library()
        click(fragmentView<SourceMainFragment>(library).findViewById(R.id.rd2))                     // my resources
        val own = fragmentView<PrivateSourceFragment>(library)
        val list = own.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the own textbooks") { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Draft book", "Rejected book"), rowTexts(list, R.id.tvD1))

        click(row(list, 0).findViewById(R.id.btnUp))                 // submit, but cancel: nothing is sent
        answerDialog(library, R.id.btn_cancel)
        AppRun.runMain(300)
        assertTrue(gateway.requests.none { it.path == "bookVersion/teacher/teacherListByBookIdAndShelfStatusAndDraft" })
        val shown = list.adapter
        click(row(list, 0).findViewById(R.id.btnUp))
        answerDialog(library, R.id.btn_confirm)
        assertEquals("bookId=41&shelfStatus=1&draft=2", gateway.await("bookVersion/teacher/teacherListByBookIdAndShelfStatusAndDraft").query)
        assertEquals("PUT", gateway.await("bookVersion/teacher/onShelfBookVersion/91").method)
        AppRun.runUntil("the submitted toast") { toastText() == "已提交审核" }
        AppRun.runUntil("the list reloaded") { list.adapter !== shown && list.adapter?.itemCount == 2 }   // before a delete it could undo

        click(row(list, 1).findViewById(R.id.btnDel))
        answerDialog(library, R.id.btn_confirm)
        assertEquals("DELETE", gateway.await("book/teacher/deleteBook/42/4/2").method)
        AppRun.runUntil("the row gone") { list.adapter?.itemCount == 1 }

        click(row(list, 0).findViewById(R.id.btnSee))
        gateway.awaitQuery("book/existVersion", "bookId=41&shelfStatus=1&overt=2&draft=2&source=2")
        val book = AppRun.next(library)
        assertEquals("bookId=41&shelfStatus=1", gateway.await("book/teacher/detailForPrivate").query)
        AppRun.runUntil("the own book") { book.findViewById<TextView>(R.id.tvLessonName).text == "Draft book" }

        click(fragmentView<MySourcesFragment>(library).findViewById(R.id.rd2))
        val shelved = fragmentView<PrivateUpSourceFragment>(library).findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the submitted textbooks") { shelved.adapter?.itemCount == 2 }
        assertEquals(listOf("Shelved book", "Older book"), rowTexts(shelved, R.id.tvD1))
    }

    @Test
    fun teacherSeesOwnTextbooksThatFailedReviewWithTheReasons() {
        gateway.answer("book/teacher/listPrivate", """{"list":[],"total":0}""")
        gateway.answer("book/teacher/listOnShelf", """{"list":[],"total":0}""")
        gateway.answer("book/teacher/listNotPass", """{"list":[{"id":45,"name":"Blurred book","rejectTime":1700000000000,"rejectReason":"Blurry scans"},
            {"id":46,"name":"Short book","rejectTime":1700000000000,"rejectReason":"Missing chapters"}],"total":2}""")
        val library = library()
        click(fragmentView<SourceMainFragment>(library).findViewById(R.id.rd2))                     // my resources
        val tabs = fragmentView<MySourcesFragment>(library)
        assertEquals(listOf("Private", "On shelf", "Rejected"), listOf(R.id.rd1, R.id.rd2, R.id.rd3).map { tabs.findViewById<TextView>(it).text.toString() })
        click(tabs.findViewById(R.id.rd3))
        assertEquals("pageNum=1&pageSize=10&bookName=", gateway.await("book/teacher/listNotPass").query)
        AppRun.runUntil("the rejected textbooks") { rejected(library)?.adapter?.itemCount == 2 }
        val list = rejected(library)!!
        assertEquals(listOf("Blurred book", "Short book"), rowTexts(list, R.id.tvD1))
        assertTrue(row(list, 1).findViewById<TextView>(R.id.tvTxt3).text.endsWith("驳回原因：Missing chapters\n"))
    }

    @Test
    fun checkingAChapterSavesTheResourcesOfItsSectionsToo() {
        gateway.answer("bookCatalogue/listIncludeResourceByBookVersionId", """[{"id":100,"name":"Chapter 1","chapterResourceList":[{"type":9,"bookChapterResourceList":
            [{"id":501,"fileName":"Song.mp3","fileSuffix":"mp3","fileUrl":"http://files.example/song.mp3"}]}],
            "subList":[{"id":110,"name":"Section 1.1","chapterResourceList":[{"type":3,"bookChapterResourceList":[{"id":511,"fileName":"Plan.doc","fileSuffix":"doc","fileUrl":"http://files.example/p.doc"}]}]}]}]""")
        gateway.answer("bookChapterResource/chooseResourceSaveToCloudDisk/11", "null")
        val lesson = openBook()
        click(lesson.findViewById(R.id.tvChoice))                   // multi-select
        val chapters = fragmentView<ChapterSourceFragment>(lesson)
        click(inRowOf(chapters, "Chapter 1", R.id.ckCenter))        // the chapter, with its section
        click(chapters.findViewById(R.id.tvSave))
        val ids = org.json.JSONArray(gateway.await("bookChapterResource/chooseResourceSaveToCloudDisk/11").body)
        assertTrue(ids.toString(), (0 until ids.length()).map { ids.getInt(it) }.containsAll(listOf(501, 511)))
    }

    private fun rejected(library: FragmentActivity): RecyclerView? = AppRun.fragments(library).filterIsInstance<PrivateSourceFragment>()
        .firstOrNull { it.arguments?.getString("url").orEmpty().endsWith("listNotPass") }?.view?.findViewById(R.id.rvList)

    private fun openBook(): FragmentActivity {
        val library = library()
        click(row(textbooks(library).findViewById(R.id.rvList), 0).findViewById(R.id.rlHot))
        val lesson = AppRun.next(library) as FragmentActivity
        gateway.await("bookExtendResource/listByBookVersionId")
        AppRun.runUntil("the chapters") {
            AppRun.fragments(lesson).filterIsInstance<ChapterSourceFragment>().firstOrNull { it.view != null }?.let { "Song.mp3" in texts(it.requireView()) } == true
        }
        return lesson
    }

    private inline fun <reified F : Fragment> fragmentView(activity: FragmentActivity): View =
        AppRun.fragments(activity).filterIsInstance<F>().first { it.view != null }.requireView()

    private fun library(): FragmentActivity {
        val library = AppRun.tile(AppRun.home(), 58) as FragmentActivity
        AppRun.runUntil("the textbook rows") { textbooksOrNull(library)?.findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount == 2 }
        return library
    }

    private fun textbooksOrNull(library: FragmentActivity): View? = AppRun.fragments(library).filterIsInstance<TextbookMainFragment>().firstOrNull()?.view
    private fun textbooks(library: FragmentActivity): View = textbooksOrNull(library)!!
}
