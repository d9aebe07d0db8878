package com.rennodex.ui.view;

public interface YoukaDoodle$TouchCallBack {

        /**
         * Called for each touch event the doodle frame receives.
         */
        void onDoodleTouched();
    }
