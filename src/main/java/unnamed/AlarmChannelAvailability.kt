package unnamed

/**
 * Whether one alarm notification channel can reach the user: it is on, makes a sound, shows on
 * the lock screen, the phone rings, it is important enough to pop up, and it may override
 * Do Not Disturb.
 */
data class AlarmChannelAvailability(
    val channelId: String?,
    val channelTurnedOn: Boolean,
    val hasSound: Boolean,
    val isVisible: Boolean,
    val isDeviceInRingingMode: Boolean,
    val hasImportance: Boolean,
    val canOverrideDnD: Boolean
)
