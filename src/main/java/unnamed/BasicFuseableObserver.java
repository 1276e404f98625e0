/*
 * Base for RxJava operators that sit between an upstream source and a downstream Observer and may
 * take part in queue fusion. onSubscribe stores the upstream Disposable, keeps it as the fusion
 * queue when it is one, and then hands itself downstream. dispose, isDisposed, clear and isEmpty
 * forward to those stored objects. The done flag makes completion and error terminal.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Abstract base class for implementing an Observer that can support
 * fusion.
 */
public abstract class BasicFuseableObserver<T, R> implements Observer<T>, QueueDisposable<R> {
    public final Observer<? super R> downstream;

    public Disposable upstreamDisposable;

    public QueueDisposable<T> queue;

    public boolean done;

    /**
     * Holds the fusion mode the upstream queue granted. It stays unchanged when fusion is refused.
     */
    public int sourceMode;

    public BasicFuseableObserver(Observer<? super R> actual) {
        this.downstream = actual;
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        done = true;
        downstream.onComplete();
    }

    @Override
    public void onError(Throwable e) {
        // A second terminal signal is never sent downstream. The error goes to the global RxJava
        // error handler instead.
        if (done) {
            RxJavaPlugins.onError(e);
            return;
        }
        done = true;
        downstream.onError(e);
    }

    /**
     * Forwards a fusion request upstream unless the mode carries the boundary bit. For example,
     * mode 3 is passed on, while mode 7 returns 0 without asking.
     */
    public final int transitiveBoundaryFusion(int mode) {
        QueueDisposable<T> qd = queue;
        if (qd != null) {
            // 4 is the boundary flag, 0 means no fusion
            if ((mode & 4) == 0) {
                int m = qd.requestFusion(mode);
                if (m != 0) {
                    sourceMode = m;
                }
                return m;
            }
        }
        return 0;
    }

    @Override
    public final void onSubscribe(Disposable d) {
        // validate disposes and reports a second upstream, and the call is then ignored.
        if (DisposableHelper.validate(this.upstreamDisposable, d)) {
            this.upstreamDisposable = d;
            if (d instanceof QueueDisposable) {
                this.queue = (QueueDisposable<T>) d;
            }

            // This call comes last, so the queue is already set when downstream asks this observer
            // for fusion.
            downstream.onSubscribe(this);
        }
    }

    /**
     * clear and isEmpty need a fusing upstream to have subscribed; otherwise queue is still null.
     */
    @Override
    public void clear() {
        queue.clear();
    }

    @Override
    public final void dispose() {
        upstreamDisposable.dispose();
    }

    @Override
    public final boolean isDisposed() {
        return upstreamDisposable.isDisposed();
    }

    @Override
    public final boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * Fused consumers only poll, so values never enter through this queue.
     */
    @Override
    public final boolean offer(R value) {
        throw new UnsupportedOperationException("Should not be called!");
    }
}
