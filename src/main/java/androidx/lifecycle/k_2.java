package androidx.lifecycle;

import rx.Scheduler;

/**
 * The app's base for RxLiveData and GenericRxLiveData: it keeps the scheduler they process on
 * (null when none is given) and the int they pass (8).
 */
public class k_2 {
    public Scheduler processingScheduler;
    public int value;

    public k_2(int value) {
        this(null, value);
    }

    public k_2(Scheduler processingScheduler, int value) {
        this.processingScheduler = processingScheduler;
        this.value = value;
    }
}
