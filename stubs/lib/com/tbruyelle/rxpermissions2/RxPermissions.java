/*
 * Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (RxPermissions library, served by no
 * registry here). Written for this app's callers: request(...) emits true when every permission
 * is granted, at once if Android already granted them, else after asking the user through a
 * small fragment without a view that the activity or fragment hosts.
 */
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private static final String TAG = "RxPermissionsRequests";

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /** Subscribe on the main thread: asking may add a fragment. Emits once, then completes. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            Context context = activity != null ? activity : fragment.requireContext();
            if (allGranted(context, permissions)) {
                return Observable.just(true);
            }
            return requestsFragment().request(permissions);
        });
    }

    private static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private RequestsFragment requestsFragment() {
        FragmentManager manager = activity != null
                ? activity.getSupportFragmentManager() : fragment.getChildFragmentManager();
        RequestsFragment requests = (RequestsFragment) manager.findFragmentByTag(TAG);
        if (requests == null) {
            requests = new RequestsFragment();
            manager.beginTransaction().add(requests, TAG).commitNow();
        }
        return requests;
    }

    /** Asks Android for permissions and hands each answer to the request that is waiting for it. */
    public static class RequestsFragment extends Fragment {
        private final SparseArray<ObservableEmitter<Boolean>> waiting = new SparseArray<>();
        private int lastCode;

        @SuppressWarnings("deprecation")
        Observable<Boolean> request(final String[] permissions) {
            return Observable.create(emitter -> {
                lastCode = lastCode % 0xff + 1;
                waiting.put(lastCode, emitter);
                requestPermissions(permissions, lastCode);
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ObservableEmitter<Boolean> emitter = waiting.get(requestCode);
            if (emitter == null) {
                return;
            }
            waiting.remove(requestCode);
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            emitter.onNext(granted);
            emitter.onComplete();
        }
    }
}
