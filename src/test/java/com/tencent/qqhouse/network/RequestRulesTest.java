/*
 * Checks the request layer against a stub HTTP server that the rule starts: how request builders
 * form addresses from the server root and encode query values, how RequestSender turns replies
 * into parsed objects or HttpCode errors, how a server command redirects requests, several
 * StringUtils helpers, and how switching city depends on the saved city list. Tests that send
 * requests go through send, which waits for the callback by idling the main looper. Tests that
 * repoint StubServer.ROOT_PROPERTY rely on tearDown to clear it.
 */
package com.tencent.qqhouse.network;

import android.os.Looper;

import com.google.gson.Gson;
import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.managers.CityManager;
import com.tencent.qqhouse.managers.ServerCommandManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.CityList;
import com.tencent.qqhouse.model.pojo.KftConfig;
import com.tencent.qqhouse.model.pojo.News;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.receiver.NetStatusReceiver;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.StringUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;

import stubserver.StubServer;
import stubserver.StubServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the app's requests rest on: addresses under the server root and value encoding, the
 * reply dispatch with its error codes, the string helpers the requests use, and the current city.
 */
@RunWith(NewProcessRunner.class)
public class RequestRulesTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * Some tests repoint the server root through a JVM system property, so it is cleared after
     * each test and a root set by one test does not reach the tests run after it.
     */
    @After
    public void tearDown() {
        System.clearProperty(StubServer.ROOT_PROPERTY);
    }

    /** Sends the request and runs the main looper until the callback has been called. */
    private Object[] send(HttpRequest request) throws InterruptedException {
        // Slot 0 holds the outcome (STATUS_OK, the error code or USER_CANCELLED) and slot 1 holds
        // the parsed reply, which only the success path fills.
        final Object[] result = new Object[2];
        RequestSender.send(request, new HttpCallback() {
            @Override
            public void onHttpRecvOK(HttpRequest httpRequest, Object response) {
                result[0] = HttpCode.STATUS_OK;
                result[1] = response;
            }

            @Override
            public void onHttpRecvError(HttpRequest httpRequest, HttpCode errorCode, String message) {
                result[0] = errorCode;
            }

            @Override
            public void onHttpRecvCancelled(HttpRequest httpRequest) {
                result[0] = HttpCode.USER_CANCELLED;
            }
        });
        // The main looper is idled in a loop so that the tasks queued on it, the callback among
        // them, run on this thread. After 20 seconds with no outcome the loop ends and slot 0 is
        // still null, so the caller's assertion fails instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    @Test
    public void requestsGoToTheServerRootWithEncodedValues() throws Exception {
        // The query "a b~*" shows the encoding rule: the space becomes %20, the tilde stays as it
        // is, and the asterisk becomes %2A.
        HttpRequest request = HouseRequestBuilder.buildSmartBoxRequest("1", "a b~*", "10", "0");
        String url = request.getUrl();
        assertTrue(url, url.startsWith(server.root() + "/index.php?"));
        assertTrue(url, url.contains("mod=appkft"));
        assertTrue(url, url.contains("act=smartbox"));
        assertTrue(url, url.contains("query=a%20b~%2A"));
        assertTrue(url, url.contains("rf=kanfang"));
        assertTrue(HouseRequestBuilder.getDiscoverUrl("2").startsWith(server.root() + "/index.php?mod=appkft&act=discover&cityid=2"));
        // urlEncode also turns "+" into %2B, so a plus in a value is not read back as a space.
        assertEquals("a%20b~%2A%2B", StringUtils.urlEncode("a b~*+"));
    }

    @Test
    public void repliesAreParsedOrTurnedIntoErrorCodes() throws Exception {
        // The hot-cities entry of the parsed city list starts with 北京 in the stub's reply.
        Object[] ok = send(HouseRequestBuilder.buildCityListRequest());
        assertEquals(HttpCode.STATUS_OK, ok[0]);
        assertEquals("北京", ((CityList) ok[1]).getCities().get("hotcities")[0].getCityname());

        Object[] news = send(HouseRequestBuilder.buildNewsListRequest("1", 20, "1020", "1", 0));
        assertEquals("1021", ((News) news[1]).getData().getList().get(0).getId());

        String root = server.root();
        // A root under a path the stub does not serve yields ERROR_SERVER_ERROR, while a root
        // whose reply cannot be parsed as a city list yields ERROR_DATA_PARSE_ERROR.
        System.setProperty(StubServer.ROOT_PROPERTY, root + "/missing");
        assertEquals(HttpCode.ERROR_SERVER_ERROR, send(HouseRequestBuilder.buildCityListRequest())[0]);
        System.setProperty(StubServer.ROOT_PROPERTY, root + "/static");
        assertEquals(HttpCode.ERROR_DATA_PARSE_ERROR, send(HouseRequestBuilder.buildCityListRequest())[0]);

        int status = NetStatusReceiver.netStatus;
        // A net status of 0 makes the request fail with ERROR_NO_CONNECT. The finally block
        // restores the saved status so the static field does not leak into later sends.
        NetStatusReceiver.netStatus = 0;
        try {
            assertEquals(HttpCode.ERROR_NO_CONNECT, send(HouseRequestBuilder.buildCityListRequest())[0]);
        } finally {
            NetStatusReceiver.netStatus = status;
        }
    }

    @Test
    public void aServerCommandSendsRequestsToItsDirectAddressUntilTheNextCommand() throws Exception {
        String address = server.root().replace("http://", "");
        // Port 1 on the loopback address makes the root property point nowhere, so a successful
        // send can only come from the direct address set by the command.
        System.setProperty(StubServer.ROOT_PROPERTY, "http://127.0.0.1:1");
        ServerCommandManager.getInstance().applyServerCommand(
                new Gson().fromJson("{\"directip\":\"" + address + "\"}", KftConfig.ServerCommand.class));
        assertTrue(HouseRequestBuilder.buildCityListRequest().getUrl().startsWith(server.root() + "/index.php?"));
        assertEquals(HttpCode.STATUS_OK, send(HouseRequestBuilder.buildCityListRequest())[0]);

        // An empty command drops the direct address, and URLs are again built from the root
        // property.
        ServerCommandManager.getInstance().applyServerCommand(new KftConfig.ServerCommand());
        assertTrue(HouseRequestBuilder.buildCityListRequest().getUrl().startsWith("http://127.0.0.1:1/index.php?"));
    }

    @Test
    public void rc4TextComesBackWholeAndPricesKeepTheirValue() {
        // Encrypting and then decrypting with the same key must return the text unchanged, both
        // for plain ASCII and for Chinese text with a separator.
        for (String text : new String[]{"ab", "看房|1001"}) {
            assertEquals(text, StringUtils.rc4Crypt(StringUtils.rc4Crypt(text, "ENCODE", "key", 0), "DECODE", "key", 0));
        }
        // formatNumber adds thousands grouping and drops the fractional part: "12000.00" gives
        // "12,000" and "10.05" gives "10".
        assertEquals("12,000", StringUtils.formatNumber("12000.00"));
        assertEquals("10", StringUtils.formatNumber("10.05"));
    }

    @Test
    public void md5AndDatePatterns() {
        // md5Padded keeps two hex digits per byte, giving the full 32-character digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.md5Padded("abc"));
        // md5 writes each byte without its leading zero: 0x01 becomes "1"
        assertEquals("90150983cd24fb0d6963f7d28e17f72", StringUtils.md5("abc"));
        Calendar c = Calendar.getInstance();
        c.set(2020, Calendar.MARCH, 4, 5, 6, 7);
        // A time in an earlier year is shown as a full yyyy-MM-dd date.
        assertEquals("2020-03-04", StringUtils.formatRelativeTime(c.getTimeInMillis()));
        Calendar thisYear = Calendar.getInstance();
        thisYear.add(Calendar.DAY_OF_YEAR, -5);
        // Five days back can fall in the previous year during early January, so the MM-dd check
        // runs only when that day is still in the current year.
        if (thisYear.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            assertEquals(StringUtils.formatDate(thisYear, "MM-dd"), StringUtils.formatRelativeTime(thisYear.getTimeInMillis()));
        }
        assertTrue(StringUtils.currentTimeString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void switchingCityTakesOnlyKnownCities() throws Exception {
        DataCache.saveCityList(send(HouseRequestBuilder.buildCityListRequest())[1]);
        City before = DataCache.getCurrentCity();
        // City "99" is not in the saved list, so the current city stays what it was, even when
        // that was null. City "2" is listed and becomes current as 上海 in both DataCache and
        // CityManager.
        CityManager.getInstance().switchCity("99");
        assertEquals(before == null ? null : before.getCityid(),
                DataCache.getCurrentCity() == null ? null : DataCache.getCurrentCity().getCityid());
        CityManager.getInstance().switchCity("2");
        assertEquals("上海", DataCache.getCurrentCity().getCityname());
        assertEquals("2", CityManager.getInstance().getCurrentCity().getCityid());
    }
}
