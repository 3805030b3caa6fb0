/*
 * Declares an empty package-private class with no members.
 */
package com.norroza.online.edu.api.bean.response.source_disk;

class DiskDownloadFiles {
}
