package br.com.cyderio.framework.listerners;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.Locale;

/**
 * Speaks one message once the engine is ready. Any failure goes to the optional error callback.
 */
public class CustomTextToSpeechListerner implements TextToSpeech.OnInitListener {

    private final TextToSpeech tts;
    private final String men;
    private final TextSpeechError textSpeechError;

    public CustomTextToSpeechListerner(Context context, String men, TextSpeechError textSpeechError) {
        this.men = men;
        this.textSpeechError = textSpeechError;
        // The engine reports back through onInit on this object, possibly from inside this
        // constructor when no engine is installed. men and textSpeechError are assigned first so
        // they are already set when that callback reads them.
        tts = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS) {

            int result = tts.setLanguage(Locale.getDefault());

            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
                // A missing or unsupported language is handled the same way as a failed
                // initialisation.
                onError();
            } else {
                // A null or empty message speaks nothing and does not count as an error.
                if (men != null && !men.isEmpty()) {
                    // The engine is released once the message is spoken.
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            tts.shutdown();
                        }

                        @Override
                        public void onError(String utteranceId) {
                            tts.shutdown();
                        }
                    });
                    // QUEUE_FLUSH drops anything the engine still has queued.
                    tts.speak(men, TextToSpeech.QUEUE_FLUSH, null, men);
                } else {
                    tts.shutdown();
                }
            }

        } else {
            Log.e("TTS", "Initilization Failed!");
            onError();
        }

    }

    /**
     * Releases the engine (still null when it fails inside the constructor). The callback is
     * optional, so a null listener is skipped.
     */
    private void onError() {
        if (tts != null) {
            tts.shutdown();
        }
        if (textSpeechError != null) {
            textSpeechError.onError();
        }
    }

    public interface TextSpeechError {

        void onError();
    }
}
