/*
 * Accessibility service that ignores all events. It publishes its connected instance in a static
 * field, set in onServiceConnected and cleared in onDestroy, and ControlCenterService uses that
 * instance to perform global actions such as back or lock screen.
 */
package com.calrinia.iosphonex.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class NavigationService extends AccessibilityService {

    /**
     * Connected instance, used to perform global actions.
     */
    public static NavigationService navigationService;
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        navigationService = this;

    }

    @Override
    public void onDestroy() {
        navigationService = null;
        super.onDestroy();
    }

}
