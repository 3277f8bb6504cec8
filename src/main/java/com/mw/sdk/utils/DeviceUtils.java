/*
 * Supplies device identifiers and descriptive strings for the SDK. getImei prefers the telephony
 * device id and otherwise falls back to a generated 32-hex-digit id. It tries getUuid first, which
 * persists the id to a file on external storage, then getUuidFromPreferences, which persists it to
 * SharedPreferences. Both fallbacks share cachedUuid, so whichever fills it first decides what the
 * other returns for the rest of the process.
 */
package com.mw.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.mw.sdk.log.MwLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUtils {
    /**
     * Process-wide cache of the id; once non-empty, getUuid and getUuidFromPreferences return it
     * without touching the file or preferences again.
     */
    protected static String cachedUuid;

    /**
     * Returns the first non-empty value of the telephony device id, getUuid,
     * getUuidFromPreferences and finally the literal "empty imei".
     */
    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String deviceId = "";
        // Any exception here, such as a missing permission or a null manager, is swallowed and
        // leaves deviceId empty, so the fallback chain continues.
        try {
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception ignored) {
        }

        // 无imei的情况，获取生成的uuid
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getUuid(context);
        }

        // 从SharedPreferences中获取保存的uuid
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getUuidFromPreferences(context);
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "empty imei";
        }

        return deviceId;
    }

    /**
     * 获取手机型号
     */
    public static String getPhoneModel() {
        // For example, brand "google" and model "Pixel 5" give "google_Pixel 5", while the log
        // shows them separated by a space.
        String phoneBrand = Build.BRAND;
        String phoneModel = Build.MODEL;
        MwLogger.log("GUtils", "手机型号：" + phoneBrand + " " + phoneModel);
        return phoneBrand + "_" + phoneModel;
    }

    public static String getOsVersion() {
        MwLogger.log("GUtils", "操作系统:Android" + Build.VERSION.RELEASE);
        // No separator is added, so release "13" gives "Android13".
        return "Android" + Build.VERSION.RELEASE;
    }



    /**
     * Reads the id from the external-storage file on the first call. If that yields null (storage
     * not mounted) or empty, it generates a new id and writes it back.
     */
    public static String getUuid(Context context) {
        if (TextUtils.isEmpty(cachedUuid)) {
            String id = readUuidFromSdcard();
            if (!TextUtils.isEmpty(id)) {
                Log.d("MWSDK", "do readUUID id != null &id=" + id);
                cachedUuid = id;
            } else {
                Log.d("MWSDK", "do readUUID id == null");

                String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
                try {
                    // The random UUID prefix makes each generated value unique, so it cannot be
                    // reproduced from ANDROID_ID alone; only persistence keeps it stable.
                    String uuidStr = UUID.randomUUID() + androidId;
                    Log.d("MWSDK", "do readUUID mUuud == " + uuidStr);
                    // nameUUIDFromBytes hashes the string into a name-based UUID; dropping the
                    // four dashes turns its 36 characters into 32 hex digits.
                    cachedUuid = UUID.nameUUIDFromBytes(uuidStr.getBytes("utf8"))
                            .toString().replaceAll("-", "");
                } catch (UnsupportedEncodingException e) {
                    cachedUuid = UUID.randomUUID().toString().replaceAll("-", "");
                }
                Log.d("MWSDK", "do saveUUID= " + cachedUuid.toString());
                // Write failures are only printed, so the id may then live only in cachedUuid
                // until the process ends.
                saveUuidToSdcard(cachedUuid);
            }
        }

        Log.d("MWSDK", "The mUUID " + cachedUuid);
        return cachedUuid;
    }

    /**
     * Uses the same generate-and-persist scheme as getUuid, but stores the id under key
     * "device_id" in the private preferences file "device_id".
     */
    public static String getUuidFromPreferences(Context context) {
        try {
            if (TextUtils.isEmpty(cachedUuid)) {
                SharedPreferences pref = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
                String id = pref.getString("device_id", null);

                if (!TextUtils.isEmpty(id)) {
                    Log.d("MWSDK", "do readUUID id != null &id=" + id);
                    cachedUuid = id;
                } else {
                    Log.d("MWSDK", "do readUUID id == null");
                    final String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
                    try {
                        String uuidStr = UUID.randomUUID() + androidId;
                        Log.d("MWSDK", "do readUUID mUuud == " + uuidStr);
                        cachedUuid = UUID.nameUUIDFromBytes(uuidStr.getBytes("utf8"))
                                .toString().replaceAll("-", "");
                    } catch (UnsupportedEncodingException e) {
                        cachedUuid = UUID.randomUUID().toString().replaceAll("-", "");
                    }
                    // commit writes synchronously, so the id is stored before the method returns.
                    pref.edit().putString("device_id", cachedUuid).commit();
                }
            }
        } catch (Exception e) {
            // Any failure caches the non-empty marker "empty uuid", which getUuid then also
            // returns in this process.
            cachedUuid = "empty uuid";
        }

        return cachedUuid;
    }

    /**
     * Overwrites examplesdk/devices/device_id.txt under external storage, creating folders and
     * file as needed. It does nothing if storage is unmounted; I/O errors are printed, not thrown.
     */
    public static void saveUuidToSdcard(String uuid) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File uuidDir = new File(basePath, "examplesdk/devices");
        if (!uuidDir.exists()) {
            uuidDir.mkdirs();
        }
        File idFile = new File(uuidDir, "device_id.txt");
        if (!idFile.exists()) {
            try {
                idFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileWriter fw = null;
        try {
            fw = new FileWriter(idFile);
            fw.write(uuid);
            fw.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when storage is unmounted, and "" when the file was missing (it is then created
     * empty) or reading fails. Otherwise it returns all lines joined without separators.
     */
    public static String readUuidFromSdcard() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        String basePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        File uuidDir = new File(basePath, "examplesdk/devices");
        if (!uuidDir.exists()) {
            uuidDir.mkdirs();
        }
        File idFile = new File(uuidDir, "device_id.txt");

        if (!idFile.exists()) {
            try {
                idFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        FileReader fileReader;
        BufferedReader bfReader = null;
        try {
            fileReader = new FileReader(idFile);
            StringBuilder builder = new StringBuilder();
            bfReader = new BufferedReader(fileReader);
            String body;
            while ((body = bfReader.readLine()) != null) {
                builder.append(body);
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bfReader != null) {
                try {
                    bfReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }
}
