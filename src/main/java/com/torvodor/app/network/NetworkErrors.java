package com.torvodor.app.network;

/**
 * Handles the errors of the app's network requests. The app keeps one instance (the component's
 * networkErrorsProvider, App.networkEvents).
 */
public final class NetworkErrors {
}
