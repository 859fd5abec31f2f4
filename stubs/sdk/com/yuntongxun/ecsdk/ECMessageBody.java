/*
 * Stands in for the Yuntongxun IM cloud SDK (com.yuntongxun.ecsdk), which no registry serves.
 */
package com.yuntongxun.ecsdk;

/**
 * The content of a message.
 */
public abstract class ECMessageBody {
}
