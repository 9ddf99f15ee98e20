package com.calreto.billiardsgod;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Test helper: the messages the Unity stand-in received for a method, read back from its log. */
public final class UnityMessages {
    /** sent("NotifyMarketType") matches AMGAndroid_NotifyMarketType; sent("NativeNetstatusChange") the AppInstance call. */
    public static List<String> sent(String method) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Lines look like "<x>.<method>: <message>" or "<x>_<method>: <message>"; lines
            // without ": " are skipped. For example, "AMGAndroid_NotifyMarketType: google" gives
            // "google" for sent("NotifyMarketType").
            int colon = item.msg.indexOf(": ");
            if (colon < 0) continue;
            String head = item.msg.substring(0, colon);
            if (head.endsWith("." + method) || head.endsWith("_" + method))
                messages.add(item.msg.substring(colon + 2));
        }
        return messages;
    }

    /** The last message sent to the method, or null. */
    public static String last(String method) {
        List<String> messages = sent(method);
        // Returns null only when nothing was sent. A message with an empty body comes back as "".
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
