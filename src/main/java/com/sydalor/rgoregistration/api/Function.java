/*
 * Shared helpers for the app: blocking HTTP GET and form POST calls through OkHttp, a signature
 * that adds an MD5 "token" field to every non-empty POST form, string storage in one private
 * SharedPreferences file, and a network check. The POST methods pass the form values to findMD5,
 * which lower-cases, sorts, joins and suffixes them before md5 turns the digest into hex. The
 * request methods block the calling thread, so on Android they must run off the UI thread. Network
 * failures are not thrown; they come back as a fixed error text in place of the response body.
 */
package com.sydalor.rgoregistration.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Function {
    /**
     * Compared case-insensitively with the "version" string from the server; a mismatch makes the
     * authorization screen show the update message.
     */
    public final static String CONST_CURRENT_VERSION = "3";

    /**
     * Name of the SharedPreferences file used by setStringResource and getStringResource, not a
     * key stored inside it.
     */
    public static final String ADD_CARD_KEY_SETTINGS = "add_card_key_settings";
    /**
     * Holds "true" once authorization has succeeded; the start screen reads it to go straight to
     * the events screen.
     */
    public static final String ADD_CARD_KEY_FIRST_START = "add_card_key_first_start";
    public static final String ADD_CARD_KEY_EVENT = "add_card_key_event";
    public static final String ADD_CARD_KEY_WORKER_NAME = "add_card_key_worker_name";
    public static final String ADD_CARD_KEY_TESTDRIVE = "add_card_key_testdrive";
    public final static String KEY_CHOOSE_CARS = "add_card_key_choose_cars";
    public final static String KEY_NAME = "add_card_key_name";
    public final static String KEY_LASTNAME = "add_card_key_lastname";
    public final static String KEY_PATRONYMIC = "add_card_key_patronymic";
    public final static String KEY_GENDER = "add_card_key_gender";
    public final static String KEY_BIRTHDAY = "add_card_key_birthday";
    public final static String KEY_BIRTHDAY_SEND = "add_card_key_birthday_send";
    public final static String KEY_PHONE = "add_card_key_phone";
    public final static String KEY_EMAIL = "add_card_key_email";
    public final static String KEY_CARD = "add_card_key_card";

    @SuppressLint("LongLogTag")
    public String getRequest(String query) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A new client with 60-second connect, read and write timeouts is built on each call, so
        // one stalled phase can hold the calling thread for about a minute.
        builder.connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();
        Request request = new Request.Builder()
                .url(query)
                .get()
                .build();
        try {
            // execute() blocks until the response arrives; an I/O error, or a missing body, ends
            // in the catch below.
            Response response = okHttpClient.newCall(request).execute();
            // Возвращение результата
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            // Возвращение результата
            return "Ошибка выполнения гет запроса";
        }
    }

    @SuppressLint("LongLogTag")
    public String postRequest(String query, ArrayList<Param> value) {
        // Only the values are signed, in input order; field names take no part in the token.
        ArrayList<String> md5Param = new ArrayList<>();

        for (int i = 0; i < value.size(); i++) {
            md5Param.add(value.get(i).value);
        }

        RequestBody formBody;
        FormBody.Builder builder = new FormBody.Builder();

        // Each pair is added in order, and the "token" field is appended after the last one, so an
        // empty list builds a form with no fields and no token.
        for (int i = 0; i < value.size(); i++) {
            builder.add(value.get(i).name, value.get(i).value);
            if (i == value.size() - 1) {
                // Add token
                builder.add("token", findMD5(md5Param));

            }
        }

        formBody = builder.build();

        OkHttpClient.Builder builderClient = new OkHttpClient.Builder();
        builderClient.connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builderClient.build();
        Request request = new Request.Builder()
                .url(query)
                .post(formBody)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();

            // Возвращение результата
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            // Возвращение результата
            return "Ошибка выполнения пост запроса";
        }
    }

    @SuppressLint("LongLogTag")
    public String postRequestWithHeader(String query, ArrayList<Param> value, String token) {
        ArrayList<String> md5Param = new ArrayList<>();

        for (int i = 0; i < value.size(); i++) {
            md5Param.add(value.get(i).value);
        }

        RequestBody formBody;
        FormBody.Builder builder = new FormBody.Builder();

        for (int i = 0; i < value.size(); i++) {
            builder.add(value.get(i).name, value.get(i).value);
            if (i == value.size() - 1) {
                // Add token
                builder.add("token", findMD5(md5Param));
            }
        }

        formBody = builder.build();

        OkHttpClient.Builder builderClient = new OkHttpClient.Builder();
        builderClient.connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builderClient.build();
        // Same form and token as postRequest, plus an Authorization header carrying the given
        // bearer token, which is separate from the MD5 form field.
        Request request = new Request.Builder()
                .url(query)
                .header("Authorization", "Bearer " + token)
                .post(formBody)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();

            // Возвращение результата
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            // Возвращение результата
            return "Ошибка выполнения пост запроса";
        }
    }

    public void setStringResource(Context context, String key, String value) {
        SharedPreferences.Editor editor;
        // MODE_PRIVATE limits the file to this app; apply() writes to disk in the background while
        // the new value is visible to getStringResource at once.
        SharedPreferences sharedPref = context.getSharedPreferences(ADD_CARD_KEY_SETTINGS, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getStringResource(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(ADD_CARD_KEY_SETTINGS, Context.MODE_PRIVATE);
        // A missing key gives the string "false", never null, so callers can compare with "true"
        // using equals without a null check.
        return sharedPref.getString(key, "false");
    }

    public boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A network that is still connecting counts as online; no active network gives null and
        // therefore false.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    public String findMD5(ArrayList<String> parametersName) {
        // Lower-casing and sorting make the token independent of value order and case: ["B", "a"]
        // becomes "a", "b", then "ab+100500" before hashing, the same as for ["a", "b"].
        String[] md5S = new String[parametersName.size()];
        // Маленькие буквы
        for (int i = 0; i < parametersName.size(); i++) {
            md5S[i] = parametersName.get(i).toLowerCase();
        }
        // Упорядочить строки
        Arrays.sort(md5S);
        // Конкатенировать все строки
        StringBuilder builder = new StringBuilder();
        for (String md5: md5S) {
            builder.append(md5);
        }
        builder.append("+100500");
        // Найти MD5 хэш
        return md5(builder.toString());
    }

    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, UTF-8 on Android, so non-ASCII values
            // are hashed in that encoding.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps a signed byte into 0..255 so toHexString gives one or two
                // digits; byte -1 becomes "ff" and byte 10 becomes "a", padded to "0a" below,
                // giving 32 hex characters for the 16-byte digest.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when hashing throws, for example on a null input; the empty string then becomes
        // the token.
        return "";
    }
}
