/* Stand-in for the JPush Android client (not served): a push-service stand-in. */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
