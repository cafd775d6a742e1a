package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Stand-in for RxPermissions 0.9 (RxJava 1 line, not served by any registry). It asks Android for the
 * permissions that are not granted yet through a headless fragment, and emits one Permission per name.
 */
public class RxPermissions {
    static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> granted = new ArrayList<Permission>();
        List<String> asked = new ArrayList<String>();
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                granted.add(new Permission(name, true, false));
            } else {
                asked.add(name);
            }
        }
        if (asked.isEmpty()) {
            return Observable.from(granted);
        }
        // Already granted names come out first here, then the asked ones in the order the system
        // answers, while the library emits in the order the names were given.
        return Observable.from(granted).concatWith(fragment().request(asked.toArray(new String[0])));
    }

    private RequestFragment fragment() {
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /** Receives the system's answer to the permission request. */
    public static class RequestFragment extends Fragment {
        private PublishSubject<Permission> subject;

        /**
         * Each request replaces the one subject, so an earlier request still waiting never
         * completes; the library keeps a subject for each permission name.
         */
        Observable<Permission> request(String[] names) {
            subject = PublishSubject.create();
            requestPermissions(names, 42);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            PublishSubject<Permission> current = subject;
            if (current == null) {
                return;
            }
            for (int i = 0; i < names.length; i++) {
                current.onNext(new Permission(names[i], results[i] == PackageManager.PERMISSION_GRANTED,
                        shouldShowRequestPermissionRationale(names[i])));
            }
            current.onCompleted();
        }
    }
}
