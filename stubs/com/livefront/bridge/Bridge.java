// Stand-in for com.livefront:bridge (not served by any registry here): the members that the
// fragments call. The app registers no saved-state handler, so there is no state to move off the Bundle.
package com.livefront.bridge;

import android.os.Bundle;

public final class Bridge {

    private Bridge() {
    }

    public static void restoreInstanceState(Object target, Bundle state) {
    }

    public static void saveInstanceState(Object target, Bundle state) {
    }

    public static void clear(Object target) {
    }
}
