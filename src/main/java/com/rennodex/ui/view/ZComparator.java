/*
 * Orders Stars by ascending z using Float.compare; as a raw Comparator, it fails the cast on any
 * non-Star argument.
 */
package com.rennodex.ui.view;

import java.util.Comparator;

class ZComparator implements Comparator {
    final LoadingGlSurfaceView owner;

    ZComparator(LoadingGlSurfaceView owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByZ((Star) lhs, (Star) rhs );
    }

    public int compareByZ(Star lhs, Star rhs) {
        return Float.compare(lhs.mPosition[2], rhs.mPosition[2]);
    }
}
