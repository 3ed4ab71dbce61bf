/*
 * Tests the Facebook module through the example host. Login, share and messenger results are fed
 * as onActivityResult lines with string extras. Every test starts logged out, and a failure is
 * compared as the whole {result:false, errMsg} object. The codes 64206, 64207 and 64208 are the
 * ones the host reports when login, share and messenger share open their screens.
 */
package com.jallavel.snplugin.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.jallavel.snplugin.example.HostTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class FacebookModuleTest extends HostTest {
    /**
     * A result of -1 (Activity.RESULT_OK) under the login request code, with the token and profile
     * fields as extras.
     */
    private static final String LOGIN_RESULT = "onActivityResult 64206 -1 {\"access_token\":\"t1\",\"id\":\"42\","
            + "\"name\":\"Ann\",\"email\":\"ann@example.com\",\"picture\":\"https://example.com/a.png\"}";
    private static final String FAILED = "{\"result\":false,\"errMsg\":\"%s\"}";

    @Before
    public void loggedOut() {
        // Logs out before every test, so no session carries over from an earlier test.
        host.run("FacebookModule.logout");
    }

    private void assertFails(String errMsg, String line) {
        assertEquals(JSONObject.parseObject(String.format(FAILED, errMsg)), reply(line));
    }

    @Test
    public void keyHashIsTheBase64Sha1OfTheSigningCertificate() {
        // Derived from the fixed certificate the host installs, so the expected hash never
        // changes.
        JSONObject reply = reply("FacebookModule.getKeyHash");
        assertEquals(0, reply.getIntValue("code"));
        assertEquals(Arrays.asList("I18X75cspQkNgUh1pnySR2sANNA="), reply.getJSONArray("keyHash"));
    }

    @Test
    public void switchesSetTheSdk() {
        // Opening debug turns on debug mode with app-event and request logging; closing it clears
        // every logging behaviour.
        host.run("FacebookModule.openDebug");
        assertTrue(FacebookSdk.isDebugEnabled());
        assertTrue(FacebookSdk.getLoggingBehaviors().containsAll(Arrays.asList(LoggingBehavior.APP_EVENTS, LoggingBehavior.REQUESTS)));
        host.run("FacebookModule.closeDebug");
        assertFalse(FacebookSdk.isDebugEnabled());
        assertTrue(FacebookSdk.getLoggingBehaviors().isEmpty());
        host.run("FacebookModule.fullyInitialize");
        assertTrue(FacebookSdk.getAutoInitEnabled() && FacebookSdk.isFullyInitialized());
        host.run("FacebookModule.setAutoLogAppEventsEnabled [false]");
        assertFalse(FacebookSdk.getAutoLogAppEventsEnabled());
        host.run("FacebookModule.setAdvertiserIDCollectionEnabled [false]");
        assertFalse(FacebookSdk.getAdvertiserIDCollectionEnabled());
    }

    @Test
    public void loginAnswersTheUserWithDefaultFields() {
        // isLoggedIn answers through a callback, while isLoggedInSync answers by return value.
        assertEquals(Arrays.asList("callback: false"), host.run("FacebookModule.isLoggedIn"));
        assertEquals(Arrays.asList("return: false"), host.run("FacebookModule.isLoggedInSync"));
        // With no session, login prints only the login screen it started.
        assertEquals(Arrays.asList("startActivityForResult: 64206"), host.run("FacebookModule.login"));
        JSONObject user = reply(LOGIN_RESULT).getJSONObject("data");
        assertEquals(JSONObject.parseObject("{\"token\":\"t1\",\"userId\":\"42\",\"name\":\"Ann\",\"email\":\"ann@example.com\","
                + "\"photo\":\"https://example.com/a.png\",\"picture\":{\"data\":{\"url\":\"https://example.com/a.png\"}}}"), user);
        assertEquals(Arrays.asList("callback: true"), host.run("FacebookModule.isLoggedIn"));
        assertEquals(Arrays.asList("return: true"), host.run("FacebookModule.isLoggedInSync"));
        // Logged in: the user at once, without the login screen.
        List<String> again = host.run("FacebookModule.login");
        // The only line is the callback with the user; no screen is started.
        assertEquals(1, again.size());
        assertEquals(user, reply("FacebookModule.login").getJSONObject("data"));
    }

    @Test
    public void loginFailuresAnswerAndFreeTheNextLogin() {
        host.run("FacebookModule.login");
        // A second login while one is pending fails at once.
        assertFails("登录中，请勿重复login", "FacebookModule.login");
        // A cancel (result 0) answers the pending login and frees it, so the next login is
        // accepted.
        assertFails("user cancel", "onActivityResult 64206 0");
        host.run("FacebookModule.login");
        // A result of OK with no extras carries no access token, so the login fails.
        assertFails("Login failed: no access token", "onActivityResult 64206 -1");
        host.run("FacebookModule.login");
        assertTrue(reply(LOGIN_RESULT).getBooleanValue("result"));
    }

    @Test
    public void loginWithParamsFetchesTheAskedFields() {
        // Both permissions and fields are required, and each is refused when missing.
        assertFails("缺少permissions参数", "FacebookModule.loginWithParams [{\"fields\":\"id\"}]");
        assertFails("缺少fields参数", "FacebookModule.loginWithParams [{\"permissions\":[\"email\"]}]");
        // A null permission entry makes the login fail outright.
        assertFalse(reply("FacebookModule.loginWithParams [{\"permissions\":[null],\"fields\":\"id\"}]").getBooleanValue("result"));
        host.run("FacebookModule.loginWithParams [{\"permissions\":[\"email\"],\"fields\":\"id,email\"}]");
        // Only the asked fields come back, plus the token.
        assertEquals(JSONObject.parseObject("{\"userId\":\"42\",\"email\":\"ann@example.com\",\"token\":\"t1\"}"),
                reply(LOGIN_RESULT).getJSONObject("data"));
    }

    @Test
    public void getUserInfoNeedsALogin() {
        // Without a session getUserInfo fails at once.
        assertFails("未登录", "FacebookModule.getUserInfo [{\"fields\":\"name\"}]");
        host.run("FacebookModule.login");
        host.run(LOGIN_RESULT);
        assertEquals(JSONObject.parseObject("{\"name\":\"Ann\",\"token\":\"t1\"}"),
                reply("FacebookModule.getUserInfo [{\"fields\":\"name\"}]").getJSONObject("data"));
    }

    @Test
    public void logoutEndsTheSession() {
        host.run("FacebookModule.login");
        host.run(LOGIN_RESULT);
        assertTrue(reply("FacebookModule.logout").getBooleanValue("result"));
        assertEquals(Arrays.asList("callback: false"), host.run("FacebookModule.isLoggedIn"));
        // Logging out with no session still answers success.
        assertTrue(reply("FacebookModule.logout").getBooleanValue("result"));
    }

    @Test
    public void shareOpensTheShareScreenAndAnswersItsResult() throws Exception {
        File image = File.createTempFile("share", ".png");
        File video = File.createTempFile("share", ".mp4");
        // Gives the image file some content; the video file stays empty but exists.
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // Types 0, 1 and 2 each need their own field: url, image and video.
        List<String> shares = Arrays.asList("{\"type\":0,\"url\":\"https://example.com\",\"quote\":\"q\"}",
                "{\"type\":1,\"image\":\"" + image + "\"}", "{\"type\":2,\"video\":\"" + video + "\"}");
        for (String options : shares) {
            assertEquals(Arrays.asList("startActivityForResult: 64207"), host.run("FacebookModule.share [" + options + "]"));
            // Each share is answered by a result under its code with a post id.
            assertTrue(reply("onActivityResult 64207 -1 {\"postId\":\"p1\"}").getBooleanValue("result"));
        }
        host.run("FacebookModule.share [" + shares.get(0) + "]");
        assertFails("user cancel", "onActivityResult 64207 0");
        // A result under a code that is not Facebook's reaches the pending share.
        host.run("FacebookModule.share [" + shares.get(0) + "]");
        assertTrue(reply("onActivityResult 7 -1").getBooleanValue("result"));
    }

    @Test
    public void shareRefusesWhatItCannotShare() {
        assertFails("缺少url", "FacebookModule.share [{\"type\":0}]");
        assertFails("缺少image", "FacebookModule.share [{\"type\":1}]");
        assertFails("缺少video", "FacebookModule.share [{\"type\":2}]");
        // Remote addresses are refused for both images and videos, and so is a local path that
        // does not exist.
        assertFails("仅支持本地图片", "FacebookModule.share [{\"type\":1,\"image\":\"https://example.com/a.png\"}]");
        assertFails("仅支持本地视频", "FacebookModule.share [{\"type\":2,\"video\":\"https://example.com/a.mp4\"}]");
        assertFails("图片路径不存在", "FacebookModule.share [{\"type\":1,\"image\":\"/no/such/image.png\"}]");
        // A type outside 0 to 2 is refused.
        assertFails("不支持type=3", "FacebookModule.share [{\"type\":3}]");
    }

    @Test
    public void shareMessengerOpensTheMessengerScreen() {
        assertFails("缺少pageId", "FacebookModule.shareMessenger [{\"title\":\"Hi\"}]");
        // A page id is required; with one, the messenger screen opens under 64208.
        assertEquals(Arrays.asList("startActivityForResult: 64208"),
                host.run("FacebookModule.shareMessenger [{\"pageId\":\"123\",\"title\":\"Hi\"}]"));
        assertTrue(reply("onActivityResult 64208 -1").getBooleanValue("result"));
        host.run("FacebookModule.shareMessenger [{\"pageId\":\"123\",\"title\":\"Hi\"}]");
        // An error extra turns the result into a failure that carries that text.
        assertFails("blocked", "onActivityResult 64208 -1 {\"error\":\"blocked\"}");
    }

    @Test
    public void logEventLogsTheEvent() {
        // Sends the name, the value and the params together; success is {code:0,msg:"Success"}.
        assertEquals(JSONObject.parseObject("{\"code\":0,\"msg\":\"Success\"}"),
                reply("FacebookModule.logEvent [{\"name\":\"buy\",\"valueToSum\":9.5,\"params\":{\"item\":\"coins\",\"n\":2}}]"));
        // Reads the first entry logged under the AppEventsLogger tag and checks that it holds
        // every part sent.
        String logged = ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg;
        assertTrue(logged, logged.contains("buy") && logged.contains("9.5") && logged.contains("item=coins") && logged.contains("n=2"));
        // An empty name is refused with code -1.
        assertEquals(JSONObject.parseObject("{\"code\":-1,\"msg\":\"[name] is required\"}"),
                reply("FacebookModule.logEvent [{\"name\":\"\"}]"));
    }

    @Test
    public void fetchDeferredAppLinkAnswersTheInstallsLink() {
        // With no link supplied, the reply is code -1.
        assertEquals(JSONObject.parseObject("{\"code\":-1,\"msg\":\"LinkData is null.\"}"), reply("FacebookModule.fetchDeferredAppLink"));
        String link = "{\"target_url\":\"myapp://item/1\",\"ref\":\"ad\",\"promo_code\":\"P1\",\"is_auto_applink\":true,"
                + "\"referer_data\":{\"fb_click_time_utc\":\"1\"},\"extras\":{\"n\":2}}";
        // Supplies the deferred link through this system property; it is cleared in finally so no
        // other test sees it.
        System.setProperty("facebook.deferredAppLink", link);
        try {
            // Each link field maps to a reply key: target_url to targetUri, promo_code to
            // promotionCode, referer_data to refererData and extras to argumentBundle, with the
            // whole link as appLinkData.
            assertEquals(JSONObject.parseObject("{\"code\":0,\"data\":{\"targetUri\":\"myapp://item/1\",\"ref\":\"ad\","
                    + "\"promotionCode\":\"P1\",\"isAutoAppLink\":true,\"appLinkData\":" + link + ","
                    + "\"refererData\":{\"fb_click_time_utc\":\"1\"},\"argumentBundle\":{\"n\":2}}}"), reply("FacebookModule.fetchDeferredAppLink"));
        } finally {
            System.clearProperty("facebook.deferredAppLink");
        }
    }
}
