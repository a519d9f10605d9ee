package app.lifecycle;

import androidx.lifecycle.k_2;

import rx.Scheduler;

public final class RxLiveData extends k_2 {

    public RxLiveData() {
        // Uses the one-argument super constructor, unlike the scheduler variant below.
        super(8);
    }

    public RxLiveData(Scheduler processingScheduler) {
        super(processingScheduler, 8);
    }
}
