package appwall;

/**
 * Stand-in for appwall.AppWallConfig of the maker's app wall library (not served by any registry):
 * where the gift wall's images and store pages are. This build has no gift server, so both parts
 * are empty.
 */
public class AppWallConfig {

    /**
     * The prefix of the gifts' icon and poster paths; empty here.
     */
    public String getImageBaseUrl() {
        return "";
    }

    /**
     * The suffix added to each gift's store link; empty here.
     */
    public String getMarketUrlSuffix() {
        return "";
    }
}
