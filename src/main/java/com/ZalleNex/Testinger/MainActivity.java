/*
 * Hosts five test screens in a swipeable pager with matching tabs. When the activity starts, it
 * walks through a list of runtime permissions and asks for each one that is not yet granted. The
 * pager's page count and the tab labels both come from tabTitles. The permission flow is a chain:
 * checkAndRequestPermissions looks at the entry at permissionIndex, and every outcome moves the
 * index on and calls it again until the list is used up. Those outcomes are: already granted,
 * declined in the dialog, or a system result with request code 100.
 */
package com.ZalleNex.Testinger;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class MainActivity extends AppCompatActivity {

    /**
     * The order must match the positions in createFragment. The length sets how many pages the
     * pager has.
     */
    private final String[] tabTitles = new String[]{
            "LED ve Titreşim",
            "Ses ve Hoparlör",
            "Işık Sensörü",
            "Manyetik Sensör",
            "Sistem ve Batarya Bilgisi"
    };

    private final String[] requiredPermissions = {
            Manifest.permission.CAMERA
    };
    /**
     * This index only grows. A freshly created activity starts it at 0, so the walk begins again
     * with the first permission.
     */
    private int permissionIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager2 viewPager = findViewById(R.id.viewPager);

        // UI için ViewPager adaptörüne sahip
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // getItemCount returns 5, so only positions 0–4 occur. The default falls back to
                // the strobe screen.
                switch (position) {
                    case 0: return new StrobeFragment();
                    case 1: return new AudioFragment();
                    case 2: return new LightFragment();
                    case 3: return new MagneticFragment();
                    case 4: return new SystemFragment();
                    default: return new StrobeFragment();
                }
            }

            @Override
            public int getItemCount() {
                return tabTitles.length;
            }
        });

        // attach links the tabs to the pager, so selecting a tab and swiping stay in sync, and it
        // labels each tab from tabTitles.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(tabTitles[position])).attach();

        checkAndRequestPermissions();
    }

    private void checkAndRequestPermissions() {
        // Recursion stops once the index reaches the array length. With one permission, the chain
        // makes at most two calls.
        if (permissionIndex < requiredPermissions.length) {
            String permission = requiredPermissions[permissionIndex];
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // The explanation dialog comes first, and the system prompt appears only if the
                // user taps the positive button.
                showCustomRationaleDialog(permission);
            } else {
                permissionIndex++;
                checkAndRequestPermissions();
            }
        }
    }

    private void showCustomRationaleDialog(String permission) {
        String message = "Testinger'in flaş modülünü düzgün çalıştırabilmesi için Kamera iznine ihtiyacı vardır. Kamera izni, başka hiçbir amaç için kullanılmayacaktır.";

        // Because the dialog is not cancelable, the user must pick a button, and each button
        // continues the chain.
        new AlertDialog.Builder(this)
                .setTitle("İzin Gerekli")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("İzin Ver", (dialog, which) -> {
                    dialog.dismiss();
                    // Request code 100 must match the check in onRequestPermissionsResult, or the
                    // chain will not continue after the system prompt.
                    ActivityCompat.requestPermissions(this, new String[]{permission}, 100);
                })
                .setNegativeButton("İzin Verme", (dialog, which) -> {
                    dialog.dismiss();
                    permissionIndex++;
                    checkAndRequestPermissions(); // Sıradaki izni sormaya devam eder
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // The index advances whether or not the permission was granted, because grantResults
            // is not inspected.
            permissionIndex++;
            checkAndRequestPermissions();
        }
    }
}
