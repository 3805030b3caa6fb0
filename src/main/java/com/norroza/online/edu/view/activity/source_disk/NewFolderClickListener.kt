/*
 * Creates a folder under the current location and appends it to the tree list. The name dialog's
 * callback adds it locally, so no reload is needed.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.view.View
import com.norroza.online.edu.api.bean.response.source_disk.FolderTree
import com.norroza.online.edu.common.adapter.source_disk.FolderTreeAdapter
import unnamed.FolderCreateListener

/**
 * 新建文件夹
 *
 */
class NewFolderClickListener(
    private val activity: DiskFolderActivity,
    private val list: ArrayList<FolderTree>,
    private val adapter: FolderTreeAdapter
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The parent id is -1 at the top level (folderTop empty). Otherwise it is the id of the
        // last folderTop entry, so with entries of ids 3 and 8 the parent is 8.
        activity.showNameInput(
            if (activity.folderTop.isEmpty()) -1 else activity.folderTop.last().id,
            object : FolderCreateListener {
                override fun onFolderCreate(folder: FolderTree) {
                    // The new folder starts with an empty child list before it is added, so the
                    // tree sees no children for it.
                    folder.childNode = arrayListOf()
                    list.add(folder)
                    adapter.notifyDataSetChanged()
                }
            })
    }
}
