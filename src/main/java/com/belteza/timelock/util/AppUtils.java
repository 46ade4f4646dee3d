/*
 * Stateless helpers: a device id cached in default preferences, relative-time labels from string
 * resources, character and phone-number checks, a time-salted uid, and intents or links for the
 * app store and a social page. getPhoneLocalId ties PrefsUtils to DeviceIdUtils, and generateUid
 * builds on it.
 */
package com.belteza.timelock.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.belteza.wishtime.R;

import java.lang.Character.UnicodeBlock;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    public static String getPhoneLocalId(Context context) {
        // The id is cached under phone_local in the form Digests.encodeBytes produces and read
        // back through Digests.decode, so only a call that finds the cache empty reaches
        // DeviceIdUtils.getDeviceUid.
        String localId = PrefsUtils.getStringOrDefault(context, "phone_local", "");
        if (!TextUtils.isEmpty(localId)) {
            return Digests.decode(localId);
        }
        localId = DeviceIdUtils.getDeviceUid(context);
        if (!TextUtils.isEmpty(localId)) {
            PrefsUtils.putStringToDefaultPrefs(context, "phone_local", Digests.encodeBytes(localId.getBytes()));
        }
        return localId;
    }

    public static String formatTimeAgo(Context context, long mTime) {
        // Whole seconds elapsed since mTime; a time at or after now yields right_now.
        int mSecond = (int) ((Calendar.getInstance().getTimeInMillis() - mTime) / 1000);
        if (mSecond <= 0) {
            return context.getString(R.string.right_now);
        } else if (mSecond < 60) {
            return context.getString(R.string.second, mSecond);
        } else if (mSecond < 60 * 60) {
            return context.getString(R.string.minute, mSecond / 60);
        } else if (mSecond < 60 * 60 * 24) {
            return context.getString(R.string.hour, mSecond / (60 * 60));
        } else if (mSecond < 60 * 60 * 24 * 7) {
            // 100,000 seconds is under 7 days, so it reads as 100000 / 86400 = 1 day.
            return context.getString(R.string.day_, mSecond / (60 * 60 * 24));
        } else if (mSecond < 60 * 60 * 24 * 28) {
            return context.getString(R.string.week, mSecond / (60 * 60 * 24 * 7));
        } else if (mSecond < 60 * 60 * 24 * 7 * 52) {
            // Months count as 28 days and the cutoff is 52 weeks: 40 days is 3,456,000 seconds,
            // giving 3456000 / 2419200 = 1 month.
            return context.getString(R.string.month, mSecond / (60 * 60 * 24 * 28));
        } else {
            // Anything past 364 days shows an absolute timestamp in the default locale and time
            // zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(mTime));
        }
    }

    // True for control characters, surrogate halves and the 0xE000-0xFFFD range, except punctuation blocks
    public static boolean isEmojiChar(char ch) {
        // Punctuation blocks take precedence over the ranges below: fullwidth U+FF01 lies in
        // 0xE000-0xFFFD yet returns false.
        if (isCjkPunctuation(ch)) {
            return false;
        }
        return ((ch != 0x0) && (ch != 0x9) && (ch != 0xA) && (ch != 0xD)
                && ((ch < 0x20) || (ch > 0xD7FF))) || ((ch >= 0xE000) && (ch <= 0xFFFD))
                || ((ch >= 0x10000) && (ch <= 0x10FFFF));
    }

    public static boolean isValidPhoneNumber(String phoneNumber) {
        // Accepts exactly 11 digits starting with 1; a null argument makes matcher throw.
        Pattern p = Pattern.compile("^1[0-9]{10}$");
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    public static String generateUid(Context context) {
        // Prefixing the current milliseconds gives each call a different input to digest on the
        // same device.
        String sign = String.valueOf(System.currentTimeMillis()) + getPhoneLocalId(context);
        return Digests.digest(sign.getBytes());
    }

    public static boolean isCjkPunctuation(char ch) {
        UnicodeBlock ub = UnicodeBlock.of(ch);
        return (ub == UnicodeBlock.GENERAL_PUNCTUATION || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_FORMS || ub == UnicodeBlock.VERTICAL_FORMS);
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getMarketUrl(Context context) {
        final String appPackageName = context.getApplicationInfo().packageName;
        PackageManager pm = context.getApplicationContext().getPackageManager();
        // The market id is first tested for a handler and then returned as a string; with no
        // handler, the package's web store page is used.
        Uri uri = Uri.parse("market://details?id=" + appPackageName);

        Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
        // use the market link only when some app can open it

        if (intent.resolveActivity(pm) != null) {
            return "market://details?id=" + appPackageName;

        } else {
            return "https://play.google.com/store/apps/details?id=" + appPackageName;
        }
    }

    public static Intent getFacebookIntent(Context context) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        String pageUrl = "https://www.facebook.com/ExamplePage/";
        Uri uri = Uri.parse(pageUrl);
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    "com.facebook.katana", 0);
            // The app-specific scheme is used only when that package is installed and enabled; a
            // missing package lands in the catch and keeps the web page URL.
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + pageUrl);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
