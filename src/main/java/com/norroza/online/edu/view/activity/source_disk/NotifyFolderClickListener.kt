/*
 * Clicking opens the activity's name input for a new folder. When the folder is created, it is
 * appended to the tree list and the adapter is refreshed.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.view.View

import com.norroza.online.edu.api.bean.response.source_disk.FolderTree
import com.norroza.online.edu.common.adapter.source_disk.FolderTreeAdapter

import unnamed.FolderCreateListener

internal class NotifyFolderClickListener(private val activity: DiskFolderActivity, private val lst: ArrayList<FolderTree>, private val adp: FolderTreeAdapter) : View.OnClickListener{

    override fun onClick(view: View?) {
        // The parent is foderId when folderTop is empty, else the last entry's id; e.g. folderTop
        // [A, B] gives B's id.
        activity.showNameInput(if (activity.folderTop.isEmpty()) activity.foderId else activity.folderTop.last().id,
                object : FolderCreateListener {
                    override fun onFolderCreate(tree: FolderTree?) {
                        // The callback must deliver a non-null tree, because the !! throws
                        // otherwise. The new folder starts with an empty child list.
                        tree!!.childNode = ArrayList()
                        lst.add(tree)
                        adp.notifyDataSetChanged()
                    }
                })
    }
}
