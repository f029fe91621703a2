/*
 * Checks two rules of the chat data without opening a screen. A user's agent, online and blacklist
 * flags must come back unchanged after a user goes to a database User row and back. An @-mention
 * must be sent as its bracketed user id, and it must vanish as a whole once any of its characters
 * is deleted. The mention helper builds the input with one span over each mention.
 */
package com.tencent.qqhouse.im;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.im.database.User;
import com.tencent.qqhouse.im.model.IMModelConverter;
import com.tencent.qqhouse.im.model.net.IMUserNet;
import com.tencent.qqhouse.im.utils.AtUserSpan;
import com.tencent.qqhouse.im.utils.AtUserUtils;
import com.tencent.qqhouse.im.utils.IMUserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules of the chat data: the user flags kept in the database, and @-mentions in the input. */
@RunWith(NewProcessRunner.class)
public class ChatRulesTest {

    @Test
    public void userFlagsSurviveTheDatabaseRoundTrip() {
        // The assertions tie this user's arguments to agent, online, an rc id, status 1 and no
        // blacklist, and the second user's arguments to none of these but the blacklist.
        IMUserNet consultant = new IMUserNet("u1", "s", "a.png", "顾问", "010", 1, "rc9", 1, 0);
        User row = IMModelConverter.toUserEntity(consultant);
        assertTrue(row.getIsAgent() && row.getIsOnline() && !row.getIsBlack());
        assertEquals(Integer.valueOf(1), row.getStatus());
        IMUserNet back = IMModelConverter.toUserNet(row);
        assertTrue(IMUserUtils.hasRcId(back) && IMUserUtils.isOnline(back) && !IMUserUtils.isBlacklisted(back));

        IMUserNet blocked = new IMUserNet("u2", "s", "", "访客", "", 0, "", 0, 1);
        // The blocked user makes the whole round trip in one expression, so only the flags read
        // back from the final IMUserNet are checked.
        IMUserNet blockedBack = IMModelConverter.toUserNet(IMModelConverter.toUserEntity(blocked));
        assertFalse(IMUserUtils.hasRcId(blockedBack) || IMUserUtils.isOnline(blockedBack));
        assertTrue(IMUserUtils.isBlacklisted(blockedBack));
    }

    @Test
    public void mentionsAreSentAsIdsAndBrokenMentionsDropOut() {
        SpannableStringBuilder input = new SpannableStringBuilder("hi ");
        mention(input, "u1", "张三");
        input.append("and ");
        mention(input, "u2", "李四");
        // Each span's whole text, trailing space included, gives way to its id. "hi " + "@张三 " +
        // "and " + "@李四 " becomes "hi [@u1]and [@u2]", so no space is left before "and".
        assertEquals("hi [@u1]and [@u2]", AtUserUtils.replaceAtSpansWithIds(input));

        // Deleting a character of a mention removes the whole mention.
        int end = input.getSpanEnd(input.getSpans(0, input.length(), AtUserSpan.class)[0]);
        // The first span covers 3..7 ("@张三 "), so end is 7 and the delete removes index 5, "三",
        // leaving "hi @张 and @李四 ".
        input.delete(end - 2, end - 1);
        // The broken mention's remaining text "@张 " is removed with its span, while the intact one
        // stays.
        AtUserUtils.removeAtUserSpans(input);
        assertEquals("hi and @李四 ", input.toString());
        // Only the surviving span is turned into its id.
        assertEquals("hi and [@u2]", AtUserUtils.replaceAtSpansWithIds(input));
    }

    private static void mention(SpannableStringBuilder input, String userId, String nick) {
        int start = input.length();
        String actual = "@" + nick + " ";
        input.append(actual);
        input.setSpan(new AtUserSpan(AtUserUtils.AT_COLOR, "[@" + userId + "]", actual), start, input.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }
}
