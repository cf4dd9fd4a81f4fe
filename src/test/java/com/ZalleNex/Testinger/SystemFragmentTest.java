/*
 * Tests the system page's text, which lists device, uptime, battery, RAM and storage lines. Setup
 * posts a sticky battery broadcast, sets the ActivityManager memory figures and registers storage
 * stats for the data directory, all before the page is shown. The page reads these values when it
 * is first shown and again when its refresh button is clicked. shown reads the text inside the
 * scroll view, and refreshed clicks the button first.
 */
package com.ZalleNex.Testinger;

import static com.ZalleNex.Testinger.MainActivityTest.child;
import static com.ZalleNex.Testinger.MainActivityTest.showTab;
import static com.ZalleNex.Testinger.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SystemFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Fragment page;

    /**
     * Sent sticky, so the page can read the latest battery state at any time, and each call
     * replaces the one before. Temperature is in tenths of a degree, so 312 shows as 31.2 °C.
     */
    private void battery(int level, int health) {
        Intent status = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        context.sendStickyBroadcast(status);
    }

    private String refreshed() {
        ((Button) child(page, 1)).performClick();
        return shown();
    }

    private String shown() {
        return ((TextView) ((ScrollView) child(page, 0)).getChildAt(0)).getText().toString();
    }

    @Before
    public void openSystemPage() {
        battery(80, BatteryManager.BATTERY_HEALTH_GOOD);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB total and 1 GiB free show as 4096 MB total, 1024 MB available and 3072 MB used.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // 64 GiB in 4096-byte blocks, 16 GiB of them free to apps.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 << 20, 20 << 20, 4 << 20);
        // Battery, memory and storage are all in place before the page is shown, because the first
        // text is read without a refresh.
        page = showTab(start(), 4);
    }

    @Test
    public void showsDeviceBatteryRamAndStorageAndRefreshes() {
        String info = shown();
        // Each expected line is checked with contains, so order and extra lines don't matter. The
        // device lines are built from Build fields, so they follow the runner's device.
        for (String line : new String[]{
                "Model: " + Build.MANUFACTURER + " " + Build.MODEL + "\n",
                "Donanım: " + Build.BOARD + "\n",
                "Android Sürümü: " + Build.VERSION.RELEASE + " (SDK 35)\n",
                "İşlemci Mimarisi: " + Build.SUPPORTED_ABIS[0] + "\n",
                "Sistem Açık Kalma Süresi: 0 saat\n",
                "Şarj Seviyesi: %80\n",
                "Batarya Sağlığı: İyi (Sağlıklı)\n",
                "Batarya Teknolojisi: Li-ion\n",
                "Sıcaklık: 31.2 °C\n",
                "Voltaj: 4100 mV\n",
                "Toplam RAM: 4096 MB\n",
                "Kullanılan RAM: 3072 MB\n",
                "Kullanılabilir Alan: 1024 MB\n",
                "Toplam Alan: 64.00 GB\n",
                "Kullanılan Alan: 48.00 GB\n",
                "Kalan Boş Alan: 16.00 GB"}) {
            assertTrue(line + " in " + info, info.contains(line));
        }

        battery(35, BatteryManager.BATTERY_HEALTH_GOOD);
        // Advancing 25 hours must show the uptime as 1 day and 1 hour. The new level and uptime
        // appear only after the refresh click.
        ShadowSystemClock.advanceBy(Duration.ofHours(25));
        info = refreshed();
        assertTrue(info, info.contains("Şarj Seviyesi: %35\n"));
        assertTrue(info, info.contains("Sistem Açık Kalma Süresi: 1 gün 1 saat\n"));
    }

    @Test
    public void eachBatteryHealthHasItsLabel() {
        int[] health = {BatteryManager.BATTERY_HEALTH_OVERHEAT, BatteryManager.BATTERY_HEALTH_DEAD,
                BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE,
                BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE, BatteryManager.BATTERY_HEALTH_COLD};
        String[] labels = {"Aşırı Isınma Var", "Kötü, değişmeli", "Yüksek Voltaj Durumunda",
                "Arızalı, kontrol edilmesi gerekir.", "Bilinmiyor"};
        // Each health code is sent in turn and read back after a refresh. BATTERY_HEALTH_COLD is
        // expected to show the "Bilinmiyor" label.
        for (int i = 0; i < health.length; i++) {
            battery(50, health[i]);
            String info = refreshed();
            assertTrue(info, info.contains("Batarya Sağlığı: " + labels[i] + "\n"));
        }
    }
}
