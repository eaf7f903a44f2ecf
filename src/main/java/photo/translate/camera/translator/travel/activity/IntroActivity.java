/*
 * Routes app launch: on the first run it clears the first-run flag and shows a one-page intro
 * whose button opens CameraTranslateActivity; on later runs it opens that activity directly for
 * purchasers and PremiumActivity otherwise. The flag is cleared before the intro is built, so the
 * intro is only shown once even if it is left early. Each path finishes this activity after
 * starting the next one.
 */
package photo.translate.camera.translator.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.sbp.PurchaseUtils;
import photo.translate.camera.translator.travel.utils.PreferenceUtils;

public class IntroActivity extends AppCompatActivity {
    protected ViewPager2 introPager;
    protected TabLayout sliding_tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is written before the UI exists, so leaving during the intro still skips it
        // next launch.
        if (PreferenceUtils.isFirstRun(this)) {
            PreferenceUtils.setFirstRun(this, false);
            initUI();
        }
        else
            runPayWallActivity();
    }

    protected void runMainActivity() {
        Intent intent = new Intent(this, CameraTranslateActivity.class);
        startActivity(intent);
        finish();
    }

    protected void runPayWallActivity() {
        if (PurchaseUtils.isAlreadyPurchasedSP(this)) {
            runMainActivity();
        } else {
            Intent intent = new Intent(this, PremiumActivity.class);
            // Marks the paywall launch as coming from startup; the activity is finished right
            // after.
            intent.putExtra("KEY_PREM_SHOWMAIN", true);
            startActivity(intent);
            finish();
        }
    }

    protected void initUI () {
        setContentView(R.layout.activity_intro_r);

        RelativeLayout cmdNext = findViewById(R.id.btnNext);
        final TextView btnNextTitle = findViewById(R.id.btnNextTitle);

        final TextView tvSlideTitle = findViewById(R.id.tvSlideTitle);
        final TextView tvSlideDesc = findViewById(R.id.tvSlideDesc);

        introPager = findViewById(R.id.introPager);
        sliding_tabs = findViewById(R.id.sliding_tabs);

        FragmentManager fm = getSupportFragmentManager();
        // The adapter holds a single image fragment, so position 0 is the only page.
        IntroPageAdapter adapter = new IntroPageAdapter(fm, getLifecycle());

        IntroImageFragment item1 = new IntroImageFragment(R.drawable.ic_intro_page1);
        adapter.addFragment(item1);

        // Keeps up to two pages on each side of the visible one alive.
        introPager.setOffscreenPageLimit(2);
        introPager.setAdapter(adapter);

        // The empty configurator leaves tabs untitled, so they act only as page indicators.
        TabLayoutMediator mediator = new TabLayoutMediator(sliding_tabs, introPager, true, (tab, position) -> {
        });

        mediator.attach();

        // Fills the title, description and button label for page 0 when it is selected.
        introPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                if (position == 0) {
                    btnNextTitle.setText(R.string.intro_finish);
                    tvSlideTitle.setText(R.string.intro_page1_title);
                    tvSlideDesc.setText(R.string.intro_page1_desc_r);
                }
            }
        });

        cmdNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With one page, the button always leads to the main screen.
                if (introPager.getCurrentItem() == 0) {
                    runMainActivity();
                }
            }
        });
    }

    /**
     * Serves fragments from a list filled before the adapter is set; createFragment returns the
     * stored instance at that position.
     */
    public static class IntroPageAdapter extends FragmentStateAdapter {

        private final ArrayList<Fragment> fragmentsList = new ArrayList<>();

        public IntroPageAdapter(FragmentManager supportFragmentManager, Lifecycle lifecycle) {
            super(supportFragmentManager, lifecycle);
        }

        @Override
        public int getItemCount() {
            return fragmentsList.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragmentsList.get(position);
        }

        public void addFragment(Fragment fragment) {
            fragmentsList.add(fragment);
        }
    }

    public static class IntroImageFragment extends Fragment {
        /**
         * Drawable resource id, set only by the one-argument constructor; stays 0 otherwise.
         */
        protected int bgImage = 0;

        // Used when the fragment is restored after the activity is recreated.
        public IntroImageFragment() {
            super();
        }

        public IntroImageFragment(int bgImage) {
            super();
            this.bgImage = bgImage;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.intro_image_page, container, false);
            ImageView bgImage = root.findViewById(R.id.bgImage);
            bgImage.setImageResource(this.bgImage);
            return root;
        }
    }
}
