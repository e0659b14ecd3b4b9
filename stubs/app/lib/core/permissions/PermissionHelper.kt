/* Stand-in for the maker's in-house library: checks and requests the storage permissions. */
package app.lib.core.permissions

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import shared.core.common.listener.ActionCallback

class PermissionHelper {

    fun getStoragePermissions(): Array<String> =
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun getRequestCode(): Int = REQUEST_CODE

    fun hasPermissions(activity: Activity, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }

    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) =
        ActivityCompat.requestPermissions(activity, permissions, requestCode)

    /** For this helper's request: success once every permission is granted, failure otherwise. */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>,
                                   success: ActionCallback, failure: ActionCallback) {
        if (requestCode != REQUEST_CODE) return
        if (hasPermissions(activity, permissions)) success.onAction() else failure.onAction()
    }

    companion object {
        private const val REQUEST_CODE = 7321
    }
}
