/*
 * Observable delegate for isPasswordValid: every assignment enables submit only if isEmailValid is
 * also true.
 */
package com.torvodor.app.ui.account

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class PasswordValidDelegate(
    initialValue: Boolean, private val activity: AccountLoginActivity
) : ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        activity.submitButton?.isEnabled = newValue && activity.isEmailValid
    }
}
