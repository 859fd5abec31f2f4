/*
 * Declares an empty class with no members.
 */
package com.example.secretchat.ui.settings;

public class WXEntryActivity {}
