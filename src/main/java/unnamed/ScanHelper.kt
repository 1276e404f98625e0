/*
 * Speaks scan results through one TextToSpeech engine, created on first use and held until clear()
 * shuts it down. Text that arrives before the engine reports ready waits in pendingText, which
 * keeps only the newest text, and the init listener speaks it once the engine starts successfully.
 */
package unnamed

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

/**
 * Speaks scan results when the user turned text-to-speech on (ttsSetting, injected); clear()
 * releases the speech engine.
 */
class ScanHelper {
    var ttsSetting: MutableValue<TtsSetting>? = null
    private var textToSpeech: TextToSpeech? = null
    private var ttsReady = false
    private var pendingText: String? = null

    fun speak(context: Context, text: String) {
        if (ttsSetting?.get() == null || ttsSetting?.get() == TtsSetting.OFF) return
        val engine = textToSpeech ?: TextToSpeech(context.applicationContext) { status ->
            if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
                textToSpeech?.language = Locale.getDefault()
                ttsReady = true
                pendingText?.let { textToSpeech?.speak(it, TextToSpeech.QUEUE_FLUSH, null, "scan") }
            }
            pendingText = null
        }.also { textToSpeech = it }
        if (!ttsReady) {
            pendingText = text
            return
        }
        // QUEUE_FLUSH drops whatever the engine is still saying, so each new scan result replaces
        // the one before it.
        engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, "scan")
    }

    fun clear() {
        textToSpeech?.shutdown()
        textToSpeech = null
        ttsReady = false
        pendingText = null
    }
}
