package com.lanvenor.android.chat;

/**
 * Chat settings, created once by KApplication.
 */
public class ChatSettings {
}
