/*
 * Intercepts WebView navigations whose URL starts with "adhoc:" and parses the rest as a JSON call
 * from page script. A "getFlag" call reads a flag through AdhocTracker, using argument "1" as a
 * typed default. It passes the result to the JavaScript function named in argument "2" through
 * callJs. A "track" call records a numeric value, and convert picks the type that decides which
 * branch runs.
 */
package com.fentenor.hybrid;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.Logger;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AdhocWebViewClient extends WebViewClient {
  public final static String TAG = "AdhocWebViewClient";
  public static final String LONG_PATTERN = "^-?(0|[1-9]\\d*)$";
  /**
   * A decimal point is required, so "1.5" matches here while "3" is taken earlier by LONG_PATTERN.
   */
  public static final String DOUBLE_PATTERN = "^[-]?[1-9]\\d*\\.\\d*|-?0\\.\\d*[1-9]\\d*$";

  @Override public boolean shouldOverrideUrlLoading(final WebView view, String url) {
    Log.e(TAG, "hybrid url " + url);
    if (TextUtils.isEmpty(url) || !url.startsWith("adhoc:")) {
      return super.shouldOverrideUrlLoading(view, url);
    }
    try {
      String json = url.substring("adhoc:".length());
      JSONObject root = new JSONObject(json);
      String functionName = root.optString("functionName");

      JSONObject argsObj = root.optJSONObject("arguments");
      String key = argsObj.optString("0");
      String value = argsObj.optString("1");
      String functionId = argsObj.optString("2");
      // optString yields "" for absent keys, so calls lacking a key or default value fall back to
      // normal URL handling.
      if (key == null || key.equals("") || value == null || value.equals("")) {
        return super.shouldOverrideUrlLoading(view, url);
      }

      // For example "true" becomes Boolean, "42" Long, "1.5" Double and "abc" stays a String, and
      // that type selects the branch below.
      Object defaultValue = convert(value);
      if (functionName.equals("getFlag")) {
        // A value of only spaces passes the earlier check but converts to null, so it ends here.
        if (defaultValue == null || functionId == null || functionId.equals("")) {
          return super.shouldOverrideUrlLoading(view, url);
        }
        if (defaultValue instanceof String) {
          String flagValue = AdhocTracker.getFlag(key, value);
          // quote escapes the flag into a JavaScript string literal, so callback cb and flag abc
          // give javascript:cb("abc").
          String ret = "javascript:" + functionId + "(" + JSONObject.quote(flagValue) + ")";
          callJs(view, ret);
        } else if (defaultValue instanceof Boolean) {
          boolean flagValue = AdhocTracker.getFlag(key, Boolean.valueOf(value.trim()));
          String ret = "javascript:" + functionId + "(" + flagValue + ")";
          callJs(view, ret);
        } else if (defaultValue instanceof Number) {
          // Reparsing with the US locale keeps "." as the decimal separator regardless of device
          // settings.
          Number number = NumberFormat.getNumberInstance(Locale.US).parse(value);
          number = AdhocTracker.getFlag(key, number);
          String ret = "javascript:" + functionId + "(" + number + ")";
          callJs(view, ret);
        }
      } else if (functionName.equals("track")) {
        // Only numeric values are tracked, and other types still return true without action.
        if (defaultValue instanceof Number) {
          Number number = NumberFormat.getNumberInstance(Locale.US).parse(value);
          AdhocTracker.track(key, number);
          Log.e("Hybrid", "Hybrid track success");
        }
      }
      // Returning true keeps the WebView from navigating to the adhoc: URL itself.
      return true;
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (ParseException e) {
      e.printStackTrace();
    } catch (Exception e) {
      Logger.logException(e);
      e.printStackTrace();
    }

    return super.shouldOverrideUrlLoading(view, url);
  }

  private void callJs(WebView view, String url) {
    // evaluateJavascript exists only from KitKat on, so older devices load the javascript: URL
    // instead.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      view.loadUrl(url);
    } else {
      view.evaluateJavascript(url, new ValueCallback<String>() {
        @Override public void onReceiveValue(String value) {
          Log.e("Hybrid", "value " + value);
        }
      });
    }
    Log.e("Hybrid", "Hybrid getflag success");
  }

  public static Object convert(String str) {
    if (str == null || str.trim().equals("")) {
      return null;
    }

    str = str.trim();
    if ("true".equalsIgnoreCase(str) || "false".equalsIgnoreCase(str)) {
      return Boolean.valueOf(str);
    } else if (str.matches(LONG_PATTERN)) {
      return Long.valueOf(str);
    } else if (str.matches(DOUBLE_PATTERN)) {
      return Double.valueOf(str);
    } else {
      return str;
    }
  }
}
