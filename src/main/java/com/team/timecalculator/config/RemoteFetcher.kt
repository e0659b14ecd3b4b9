package com.team.timecalculator.config

import kit.android.core.util.Logger
import shared.core.common.network.http.HttpRequest
import shared.core.data.remote.BaseFetcher
import java.io.IOException

/**
 * @suppress
 *
 * Fetches string data from a remote http endpoint.
 */
open class RemoteFetcher : BaseFetcher() {

    /**
     * Fetches string data from a remote http endpoint
     *
     * First, it logs the url. Then it sends a synchronous
     * GET request to the given url and returns the string data
     *
     * @param url the url of the remote data
     * @return string data from the remote endpoint
     */
    @Throws(IOException::class)
    fun fetch(url: String): String {
        Logger.log("URL", url)
        // This is a blocking GET with timeout argument 30000, so it must not run on the main
        // thread. IOException propagates to the caller.
        val request = HttpRequest(url, "GET", 30000)
        return request.response
    }
}
