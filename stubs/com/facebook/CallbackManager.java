/* Stand-in for the Facebook SDK's CallbackManager (sign-in service): no activity result is its own. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always false here; the SDK's manager handles the results of its own login requests.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
