/*
 * A bottom navigation bar that wraps whatever listener is set on it. Before each item selection
 * reaches that listener, animationHelper.beginDelayedTransition is called on the bar's first
 * child, the view group whose children are the item views. The wrapped listener's return value
 * still decides whether the item becomes selected.
 */
package com.talrifen.levillagio;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.ViewGroup;

public class BottomNavigationViewNew extends BottomNavigationView {

    private final BottomNavigationAnimationHelperBase animationHelper = new BottomNavigationAnimationHelperBase();

    public BottomNavigationViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnNavigationItemSelectedListener(final OnNavigationItemSelectedListener listener) {
        super.setOnNavigationItemSelectedListener(new OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                animationHelper.beginDelayedTransition((ViewGroup) getChildAt(0));
                return listener.onNavigationItemSelected(item);
            }
        });
    }
}
