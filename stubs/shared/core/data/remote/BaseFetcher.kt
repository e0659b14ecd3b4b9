/* Stand-in for the maker's in-house library: the base of the app's remote fetchers. */
package shared.core.data.remote

open class BaseFetcher
