/*
 * Turns a JSON array of attachment records into PaperFile objects, then shows them in a
 * QuesBankFilesView added to a given parent. parsePaperFiles produces the list that addFilesView
 * expects, and an empty result means no view is created.
 */
package unnamed

import android.view.ViewGroup
import android.widget.LinearLayout
import com.norroza.online.edu.view.activity.online_ques_bank.model.PaperFile
import com.norroza.online.edu.widget.ques_bank.QuesBankFilesView
import org.json.JSONArray

/**
 * 试卷题目附件解析：试卷内容 JSON 数组 → [PaperFile] 列表，
 * 以及在指定容器中创建 [QuesBankFilesView] 展示附件。
 */

/** 从试卷内容 JSON 中解析出题目附件（如 content 为数组结构） */
fun parsePaperFiles(paperContent: String?): List<PaperFile> {
    val list = mutableListOf<PaperFile>()
    if (paperContent.isNullOrEmpty()) return list
    // If the text is not a JSON array, the exception is printed and an empty list is returned
    // instead of being thrown.
    try {
        val arr = JSONArray(paperContent)
        for (i in 0 until arr.length()) {
            // Array entries that are not objects are skipped.
            val o = arr.optJSONObject(i) ?: continue
            val fileUrl = o.optString("fileUrl")
            // optString returns "" for a missing key, so records without a fileUrl are dropped.
            if (fileUrl.isEmpty()) continue
            // Missing numeric fields default to 0 and strings to "", except optionKey, which
            // becomes null when empty.
            list.add(
                PaperFile(
                    dataType = o.optInt("dataType"),
                    fileLength = o.optLong("fileLength"),
                    fileMd5 = o.optString("fileMd5"),
                    fileName = o.optString("fileName"),
                    fileSuffix = o.optString("fileSuffix"),
                    fileType = o.optInt("fileType"),
                    fileUrl = fileUrl,
                    id = o.optInt("id"),
                    optionKey = o.optString("optionKey").takeIf { it.isNotEmpty() },
                    questionId = o.optLong("questionId"),
                    source = o.optInt("source"),
                    videoId = o.optString("videoId")
                )
            )
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return list
}

/** 在 [parent] 中创建 QuesBankFilesView 并初始化文件列表，若 files 为空则不添加 */
fun addFilesView(
    parent: ViewGroup,
    files: List<PaperFile>,
    topMarginPx: Int = 0,
    leftMarginPx: Int = 0
): QuesBankFilesView? {
    // Returning null lets callers tell that nothing was added.
    if (files.isEmpty()) return null
    val ctx = parent.context
    val view = QuesBankFilesView(ctx)
    // Margins are given in pixels; the layout params are LinearLayout ones, so parent is expected
    // to lay children out like a LinearLayout.
    val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    lp.topMargin = topMarginPx
    lp.leftMargin = leftMarginPx
    view.layoutParams = lp
    // The files are set before the view is attached to parent.
    view.initTab(files)
    parent.addView(view)
    return view
}
