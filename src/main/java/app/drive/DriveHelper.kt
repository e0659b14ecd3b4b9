/*
 * Wraps Drive calls on the app data folder as Play services Tasks. A caller builds a Drive client
 * with createDriveService, passes it to initialize, and only then calls the other methods. Those
 * methods read the lateinit drive and executor, and would throw if initialize had not run. Every
 * operation runs its blocking request on one single-thread executor, so requests run one at a time
 * in the order they were submitted. A thrown exception fails the returned Task. Query values are
 * escaped with escapeQuery, and handleActivityResult recognises the result of the consent screen
 * that AuthorizeCallable opens.
 */
package app.drive

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.http.FileContent
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class DriveHelper {

    /**
     * Created in initialize; because it has a single thread, it serializes every Drive request
     * submitted through this helper.
     */
    private lateinit var mExecutor: Executor
    /**
     * Assigned only by initialize; every file operation below reads it on the executor thread.
     */
    private lateinit var drive: Drive

    // region Create Drive service

    fun createDriveService(context: Context?, account: GoogleSignInAccount, applicationName: String?): Drive {
        // Use the authenticated account to sign in to the Drive service.
        val credential = GoogleAccountCredential.usingOAuth2(context,
            setOf(DriveScopes.DRIVE_APPDATA))
        // The credential must have an account selected before it can authorize requests; it takes
        // the Account of the signed-in user.
        credential.selectedAccount = account.account
        // Returns the client without storing it; the other methods use it only after it is passed
        // to initialize.
        return Drive.Builder(
            AndroidHttp.newCompatibleTransport(),
            GsonFactory(),
            credential
        ).setApplicationName(applicationName)
            .build()
    }

    // endregion


    // region Initialize

    fun initialize(drive: Drive) {

        // Calling initialize again replaces both fields; tasks queued earlier stay on the previous
        // executor.
        this.drive = drive

        // Create the Executor
        this.mExecutor = Executors.newSingleThreadExecutor()
    }

    // endregion


    // region Authorize and AuthorizeCallable

    fun authorize(activity: Activity, account: GoogleSignInAccount, applicationName: String?): Task<Boolean> {
        // The Task yields true when the callable finishes building the client, and false when it
        // opened the consent screen instead.
        return Tasks.call(mExecutor, AuthorizeCallable(activity, account, applicationName))
    }

    /**
     * Keeps the activity, account and name as fields because call runs later on mExecutor, not in
     * the caller's frame.
     */
    private class AuthorizeCallable(val activity: Activity, val account: GoogleSignInAccount, val applicationName: String?): Callable<Boolean> {

        private fun tryAuthorize(): Boolean {
            try {
                // Use the authenticated account to sign in to the Drive service.
                val credential = GoogleAccountCredential.usingOAuth2( activity, setOf(DriveScopes.DRIVE_APPDATA))
                credential.selectedAccount = account.account
                Drive.Builder(
                    AndroidHttp.newCompatibleTransport(),
                    GsonFactory(),
                    credential
                ).setApplicationName(applicationName)
                    .build()

                return true
            } catch (e: UserRecoverableAuthIOException) {
                // Ask the user to grant access (request code 5846)
                activity.startActivityForResult(e.intent, 5846)
            }
            // Reached only after the consent screen was launched; the outcome comes back through
            // handleActivityResult with request code 5846.
            return false
        }

        override fun call(): Boolean {
            return tryAuthorize()
        }
    }

    // endregion


    // region Create / Upload / Download / Delete File

    fun createFolderIfNotExist(folderName: String, parentFolderId: String?): Task<DriveFileInfo> {
        // Looks the folder up by name first and creates it only when nothing matches, so repeated
        // calls reuse one folder.
        return Tasks.call(mExecutor, object : Callable<DriveFileInfo> {
            @Throws(IOException::class)
            override fun call(): DriveFileInfo {
                val driveFileInfo = DriveFileInfo()

                // The lookup matches only the folder mime type and the name within the
                // appDataFolder space, and parentFolderId plays no part in it. A same-named folder
                // under another parent is therefore returned.
                val fileList = drive.files().list()
                    .setQ("mimeType = 'application/vnd.google-apps.folder' and name = '${escapeQuery(folderName)}' ")
                    .setSpaces("appDataFolder")
                    .execute()

                // With several matches, the first one in the response wins.
                if (fileList.files.size > 0) {
                    driveFileInfo.id = fileList.files[0].id
                    driveFileInfo.name = fileList.files[0].name
                } else {
                    Log.e(DriveHelper::class.simpleName, "createFolderIfNotExist: not found")

                    // Without a parent id, the folder is created at the root of the app data
                    // folder, which Drive names by the alias appDataFolder.
                    val parents = if (parentFolderId != null) listOf(parentFolderId) else listOf("appDataFolder")

                    val metadata = File()
                        .setParents(parents)
                        .setMimeType("application/vnd.google-apps.folder")
                        .setName(folderName)

                    // The elvis operator turns a null response into an IOException, which fails
                    // the Task.
                    val googleFile = drive.files().create(metadata).execute()
                        ?: throw IOException("Null result when requesting file creation.")

                    driveFileInfo.id = googleFile.id
                    driveFileInfo.name = googleFile.name
                }

                return driveFileInfo
            }
        })
    }

    /**
     * Each call creates a new Drive file named after localFile, so uploading the same file twice
     * leaves two files.
     */
    fun uploadFile(localFile: java.io.File, mimeType: String, parentFolderId: String? = null): Task<DriveFileInfo> {
        return Tasks.call(mExecutor, object : Callable<DriveFileInfo> {
            override fun call(): DriveFileInfo {

                val parents = if (parentFolderId != null) listOf(parentFolderId) else listOf("appDataFolder")

                val metadata = File()
                    .setParents(parents)
                    .setMimeType(mimeType)
                    .setName(localFile.name)

                // FileContent reads localFile when execute runs, so the file must exist and stay
                // readable until then.
                val content = FileContent(mimeType, localFile)

                val googleFile = drive.files().create(metadata, content).execute()

                return DriveFileInfo().apply {
                    id = googleFile.id
                    name = googleFile.name
                }
            }

        })
    }

    fun downloadFile(fileSaveLocation: java.io.File, fileId: String): Task<Void> {
        return Tasks.call(mExecutor, object : Callable<Void> {
            override fun call(): Void? {
                // use closes the stream even when the download throws; a failed download can still
                // leave a partly written file, since FileOutputStream has already truncated it.
                FileOutputStream(fileSaveLocation).use { outputStream ->
                    drive.files().get(fileId).executeMediaAndDownloadTo(outputStream)
                }

                // Void has no instance, so null is the only value to return; the Task then
                // succeeds with null.
                return null
            }

        })
    }

    fun deleteFile(fileId: String?): Task<Void> {
        return Tasks.call(mExecutor, object : Callable<Void> {
            @Throws(IOException::class)
            override fun call(): Void? {
                // A null fileId sends no request, and the Task still succeeds.
                fileId?.let { id ->
                    drive.files().delete(id).execute();
                }
                return null
            }
        })
    }

    // endregion


    // region List / Get / Find File

    fun listFiles(parentFolderId: String? = null): Task<List<DriveFileInfo>> {
        return Tasks.call(mExecutor, object : Callable<List<DriveFileInfo>> {
            override fun call(): List<DriveFileInfo> {
                val driveFileInfoList: MutableList<DriveFileInfo> = mutableListOf()

                // With no parent given, the children of the app data folder root are listed.
                val parentId = parentFolderId ?: "appDataFolder"

                // Lists only direct children of parentId. For example, a null parentFolderId gives
                // the query 'appDataFolder' in parents. setFields limits each returned file to the
                // named fields.
                val fileList = drive.files().list().setQ("'${escapeQuery(parentId)}' in parents")
                    .setFields("files(id,name,size,createdTime,modifiedTime,starred,mimeType)")
                    .setSpaces("appDataFolder")
                    .execute()

                // Each entry gets id and name. The other fields are passed on only when the
                // response holds them, because Drive leaves absent fields null.
                for (i in 0 until fileList.files.size) {
                    driveFileInfoList.add(DriveFileInfo().apply {
                        id = fileList.files[i].id
                        name = fileList.files[i].name
                        // getSize returns a nullable Long; let unwraps it for the non-null setSize
                        // parameter.
                        fileList.files[i].getSize()?.let { s->
                            setSize(s)
                        }
                        fileList.files[i].modifiedTime?.let {d->
                            setModifiedTime(d)
                        }
                        fileList.files[i].createdTime?.let {d->
                            setCreatedTime(d)
                        }
                        fileList.files[i].starred?.let {d->
                            setStarred(d)
                        }
                        fileList.files[i].mimeType?.let {d->
                            setMimeType(d)
                        }
                    })
                }

                return driveFileInfoList
            }
        })
    }

    /**
     * Both the mime type and the exact name must match. The Task yields the first match or null,
     * and a failed request fails it.
     */
    fun findFile(mimeType: String, fileName: String): Task<DriveFileInfo?> {
        return Tasks.call(mExecutor, object : Callable<DriveFileInfo?> {
            @Throws(Exception::class)
            override fun call(): DriveFileInfo? {

                // escapeQuery doubles backslashes before escaping quotes; in the other order, the
                // backslash added before each quote would be doubled as well. For example, it's
                // becomes it\'s.
                val fileList = drive.files().list()
                    .setQ("mimeType = '${escapeQuery(mimeType)}' and name = '${escapeQuery(fileName)}' ")
                    .setSpaces("appDataFolder")
                    .execute()

                return if (fileList.files.size > 0) DriveFileInfo().apply {
                    id = fileList.files[0].id
                    name = fileList.files[0].name
                } else null
            }

        })
    }

    // endregion


    // region Activity result

    // 5846 is the request code of the consent screen that AuthorizeCallable opens
    fun handleActivityResult(requestCode: Int, resultCode: Int, result: Intent?): Boolean {
        // Only an OK result with data for the consent request code counts. Every other combination
        // returns false.
        return requestCode == 5846 && resultCode == Activity.RESULT_OK && result != null
    }

    // endregion


    // Escapes a value for use inside a quoted Drive query string.
    private fun escapeQuery(value: String): String =
        value.replace("\\", "\\\\").replace("'", "\\'")

}
