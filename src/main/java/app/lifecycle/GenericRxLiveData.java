/*
 * Both constructors hand BaseRxLiveData a processing scheduler, null when none is given, together
 * with the value 8.
 */
package app.lifecycle;

import rx.Scheduler;

public final class GenericRxLiveData<T, K> extends BaseRxLiveData {

    public GenericRxLiveData() {
        super(null, 8);
    }

    public GenericRxLiveData(Scheduler processingScheduler) {
        super(processingScheduler, 8);
    }
}
