package com.torvodor.app.network

/** The account service under the name the registration screen uses. */
typealias NetworkClient = NetworkService
