/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api), which no registry serves: the callback
 * that hears the result of setting the alias and tags.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Told the result of {@link JPushInterface#setAliasAndTags}: code 0 on success.
 */
public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
