// Stand-in for the support library addition DialogFragmentHarmonized, a DialogFragment the SDK shows after state loss.
package android.support.v4.app;

/**
 * A DialogFragment that can be shown and dismissed after the host saved its state. It lives in
 * this package because the library's DialogFragment keeps dismissInternal package-private.
 */
public class DialogFragmentHarmonized extends DialogFragment {

    public void showAllowStateLoss(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public void dismissAllowingStateLoss() {
        dismissInternal(true);
    }
}
