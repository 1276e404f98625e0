package com.torvodor.app.services

/** The glucose alarm service under the name the account screens stop it by. */
typealias AlarmBLEService = GlucoseAlarmService
