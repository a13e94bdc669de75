/*
 * Picks a vendor-specific OAID provider from the device manufacturer and then fetches the
 * identifier lazily, caching it in static state. init must run before getOAID. If it has not,
 * calling the null provider throws a NullPointerException, which the catch absorbs, and an empty
 * string is returned. A failed or null lookup leaves the cache null, so the next getOAID call asks
 * the provider again. Running init again swaps the provider but keeps any OAID already cached.
 */
package com.galrotor.component.deviceinfo.oaid.sq;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.galrotor.component.deviceinfo.oaid.AsusOaidProvider;
import com.galrotor.component.deviceinfo.oaid.DefaultOaidProvider;
import com.galrotor.component.deviceinfo.oaid.FreemeOaidProvider;
import com.galrotor.component.deviceinfo.oaid.HonorOaidProvider;
import com.galrotor.component.deviceinfo.oaid.HuaweiOaidProvider;
import com.galrotor.component.deviceinfo.oaid.LenovoOaidProvider;
import com.galrotor.component.deviceinfo.oaid.MeizuOaidProvider;
import com.galrotor.component.deviceinfo.oaid.NubiaOaidProvider;
import com.galrotor.component.deviceinfo.oaid.OaidProvider;
import com.galrotor.component.deviceinfo.oaid.OppoOaidProvider;
import com.galrotor.component.deviceinfo.oaid.SamsungOaidProvider;
import com.galrotor.component.deviceinfo.oaid.VivoOaidProvider;
import com.galrotor.component.deviceinfo.oaid.XiaomiOaidProvider;

/**
 * 获取OAID_SDK入口
 *
 */
public final class OaidManager {

    /**
     * Set only by init and read by getOAID. Each init call replaces it.
     */
    private static OaidProvider oaidImpl;

    /**
     * Stays null until a lookup returns a non-null value. After that, every call returns this copy
     * without asking the provider again.
     */
    private static String oaid;

    /**
     * 获取oaid
     *
     * @return oaid
     */
    public static String getOAID() {
        // Only a null cache triggers a lookup, so both failures and null results are retried on
        // the next call.
        if (oaid == null) {
            long current = System.currentTimeMillis();
            // 获取oaid要同步调用厂商api，会阻塞调用线程，请不要在主线程中调用
            try {
                // Any exception from the vendor call is caught, which leaves oaid null.
                oaid = oaidImpl.getOaid();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The elapsed time is logged whether the lookup succeeded or failed.
            Log.i("DeviceInfo", "get OAID cost: " + (System.currentTimeMillis() - current) + "ms");
        }
        String result = oaid;
        // Callers never receive null: a missing identifier comes back as an empty string.
        return result == null ? "" : result;
    }


    /**
     * 根据手机厂商选择获取oaid的实现
     *
     * @param applicationContext context
     */
    public static void init(Context applicationContext) {
        // Lowercased so the switch can match its lowercase labels, e.g. "Xiaomi" becomes "xiaomi".
        // Build.BRAND is only logged and plays no part in the choice.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String brand = Build.BRAND;
        Log.i("DeviceInfo", "current phone manufacturer：" + manufacturer + ", brand：" + brand);
        // Several labels share one provider, e.g. "oneplus" falls through to the OppoOaidProvider
        // case and "motorola" to LenovoOaidProvider.
        switch (manufacturer) {
            case "huawei":
                oaidImpl = new HuaweiOaidProvider(applicationContext);
                break;
            case "oneplus":
            case "oppo":
                oaidImpl = new OppoOaidProvider(applicationContext);
                break;
            case "xiaomi":
            case "redmi":
            case "blackshark":
                oaidImpl = new XiaomiOaidProvider(applicationContext);
                break;
            case "vivo":
                oaidImpl = new VivoOaidProvider(applicationContext);
                break;
            case "samsung":
                oaidImpl = new SamsungOaidProvider(applicationContext);
                break;
            case "asus":
                oaidImpl = new AsusOaidProvider(applicationContext);
                break;
            case "ssui":
            case "zte":
            case "freemeos":
                oaidImpl = new FreemeOaidProvider(applicationContext);
                break;
            case "lenovo":
            case "motorola":
                oaidImpl = new LenovoOaidProvider(applicationContext);
                break;
            case "nubia":
                oaidImpl = new NubiaOaidProvider(applicationContext);
                break;
            case "honor":
                oaidImpl = new HonorOaidProvider(applicationContext);
                break;
            case "meizu":
                oaidImpl = new MeizuOaidProvider(applicationContext);
                break;
            // Any manufacturer not listed gets DefaultOaidProvider, so getOAID always has a
            // provider after init.
            default:
                Log.w("DeviceInfo", "the phone " + Build.MODEL + " not support get OAID! use default!");
                oaidImpl = new DefaultOaidProvider(applicationContext);
                break;
        }
    }
}
