package com.jalvono.axpert.utils;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which rows of a list are open, by key, so that a recycled row view shows the state of
 * the row it is bound to, and the states outlive the activity.
 */
public class ViewBinderHelper {
    private static final String BUNDLE_OPENED_KEYS = "ViewBinderHelper_opened_keys";
    private final Set<String> openedKeys = new HashSet<>();

    public void bind(SwipeRevealLayout layout, final String key) {
        layout.setOnStateChangeListener(null);
        if (openedKeys.contains(key)) {
            layout.open();
        } else {
            layout.close();
        }
        layout.setOnStateChangeListener(new SwipeRevealLayout.OnStateChangeListener() {
            @Override
            public void onStateChanged(SwipeRevealLayout view, boolean opened) {
                if (opened) {
                    openedKeys.add(key);
                } else {
                    openedKeys.remove(key);
                }
            }
        });
    }

    public void saveStates(Bundle outState) {
        outState.putStringArrayList(BUNDLE_OPENED_KEYS, new ArrayList<>(openedKeys));
    }

    public void restoreStates(Bundle inState) {
        ArrayList<String> keys = inState.getStringArrayList(BUNDLE_OPENED_KEYS);
        if (keys != null) {
            openedKeys.clear();
            openedKeys.addAll(keys);
        }
    }
}
