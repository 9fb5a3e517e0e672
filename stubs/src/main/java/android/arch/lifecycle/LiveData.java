// Stand-in: android.arch.lifecycle 1.1.1 (viewmodel/livedata) is not served; only what support 28 calls.
// Observers are told on the main thread while their owner is at least STARTED.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
    private final Map<Observer<? super T>, Holder> observers = new LinkedHashMap<>();
    private T value;
    private int version;
    private int active;

    private class Holder implements GenericLifecycleObserver {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        boolean isActive;
        int seen = -1;

        Holder(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
                return;
            }
            setActive(owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        }

        void setActive(boolean now) {
            if (now == isActive) {
                return;
            }
            isActive = now;
            active += now ? 1 : -1;
            if (now && active == 1) {
                onActive();
            } else if (!now && active == 0) {
                onInactive();
            }
            if (now) {
                dispatch(this);
            }
        }
    }

    private void dispatch(Holder h) {
        if (h.isActive && h.seen < version && version > 0) {
            h.seen = version;
            h.observer.onChanged(value);
        }
    }

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || observers.containsKey(observer)) {
            return;
        }
        Holder h = new Holder(owner, observer);
        observers.put(observer, h);
        owner.getLifecycle().addObserver(h);
    }

    public void removeObserver(Observer<? super T> observer) {
        Holder h = observers.remove(observer);
        if (h != null) {
            h.owner.getLifecycle().removeObserver(h);
            h.setActive(false);
        }
    }

    protected void setValue(T value) {
        this.value = value;
        version++;
        for (Holder h : new ArrayList<>(observers.values())) {
            dispatch(h);
        }
    }

    protected void postValue(final T value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    public T getValue() {
        return value;
    }

    public boolean hasActiveObservers() {
        return active > 0;
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }
}
