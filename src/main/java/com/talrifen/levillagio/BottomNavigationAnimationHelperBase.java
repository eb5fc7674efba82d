/*
 * Offers a beginDelayedTransition hook whose body is empty, so calling it changes nothing.
 */
package com.talrifen.levillagio;

import android.view.ViewGroup;

class BottomNavigationAnimationHelperBase {
    void beginDelayedTransition(ViewGroup bottomNavigationMenuView) {
    }
}
