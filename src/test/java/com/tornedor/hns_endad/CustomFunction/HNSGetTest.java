/*
 * Covers the string codecs and device details used for request parameters. Base64, reversal, URL
 * coding and the set_co/get_co pair each round-trip. The device-tagged encoding needs the phone
 * permission. HNSGetDeviceInfo reads ids, numbers and versions through the telephony, package and
 * activity shadows.
 */
package com.tornedor.hns_endad.CustomFunction;

import static com.tornedor.hns_endad.HNSHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tornedor.hns_endad.First;
import com.tornedor.hns_endad.Service.HNSEndADService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HNSGetTest {

    private static ShadowTelephonyManager phone() {
        return shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void firstShowsItsToast() {
        new First().showMyToast(app(), app().getResources());
        assertEquals("테스트", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theParameterEncodingGoesBothWays() {
        assertEquals("aGVsbG8g64m07Iqk", HNSGet.getBase64encode("hello 뉴스"));
        assertEquals("hello 뉴스", HNSGet.getBase64decode("aGVsbG8g64m07Iqk"));
        // getReverse works character by character, so a Hangul letter moves whole: "뉴abc" becomes
        // "cba뉴".
        assertEquals("cba뉴", HNSGet.getReverse("뉴abc"));
        // A space becomes + and = becomes %3D, while each Hangul letter here turns into two
        // escaped bytes.
        assertEquals("%B4%BA%BD%BA+a%3D1", HNSGet.getURLEncode("뉴스 a=1"));
        assertEquals("뉴스 a=1", HNSGet.getURLDecode("%B4%BA%BD%BA+a%3D1"));
        // A last block one letter short of a whole one, whole blocks, a shorter last block
        for (String s : new String[] {"", "abcdefghijklm", "abcdefghijklmn", "abcdefghijklmnop"}) {
            String co = HNSGet.set_co(s);
            // set_co adds one character per block of up to seven. For example, 13 letters give 13
            // + 19/7 = 15, 14 letters give 16, and 16 letters give 16 + 22/7 = 19; the empty
            // string stays empty.
            assertEquals(s.length() + (s.length() + 6) / 7, co.length());
            assertEquals(s, HNSGet.get_co(co));
        }
    }

    @Test
    public void theDeviceEncodingNeedsThePhonePermission() {
        // Without READ_PHONE_STATE the whole result is empty, not just its device part.
        assertEquals("", HNSGet.getBase64EncodeReverse2("a=1", "api", app()));
        assertEquals("", HNSGet.getBase64encode("a=1", app()));

        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        phone().setDeviceId("355000111222333");
        String encoded = HNSGet.getBase64EncodeReverse2("sdk_key=HNS-DEMO-KEY&m=뉴스", "api", app());
        // The result is URL-encoded on the outside, so decoding takes that layer off first.
        String decoded = HNSGet.getBase64DecodeReverse2(HNSGet.getURLDecode(encoded));
        // The content comes back first, followed by a d= field, and the end carries the package
        // name and the device id set above.
        assertTrue(decoded, decoded.startsWith("sdk_key=HNS-DEMO-KEY&m=뉴스&d="));
        assertTrue(decoded, decoded.endsWith("&p=com.tornedor.hns_endad&d=355000111222333"));
    }

    @Test
    public void withoutAContextTheContentAloneIsEncoded() {
        // A null context leaves the content alone, so both encoder pairs round-trip it unchanged.
        assertEquals("a=뉴스", HNSGet.getBase64DecodeReverse(HNSGet.getURLDecode(HNSGet.getBase64EncodeReverse("a=뉴스", "api", null))));
        assertEquals("a=뉴스", HNSGet.getBase64DecodeReverse2(HNSGet.getURLDecode(HNSGet.getBase64EncodeReverse2("a=뉴스", "api", null))));
    }

    @Test
    public void deviceInfo() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        phone().setDeviceId("355000111222333");
        phone().setSimSerialNumber("8982");
        phone().setNetworkOperatorName("KT");
        phone().setLine1Number("+82 10 1234 5678");
        // Editing Robolectric's own PackageInfo makes the PackageManager report the version set
        // here.
        PackageInfo app = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        app.versionName = "2.1";
        app.versionCode = 21;
        HNSGetDeviceInfo info = new HNSGetDeviceInfo(app());

        assertEquals(36, info.getUUID().length());
        // 36 characters is the text form of a UUID, and a second instance reports the same one.
        assertEquals(info.getUUID(), new HNSGetDeviceInfo(app()).getUUID());
        assertEquals("355000111222333", info.getDeviceId());
        assertEquals("8982", info.getSimSerialNumber());
        assertEquals("KT", info.getNetworkOperator());
        // The +82 country code becomes a leading 0 and the spaces are dropped.
        assertEquals("01012345678", info.getHp());
        assertEquals(Build.BRAND + "/" + Build.MODEL, info.getDeviceInfo());
        assertEquals(Build.VERSION.SDK_INT, info.getApiLevel());
        assertEquals("2.1", info.getAppVersion());
        assertEquals(21, info.getAppVersionCode());
        assertTrue(info.getIp().isEmpty() || info.getIp().matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        // The address is either empty or a dotted IPv4 address, and never a loopback one.
        assertFalse(info.getIp().startsWith("127."));

        assertFalse(info.isMyServiceRunning(HNSEndADService.class));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), HNSEndADService.class);
        // isMyServiceRunning answers from the ActivityManager's list of running services, so
        // putting the service in that list flips the answer to true.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        assertTrue(info.isMyServiceRunning(HNSEndADService.class));
    }
}
