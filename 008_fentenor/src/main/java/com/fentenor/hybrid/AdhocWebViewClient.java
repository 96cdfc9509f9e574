/*
 * Lets a page in a WebView reach the SDK by navigating to URLs that start with "adhoc:", followed
 * by a JSON object with functionName and an arguments object keyed "0", "1" and "2".
 * shouldOverrideUrlLoading reads the flag or event name, a default value and a JavaScript callback
 * name from it. convert types the default; getFlag answers by running callback(value) in the page
 * through callJs, and track records the numeric value. Other URLs, and adhoc: URLs missing a name
 * or default, go to the base WebViewClient.
 */
package com.fentenor.hybrid;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.AdhocLog;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AdhocWebViewClient extends WebViewClient {
    public static final String TAG = "AdhocWebViewClient";
    /**
     * LONG_PATTERN allows no leading zeros: "12", "-7" and "0" match, but "007" does not.
     */
    public static final String LONG_PATTERN = "^-?(0|[1-9]\\d*)$";//long型整数
    /**
     * Used only after LONG_PATTERN fails; String.matches needs the whole text to fit one branch:
     * "3.5" and "12." fit the first, "-0.25" the second, while "0.0" fits neither, so convert
     * keeps it a String.
     */
    public static final String DOUBLE_PATTERN = "^[-]?[1-9]\\d*\\.\\d*|-?0\\.\\d*[1-9]\\d*$";//double型小数
    /**
     * Dotted JavaScript identifiers only, e.g. "app.onFlag" or "$cb"; anything with brackets,
     * spaces or quotes, such as "f(1)", fails.
     */
    private static final String CALLBACK_PATTERN = "^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*$";//js函数名

    public AdhocWebViewClient() {
        super();
    }


    /**
     * Turns a text default into a typed value. For example, " TRUE " gives Boolean true, "42"
     * gives Long 42, "-3.5" gives Double -3.5, "0" gives Long 0, "abc" comes back as a String, and null or
     * blank gives null. Digits beyond the long range make Long.valueOf throw
     * NumberFormatException.
     */
    public static Object convert(String val) {
        if (val == null || val.trim().equals("")) {
            return null;
        }

        val = val.trim();
        if ("true".equalsIgnoreCase(val) || "false".equalsIgnoreCase(val)) {
            return Boolean.valueOf(val);
        } else if (val.matches(LONG_PATTERN)) {
            return Long.valueOf(val);
        } else if (val.matches(DOUBLE_PATTERN)) {
            return Double.valueOf(val);
        }
        return val;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AdhocLog.info(TAG,"hybrid url " + url);
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("adhoc:")) {
                try {
                    // Drops the six characters of "adhoc:". If arguments is absent, params is null
                    // and the resulting exception is caught below, so the URL falls through to the
                    // base class.
                    String argument = url.substring(6);
                    JSONObject jsonObject = new JSONObject(argument);
                    String func = jsonObject.optString("functionName");
                    JSONObject params = jsonObject.optJSONObject("arguments");
                    String name = params.optString("0");
                    String defaultVal = params.optString("1");
                    String callback = params.optString("2");

                    // optString gives "" for absent keys, so a missing name or default ends here;
                    // a missing callback stays "" and is later rejected by isCallbackName.
                    if (name == null || name.equals("") || defaultVal == null || defaultVal.equals("")) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    final Object def = convert(defaultVal);
                    // The type convert infers picks the branch: e.g. default "5" is a Long, so the
                    // flag is read with a Number parsed by a US-locale NumberFormat and the
                    // callback gets the value unquoted.
                    if (func.equals("getFlag")) {
                        if (def != null && isCallbackName(callback)) {
                            if (def instanceof String) {
                                String v = AdhocTracker.getFlag(name, defaultVal);
                                // quoted as a JS string literal so quotes in the value cannot break the script
                                String str = "javascript:" + callback + "(" + JSONObject.quote(v) + ")";
                                callJs(view, str);
                            } else if (def instanceof Boolean) {
                                boolean v = AdhocTracker.getFlag(name, Boolean.valueOf(defaultVal));
                                String str = "javascript:" + callback + "(" + v + ")";
                                callJs(view, str);
                            } else if (def instanceof Number) {
                                Number parse = NumberFormat.getNumberInstance(Locale.US).parse(defaultVal);
                                Number v = AdhocTracker.getFlag(name, parse);
                                String str = "javascript:" + callback + "(" + v + ")";
                                callJs(view,str);
                            }
                        }
                    } else if (func.equals("track")) {
                        // Only numeric defaults are tracked: "-3.5" is recorded as Double -3.5 and
                        // "7" as Long 7, while text or boolean values are dropped.
                        if (def instanceof Number) {
                            Number parse = NumberFormat.getNumberInstance(Locale.US).parse(defaultVal);
                            AdhocTracker.track(name,parse);
                            AdhocLog.info("Hybrid","Hybrid track success");
                        }
                    }
                    // Returning true tells the WebView the URL was handled, so it does not load
                    // the adhoc: address, even when the function name is unknown or the callback
                    // name was rejected.
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    AdhocLog.error(e);
                    e.printStackTrace();
                }
            }
        }
        // Other URLs, and adhoc: ones that could not be read, get the base class's return value.
        return super.shouldOverrideUrlLoading(view, url);
    }

    private static boolean isCallbackName(String callback) {
        return callback != null && callback.matches(CALLBACK_PATTERN);
    }

    private void callJs(WebView view, String s) {
        // Before KitKat, WebView has no evaluateJavascript, so the javascript: URL is loaded
        // instead and no result comes back.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.loadUrl(s);
        } else {
            view.evaluateJavascript(s, new ValueCallback<String>() {
                public void logValue(String value) {
                    AdhocLog.info("Hybrid","value " + value);
                }

                @Override
                public void onReceiveValue(String value) {
                    logValue(value);
                }
            });
        }
        // Logged after either path; on KitKat and later the script may not have run yet, since
        // evaluateJavascript is asynchronous.
        AdhocLog.info("Hybrid","Hybrid getflag success");
    }
}
