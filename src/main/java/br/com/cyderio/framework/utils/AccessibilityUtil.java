/*
 * Delivers a spoken message only while touch exploration is on. showMenAccessibilty does nothing
 * unless isAccessibilityActive returns true. It then hands the message to
 * CustomTextToSpeechListerner. If that reports an error, it falls back to sending an announcement
 * accessibility event that carries the message. Both paths test the same condition: the manager
 * exists, is enabled, and has touch exploration enabled.
 */
package br.com.cyderio.framework.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import br.com.cyderio.framework.listerners.CustomTextToSpeechListerner;

public class AccessibilityUtil {

    public static void showMenAccessibilty(final Context context, final String mensagem) {
        if (isAccessibilityActive(context))
            new CustomTextToSpeechListerner(context, mensagem, new CustomTextToSpeechListerner.TextSpeechError() {
                @Override
                public void onError() {
                    try {
                        final AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                        // The condition is tested again inside the callback, so no event is sent
                        // if accessibility was switched off in the meantime.
                        if (accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
                            final AccessibilityEvent e = AccessibilityEvent.obtain();
                            // An announcement event makes the active accessibility service read
                            // out the text added to it.
                            e.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                            e.getText().add(mensagem);
                            accessibilityManager.sendAccessibilityEvent(e);
                        }
                    } catch (Exception e1) {
                        // Failures in the fallback are only logged; the caller gets no signal.
                        e1.printStackTrace();
                    }
                }
            });
    }

    public static boolean isAccessibilityActive(Context context) {
        // Any exception while looking up the manager leaves this false, so a failure is treated as
        // accessibility being off.
        boolean isActive = false;
        try {
            final AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
                isActive = true;
            }
        } catch (Exception e) {
        }
        return isActive;
    }
}
