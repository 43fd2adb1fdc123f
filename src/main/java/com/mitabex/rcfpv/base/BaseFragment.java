/*
 * A common fragment base: a per-class log tag, the application instance, and toasts that are
 * skipped while detached. It also has a permission flow that ends in permissionSuccess only when
 * every permission is granted.
 */
package com.mitabex.rcfpv.base;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class BaseFragment extends Fragment {

    /**
     * getClass() gives the runtime subclass, so each fragment logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();
    protected MainApplication mApplication = MainApplication.getInstance();

    public void showShortToast(int resId) {
        showShortToast(getString(resId));
    }

    public void showShortToast(String text) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /** Calls permissionSuccess(requestCode) once every permission is granted, asking the user first where needed. */
    public void requestPermission(String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                // Asks for the whole array, not just the missing permission; the answer arrives in
                // onRequestPermissionsResult.
                requestPermissions(permissions, requestCode);
                return;
            }
        }
        permissionSuccess(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // An empty result, as when the request is interrupted, counts as not granted. Any denial
        // ends the flow without a call.
        if (grantResults.length > 0) {
            permissionSuccess(requestCode);
        }
    }

    /**
     * Empty here; it is the hook for continuing once the permissions are in place.
     */
    public void permissionSuccess(int requestCode) {
    }
}
