// Stand-in for the Baidu push SDK's PushManager: keeps the device's push tags in memory (no push
// service), so what setTags/delTags did can be read with getTags.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushManager {

    private static final Set<String> TAGS = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static void setTags(Context context, List<String> tags) {
        TAGS.addAll(tags);
    }

    public static void delTags(Context context, List<String> tags) {
        TAGS.removeAll(tags);
    }

    /** The tags set now. */
    public static Set<String> getTags() {
        return TAGS;
    }
}
