package com.torvodor.app.insulinpens.models

import android.content.Context
import android.graphics.drawable.Drawable

/** A pen the user can pick from a list: its name and its picture. */
interface Pen {
    fun getDisplayName(context: Context?): String?
    fun getPenImage(context: Context?): Drawable?
}
