package base;

/**
 * Typed access to a preferences file, named or the default store's.
 */
public class Preferences extends BasePreferences {

    public Preferences(PreferencesStore store) {
        super(store.getName());
    }

    public Preferences(String name) {
        super(name);
    }
}
