package page;

import androidx.fragment.app.Fragment;

/**
 * A page that a screen shows in its page container.
 */
public abstract class PageFragment extends Fragment {
}
