/*
 * Hosts a channel's admin pages in a tabbed pager: one page for tutors, and a settings page plus a
 * chapter page for everyone else. Both pages report through the listener methods here. Any message
 * without the word "Unable" counts as a change, which stores the channel, sets the activity result
 * carrying it and calls refresh() on every page. The pager adapter records each page it creates or
 * restores in the fragments array, so these refreshes reach the live instances. The channel
 * arrives in the launching intent under "channel".
 */
package net.zenlevo.tuition24.admin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.inschool.inschool.R;

import net.zenlevo.tuition24.Global;
import net.zenlevo.tuition24.classes.Channel;

public class ChannelSettingsActivity extends AppCompatActivity implements ChannelSettingsFragment.ChannelSettingsListener, ChannelChapterFragment.ChannelChapterListener {

    private ViewPager viewPager;
    private ChannelPagerAdapter pagerAdapter;
    private Channel channel;

    /**
     * One slot per page, sized to match getCount(). The static flag is read once, when the
     * activity is built.
     */
    Refreshable[] fragments = new Refreshable[Global.isTutor ? 1 : 2];

    @Override
    public void onMessage(String message) {
        // Example: "Topic Added" triggers the refresh, while "Unable to fetch data" only shows the
        // snackbar. The check is case-sensitive.
        if (!message.contains("Unable"))
            onChannelUpdated(channel);
        Snackbar.make(findViewById(R.id.main_content), message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onChannelUpdated(Channel c) {
        channel = c;
        // Result code 500 plus the latest channel is what the launching screen receives when this
        // one finishes; each change overwrites it.
        setResult(500, new Intent().putExtra("channel", channel));
        for (Refreshable fragment : fragments)
            fragment.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_setings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        channel = (Channel) getIntent().getSerializableExtra("channel");
        pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tablayout);
        tabLayout.setTabTextColors(Color.rgb(200, 200, 200), Color.WHITE);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_channel_setings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item acts as back navigation
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        // The application object is handed this activity on resume and told to reset on pause.
        super.onPause();
        ((Global) getApplicationContext()).resetActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Global) getApplicationContext()).attachActivity(this);
    }

    public class ChannelPagerAdapter extends FragmentPagerAdapter {
        public ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return Global.isTutor ? 1 : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (Global.isTutor) {
                return "Topics and Lessons";
            } else {
                switch (position) {
                    case 0:
                        return "Basic";
                    case 1:
                        return "Topics and Lessons";
                    case 2:
                        return "Lessons";
                }
            }
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            if (Global.isTutor) {
                // For tutors the only page is the chapter page, kept in slot 0.
                fragments[0] = ChannelChapterFragment.newInstance(channel);
                return (Fragment) fragments[position];
            } else {
                // Slot 0 holds the settings page and slot 1 the chapter page. The cast back to
                // Fragment holds because both are created as fragments.
                if (position == 0) fragments[0] = ChannelSettingsFragment.newInstance(channel);
                else fragments[1] = ChannelChapterFragment.newInstance(channel);
                return (Fragment) fragments[position];
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page restored after a rotation skips getItem; its slot is filled here.
            return fragments[position] = (Refreshable) super.instantiateItem(container, position);
        }
    }
}
