/*
 * Covers the code scanner, scan history, the reminder alert, the upgrade download and the house
 * page's calculator and sign-up, all with native graphics and StubServerRule data. The scan test
 * writes a QR image to a temp file and passes its path to CameraDecoder through a system property,
 * which the @After method removes. Reminders are saved through CalendarAlarmActivity and then
 * raised by calling TimeTickReceiver directly. Activities started from a receiver or another
 * screen are read from the Robolectric shadow queues and then built in turn.
 */
package com.tencent.qqhouse.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.qbar.CameraDecoder;
import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.Reminder;
import com.tencent.qqhouse.receiver.TimeTickReceiver;
import com.tencent.qqhouse.ui.view.ReminderDialog;
import com.tencent.qqhouse.webview.ui.DiscoverySharedActivity;
import com.tencent.qqhouse.ui.view.ReminderDialogFullScreen;
import com.tencent.qqhouse.upgrade.UpgradeProgressActivity;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.RemoteConfigHelper;
import com.tencent.qqhouse.utils.StringUtils;
import com.tencent.qqhouse.webview.ui.WebViewBaseActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.SignupApi;
import stubserver.StubServerRule;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static com.tencent.qqhouse.ui.ScreenRig.useCity;
import static com.tencent.qqhouse.ui.ScreenRig.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scanner, the scan history, the reminder alert, the upgrade download, and the house page's calculator and sign-up. */
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemainingJobsTest {

    /**
     * Serves the article, house, config, download and SMS requests these tests make.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    @After
    public void clearCameraImage() {
        // Removes the frame path set by the scan test so it does not outlast that test.
        System.clearProperty(CameraDecoder.IMAGE_PROPERTY);
    }

    /** The scanner's native libraries load as on a device, where they are there: the host's own no-op for loadLibrary. */
    @Test
    @Config(instrumentedPackages = "com.tencent.qqhouse.ui.main.QrScanActivity")
    public void scannedLinkShowsOnTheResultPageAndOpensInTheApp() throws Exception {
        // The exact text the scan must return, built from the server root property so the later
        // page can open it.
        String link = System.getProperty("qqhouse.server.root") + "/index.php?mod=appkft&act=article&id=1004";
        // Encodes the link as a 300 by 300 module grid in which true marks a dark module.
        BitMatrix code = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Dark modules become black 0 and light ones white 0xFFFFFF, giving the decoder a
                // plain two-tone image.
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File frame = File.createTempFile("frame", ".png");
        ImageIO.write(image, "png", frame);
        // The decoder reads its frame from the file named by this property.
        System.setProperty(CameraDecoder.IMAGE_PROPERTY, frame.getPath());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera as id 0 so the activity has a camera to open.
        ShadowCamera.addCameraInfo(0, back);

        final QrScanActivity scan = Robolectric.buildActivity(QrScanActivity.class).setup().get();
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.surfaceview_preview);
        // No real surface is created under Robolectric, so the surface callbacks are called by
        // hand with a 1080 by 1701 preview size.
        scan.surfaceCreated(preview.getHolder());
        scan.surfaceChanged(preview.getHolder(), 0, 1080, 1701);
        // The scanner finishes after a successful decode, so isFinishing marks that the result has
        // been sent on.
        await("the scan result", () -> scan.isFinishing());
        Intent resultIntent = shadowOf(scan).getNextStartedActivity();
        assertEquals(CodeScanResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        assertEquals(link, resultIntent.getStringExtra("result"));

        CodeScanResultActivity result = Robolectric.buildActivity(CodeScanResultActivity.class, resultIntent).setup().get();
        TextView text = (TextView) result.findViewById(R.id.tv_scan_result_str);
        assertEquals(link, text.getText().toString());
        text.performClick();
        Intent page = shadowOf(result).getNextStartedActivity();
        assertEquals(DiscoverySharedActivity.class.getName(), page.getComponent().getClassName());
        // The link may sit under any extra key, so the bundle's text form is searched for it.
        assertTrue(page.getExtras().toString().contains(link));
    }

    @Test
    public void scanHistoryListsTheHousesOpenedNewestFirst() throws Exception {
        useCity("1", "北京");
        for (String id : new String[]{"101", "103"}) {
            // Opening house pages records them in the history: 101 first, then 103.
            Robolectric.buildActivity(HouseDetailActivity.class, new Intent().putExtra("house_id", id)).setup();
        }
        ScanHistoryActivity history = Robolectric.buildActivity(ScanHistoryActivity.class).setup().get();
        final ListView list = (ListView) history.findViewById(R.id.lv_house_list);
        // Waits for 101's name, which is listed last when the history is newest first.
        await("the history", () -> visibleTexts(list).contains("朝阳壹号院"));
        List<String> texts = visibleTexts(list);
        // The later-opened 103 must come above 101; the list's texts are the failure message.
        assertTrue(texts.toString(), texts.indexOf("通州运河湾") < texts.indexOf("朝阳壹号院"));
    }

    @Test
    public void dueReminderRaisesTheAlertAndTheLockScreenGetsTheFullScreenOne() {
        // reminders for this minute and the next, so that the receiver's ticks match whenever a minute turns
        Calendar now = Calendar.getInstance();
        CalendarAlarmActivity calendar = Robolectric.buildActivity(CalendarAlarmActivity.class).setup().get();
        // Calendar.add rolls over hours and days: at 23:59 the second reminder gets 00:00 on the
        // next day.
        for (int i = 0; i < 2; i++) {
            Reminder reminder = new Reminder();
            reminder.setDay(now.get(Calendar.DATE));
            reminder.setHour(now.get(Calendar.HOUR_OF_DAY));
            reminder.setMinute(now.get(Calendar.MINUTE));
            reminder.setTitle("还房贷");
            // Saving through the calendar screen's callback stores each reminder where the
            // receiver reads them.
            calendar.onSaved(true, reminder);
            now.add(Calendar.MINUTE, 1);
        }

        Context context = RuntimeEnvironment.getApplication();
        // Calling onReceive directly stands for the system's minute tick; the alert it starts is
        // recorded on the application.
        new TimeTickReceiver().onReceive(context, new Intent(Intent.ACTION_TIME_TICK));
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReminderDialog.class.getName(), alert.getComponent().getClassName());
        ActivityController<ReminderDialog> dialog = Robolectric.buildActivity(ReminderDialog.class, alert).setup();
        assertTrue(visibleTexts(dialog.get().getWindow().getDecorView()).contains("还房贷"));
        // the dialog's content: the title, then the OK button
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.get().findViewById(android.R.id.content)).getChildAt(0);
        // Clicking the button must finish the alert activity.
        content.getChildAt(1).performClick();
        assertTrue(dialog.get().isFinishing());

        // Restricted input mode reports the screen as locked, so the next tick must start the
        // full-screen alert instead.
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        new TimeTickReceiver().onReceive(context, new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(ReminderDialogFullScreen.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upgradeDownloadsTheNewApkAndHandsItToTheInstaller() throws Exception {
        String url = System.getProperty("qqhouse.server.root") + "/static/qqhouse_3.7.0.apk";
        // the stand-in's file host serves an .apk as the bytes of its path
        String md5 = StringUtils.md5Padded("/static/qqhouse_3.7.0.apk");
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Arguments are the target directory, file name, expected checksum, download URL and
        // version.
        Intent intent = UpgradeProgressActivity.createIntent(RuntimeEnvironment.getApplication(), dir.getPath(),
                "qqhouse_3.7.0.apk", md5, url, "3.7.0");
        final Activity progress = Robolectric.buildActivity(UpgradeProgressActivity.class, intent).setup().get();
        // Peeking leaves the intent queued, so the next line still receives it.
        await("the installer", () -> shadowOf(progress).peekNextStartedActivity() != null);
        Intent install = shadowOf(progress).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file saved in the cache directory must hash to the expected checksum.
        assertEquals(md5, DeviceInfoUtils.getFileMd5(new File(dir, "qqhouse_3.7.0.apk").getPath()));
        assertEquals("100%", ((TextView) progress.findViewById(R.id.activity_upgrade_percentile)).getText().toString());
    }

    @Test
    public void housePageCalculatorOpensTheCalculatorPage() throws Exception {
        useCity("1", "北京");
        final HouseDetailActivity house = Robolectric.buildActivity(HouseDetailActivity.class,
                new Intent().putExtra("house_id", "101")).setup().get();
        final TextView name = (TextView) house.findViewById(R.id.txt_house_name);
        // Waits for the house's name, showing the page has loaded.
        await("the house", () -> name.getText().length() > 0);
        // The calculator button's URL comes from remote config, so the config is fetched and its
        // cached URL awaited before the click.
        RemoteConfigHelper.getInstance().fetchKftConfig(0);
        await("the config", () -> !TextUtils.isEmpty(DataCache.getCalculatorH5Url()));
        // Expected URL of the calculator page, which the config points at the server's article
        // 1004.
        String calculator = System.getProperty("qqhouse.server.root") + "/index.php?mod=appkft&act=article&id=1004";
        house.findViewById(R.id.btn_house_cal).performClick();
        Intent intent = shadowOf(house).getNextStartedActivity();
        assertEquals(WebViewBaseActivity.class.getName(), intent.getComponent().getClassName());

        WebViewBaseActivity page = Robolectric.buildActivity(WebViewBaseActivity.class, intent).setup().get();
        assertTrue(visibleTexts(page.findViewById(R.id.house_title_bar)).contains(page.getString(R.string.mortgage_calculator)));
        // The web view must have been asked to load exactly the configured URL.
        assertEquals(calculator, shadowOf((WebView) page.findViewById(R.id.house_webView)).getLastLoadedUrl());
    }

    @Test
    public void houseSignupChecksTheSmsCodeThenMarksTheHouseSigned() throws Exception {
        useCity("1", "北京");
        final HouseDetailActivity house = Robolectric.buildActivity(HouseDetailActivity.class,
                new Intent().putExtra("house_id", "102")).setup().get();
        final TextView state = (TextView) house.findViewById(R.id.tv_get);
        // House 102 starts unsigned, with the sign-up label shown.
        await("the house", () -> "报名".contentEquals(state.getText()));
        TextView count = (TextView) house.findViewById(R.id.tv_get_num);
        // Keeps only the digits, e.g. "已有 23 人报名" gives 23; any other digits in the text would be
        // joined in too.
        int before = Integer.parseInt(count.getText().toString().replaceAll("\\D", ""));
        house.findViewById(R.id.ll_getPrivilege_container).performClick();
        final Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edit_name)).setText("张三");
        ((EditText) form.findViewById(R.id.edit_mobile)).setText("13800000000");
        // The code field stays hidden until the next-step button asks for an SMS.
        assertFalse(form.findViewById(R.id.edit_verification_code).isShown());
        form.findViewById(R.id.btn_next_step).performClick();
        // SignupApi.inbox maps each mobile to the code sent to it.
        await("the SMS", () -> SignupApi.inbox.containsKey("13800000000"));

        EditText code = (EditText) form.findViewById(R.id.edit_verification_code);
        // Chooses a code that differs from the sent one: "111111" if "000000" was sent, otherwise
        // "000000".
        code.setText("000000".equals(SignupApi.inbox.get("13800000000")) ? "111111" : "000000");
        form.findViewById(R.id.btn_confirm_signup).performClick();
        // A rejected code is cleared and the form stays open for another try.
        await("the wrong code cleared", () -> code.getText().length() == 0);
        assertTrue(form.isShowing());

        code.setText(SignupApi.inbox.get("13800000000"));
        form.findViewById(R.id.btn_confirm_signup).performClick();
        await("the sign-up", () -> "已报名".contentEquals(state.getText()));
        // One accepted sign-up adds one to the count, so 23 before reads "已有 24 人报名" after.
        assertEquals("已有 " + (before + 1) + " 人报名", count.getText().toString());
        // After success the latest dialog is still showing; its texts are the failure message.
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString(),
                ShadowDialog.getLatestDialog().isShowing());
    }
}
