/*
 * Ties a thread pool's life to one EmojiCompat metadata load, ending the pool on whichever of the
 * two outcomes arrives.
 */
package unnamed;

import java.util.concurrent.ThreadPoolExecutor;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

/** Forwards the callback to the delegate and then shuts the executor down. */
public final class ShutdownOnTerminateObserver extends EmojiCompat.MetadataRepoLoaderCallback {
    public final EmojiCompat.MetadataRepoLoaderCallback delegate;
    public final ThreadPoolExecutor executor;

    public ShutdownOnTerminateObserver(EmojiCompat.MetadataRepoLoaderCallback delegate, ThreadPoolExecutor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }

    @Override
    public final void onFailed(Throwable error) {
        ThreadPoolExecutor threadPoolExecutor = this.executor;
        try {
            this.delegate.onFailed(error);
        } finally {
            // In finally, so the pool shuts down even if the delegate throws; shutdown lets queued
            // tasks finish but accepts no new ones.
            threadPoolExecutor.shutdown();
        }
    }

    @Override
    public final void onLoaded(MetadataRepo response) {
        ThreadPoolExecutor threadPoolExecutor = this.executor;
        try {
            // Same order as onFailed: the delegate is told first, then the pool shuts down.
            this.delegate.onLoaded(response);
        } finally {
            threadPoolExecutor.shutdown();
        }
    }
}
