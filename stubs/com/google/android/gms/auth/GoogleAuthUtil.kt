/*
 * Stand-in for Google's token service (play-services-auth-base, a sign-in service that is not rebuilt).
 * GoogleAccountCredential of google-api-client-android asks it for the OAuth token of the signed-in
 * account: each account gets a token of its own, kept until it is cleared.
 */
package com.google.android.gms.auth

import android.content.Context
import android.content.Intent
import java.io.IOException
import java.util.UUID

object GoogleAuthUtil {

    private val tokens = HashMap<String, String>()

    @JvmStatic
    @Throws(IOException::class, GoogleAuthException::class)
    fun getToken(context: Context, accountName: String, scope: String): String {
        if (!scope.startsWith("oauth2:")) throw GoogleAuthException("Unsupported scope $scope")
        return tokens.getOrPut(accountName) { UUID.randomUUID().toString() }
    }

    @JvmStatic
    @Throws(IOException::class, GoogleAuthException::class)
    fun clearToken(context: Context, token: String) {
        tokens.values.remove(token)
    }
}

open class GoogleAuthException(message: String?) : Exception(message)

open class UserRecoverableAuthException(message: String?, val intent: Intent?) : GoogleAuthException(message)

class GooglePlayServicesAvailabilityException(val connectionStatusCode: Int, message: String?, intent: Intent?) :
    UserRecoverableAuthException(message, intent)
