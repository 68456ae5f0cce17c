/*
 * Carries the parsed remote version number, 0 until set.
 */
package appupdate;

public class AppVersionInfo {

    private int version;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
