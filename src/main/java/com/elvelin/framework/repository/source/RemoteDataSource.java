/*
 * A DataSource with no-op methods that keeps the application context, so no activity is held.
 */
package com.elvelin.framework.repository.source;

import android.content.Context;

public class RemoteDataSource extends EmptyDataSource {
    private Context context;

    public RemoteDataSource(Context context) {
        this.context = context.getApplicationContext();
    }

}
