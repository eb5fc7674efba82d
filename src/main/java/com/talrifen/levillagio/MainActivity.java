/*
 * Hosts the app's screens in the R.id.web container and swaps them as the user navigates. The
 * bottom bar listener and hamburgerFragment each build a fragment, usually a HomeFragment given a
 * "URL" argument, and replace the container's content; the bottom bar also offers the gallery and
 * booking screens. The drawer, opened by the custom hamburger button, hides the bottom bar while
 * it is open. The offer button launches OfferActivity. Back is taken over so that only a second
 * press within one second leaves; a single press returns to the home tab.
 */
package com.talrifen.levillagio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

public class MainActivity extends AppCompatActivity {

    /**
     * A first back press sets this and the task posted in onBackPressed clears it one second
     * later. While it is set, the next back press goes to the default handling.
     */
    boolean doubleBackToExitPressedOnce = false;
    private DrawerLayout mDrawerLayout;
    BottomNavigationViewNew navigation;

    public BottomNavigationViewNew.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationViewNew.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Only the four listed ids produce a fragment; any other id leaves this null.
            Fragment selectedFragment = null;
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    selectedFragment = HomeFragment.newInstance();
                    Bundle bundle = new Bundle();
                    // Home and route map both reuse HomeFragment and differ only in the page they
                    // pass under the "URL" key that HomeFragment reads.
                    bundle.putString("URL", "http://listings.portal.example/listing/holiday-apartments");
                    selectedFragment.setArguments(bundle);
                    break;
                case R.id.navigation_gallery:
                    selectedFragment = GalleryFragment.newInstance();
                    break;
                case R.id.navigation_route_map:
                    selectedFragment = HomeFragment.newInstance();
                    bundle = new Bundle();
                    bundle.putString("URL", "https://maps.example/route");
                    selectedFragment.setArguments(bundle);
                    break;
                case R.id.navigation_book_now:
                    selectedFragment = BookNowFragment.newInstance();
                    break;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.web, selectedFragment);
            // commitAllowingStateLoss lets the swap go through even after the activity state has
            // been saved. The cost is that this swap may be missing if that saved state is
            // restored.
            transaction.commitAllowingStateLoss();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Starts on the home item; the listener set on the line above is already attached for this
        // selection.
        navigation.setSelectedItemId(R.id.navigation_home);
        mDrawerLayout = findViewById(R.id.drawer_layouts);
        NavigationView mNavigationView = findViewById(R.id.nav_view1);
        // A null tint list keeps the drawer icons in their own colours instead of the theme's
        // tint.
        mNavigationView.setItemIconTintList(null);
        mNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        menuItem.setChecked(true);
                        hamburgerFragment(menuItem.getItemId());
                        // The bottom bar was hidden when the drawer opened, so it is shown again
                        // once a drawer item is chosen.
                        navigation.setVisibility(View.VISIBLE);
                        mDrawerLayout.closeDrawers();
                        return true;
                    }
                });
        // getSupportActionBar returns null when the theme has no action bar, so this activity
        // needs a theme that has one.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);

        ImageButton hamburger = findViewById(R.id.hamburger);
        hamburger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Toggles on the drawer's current state. While the drawer is open the bottom
                    // bar is INVISIBLE, so it keeps its space and the layout does not shift.
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawers();
                        navigation.setVisibility(View.VISIBLE);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                        navigation.setVisibility(View.INVISIBLE);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageButton offer = findViewById(R.id.special_offer);

        offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), OfferActivity.class);
                startActivity(intent);
            }
        });

        try {
            // The toggle is registered as a drawer listener and synced to the drawer's current
            // open or closed state; no toolbar is passed to it.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mDrawerLayout.addDrawerListener(toggle);
            toggle.syncState();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps a drawer item id to a HomeFragment showing that item's page. Every id not listed falls
     * through to the default page, so selectedFragment is never null by the time the transaction
     * runs.
     */
    private void hamburgerFragment(int itemId) {
        Fragment selectedFragment = null;
        switch (itemId) {
            case R.id.nav_atm:
                selectedFragment = HomeFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("URL", "http://atm.guide.example");
                selectedFragment.setArguments(bundle);
                break;
            case R.id.nav_destinations:
                selectedFragment = HomeFragment.newInstance();
                bundle = new Bundle();
                bundle.putString("URL", "http://destinations.guide.example");
                selectedFragment.setArguments(bundle);
                break;
            case R.id.nav_entry_cost:
                selectedFragment = HomeFragment.newInstance();
                bundle = new Bundle();
                bundle.putString("URL", "http://entrytime.guide.example");
                selectedFragment.setArguments(bundle);
                break;
            case R.id.nav_facebook:
                selectedFragment = HomeFragment.newInstance();
                bundle = new Bundle();
                bundle.putString("URL", "http://facebook.com");
                selectedFragment.setArguments(bundle);
                break;
            case R.id.nav_history:
                selectedFragment = HomeFragment.newInstance();
                bundle = new Bundle();
                bundle.putString("URL", "http://history.guide.example");
                selectedFragment.setArguments(bundle);
                break;
            case R.id.nav_hospitals:
                selectedFragment = HomeFragment.newInstance();
                bundle = new Bundle();
                bundle.putString("URL", "http://hospitals.guide.example");
                selectedFragment.setArguments(bundle);
                break;
            case R.id.nav_news:
                selectedFragment = HomeFragment.newInstance();
                bundle = new Bundle();
                bundle.putString("URL", "http://news.guide.example");
                selectedFragment.setArguments(bundle);
                break;
            case R.id.nav_shop:
                selectedFragment = HomeFragment.newInstance();
                bundle = new Bundle();
                bundle.putString("URL", "http://shop.guide.example");
                selectedFragment.setArguments(bundle);
                break;
            case R.id.nav_taxi:
                selectedFragment = HomeFragment.newInstance();
                bundle = new Bundle();
                bundle.putString("URL", "http://taxi.guide.example");
                selectedFragment.setArguments(bundle);
                break;
            case R.id.nav_transport:
                selectedFragment = HomeFragment.newInstance();
                bundle = new Bundle();
                bundle.putString("URL", "http://transport.guide.example");
                selectedFragment.setArguments(bundle);
                break;
            case R.id.nav_twitter:
                selectedFragment = HomeFragment.newInstance();
                bundle = new Bundle();
                bundle.putString("URL", "http://twitter.com");
                selectedFragment.setArguments(bundle);
                break;
            case R.id.nav_videos:
                selectedFragment = HomeFragment.newInstance();
                bundle = new Bundle();
                bundle.putString("URL", "http://videos.guide.example");
                selectedFragment.setArguments(bundle);
                break;
            case R.id.nav_worship:
                selectedFragment = HomeFragment.newInstance();
                bundle = new Bundle();
                bundle.putString("URL", "http://worship.guide.example");
                selectedFragment.setArguments(bundle);
                break;
            default:
                selectedFragment = HomeFragment.newInstance();
                bundle = new Bundle();
                bundle.putString("URL", "http://guide.example");
                selectedFragment.setArguments(bundle);
                break;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.web, selectedFragment);
        // Plain commit, unlike the bottom bar's commit, throws if it is called after the activity
        // state is saved. None of these swaps is added to the back stack.
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Second press within the one-second window: the default handling first pops a back stack
        // entry left by clickToBook, and finishes the activity if there is none.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        // Example: a press at 0 ms sets the flag and a press at 600 ms exits. If no second press
        // comes, at 1000 ms the flag is cleared and the home tab is selected again.
        this.doubleBackToExitPressedOnce = true;
        navigation.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
                // Skips the UI work when the activity is already closing, for instance after a
                // second press has ended it.
                if (isFinishing()) {
                    return;
                }
                navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
                navigation.setSelectedItemId(R.id.navigation_home);
            }
        }, 1000);
    }

    /**
     * Takes the clicked View, and only R.id.direct_booking builds a fragment. This swap is added
     * to the back stack, so the default back handling pops it before it would finish the activity.
     */
    public void clickToBook(View v) {
        Fragment selectedFragment = null;
        switch (v.getId()) {
            case R.id.direct_booking:
                selectedFragment = HomeFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("URL", "http://www.booking.example/rooms.php");
                selectedFragment.setArguments(bundle);
                setTitle(R.string.title_home);
                break;
            default:
                break;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.web, selectedFragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }
}
