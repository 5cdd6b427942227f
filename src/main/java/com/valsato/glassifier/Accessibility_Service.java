/*
 * An accessibility service that, once connected, asks the system for events of every type from its
 * own package and for the right to filter key events. It logs volume up and volume down presses
 * and otherwise only logs connection and interruption.
 */
package com.valsato.glassifier;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

public class Accessibility_Service extends AccessibilityService {
    private String tag = Accessibility_Service.class.getSimpleName();

    public Accessibility_Service() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
        Log.v(tag, "***** onInterrupt");
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                Log.d("Hello", "KeyUp");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.d("Hello", "KeyDown");
                break;
            default: //do nothing
        }
        // The keys are only logged; returning false passes each one on to the apps.
        return false;
    }

    @Override
    public void onServiceConnected() {
        Log.v(tag, "on Service Connected");
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Limits the events delivered to this service to those coming from this app's own package.
        info.packageNames = new String[]{"com.valsato.glassifier"};
        info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
        // The minimum gap, in milliseconds, between two events of the same type delivered to the
        // service.
        info.notificationTimeout = 100;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        // Without this flag the system does not route hardware key presses to onKeyEvent.
        info.flags = AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS;
        // Replaces the service configuration the system already holds, so these settings apply
        // from the moment of connection.
        this.setServiceInfo(info);
    }
}
