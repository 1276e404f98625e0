/*
 * Observable delegate for isEmailValid: every assignment enables submit only if isPasswordValid is
 * also true.
 */
package com.torvodor.app.ui.account

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class EmailValidDelegate(
    initialValue: Boolean, private val activity: AccountLoginActivity) :
    ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        activity.submitButton?.isEnabled = newValue && activity.isPasswordValid
    }
}
