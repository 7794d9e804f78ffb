/*
 * Stand-in for QiYu's StatusBarNotificationConfig: message notification settings (defaults only).
 */
package com.qiyukf.unicorn.api

class StatusBarNotificationConfig
