/*
 * Tests how OaidManager picks an ID provider from the manufacturer and when it caches the ID. A
 * test ContentProvider, registered under a vendor authority, stands in for the vendor's ID source
 * and answers both the query and the call style. reset clears OaidManager's static provider and
 * cached ID and restores the provider's reply before and after every test. The init helper sets
 * Build.MANUFACTURER, runs OaidManager.init and returns the chosen provider's class name without
 * its OaidProvider suffix.
 */
package com.galrotor.component.deviceinfo.oaid.sq;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.galrotor.component.deviceinfo.oaid.OaidProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OaidManagerTest {

    /** Answers as the vendors document: a row only for the OAID path or the "oaid" argument, and the nubia call. */
    public static class VendorIdProvider extends ContentProvider {
        /**
         * Static so a test can change what every registered instance answers; reset puts it back
         * to A1.
         */
        static String oaid = "A1";

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            // Null selection arguments count as none, so a query gets a row only if its path ends
            // in /OAID or one argument equals "oaid".
            if (!uri.getPath().endsWith("/OAID") && !Arrays.asList(args == null ? new String[0] : args).contains("oaid")) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"code", "value"});
            // A code column of 0 sits beside the ID in the value column.
            cursor.addRow(new Object[]{0, oaid});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle bundle = new Bundle();
            // The code is 0 only for the method name getOAID; any other method gets 1 while still
            // carrying the ID, so a caller has to check the code.
            bundle.putInt("code", "getOAID".equals(method) ? 0 : 1);
            bundle.putString("id", oaid);
            return bundle;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    @After
    public void reset() {
        ReflectionHelpers.setStaticField(OaidManager.class, "oaidImpl", null);
        ReflectionHelpers.setStaticField(OaidManager.class, "oaid", null);
        VendorIdProvider.oaid = "A1";
    }

    private static String init(String manufacturer) {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        OaidManager.init(RuntimeEnvironment.getApplication());
        OaidProvider impl = ReflectionHelpers.getStaticField(OaidManager.class, "oaidImpl");
        // For example DefaultOaidProvider becomes Default.
        return impl.getClass().getSimpleName().replace("OaidProvider", "");
    }

    @Test
    public void initPicksProviderByManufacturer() {
        // The spellings mix upper, lower and capitalised forms, two manufacturers share one
        // provider, and a manufacturer with no match falls back to Default.
        String[][] cases = {{"HUAWEI", "Huawei"}, {"oppo", "Oppo"}, {"Xiaomi", "Xiaomi"}, {"vivo", "Vivo"},
                {"samsung", "Samsung"}, {"asus", "Asus"}, {"ZTE", "Freeme"}, {"LENOVO", "Lenovo"},
                {"Motorola", "Lenovo"}, {"nubia", "Nubia"}, {"HONOR", "Honor"}, {"Meizu", "Meizu"},
                {"Google", "Default"}};
        for (String[] c : cases) {
            assertEquals(c[0], c[1], init(c[0]));
        }
    }

    @Test
    public void getOaidCachesOnlyAnAnswer() {
        // With no provider yet, the getter returns the empty string, not null.
        assertEquals("", OaidManager.getOAID()); // before init
        init("vivo");
        assertEquals("", OaidManager.getOAID()); // the device has no vendor provider
        Robolectric.setupContentProvider(VendorIdProvider.class, "com.vivo.vms.IdProvider");
        assertEquals("A1", OaidManager.getOAID());
        // The empty answer above was not cached, but A1 was, so later calls keep A1 even though
        // the provider now answers B2.
        VendorIdProvider.oaid = "B2";
        assertEquals("A1", OaidManager.getOAID());
        // A second init swaps the provider but keeps the cached ID.
        init("Google");
        assertEquals("A1", OaidManager.getOAID());
    }

    @Test
    public void systemSourceVendorsReadTheirSource() {
        String[][] vendors = {{"meizu", "com.meizu.flyme.openidsdk"}, {"nubia", "cn.nubia.identity"}};
        for (String[] v : vendors) {
            // Each vendor starts from an uninitialised manager and the default reply.
            reset();
            init(v[0]);
            assertEquals("", OaidManager.getOAID());
            Robolectric.setupContentProvider(VendorIdProvider.class, v[1]);
            assertEquals(v[0], "A1", OaidManager.getOAID());
        }
        reset();
        init("honor");
        assertEquals("", OaidManager.getOAID());
        // The last vendor reads the ID from a global system setting rather than a provider, so
        // writing that setting is enough.
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "oaid", "H3");
        assertEquals("H3", OaidManager.getOAID());
    }
}
