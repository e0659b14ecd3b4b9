/*
 * Receives the outcome of an interactive sign-in from GoogleSignInHelper.
 */
package app.drive

import com.google.android.gms.auth.api.signin.GoogleSignInAccount

interface SignInCallback {
    fun onSignInSuccess(account: GoogleSignInAccount)
    fun onSignInFailure(exception: Exception)
}
