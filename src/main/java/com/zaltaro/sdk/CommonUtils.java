/*
 * Static helpers for the SDK: logging behind a switch, a check for whether a package is installed,
 * lookup of key=value settings from an assets file, and reads of device identifiers and the OS
 * release. getConfigValueByName fills one shared static map lazily through getConfigContent. The
 * first lookup that misses parses the file, and later hits are answered from memory.
 */
package com.zaltaro.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;

public class CommonUtils {

    /**
     * Created on the first config lookup and shared by every path passed in, so keys from
     * different asset files land in one map and a later file's entry overwrites an earlier one.
     */
    private static HashMap<String, String> SDK_CONFIG_MAP;
    /**
     * When true, showLog writes each message at error level under a fixed tag.
     */
    private static boolean isShowLog = true; //是否显示sdk log日志

    //显示log
    public static void showLog(String msg) {
        if (isShowLog) {
            Log.e("GKsdk", msg);
        }
    }

    /**
     * 是否已安装指定packageName的应用
     **/
    public static boolean isInstalledPackage(Context context, String packageName) {
        // A null or empty name returns false without querying the PackageManager.
        if (packageName == null || packageName.length() < 1) {
            return false;
        }
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, which falls
            // through to the false below.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

    /**
     * 要获取的配置项名称（配置文件在assets中）
     *
     * @param context    上下文
     * @param configName 要获取的配置名称
     * @param path       文件的路径（和assets文件夹的相对路径）
     * @return 配置文件中的值
     */
    public static String getConfigValueByName(Context context, String configName, String path) {
        if (SDK_CONFIG_MAP == null) {
            SDK_CONFIG_MAP = new HashMap<String, String>();
        }
        // Nothing marks a file as loaded, so a key the file lacks re-reads the asset on every call
        // and then yields null.
        if (!SDK_CONFIG_MAP.containsKey(configName)) {
            getConfigContent(context, path);
        }
        return SDK_CONFIG_MAP.get(configName);
    }

    //获取UUID 唯一识别码
    public static String getUUID(Context context) {
        String uuid = "";
        TelephonyManager telephonymanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonymanager != null) {
            try {
                // getDeviceId can throw, for example a SecurityException when the phone-state
                // permission is missing; the exception is swallowed and the empty string returned.
                uuid = telephonymanager.getDeviceId();
            } catch (Exception e) {
            }
        }
        return uuid;
    }

    //获取设备序列号
    public static String getIDFV() {
        String serialNumber = "";
        // Above API 25 the value comes from Build.SERIAL; at or below it, from the system property
        // read through the hidden SystemProperties class by reflection, where any failure leaves
        // the empty string.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            serialNumber = Build.SERIAL;
        } else {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                // get is a static method, so the Class object passed as receiver is ignored.
                serialNumber = (String) get.invoke(c, "ro.serialno");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return serialNumber;
    }

    //获取设备版本型号
    public static String getDeviceInfo() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取assets文件夹下面的参数列表文件的内容
     **/
    private static void getConfigContent(Context context, String path) {
        InputStream is = null;
        BufferedReader in = null;
        try {
            is = context.getAssets().open(path);
            in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            while ((line = in.readLine()) != null) {
                // Only lines with exactly one '=' are kept: "app_id=123" stores app_id -> 123,
                // while "a=b=c" (three parts) and "key=" (trailing empty part dropped, one part)
                // are skipped; spaces around keys and values are kept.
                String[] value = line.split("=");
                if (value.length == 2) {
                    SDK_CONFIG_MAP.put(value[0], value[1]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Youaisdk", "getConfigContent Error:" + e.getMessage());
        } finally {
            // Each close has its own try so a failure closing the stream still lets the reader be
            // closed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
