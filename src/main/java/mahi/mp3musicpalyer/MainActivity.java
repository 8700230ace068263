/*
 * Sets up the app's single screen: it initialises the image loader and the flag store, binds to
 * the music service, and shows the Songs and Albums tabs once external storage may be read, asking
 * for the permission first when it is missing. showTabs builds the tabs and runs either straight
 * from onCreate or from the permission callback. A Back press goes first to the fragment in
 * main_container. The binding made in onCreate is released in onDestroy. panelLayout and store are
 * static, so other classes reach them without holding the activity.
 */
package mahi.mp3musicpalyer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import mahi.mp3musicpalyer.fragment.AlbumFragment;
import mahi.mp3musicpalyer.fragment.IOnBackPressed;
import mahi.mp3musicpalyer.fragment.SongFragment;
import mahi.mp3musicpalyer.music.PlayerService;
import mahi.mp3musicpalyer.util.Store;

/**
 * The lists in two tabs, Songs and Albums, over the player controls of the sliding panel.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Both statics are reassigned on every onCreate, so the activity created last owns the panel
     * and store that other code sees.
     */
    public static SlidingUpPanelLayout panelLayout;
    public static Store store;
    private static final int REQUEST_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapters' displayImage throws until the loader is initialised.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        // Rebuilt on each onCreate; the flags live in SharedPreferences, so a new Store still
        // reads the earlier values.
        store = new Store(this);
        setContentView(R.layout.activity_main);
        panelLayout = findViewById(R.id.sliding_layout);
        // Binding happens before the permission check and whatever its result.
        PlayerService.bindToService(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            showTabs();
        } else {
            // Until onRequestPermissionsResult sees a grant, the pager has no adapter; on a denial
            // showTabs never runs for this activity.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, READ_EXTERNAL_STORAGE, decides. A cancelled request gives an
        // empty array, and then nothing is shown.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showTabs();
        }
    }

    private void showTabs() {
        ViewPager pager = findViewById(R.id.pager);
        // FragmentPagerAdapter calls getItem only for a page that has no fragment yet, so a new
        // instance on each call is what it expects.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new SongFragment() : new AlbumFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.songs : R.string.albums);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    /**
     * The album details answer true: Back then takes them off, and the album grid shows again.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Pops only when the fragment claims the press; otherwise the default handling runs, which
        // may finish the activity.
        if (fragment instanceof IOnBackPressed && ((IOnBackPressed) fragment).onBackPressed()) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * MusicService saves the queue when it is unbound.
     */
    @Override
    protected void onDestroy() {
        // This only unbinds. bindToService also started the service, so the service can keep
        // running after the activity is gone.
        PlayerService.unbindFromService(this);
        super.onDestroy();
    }
}
