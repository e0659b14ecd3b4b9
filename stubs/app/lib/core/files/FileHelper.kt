/* Stand-in for the maker's in-house library: folders and files in the shared external storage. */
package app.lib.core.files

import android.app.Activity
import android.os.Environment
import java.io.File

class FileHelper {

    /** The named folder in the external storage, made if missing. */
    @Suppress("DEPRECATION")
    fun getDirectory(activity: Activity, folder: String): File =
        File(Environment.getExternalStorageDirectory(), folder).apply { mkdirs() }

    fun getFile(activity: Activity, folder: String, name: String): File = File(getDirectory(activity, folder), name)

    fun fileExists(activity: Activity, folder: String, name: String): Boolean = getFile(activity, folder, name).exists()

    fun isReadable(activity: Activity, folder: String, name: String): Boolean =
        getFile(activity, folder, name).let { it.isFile && it.canRead() }
}
