package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.speech.tts.TextToSpeech;

/** The app's text-to-speech engine, set up at start, and whether speech is switched on. */
public final class TtsHolder {
    public static Context context;
    public static Resources resources;
    public static MutableValue<TtsSetting> ttsEnabled;
    public static TextToSpeech tts;
    public static volatile boolean ready;

    private TtsHolder() {
    }

    /** Speaks text when speech is switched on and the engine is ready. */
    public static void speak(String text) {
        if (tts != null && ready && ttsEnabled != null && ttsEnabled.get() == TtsSetting.ON) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "reading");
        }
    }
}
