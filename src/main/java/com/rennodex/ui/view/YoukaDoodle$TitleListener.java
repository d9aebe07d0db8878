package com.rennodex.ui.view;

public interface YoukaDoodle$TitleListener {

        /**
         * Called when the title text is clicked.
         */
        void onTitleClick();
    }
