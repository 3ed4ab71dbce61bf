/*
 * Gives each test a fresh host, started before the test runs. reply reads a line's answer as the
 * last callback it printed, so earlier callbacks of the same line are ignored, and a line that
 * printed no callback fails the test.
 */
package com.jallavel.snplugin.example;

import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Tests drive the modules through the example host, as the runtime joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected final PluginHost host = new PluginHost();

    @Before
    public void startHost() {
        host.start();
    }

    /** Runs one line and hands back its last callback's JSON object. */
    protected JSONObject reply(String line) {
        // run returns a list made for this line only, so older callbacks are never seen here.
        List<String> output = host.run(line);
        String last = null;
        for (String printed : output) {
            if (printed.startsWith("callback: ")) {
                last = printed.substring("callback: ".length());
            }
        }
        // The failure message carries the line and everything it printed.
        assertNotNull(line + " answered nothing: " + output, last);
        return JSON.parseObject(last);
    }
}
