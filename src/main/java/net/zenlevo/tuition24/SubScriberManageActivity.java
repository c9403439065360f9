package net.zenlevo.tuition24;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.inschool.inschool.R;

import net.zenlevo.tuition24.classes.Channel;

/**
 * Manages who may use one channel, in two tabs of SubscribeFragment: the join requests (mode 0)
 * and the current subscribers (mode 1).
 */
public class SubScriberManageActivity extends AppCompatActivity implements SubscribeFragment.OnRequestsListener {

    private Channel channel;

    /**
     * The "channel" key must match the one onCreate reads back.
     */
    public static void start(Context context, Channel channel) {
        Intent intent = new Intent(context, SubScriberManageActivity.class);
        intent.putExtra("channel", channel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_scriber_manage);
        channel = (Channel) getIntent().getSerializableExtra("channel");
        setTitle(channel.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(new SubscriberPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((Global) getApplicationContext()).resetActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Global) getApplicationContext()).attachActivity(this);
    }

    /**
     * The page position is the fragment's mode: 0 requests, 1 subscribers.
     */
    public class SubscriberPagerAdapter extends FragmentPagerAdapter {
        public SubscriberPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return SubscribeFragment.newInstance(channel, position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Requests" : "Subscribers";
        }
    }
}
