/*
 * Adapts a callback plus a start and end time into an RxJava consumer that forwards each emitted
 * value to the dispatcher.
 */
package callback;

import com.veldevan.net.callback.CallBack;
import com.fentaria.net.CallbackDispatcher;

import io.reactivex.functions.Consumer;

public final class ReportConsumer implements Consumer {
    public final CallBack callback;
    public final long startTime;
    public final long endTime;

    public ReportConsumer(CallBack callback, long startTime, long endTime) {
        this.callback = callback;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final void accept(Object object) {
        // Each emitted item is cast to Long, so any other type fails here.
        CallbackDispatcher.dispatch(this.callback, this.startTime, this.endTime, (Long)object);
    }
}
