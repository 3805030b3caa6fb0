/*
 * Asks the fragment for a new folder name. The parent id is the last entry of folderTop, or
 * foderId when folderTop is empty. The returned tree gets an empty child list, is added to the end
 * of folders, and the whole adapter is redrawn.
 */
package com.norroza.online.edu.view.fragment.source_disk

import android.view.View

import com.norroza.online.edu.api.bean.response.source_disk.FolderTree
import com.norroza.online.edu.common.adapter.source_disk.FolderTreeAdapter

/**
 * 新建文件夹的点击监听器，创建后加入列表并刷新
 */
internal class NotifyFolderClickListener(
    private val fragment: DiskFolderFragment,
    private val folders: ArrayList<FolderTree>,
    private val adapter: FolderTreeAdapter
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.showNameInput(
            if (fragment.folderTop.isEmpty()) fragment.foderId
            else fragment.folderTop.last().id
        ) { tree ->
            tree.childNode = arrayListOf()
            folders.add(tree)
            adapter.notifyDataSetChanged()
        }
    }
}
