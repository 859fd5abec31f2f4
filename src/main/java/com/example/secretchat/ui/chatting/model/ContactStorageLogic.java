/*
 * Declares an empty class with no fields or methods.
 */
package com.example.secretchat.ui.chatting.model;

public class ContactStorageLogic {
}
