/*
 * Drives the Facebook and Google Pay modules under Robolectric from text commands. start builds
 * the Android side once. Each run then reads one line and does one of two things: it calls an
 * annotated module method by reflection, or it hands an activity result to every module. run
 * replaces the output list, so only that line's callbacks, returns, errors and started activities
 * come back. The callback lambdas made in call read the output field when they fire, which is why
 * run drains the main looper before returning. main runs the single test, session, which feeds
 * standard input to run.
 */
package com.jallavel.snplugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.pay.GooglePayModule;
import com.jallavel.snplugin.facebook.FacebookModule;
import com.jallavel.snplugin.facebook.FacebookProxy;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The example host: does the uni-app runtime's part for the two plug-ins, and no more. Each line
 * of standard input is one of
 * <pre>
 * Module.method [JSON array of arguments]
 * onActivityResult requestCode resultCode [JSON object of string extras]
 * </pre>
 * Robolectric is the Android host here, so this is a JUnit class that main runs.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHost {
    /**
     * Keyed by simple class name, which is the prefix before the dot in a command. Insertion order
     * fixes the order in which onActivityResult reaches the modules.
     */
    private final Map<String, UniModule> modules = new LinkedHashMap<>();
    /**
     * Replaced, not cleared, by each run, so a callback that fires during a later run writes into
     * that later run's list.
     */
    private List<String> output = new ArrayList<>();
    private Activity activity;

    public static void main(String[] args) {
        // Exits with status 1 when the session test fails, after printing each failure's stack
        // trace to standard error.
        Result result = JUnitCore.runClasses(PluginHost.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads until end of input; blank lines are skipped and print nothing.
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) {
                run(line).forEach(System.out::println);
            }
        }
    }

    /** What the runtime does as the app starts: the app hook, a signed package, an Activity, the modules. */
    public void start() {
        Application application = RuntimeEnvironment.getApplication();
        // Runs the Facebook app hook first, so its static proxy and callback manager exist before
        // any module call or activity result.
        new FacebookProxy().onCreate(application);
        // Gives the package one fixed signing certificate, so anything derived from the signature
        // is the same on every run.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).signatures =
                new Signature[]{new Signature("example host certificate".getBytes(StandardCharsets.UTF_8))};
        // setup takes the Activity through create, start and resume, so it can start activities
        // for result.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniSDKInstance instance = new UniSDKInstance(activity);
        for (UniModule module : new UniModule[]{new FacebookModule(), new GooglePayModule()}) {
            // All modules share one instance that wraps this Activity.
            module.mUniSDKInstance = instance;
            modules.put(module.getClass().getSimpleName(), module);
        }
    }

    /** Runs one line, then what it queued on the main looper, and hands back what it printed. */
    public List<String> run(String line) {
        output = new ArrayList<>();
        // Splits into the command and the rest. For example, "GooglePayModule.doPay [{...}]" gives
        // the name plus one JSON array text, while "FacebookModule.logout" gives one word.
        String[] words = line.trim().split("\\s+", 2);
        try {
            if (words[0].equals("onActivityResult")) {
                // The limit of 3 keeps the extras JSON whole even if it holds spaces.
                // "onActivityResult 64206 0" gives two parts and an Intent with no extras. With no
                // words[1], an index exception is caught below and printed as an error line.
                String[] result = words[1].split("\\s+", 3);
                Intent data = new Intent();
                if (result.length > 2) {
                    // Every extra is stored as a string whatever its JSON type; a number 2 becomes
                    // "2".
                    JSON.parseObject(result[2]).forEach((key, value) -> data.putExtra(key, String.valueOf(value)));
                }
                // Every module gets every result and must itself ignore request codes that are not
                // its own.
                for (UniModule module : modules.values()) {
                    module.onActivityResult(Integer.parseInt(result[0]), Integer.parseInt(result[1]), data);
                }
            } else {
                // With no argument text the array is empty, so every parameter that is not a
                // callback becomes null.
                call(words[0], words.length > 1 ? JSON.parseArray(words[1]) : new JSONArray());
            }
        } catch (InvocationTargetException e) {
            // Unwraps the module's own exception, so the error line shows it rather than the
            // reflection wrapper.
            output.add("error: " + e.getCause());
        } catch (Exception e) {
            output.add("error: " + e);
        }
        // Runs everything posted to the main looper, such as billing listener answers, so their
        // callback lines land in this run's output.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every activity started for result during this line and reports only its request
        // code.
        for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            output.add("startActivityForResult: " + started.requestCode);
        }
        return output;
    }

    /**
     * Looks for a public module method whose name is the part after the dot and which carries
     * UniJSMethod; if several match, the last in getMethods order wins. Each UniJSCallback
     * parameter gets a recorder that prints "callback: " plus the JSON. The other parameters take
     * the JSON arguments left to right, converted to their generic types, and any beyond the
     * supplied arguments become null.
     */
    private void call(String name, JSONArray args) throws Exception {
        int dot = name.indexOf('.');
        // With no dot, indexOf gives -1, the prefix is empty and no module matches, so the call
        // ends in NoSuchMethodException.
        UniModule module = modules.get(name.substring(0, Math.max(dot, 0)));
        Method method = null;
        for (Method candidate : module != null ? module.getClass().getMethods() : new Method[0]) {
            if (candidate.getName().equals(name.substring(dot + 1)) && candidate.isAnnotationPresent(UniJSMethod.class)) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new NoSuchMethodException("no module method " + name);
        }
        Type[] types = method.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == UniJSCallback.class) {
                values[i] = (UniJSCallback) data -> output.add("callback: " + JSON.toJSONString(data));
            } else {
                // Extra JSON arguments beyond the method's parameters are ignored.
                values[i] = next < args.size() ? args.getObject(next++, types[i]) : null;
            }
        }
        Object value = method.invoke(module, values);
        // Void methods print nothing; others print their value, for example "return: false".
        if (method.getReturnType() != void.class) {
            output.add("return: " + value);
        }
    }
}
