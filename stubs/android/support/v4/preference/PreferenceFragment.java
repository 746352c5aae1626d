/*
 * Stand-in under the imported name for a support-library PreferenceFragment (not served under
 * this name): hands on to the served com.github.machinarius:preferencefragment.
 */
package android.support.v4.preference;

public class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
}
