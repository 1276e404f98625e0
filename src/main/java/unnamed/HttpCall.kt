package unnamed

/**
 * A single HTTP request and its response.
 */
interface HttpCall : Cloneable {
    /**
     * The request this call was created for.
     */
    val request: HttpRequest

    /**
     * Returns the response of the request.
     */
    fun getResponse(): HttpResponse

    /**
     * Schedules the request; the result is passed to [callback].
     */
    fun enqueue(callback: ResponseCallback)

    fun cancel()

    fun isCanceled(): Boolean

    /**
     * Declared as a fun interface, so a lambda can serve as the factory.
     */
    fun interface Factory {
        /**
         * Creates a new call for [request].
         */
        fun newCall(request: HttpRequest): RealHttpCall
    }
}
