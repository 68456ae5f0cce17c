package content;

import page.PageFragment;

/**
 * A page that fills a screen's content, such as the search page or a playlist shortcut page.
 */
public abstract class ContentFragment extends PageFragment {
}
