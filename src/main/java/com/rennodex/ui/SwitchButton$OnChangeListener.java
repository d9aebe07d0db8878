package com.rennodex.ui;

/**
 * Receives the new state whenever a SwitchButton flips.
 */
public interface SwitchButton$OnChangeListener {
        void onCheckedChanged(SwitchButton buttonView, boolean isChecked);
    }
