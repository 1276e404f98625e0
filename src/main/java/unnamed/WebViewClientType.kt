package unnamed

/** Which web client WebViewActivity uses; the intent extra web_view_client_type is the ordinal. */
enum class WebViewClientType {
    DEFAULT, CONNECTED_APPS
}
