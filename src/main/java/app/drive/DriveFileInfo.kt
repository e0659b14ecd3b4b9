package app.drive

import com.google.api.client.util.DateTime

/**
 * Holds only id and name; the other metadata setters discard their values.
 */
class DriveFileInfo {

    var id: String? = null
    var name: String? = null

    // The remaining metadata is accepted but not stored.
    fun setCreatedTime(createdTime: DateTime?) {}

    fun setMimeType(mimeType: String?) {}

    fun setModifiedTime(modifiedTime: DateTime?) {}

    fun setSize(size: Long) {}

    fun setStarred(starred: Boolean?) {}

}
