/*
 * Plain data holder pairing a username with a time description, both as text.
 */
package com.example.secretchat.ui.chatting.model;

public class ConversationItem {
    public CharSequence mUsername;
    public CharSequence mTimeDescribe;
}
