package com.calrinia.iosphonex.controller;

/**
 * Built once by Controller and handed out by getExpandNotificationController.
 */
public class ExpandNotificationController {
}
