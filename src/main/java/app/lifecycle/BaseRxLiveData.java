package app.lifecycle;

import rx.Scheduler;

/**
 * The app's base for RxLiveData and GenericRxLiveData: it keeps the scheduler they process on
 * (null when none is given) and the int they pass (8).
 */
public class BaseRxLiveData {
    public Scheduler processingScheduler;
    public int value;

    public BaseRxLiveData(int value) {
        this(null, value);
    }

    public BaseRxLiveData(Scheduler processingScheduler, int value) {
        this.processingScheduler = processingScheduler;
        this.value = value;
    }
}
