package unnamed;

import java.util.concurrent.ThreadPoolExecutor;

/** Forwards the callback to the delegate and then shuts the executor down. */
public final class ShutdownOnTerminateObserver extends FragmentUtils {
    public final FragmentUtils delegate;
    public final ThreadPoolExecutor executor;

    public ShutdownOnTerminateObserver(FragmentUtils delegate, ThreadPoolExecutor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }

    @Override
    public final void onError(Throwable error) {
        // The finally block shuts the executor down even if the delegate throws. After the first
        // onNext or onError, new tasks are rejected.
        ThreadPoolExecutor threadPoolExecutor = this.executor;
        try {
            this.delegate.onError(error);
        } finally {
            threadPoolExecutor.shutdown();
        }
    }

    @Override
    public final void onNext(Response response) {
        ThreadPoolExecutor threadPoolExecutor = this.executor;
        try {
            this.delegate.onNext(response);
        } finally {
            threadPoolExecutor.shutdown();
        }
    }
}
