package com.calrinia.iosphonex.service;

import android.service.notification.NotificationListenerService;

/**
 * Notification listener the app declares so that notification access can be granted to it; the
 * media sessions are listed for this component. It handles no notification.
 */
public class MusicNotificationListener extends NotificationListenerService {
}
