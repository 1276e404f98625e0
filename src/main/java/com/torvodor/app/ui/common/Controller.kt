package com.torvodor.app.ui.common

import unnamed.SensorController
import unnamed.SensorState

/** Screen controller helpers about the sensor's place in its life. */
object Controller {
    /** Marks a screen whose content follows the sensor state. */
    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.CLASS)
    annotation class Marker

    /** True between two sensors: none was started yet, or the last one has ended. */
    @JvmStatic
    fun isBetween(controller: SensorController): Boolean =
        controller.state == SensorState.NONE || controller.state == SensorState.ENDED
}
