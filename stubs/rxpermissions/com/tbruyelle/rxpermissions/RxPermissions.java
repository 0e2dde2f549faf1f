// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions, which no registry serves):
// request(...) gives an Observable that emits once whether all the permissions are granted. When
// some are not and the context is a FragmentActivity, it asks the user through a headless fragment
// and emits the answer; otherwise it emits what the permission check says.
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {

    private final Context mContext;

    private RxPermissions(Context context) {
        mContext = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean granted = true;
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
                if (granted || !(mContext instanceof FragmentActivity)) {
                    subscriber.onNext(granted);
                    subscriber.onCompleted();
                    return;
                }
                RequestFragment fragment = new RequestFragment();
                fragment.mPermissions = permissions;
                fragment.mSubscriber = subscriber;
                ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                        .add(fragment, RequestFragment.class.getName()).commitNowAllowingStateLoss();
            }
        });
    }

    /**
     * Asks for the permissions once it is added, hands the answer to the subscriber and removes
     * itself. Kept across configuration changes so the answer still finds the subscriber.
     */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 42;

        String[] mPermissions;
        Subscriber<? super Boolean> mSubscriber;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            requestPermissions(mPermissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            mSubscriber.onNext(granted);
            mSubscriber.onCompleted();
        }
    }
}
