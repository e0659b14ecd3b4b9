/*
 * Stand-in for Google sign-in (play-services-auth, a sign-in service that is not rebuilt).
 * The sign-in intent is answered by whoever picks the account: its result carries the account's
 * email under AccountManager.KEY_ACCOUNT_NAME. The account is then the last signed-in one.
 */
package com.google.android.gms.auth.api.signin

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {

    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    private const val PREFS = "GoogleSignIn"
    private const val KEY_EMAIL = "email"

    private var context: Context? = null

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient {
        this.context = context.applicationContext
        return GoogleSignInClient(options)
    }

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
            ?: return Tasks.forException(IllegalStateException("The sign-in result holds no account"))
        context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()?.putString(KEY_EMAIL, email)?.commit()
        return Tasks.forResult(accountOf(email))
    }

    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? {
        val email = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_EMAIL, null)
        return email?.let { accountOf(it) }
    }

    private fun accountOf(email: String) = GoogleSignInAccount.fromAccount(Account(email, "com.google"))
}

class GoogleSignInClient internal constructor(val options: GoogleSignInOptions) {

    fun getSignInIntent(): Intent = Intent(GoogleSignIn.ACTION_SIGN_IN)
}
