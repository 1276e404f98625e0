/*
 * Called when the speech engine finishes starting. Failure, or no engine in TtsHolder, leaves
 * ready false; otherwise it sets the device language and records in ready whether that language
 * took, which speak checks first.
 */
package unnamed;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

/** Marks the text-to-speech engine ready once it started, in the device's language. */
public final class TtsInitListener implements TextToSpeech.OnInitListener {
    @Override
    public void onInit(int status) {
        TextToSpeech tts = TtsHolder.tts;
        if (status != TextToSpeech.SUCCESS || tts == null) {
            Logger2.warn("Text to speech unavailable (%d)", status);
            TtsHolder.ready = false;
            return;
        }
        int result = tts.setLanguage(Locale.getDefault());
        // Only missing data or an unsupported language count as failure; other results still mark
        // the engine ready.
        TtsHolder.ready = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
        Logger2.info("Text to speech ready: %s", TtsHolder.ready);
    }
}
