/*
 * Drives the IM screens around the chat in Robolectric against the rule's local server. Each test
 * opens a screen from the intent its caller would start, clicks through it, and checks both the
 * visible text and the message list the server ends up holding. Setup picks a city, brings up the
 * main activity and the IM service, and waits for the IM session before any test runs. Work
 * finishes asynchronously, so the tests poll with await or wait with settle instead of asserting
 * at once. The helpers open the first dialog's chat, read its last row, fetch the held messages
 * and search a view tree by type.
 */
package com.tencent.qqhouse.im;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.DevicePrefs;
import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.Message2;
import com.tencent.qqhouse.im.model.IMJsonParser;
import com.tencent.qqhouse.im.model.data.JsonPhotoMessage;
import com.tencent.qqhouse.im.model.net.IMUserNet;
import com.tencent.qqhouse.im.ui.IMDetailActivity;
import com.tencent.qqhouse.im.ui.IMGroupMemberListActivity;
import com.tencent.qqhouse.im.ui.IMGroupSettingActivity;
import com.tencent.qqhouse.im.ui.IMHouseSearchActivity;
import com.tencent.qqhouse.im.ui.IMHouseSelectActivity;
import com.tencent.qqhouse.im.ui.IMPhotoActivity;
import com.tencent.qqhouse.im.ui.IMShareDialogActivity;
import com.tencent.qqhouse.im.view.IMPhotoView;
import com.tencent.qqhouse.image.PhotoAlbumActivity;
import com.tencent.qqhouse.image.PhotoSelectActivity;
import com.tencent.qqhouse.imemoticonskeyboard.IMFuncView;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.receiver.NetStatusReceiver;
import com.tencent.qqhouse.ui.MainActivity;
import com.tencent.qqhouse.ui.main.HouseGalleryDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import sj.keyboard.XhsEmoticonsKeyBoard;
import stubserver.StubServerRule;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static com.tencent.qqhouse.ui.ScreenRig.post;
import static com.tencent.qqhouse.ui.ScreenRig.read;
import static com.tencent.qqhouse.ui.ScreenRig.runImService;
import static com.tencent.qqhouse.ui.ScreenRig.settle;
import static com.tencent.qqhouse.ui.ScreenRig.useCity;
import static com.tencent.qqhouse.ui.ScreenRig.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IM screens beside the chat, opened as their callers open them, against the stand-in IM server. */
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImScreensTest {
    /**
     * Every URL in these tests is built on server.root() from this rule.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The city is set before MainActivity is built, so the activity starts with it.
        useCity("1", "北京");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runImService();
        // Sending or listing dialogs before the IM session is ready would race the service, so
        // setup blocks here.
        await("the visitor's IM user", () -> IMService.ImSession.isReady());
    }

    /** The chat with the consultant whose welcome the stand-in holds, as the message list opens it. */
    private IMDetailActivity openChat() throws Exception {
        // The dialog list fills asynchronously, so the first dialog is taken only once the list is
        // non-empty.
        await("the consultant's dialog", () -> !ImManager.getInstance().getUserInfoTaskManager().getAllDialogs().isEmpty());
        Dialog2 dialog = ImManager.getInstance().getUserInfoTaskManager().getAllDialogs().get(0);
        // The chat is started as the message list starts it, and the activity is built from the
        // intent main actually fired, so its extras are what the real caller passes.
        IMDetailActivity.startListDialogChat(main, true, true, dialog.getId(), null);
        return Robolectric.buildActivity(IMDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The chat's last row, or null while it shows none. */
    private static Message2 lastMessage(IMDetailActivity chat) {
        ListView messages = (ListView) chat.findViewById(R.id.im_activity_detail_listView);
        // Reads the adapter's last item rather than a view, so the newest message is found even
        // when its row is not laid out.
        return (Message2) messages.getAdapter().getItem(messages.getAdapter().getCount() - 1);
    }

    private String held() throws Exception {
        // lastid=0 with this device's huid asks for the device's list from the start; the tests
        // search the raw JSON text it returns.
        return read(server.root() + "/imkfapp/imgetmsglist/?lastid=0&huid=" + DevicePrefs.getHuid());
    }

    @Test
    public void groupMemberListShowsTheMembersAndOpensAChatWithOne() throws Exception {
        // Joining g101 first gives the group the two members the settings screen is then expected
        // to count.
        post(server.root() + "/imkfapp/joingroup", "groupid=g101&huid=" + DevicePrefs.getHuid());
        Intent intent = new Intent(main, IMGroupSettingActivity.class);
        intent.putExtra("param_im_group_id", "g101");
        IMGroupSettingActivity settings = Robolectric.buildActivity(IMGroupSettingActivity.class, intent).setup().get();
        await("the members", () -> visibleTexts(settings.getWindow().getDecorView()).contains("全部群成员(2)"));
        // The member row starts the full list, whose intent is read back from the settings
        // activity.
        settings.findViewById(R.id.rlt_im_group_member).performClick();

        IMGroupMemberListActivity list = Robolectric.buildActivity(IMGroupMemberListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // settle gives the RecyclerView time to bind and lay out its rows before their texts are
        // read.
        settle(300);
        List<String> texts = visibleTexts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("全部成员共2人") && texts.contains("访客"));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.lv_im_group);
        assertTrue(visibleTexts(rows.getChildAt(0)).get(0).endsWith("置业顾问小王"));
        // Clicking the first row, the consultant, must start a chat carrying that member as an
        // IMUserNet extra with id agent1.
        rows.getChildAt(0).performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(IMDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("agent1", ((IMUserNet) chat.getSerializableExtra("param_im_agent_info")).getUserId());
    }

    @Test
    public void housePickersShareASearchedHouseIntoTheChat() throws Exception {
        IMDetailActivity chat = openChat();
        GridView funcs = (GridView) find(chat.getWindow().getDecorView(), IMFuncView.class).findViewById(R.id.view_im_func_view);
        // Position 0 of the grid is the house entry; getView builds that cell so its click
        // listener runs.
        funcs.getAdapter().getView(0, null, funcs).performClick();
        IMHouseSelectActivity favourites = Robolectric.buildActivity(IMHouseSelectActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        // A visitor has no favourites: the screen asks to sign in, and offers the search.
        await("the sign-in hint", () -> visibleTexts(favourites.getWindow().getDecorView()).contains("登录后可查看收藏的楼盘"));
        // The search button starts the keyword search screen from the favourites screen.
        favourites.findViewById(R.id.btn_search).performClick();

        IMHouseSearchActivity search = Robolectric.buildActivity(IMHouseSearchActivity.class,
                shadowOf(favourites).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.edit_keyword_input)).setText("学府");
        search.findViewById(R.id.btn_search_keyword).performClick();
        // Without a network the first page fails: the screen says so, and its retry loads the houses.
        int status = NetStatusReceiver.netStatus;
        // With netStatus 0 the result list treats the device as offline, so its first load shows
        // the no-network text; the old value is kept to restore.
        NetStatusReceiver.netStatus = 0;
        IMHouseSelectActivity found = Robolectric.buildActivity(IMHouseSelectActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        await("the no-network state", () -> visibleTexts(found.getWindow().getDecorView()).contains("网络不可用，请检查网络设置"));
        // The old status is restored before the retry, so clicking the error layout loads the
        // houses from the server.
        NetStatusReceiver.netStatus = status;
        found.findViewById(R.id.error_layout).performClick();
        ListView houses = (ListView) found.findViewById(R.id.lv_house_list);
        await("the house found", () -> visibleTexts(houses).contains("海淀学府园"));
        // Clicking the first house shows a dialog whose send button shares it.
        houses.performItemClick(houses.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();

        // Sending must finish both the result list and the search screen so the user is back in
        // the chat.
        assertTrue(found.isFinishing() && search.isFinishing());
        // The wait ends once the newest row is a type-2 message whose send status has reached 2.
        await("the house card sent", () -> lastMessage(chat) != null && lastMessage(chat).getMsgType() == 2 && lastMessage(chat).getSendStatus() == 2);
        assertTrue(visibleTexts(chat.getWindow().getDecorView()).contains("海淀学府园"));
        // The card's content is a JSON string inside the list's JSON, so its quotes arrive
        // escaped: the Java literal "\\\"fname\\\"" matches the text \"fname\".
        assertTrue(held().contains("\"msgType\":2") && held().contains("\\\"fname\\\":\\\"海淀学府园\\\""));
    }

    /**
     * The album and the photo send have no entry in the "+" panel (it offers only houses): the
     * panel's listener is called with the album's index, as its code has it.
     */
    @Test
    public void photoPickedFromTheAlbumIsUploadedSentAndOpensInTheViewer() throws Exception {
        IMDetailActivity chat = openChat();
        IMFuncView funcs = find(chat.getWindow().getDecorView(), IMFuncView.class);
        // The listener field is private, so it is read by reflection and called with index 1 to
        // reach the album.
        Field listener = IMFuncView.class.getDeclaredField("funcClickListener");
        listener.setAccessible(true);
        ((IMFuncView.OnFuncClickListener) listener.get(funcs)).onFuncClick(1);

        // The controller is built without setup, so the picture can enter the media store before
        // the album screen queries it.
        ActivityController<PhotoAlbumActivity> albumController = Robolectric.buildActivity(PhotoAlbumActivity.class,
                shadowOf(chat).getNextStartedActivity());
        // One picture in the device's media store.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "view.png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Camera");
        values.put(MediaStore.Images.Media.WIDTH, 80);
        values.put(MediaStore.Images.Media.HEIGHT, 60);
        Uri picture = albumController.get().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Inserting only creates the row; its DATA column holds the path the store chose, and an
        // 80x60 PNG is written there so a real file backs the picture.
        try (Cursor cursor = albumController.get().getContentResolver().query(picture, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToNext();
            File file = new File(cursor.getString(0));
            // The folder under that path may not exist yet, so it is created before the file is
            // opened.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        PhotoAlbumActivity album = albumController.setup().get();
        ListView albums = find(album.getWindow().getDecorView(), ListView.class);
        // One album with one picture is the only list entry.
        assertEquals("[Pictures (1)]", visibleTexts(albums).toString());
        albums.performItemClick(albums.getChildAt(0), 0, 0);

        PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        settle(300);
        // The first child of the first RecyclerView is the only photo; picking it moves the done
        // counter to 1/3.
        find(select.getWindow().getDecorView(), RecyclerView.class).getChildAt(0).performClick();
        assertTrue(visibleTexts(select.getWindow().getDecorView()).contains("完成 1/3"));
        // find returns the first Button in the tree, which here is the done button that sends the
        // pick back to the chat.
        find(select.getWindow().getDecorView(), android.widget.Button.class).performClick();

        // A type-5 row whose send status has reached 2 means the photo was uploaded and then sent.
        await("the photo sent", () -> lastMessage(chat) != null && lastMessage(chat).getMsgType() == 5 && lastMessage(chat).getSendStatus() == 2);
        // The message content is JSON for a JsonPhotoMessage, and its network response holds the
        // uploaded original's URL.
        String original = IMJsonParser.parseJson(lastMessage(chat).getContent(), JsonPhotoMessage.class)
                .getNetResponse().getOriginalImage().getUrl();
        // The upload must land under the server's /static/upload_ path, and that same URL must
        // appear in the held list.
        assertTrue(original, original.startsWith(server.root() + "/static/upload_"));
        assertTrue(held(), held().contains("\"msgType\":5") && held().contains(original));

        ListView messages = (ListView) chat.findViewById(R.id.im_activity_detail_listView);
        // The last laid-out row is the photo, and clicking its IMPhotoView opens the viewer.
        find(messages.getChildAt(messages.getChildCount() - 1), IMPhotoView.class).performClick();
        IMPhotoActivity viewer = Robolectric.buildActivity(IMPhotoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        assertTrue(visibleTexts(viewer.getWindow().getDecorView()).contains("查看原图"));
        // The original-image button must start the gallery with exactly the uploaded URL.
        viewer.findViewById(R.id.item_im_photo_original).performClick();
        Intent gallery = shadowOf(viewer).getNextStartedActivity();
        assertEquals(HouseGalleryDetailActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(original, gallery.getStringExtra("gallery_image_url"));
    }

    @Test
    public void newsSharedThroughThePickerIsSentIntoTheChosenChat() throws Exception {
        // The share picker lists existing dialogs, so the test waits until the consultant's dialog
        // exists.
        await("the consultant's dialog", () -> !ImManager.getInstance().getUserInfoTaskManager().getAllDialogs().isEmpty());
        NewsData news = new NewsData();
        news.setId("1002");
        news.setTitle("朝阳楼市第2期：新盘开盘与成交观察");
        IMShareDialogActivity.startWithNews(main, news);
        IMShareDialogActivity share = Robolectric.buildActivity(IMShareDialogActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle(300);
        RecyclerView rows = (RecyclerView) share.findViewById(R.id.activity_im_share_house_dialog_recyclerView);
        // The picker must list only the consultant's chat, shown by the name 小王.
        assertEquals("[小王]", visibleTexts(rows).toString());
        rows.getChildAt(0).performClick();
        // Clicking the chat shows a preview dialog that must carry the news title.
        View preview = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(visibleTexts(preview).toString(), visibleTexts(preview).contains("朝阳楼市第2期：新盘开盘与成交观察"));
        preview.findViewById(R.id.btn_send).performClick();

        // Sending starts the chosen chat from the share activity, and that chat must then show a
        // type-3 card as sent.
        IMDetailActivity chat = Robolectric.buildActivity(IMDetailActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        await("the news card sent", () -> lastMessage(chat) != null && lastMessage(chat).getMsgType() == 3 && lastMessage(chat).getSendStatus() == 2);
        // As with the house card, the title sits inside escaped JSON in the held list.
        assertTrue(held(), held().contains("\\\"title\\\":\\\"朝阳楼市第2期：新盘开盘与成交观察\\\""));
    }

    /** A text that is only a link becomes a card where the server knows the page, else stays text. */
    @Test
    public void linkToAKnownPageTurnsIntoACard() throws Exception {
        IMDetailActivity chat = openChat();
        XhsEmoticonsKeyBoard keyboard = (XhsEmoticonsKeyBoard) chat.findViewById(R.id.ek_bar);
        // A link the server does not know must go out as a type -2 message and stay text.
        keyboard.getEtChat().setText("http://example.com/a");
        keyboard.getBtnSend().performClick();
        await("the link not made a card", () -> lastMessage(chat) != null && lastMessage(chat).getMsgType() == -2);
        settle(1000); // the send button takes one click in 300 ms
        // An article URL on the server with id 1002 is a page it knows, so it must become a type-4
        // card showing that article's title.
        keyboard.getEtChat().setText(server.root() + "/index.php?mod=appkft&act=article&id=1002");
        keyboard.getBtnSend().performClick();
        await("the card", () -> lastMessage(chat) != null && lastMessage(chat).getMsgType() == 4);
        assertTrue(visibleTexts(chat.getWindow().getDecorView()).contains("朝阳楼市第2期：新盘开盘与成交观察"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first in child order and tests the view itself first, so the first
        // match in layout order wins; the cast is backed by isInstance.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no view of that type exists in the tree, and callers that dereference it fail
        // right there.
        return null;
    }
}
