/*
 * Runs chat jobs against the IM endpoints of a StubServer. startMain picks a city, opens
 * MainActivity, runs the IM service the app asked for and waits for the visitor's IM session, so
 * every test starts from the same main screen. The tests then drive the message tab, the chat
 * screen and the group settings through their views, and check both what the screens show and what
 * the server keeps, read back over HTTP. rowWith and findBadge locate rows and badges by visible
 * text and position.
 */
package com.tencent.qqhouse.im;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.DevicePrefs;
import com.tencent.qqhouse.im.database.Message2;
import com.tencent.qqhouse.im.model.IMModelConverter;
import com.tencent.qqhouse.im.model.net.IMGroupNet;
import com.tencent.qqhouse.im.opensource.swipemenulistview.SwipeMenuListView;
import com.tencent.qqhouse.im.ui.IMDetailActivity;
import com.tencent.qqhouse.im.ui.IMGroupSettingActivity;
import com.tencent.qqhouse.ui.MainActivity;
import com.tencent.qqhouse.ui.view.BadgeView;
import com.tencent.qqhouse.ui.view.SlideSwitch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import sj.keyboard.XhsEmoticonsKeyBoard;
import stubserver.StubServerRule;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static com.tencent.qqhouse.ui.ScreenRig.post;
import static com.tencent.qqhouse.ui.ScreenRig.read;
import static com.tencent.qqhouse.ui.ScreenRig.runImService;
import static com.tencent.qqhouse.ui.ScreenRig.settle;
import static com.tencent.qqhouse.ui.ScreenRig.signIn;
import static com.tencent.qqhouse.ui.ScreenRig.useCity;
import static com.tencent.qqhouse.ui.ScreenRig.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat jobs against the stand-in IM server, from the main screen and the IM service's start. */
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobsTest {
    /**
     * Must match, character for character, the welcome that the server holds for the consultant,
     * since the chat history is found by this text.
     */
    private static final String WELCOME = "您好，我是置业顾问小王，看房、买房有问题随时问我。";
    @Rule
    public final StubServerRule server = new StubServerRule();

    /** The main screen, the IM service the app asked for (run as Android would) and the visitor's IM user. */
    private MainActivity startMain() throws Exception {
        // Choosing a city first keeps the main screen from asking for one.
        useCity("1", "北京");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runImService();
        await("the visitor's IM user", () -> IMService.ImSession.isReady());
        return main;
    }

    /** The n-th badge of the screen (the tabs' badges, in order). */
    private static BadgeView findBadge(View view, int[] n) {
        // The counter is shared across the whole depth-first walk, so it counts badges in view
        // order; with n = {2} the third badge found is returned.
        if (view instanceof BadgeView && n[0]-- == 0) {
            return (BadgeView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                BadgeView found = findBadge(((android.view.ViewGroup) view).getChildAt(i), n);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * One run, as the stand-in holds the consultant's welcome once: the welcome
     * arrives through the service's poll and marks the message tab; its row opens the chat, which
     * shows it and sends a text that the stand-in keeps.
     */
    @Test
    public void heldMessageArrivesMarksTheTabAndTheChatShowsItAndSendsText() throws Exception {
        MainActivity main = startMain();
        // The third badge is the message tab's; it starts hidden and must show an unread count of
        // 1 once the poll delivers the welcome.
        BadgeView badge = findBadge(main.getWindow().getDecorView(), new int[]{2});
        assertEquals(View.GONE, badge.getVisibility());
        await("the unread mark", () -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));

        FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(2);
        settle(300);
        // The message tab's fragment is found by the tag "2", its tab index.
        final ListView rows = (ListView) main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.lv_message);
        await("the chat row", () -> rowWith(rows, "小王") >= 0);
        int position = rowWith(rows, "小王");
        // getChildAt takes an index among the visible children, so the adapter position is
        // converted by subtracting the first visible position.
        rows.performItemClick(rows.getChildAt(position - rows.getFirstVisiblePosition()), position, rows.getItemIdAtPosition(position));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(IMDetailActivity.class.getName(), open.getComponent().getClassName());

        IMDetailActivity chat = Robolectric.buildActivity(IMDetailActivity.class, open).setup().get();
        View screen = chat.getWindow().getDecorView();
        await("the history", () -> visibleTexts(screen).contains(WELCOME));
        assertTrue(visibleTexts(screen).toString(), visibleTexts(screen).contains("小王(在线)"));
        // The no-network tip must stay hidden, since the server answers.
        assertEquals(View.GONE, chat.findViewById(R.id.im_activity_detail_no_network_tip).getVisibility());

        XhsEmoticonsKeyBoard keyboard = (XhsEmoticonsKeyBoard) chat.findViewById(R.id.ek_bar);
        EditText input = keyboard.getEtChat();
        input.setText("周末能看房吗");
        keyboard.getBtnSend().performClick();
        final ListView messages = (ListView) chat.findViewById(R.id.im_activity_detail_listView);
        await("the message sent", () -> {
            Message2 last = (Message2) messages.getAdapter().getItem(messages.getAdapter().getCount() - 1);
            // The last adapter item must be the text just typed, sent by the user and at send
            // status 2; sending is asynchronous, hence the wait.
            return last != null && "周末能看房吗".equals(last.getContent()) && last.getSendStatus() == 2 && last.getIsSelf();
        });
        // After a send the input field is empty.
        assertEquals("", input.getText().toString());
        assertTrue(visibleTexts(screen).contains("周末能看房吗"));
        // The stand-in keeps it in the dialog with the consultant.
        String held = read(server.root() + "/imkfapp/imgetmsglist/?lastid=0&huid=" + DevicePrefs.getHuid());
        assertTrue(held, held.contains("\"content\":\"周末能看房吗\"") && held.contains("\"toUserId\":\"agent1\""));
    }

    /** A peer blocked from the message tab's swipe menu stays blocked through the next message pull. */
    @Test
    public void blockedPeerStaysBlockedAfterTheNextPull() throws Exception {
        // This test runs as a signed-in user, whose uin 10001 the server message below is sent
        // with.
        signIn("10001");
        MainActivity main = startMain();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        settle(300);
        final SwipeMenuListView rows = (SwipeMenuListView) main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.lv_message);
        await("the chat row", () -> rowWith(rows, "小王") >= 0);
        rows.openMenu(rowWith(rows, "小王"));
        settle(300);
        // The open row holds its content, then the menu's 屏蔽 and 删除.
        TextView block = (TextView) ((android.view.ViewGroup) rows.getChildAt(rowWith(rows, "小王") - rows.getFirstVisiblePosition())).getChildAt(1);
        assertEquals("屏蔽", block.getText().toString());
        block.performClick();
        // A blocked peer's row shows the blocked label.
        await("the block", () -> rowWith(rows, "已屏蔽") >= 0);

        // The user writes to 小王 from another device; the next pull brings that message and 小王.
        post(server.root() + "/imkfapp/imsendmsg", "type=2&dialogid=agent1_q10001&channel=1&content=还在吗&logintype=1&uin=10001");
        // Forces the pull at once instead of waiting for the service's next poll.
        ImManager.getInstance().getMessageTaskManager().loadMessageListFromNet();
        await("the pulled message", () -> rowWith(rows, "还在吗") >= 0);
        // The consultant and the blocked label are still on one row after the pull, so the pull
        // did not lift the block.
        assertEquals(rowWith(rows, "小王"), rowWith(rows, "已屏蔽"));
    }

    @Test
    public void groupChatOpensItsSettingsWhichSilenceAndQuitTheGroup() throws Exception {
        MainActivity main = startMain();
        // Joined as the house page does it; the house page then opens the chat with the welcome.
        String joined = post(server.root() + "/imkfapp/joingroup", "groupid=g101&huid=" + DevicePrefs.getHuid());
        String welcome = "欢迎加入朝阳壹号院购房群，看房、开盘消息都在这里。";
        assertTrue(joined, joined.contains(welcome));
        IMGroupNet imGroup = new IMGroupNet();
        imGroup.setGroupId("g101");
        imGroup.setTitle("朝阳壹号院购房群");
        imGroup.setCount("2");
        // The group is saved locally first; the returned key is what the chat screen and later
        // lookups use.
        long groupPk = ImManager.getInstance().getUserInfoTaskManager().saveGroup(IMModelConverter.toGroupEntity(imGroup));
        IMDetailActivity.startGroupChat(main, groupPk, welcome, "朝阳壹号院");
        // startGroupChat only starts the activity; the test builds it from the intent that the
        // main screen recorded.
        IMDetailActivity chat = Robolectric.buildActivity(IMDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View screen = chat.getWindow().getDecorView();
        await("the welcome", () -> visibleTexts(screen).contains(welcome));
        assertTrue(visibleTexts(screen).toString(), visibleTexts(screen).contains("朝阳壹号院购房群(2)"));

        chat.findViewById(R.id.btn_group).performClick();
        // The settings are started for a result, which the chat needs back when the group is quit.
        Intent open = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(IMGroupSettingActivity.class.getName(), open.getComponent().getClassName());
        IMGroupSettingActivity settings = Robolectric.buildActivity(IMGroupSettingActivity.class, open).setup().get();
        View page = settings.getWindow().getDecorView();
        await("the members", () -> visibleTexts(page).contains("聊天信息(2)"));
        assertTrue(visibleTexts(page).toString(), visibleTexts(page).contains("全部群成员(2)"));

        // Silencing follows the state the stand-in keeps.
        ((SlideSwitch) settings.findViewById(R.id.ssh_im_group_message)).setState(true);
        // Silencing must show in both the local group and the server's group info.
        await("the group silenced", () -> ImManager.getInstance().getUserInfoTaskManager().getGroupById(groupPk).getIsSilent());
        assertTrue(read(server.root() + "/imkfapp/getGroupInfo/?groupid=g101&huid=" + DevicePrefs.getHuid()).contains("\"silent\":1"));

        // Quitting drops the local group and closes the settings, then the chat.
        settings.findViewById(R.id.btn_quit_im_group).performClick();
        await("the settings closed", settings::isFinishing);
        // After quitting, the local group is gone and the server reports the group state as 0.
        assertEquals(null, ImManager.getInstance().getUserInfoTaskManager().getGroupById(groupPk));
        assertTrue(read(server.root() + "/imkfapp/checkIMGroupState/?groupid=g101&huid=" + DevicePrefs.getHuid()).contains("\"state\":0"));
        // Robolectric does not return the result by itself; relaying it must finish the chat too.
        shadowOf(chat).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(chat.isFinishing());
    }

    /**
     * Returns the adapter position of the first visible row whose texts include the given text, or
     * -1; rows scrolled out of view are never found.
     */
    private static int rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }
}
