/*
 * Builds a device report screen entirely in code, with no layout file: a scroll view holding one
 * text view, with a refresh button below it. The view setup and every button tap both call
 * loadInfo. loadInfo reads battery data from the sticky battery broadcast, memory from
 * ActivityManager, storage from StatFs on the data directory and uptime from the boot clock, then
 * writes one formatted text block into the shared text view. tvInfo must exist before loadInfo
 * runs, and onCreateView creates it before its first call.
 */
package com.ZalleNex.Testinger;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;

public class SystemFragment extends Fragment {

    /**
     * Assigned in onCreateView and rewritten in full by every loadInfo call, which dereferences it
     * without a null check.
     */
    private TextView tvInfo;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 40);

        ScrollView scrollView = new ScrollView(requireContext());
        // Height 0 with weight 1 gives the scroll view all vertical space the button leaves, so
        // the button stays on screen while long text scrolls.
        scrollView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0,
                        1f
                )
        );

        tvInfo = new TextView(requireContext());
        tvInfo.setTextSize(15);
        tvInfo.setPadding(0, 0, 0, 20);

        scrollView.addView(tvInfo);

        Button btnRefresh = new Button(requireContext());
        btnRefresh.setText("Yenile");

        btnRefresh.setOnClickListener(v -> loadInfo());

        LinearLayout.LayoutParams btnParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

        btnParams.setMargins(0, 20, 0, 0);
        btnRefresh.setLayoutParams(btnParams);

        layout.addView(scrollView);
        layout.addView(btnRefresh);

        // Runs after tvInfo is created and added, so the first display is already filled in.
        loadInfo();

        return layout;
    }

    private void loadInfo() {

        // BATARYA BİLGİLERİ
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver subscribes to nothing and just returns the last sticky
        // battery intent, or null, so there is nothing to unregister later.
        Intent batteryStatus = requireContext().registerReceiver(null, filter);

        // Each extra falls back to -1 or 0 when no intent came back, and the level is shown
        // exactly as the extra gives it.
        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int temperature = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) : 0;
        int voltage = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) : 0;
        int health = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, -1) : -1;
        String technology = batteryStatus != null ? batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) : "Bilinmiyor";

        // Any health code other than the five matched below, including the -1 fallback, keeps this
        // unknown text.
        String healthStatus = "Bilinmiyor";
        if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
            healthStatus = "İyi (Sağlıklı)";
        } else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
            healthStatus = "Aşırı Isınma Var";
        } else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
            healthStatus = "Kötü, değişmeli";
        } else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
            healthStatus = "Yüksek Voltaj Durumunda";
        } else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
            healthStatus = "Arızalı, kontrol edilmesi gerekir.";
        }

        // RAM BİLGİLERİ
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager =
                (ActivityManager) requireContext().getSystemService(Context.ACTIVITY_SERVICE);

        // Without the service, memoryInfo keeps its zero defaults, so all three RAM figures show
        // 0.
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }

        // Integer division by 1024*1024 truncates to whole MB, for example 3,900,000,000 bytes
        // becomes 3719. Used RAM is then derived from the two truncated values.
        long totalRam = memoryInfo.totalMem / 1048576L;
        long availRam = memoryInfo.availMem / 1048576L;
        long usedRam = totalRam - availRam;

        // DEPOLAMA BİLGİLERİ
        File dataDir = Environment.getDataDirectory();
        // Measures the internal data partition, and used space is total minus the bytes available
        // to apps.
        StatFs statFs = new StatFs(dataDir.getPath());

        long totalStorage = statFs.getTotalBytes();
        long freeStorage = statFs.getAvailableBytes();
        long usedStorage = totalStorage - freeStorage;

        // Floating division keeps fractions, which the report later rounds to two decimals.
        double totalGB = totalStorage / (1024.0 * 1024.0 * 1024.0);
        double freeGB = freeStorage / (1024.0 * 1024.0 * 1024.0);
        double usedGB = usedStorage / (1024.0 * 1024.0 * 1024.0);

        // SİSTEM ÇALIŞMA SÜRESİ
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // elapsedRealtime counts milliseconds since boot, including deep sleep. For example,
        // 200,000,000 ms gives 200,000 s, then 3333 min, then 55 h, which shows as 2 days 7 hours
        // with minutes dropped.
        long seconds = elapsedRealtime / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long uptimeHours = hours % 24;
        long uptimeDays = hours / 24;

        // The day part is omitted below 24 hours, so the text reads only hours, for example "7
        // saat".
        String uptimeText = (uptimeDays > 0 ? uptimeDays + " gün " : "") + uptimeHours + " saat";

        
        // Temperature arrives in tenths of a degree Celsius, so 315 shows as 31.5. String.format
        // uses the default locale, so the decimal separator follows the device. SUPPORTED_ABIS[0]
        // is the device's most preferred ABI.
        String info =
                "Cihaz Bilgileri\n" +
                "Model: " + Build.MANUFACTURER + " " + Build.MODEL + "\n" +
                "Donanım: " + Build.BOARD + "\n" +
                "Android Sürümü: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")\n" +
                "İşlemci Mimarisi: " + Build.SUPPORTED_ABIS[0] + "\n" +
                "Sistem Açık Kalma Süresi: " + uptimeText + "\n\n" +

                "Batarya Bilgileri\n" +
                "Şarj Seviyesi: %" + level + "\n" +
                "Batarya Sağlığı: " + healthStatus + "\n" +
                "Batarya Teknolojisi: " + technology + "\n" +
                "Sıcaklık: " + (temperature / 10.0) + " °C\n" +
                "Voltaj: " + voltage + " mV\n\n" +

                "RAM Bilgileri\n" +
                "Toplam RAM: " + totalRam + " MB\n" +
                "Kullanılan RAM: " + usedRam + " MB\n" +
                "Kullanılabilir Alan: " + availRam + " MB\n\n" +

                "Depolama Bilgileri\n" +
                "Toplam Alan: " + String.format("%.2f", totalGB) + " GB\n" +
                "Kullanılan Alan: " + String.format("%.2f", usedGB) + " GB\n" +
                "Kalan Boş Alan: " + String.format("%.2f", freeGB) + " GB";

        // Replaces the whole text each time, so a refresh reflects freshly read values only.
        tvInfo.setText(info);
    }
}
