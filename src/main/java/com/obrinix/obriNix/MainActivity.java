package com.obrinix.obriNix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Home screen: the matchmaker, my match and menu pages side by side in a pager. The extra
 * "startingPoint" 4, sent by BaseActivity on the way back, opens the menu page.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new MainMatchmakerPageFragment();
                    case 1:
                        return new MainHeartPageFragment();
                    default:
                        return new MainHamburgerPageFragment();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        });

        // back from a menu screen: show the menu page
        if (getIntent().getIntExtra("startingPoint", 0) == 4) {
            pager.setCurrentItem(2);
        }
    }
}
