/*
 * Both constructors pass 8 to BaseRxLiveData, the second also passing the given processing
 * scheduler.
 */
package app.lifecycle;

import rx.Scheduler;

public final class RxLiveData extends BaseRxLiveData {

    public RxLiveData() {
        super(8);
    }

    public RxLiveData(Scheduler processingScheduler) {
        super(processingScheduler, 8);
    }
}
