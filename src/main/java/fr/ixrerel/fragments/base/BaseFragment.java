/*
 * Empty support-library Fragment subclass that the app's fragments can share as their common base.
 */
package fr.ixrerel.fragments.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
