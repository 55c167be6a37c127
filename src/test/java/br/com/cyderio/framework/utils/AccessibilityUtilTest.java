/*
 * Checks AccessibilityUtil.showMenAccessibilty under Robolectric with accessibility and touch
 * exploration switched on. The message is spoken by a TextToSpeech when the engine starts, and is
 * sent as an announcement event when it does not.
 */
package br.com.cyderio.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAccessibilityManager manager;

    @Before
    public void setUp() {
        manager = shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE));
        // Both flags are switched on, as with a screen reader running, before each test.
        manager.setEnabled(true);
        manager.setTouchExplorationEnabled(true);
    }

    private ShadowTextToSpeech anuncia(int status) {
        AccessibilityUtil.showMenAccessibilty(app, "Ônibus chegando");
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The init callback is fired by hand, so each test picks the engine's outcome.
        tts.getOnInitListener().onInit(status);
        return tts;
    }

    @Test
    public void falaAMensagem() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        ShadowTextToSpeech tts = anuncia(TextToSpeech.SUCCESS);
        assertEquals("Ônibus chegando", tts.getLastSpokenText());
        // Shutdown is seen only after the main looper runs, so it is expected to be posted rather
        // than done inside onInit.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tts.isShutdown());
    }

    @Test
    public void semVozEnviaEventoDeAnuncio() {
        // On ERROR the engine is shut down at once, with no looper run, and the message goes out
        // as a TYPE_ANNOUNCEMENT event instead.
        assertTrue(anuncia(TextToSpeech.ERROR).isShutdown());
        AccessibilityEvent evento = manager.getSentAccessibilityEvents().get(0);
        assertEquals(AccessibilityEvent.TYPE_ANNOUNCEMENT, evento.getEventType());
        assertEquals("Ônibus chegando", evento.getText().get(0).toString());
    }
}
