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
import com.norroza.online.edu.view.activity.source_disk.Wp13Run.awaitQuery
import com.norroza.online.edu.view.activity.source_disk.Wp13Run.click
import com.norroza.online.edu.view.activity.source_disk.Wp13Run.clickText
import com.norroza.online.edu.view.activity.source_disk.Wp13Run.inRowOf
import com.norroza.online.edu.view.activity.source_disk.Wp13Run.playable
import com.norroza.online.edu.view.activity.source_disk.Wp13Run.toastText
import com.norroza.online.edu.view.activity.source_disk.Wp13Run.popup
import com.norroza.online.edu.view.activity.source_disk.Wp13Run.row
import com.norroza.online.edu.view.activity.source_disk.Wp13Run.rowTexts
import com.norroza.online.edu.view.activity.source_disk.Wp13Run.texts
import com.norroza.online.edu.view.activity.PlayActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.view.activity.course_ware.PlayMusicActivity
import com.norroza.online.edu.view.fragment.source_disk.ChapterSourceFragment
import com.norroza.online.edu.view.fragment.source_disk.ExtendSourceFragment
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

/** Teaching resource library (tile 58) for a teacher: public textbooks, their resources, cases and own books (J13.1 to J13.5). */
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
        click(row(filter.findViewById(R.id.rvType), 1))             // "Primary", after the screen's own "all" entry
        clickText(filter, "Art")
        click(filter.findViewById(R.id.tvConfirm))
        gateway.awaitQuery("book/teacher/listPublic", "educationalLevelId=3&subjectCategoryId=32")
        assertEquals("Primary Art", textbooks.findViewById<TextView>(R.id.tvFilter).text.toString())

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
        assertEquals(AppRun.app.getString(R.string.selectSourceToast), toastText())
        AppRun.runMain(300)
        assertTrue(gateway.requests.none { it.path == "bookExtendResource/saveToCloudDisk/11" })

        click(inRowOf(extended, "Clip.mp4", R.id.ck_item))
        click(extended.findViewById(R.id.tvSave))
        val extendSave = gateway.await("bookExtendResource/saveToCloudDisk/11")
        assertEquals("POST" to "[601]", extendSave.method to extendSave.body)
    }

    private fun openBook(): FragmentActivity {
        val library = library()
        click(row(textbooks(library).findViewById(R.id.rvList), 0).findViewById(R.id.rlHot))
        val lesson = AppRun.next(library) as FragmentActivity
        gateway.await("bookExtendResource/listByBookVersionId")
        AppRun.runUntil("the chapters") { "Song.mp3" in texts(fragmentView<ChapterSourceFragment>(lesson)) }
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
