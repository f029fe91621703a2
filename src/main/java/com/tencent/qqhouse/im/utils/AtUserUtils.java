package com.tencent.qqhouse.im.utils;

import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.tencent.qqhouse.im.IMService;
import com.tencent.qqhouse.im.manager.GroupMemberListCacheManager;
import com.tencent.qqhouse.im.model.net.IMGroupInfo;
import com.tencent.qqhouse.im.model.net.IMUserNet;
import com.tencent.qqhouse.im.prefs.ImPrefsStore;

import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @-mentions: a message carries "[@userId]"; the input box shows "@nick " in an AtUserSpan, and a
 * shown message gets "@nick" in AT_COLOR, the nick taken from the group's cached member list.
 */
public class AtUserUtils {
    public static final int AT_COLOR = Color.parseColor("#3D7BD9");

    private static final Pattern AT_PATTERN = Pattern.compile("\\[@([^\\]]+)\\]");

    /** Replaces each "[@userId]" with "@nick" of that member of the group. */
    public static CharSequence formatAtUsers(CharSequence text, String groupId) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        IMGroupInfo.DataBean members = GroupMemberListCacheManager.INSTANCE.getCache(groupId);
        Matcher matcher = AT_PATTERN.matcher(text);
        int shift = 0;
        while (matcher.find()) {
            String userId = matcher.group(1);
            String nick = userId;
            if (members != null) {
                for (IMUserNet member : members.getMembers()) {
                    if (userId.equals(member.getUserId())) {
                        nick = member.getNickName();
                        break;
                    }
                }
            }
            String shown = "@" + nick;
            int start = matcher.start() + shift;
            builder.replace(start, matcher.end() + shift, shown);
            builder.setSpan(new ForegroundColorSpan(AT_COLOR), start, start + shown.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            shift += shown.length() - (matcher.end() - matcher.start());
        }
        return builder;
    }

    /** True when the content mentions the signed-in chat user. */
    public static boolean isMentioningSelf(String content) {
        String selfId = ImPrefsStore.getUserIdByUsername(IMService.ImSession.userId);
        return !TextUtils.isEmpty(content) && !TextUtils.isEmpty(selfId) && content.contains("[@" + selfId + "]");
    }

    /** Drops a mention whose text was partly deleted, so a mention goes as a whole or not at all. */
    public static void removeAtUserSpans(Editable text) {
        for (AtUserSpan span : text.getSpans(0, text.length(), AtUserSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (!text.subSequence(start, end).toString().equals(span.getActual())) {
                text.removeSpan(span);
                text.delete(start, end);
            }
        }
    }

    /** The text to send: each mention's shown text replaced by its "[@userId]" form. */
    public static String replaceAtSpansWithIds(Editable text) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(text);
        AtUserSpan[] spans = builder.getSpans(0, builder.length(), AtUserSpan.class);
        // Replaced from the last one back, so the earlier spans keep their places.
        Arrays.sort(spans, new Comparator<AtUserSpan>() {
            @Override
            public int compare(AtUserSpan a, AtUserSpan b) {
                return builder.getSpanStart(a) - builder.getSpanStart(b);
            }
        });
        for (int i = spans.length - 1; i >= 0; i--) {
            int start = builder.getSpanStart(spans[i]);
            int end = builder.getSpanEnd(spans[i]);
            if (start >= 0 && end >= start) {
                builder.replace(start, end, spans[i].getAnnotation());
            }
        }
        return builder.toString();
    }
}
