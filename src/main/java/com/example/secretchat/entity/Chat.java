/*
 * A serializable entity with no fields or methods.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

public class Chat implements Serializable {
}
