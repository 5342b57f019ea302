/*
 * Stand-in for the JPush SDK (cn.jpush.android.api.TagAliasCallback), whose version with this API no
 * registry here serves: told how binding an alias and tags went (0 = done).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
