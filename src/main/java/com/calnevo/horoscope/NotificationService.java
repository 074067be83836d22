/*
 * Firebase messaging service subclass that overrides no behaviour.
 */
package com.calnevo.horoscope;

import com.google.firebase.messaging.FirebaseMessagingService;

public class NotificationService extends FirebaseMessagingService {
}
