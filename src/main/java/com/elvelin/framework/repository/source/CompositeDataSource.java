/*
 * A DataSource that forwards each call to one of four held sources: both operations go to the
 * second, which RepositoryFactory fills with HttpDataSource. A static factory keeps one shared
 * instance.
 */
package com.elvelin.framework.repository.source;

import com.elvelin.framework.base.ICallback;
import com.elvelin.framework.repository.bean.request.AdviceRequest;
import com.elvelin.framework.repository.bean.request.UploadPicRequest;
import com.elvelin.framework.repository.bean.response.BooleanResponse;
import com.elvelin.framework.repository.bean.response.UploadPicRes;

public class CompositeDataSource implements DataSource {

    /**
     * The four sources as passed, which RepositoryFactory supplies in this order: memory, HTTP,
     * remote, local.
     */
    private final DataSource firstSource;
    private final DataSource secondSource;
    private final DataSource thirdSource;
    private final DataSource fourthSource;

    private static CompositeDataSource instance;



    /**
     * Public, so constructing directly makes a separate object outside the shared instance.
     */
    public CompositeDataSource(DataSource firstSource, DataSource secondSource, DataSource thirdSource, DataSource fourthSource) {
        this.firstSource = firstSource;
        this.secondSource = secondSource;
        this.thirdSource = thirdSource;
        this.fourthSource = fourthSource;
    }

    /**
     * The first call fixes the instance; later calls return it and ignore their arguments.
     */
    public static CompositeDataSource create(DataSource firstSource, DataSource secondSource, DataSource thirdSource, DataSource fourthSource) {
        if (instance == null) {
            instance = new CompositeDataSource(firstSource, secondSource, thirdSource, fourthSource);
        }
        return instance;
    }



    @Override
    public void uploadImg(UploadPicRequest request, ICallback<UploadPicRes> callback) {
        // The result and any error reach the callback through the second source.
        secondSource.uploadImg(request, callback);
    }

    @Override
    public void advice(AdviceRequest request, ICallback<BooleanResponse> callback) {
        secondSource.advice(request, callback);
    }

}
