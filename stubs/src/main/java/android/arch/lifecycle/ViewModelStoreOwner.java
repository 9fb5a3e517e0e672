// Stand-in: android.arch.lifecycle 1.1.1 (viewmodel/livedata) is not served; only what support 28 calls.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
