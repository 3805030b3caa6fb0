/*
 * Callback interface that hands a FolderTree to its implementer.
 */
package unnamed;

import com.norroza.online.edu.api.bean.response.source_disk.FolderTree;

public interface FolderCreateListener {

    public void onFolderCreate(FolderTree folderTree);
}
