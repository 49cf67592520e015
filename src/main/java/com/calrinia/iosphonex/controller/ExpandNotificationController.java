package com.calrinia.iosphonex.controller;

/**
 * Only typed by Controller, which never builds one.
 */
public class ExpandNotificationController {
}
