/*
 * A DataSource with no-op methods that keeps the application context, so no activity is held.
 */
package com.elvelin.framework.repository.source;

import android.content.Context;

public class LocalDataSource extends EmptyDataSource {
    private Context context;

    public LocalDataSource(Context context) {
        this.context = context.getApplicationContext();
    }
}
