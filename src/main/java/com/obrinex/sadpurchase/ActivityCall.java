/*
 * Callback told, with the activity, when an activity resumes or stops.
 */
package com.obrinex.sadpurchase;

import android.app.Activity;

public interface ActivityCall {
    void onResumed(Activity activity);

    void onStoped(Activity activity);
}
