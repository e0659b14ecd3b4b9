/*
 * Signs a user in with Google, asking for their email and access to the app data folder, and
 * reports the outcome to a SignInCallback. signIn stores the callback and returns an account that
 * is already signed in. Without one, it either runs the given action or opens the sign-in screen
 * with request code 5845. The host activity must pass its activity results to
 * handleActivityResult, which parses the returned intent and notifies the callback through Task
 * listeners. Both fields are lateinit, so a 5845 result arriving before signIn has run fails.
 */
package app.drive

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import shared.core.common.listener.ActionCallback
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

class GoogleSignInHelper {

    private lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Set by signIn and read only inside the listeners of handleSignInIntent.
     */
    private lateinit var googleSignInResult: SignInCallback

    //region Init client
    private fun buildClient(context: Context, idToken: String?): GoogleSignInClient {

        val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        // A null idToken leaves the ID token request out of the options.
        idToken?.let {
            builder.requestIdToken(it)
        }
        // Requests the app folder scope, which covers the app data folder that DriveHelper
        // queries.
        val gso = builder.requestEmail()
            .requestScopes(Scope(Scopes.DRIVE_APPFOLDER))
            .build()

        return GoogleSignIn.getClient(context, gso)
    }
    //endregion


    //region Helpers
    private fun handleSignInIntent(intent: Intent) {
        // The listeners run after the Task completes, so the callback fires after
        // handleSignInIntent and handleActivityResult have returned.
        GoogleSignIn.getSignedInAccountFromIntent(intent)
            .addOnSuccessListener(
                object : OnSuccessListener<GoogleSignInAccount> {
                    override fun onSuccess(googleAccount: GoogleSignInAccount) {
                        Log.e(GoogleSignInHelper::class.simpleName, "Signed in as " + googleAccount.email)
                        googleSignInResult.onSignInSuccess(googleAccount)
                    }
                }
            )
            .addOnFailureListener(
                object : OnFailureListener {
                    override fun onFailure(e: Exception) {
                        Log.e(GoogleSignInHelper::class.simpleName, "Unable to sign in.", e)
                        googleSignInResult.onSignInFailure(e)
                    }
                }
            )
    }

    private fun startSignIn(activity: Activity, idToken: String?) {
        // The client is built from the application context rather than the activity itself.
        val applicationContext = activity.applicationContext
        val client = buildClient(applicationContext, idToken)
        mGoogleSignInClient = client
        // 5845 is the sign-in request code
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), 5845)
    }
    //endregion


    //region Public methods
    fun signIn(activity: Activity, idToken: String?, googleSignInResult: SignInCallback, successAction: ActionCallback?): GoogleSignInAccount? {
        this.googleSignInResult = googleSignInResult
        // A cached account short-circuits the flow: it is returned, and neither successAction nor
        // the sign-in screen runs.
        val account = GoogleSignIn.getLastSignedInAccount(activity.applicationContext)
        return account?.let {
            account
        } ?: run {
            // Without a cached account, a non-null successAction runs instead of the sign-in
            // screen. Either way null is returned, and the caller learns the result from its
            // action or the callback.
            if (successAction != null) {
                successAction.onAction()
            } else {
                startSignIn(activity, idToken)
            }
            null
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, result: Intent?): Boolean {
        return when(requestCode) {
            5845 -> {
                // Missing data returns false without calling the callback. A cancelled or failed
                // sign-in carries its error status, which reaches the callback as a failure.
                if (result != null) {
                    handleSignInIntent(result)
                    return true
                }
                false
            }
            else -> false
        }
    }
    //endregion
}
