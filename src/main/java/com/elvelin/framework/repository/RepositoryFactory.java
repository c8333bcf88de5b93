/*
 * Builds the shared CompositeDataSource from the memory, HTTP, remote and local sources, in that
 * order.
 */
package com.elvelin.framework.repository;

import android.content.Context;

import com.elvelin.framework.repository.source.CompositeDataSource;
import com.elvelin.framework.repository.source.HttpDataSource;
import com.elvelin.framework.repository.source.LocalDataSource;
import com.elvelin.framework.repository.source.MemoryDataSource;
import com.elvelin.framework.repository.source.RemoteDataSource;

public class RepositoryFactory {

    public static CompositeDataSource create(Context context) {
        // Only the first call builds the lasting instance: later calls get that same instance, and
        // the sources they construct are dropped.
        return CompositeDataSource.create(
                MemoryDataSource.getInstance(),
                HttpDataSource.getInstance(),
                new RemoteDataSource(context),
                new LocalDataSource(context));
    }
}
