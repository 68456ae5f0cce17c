/*
 * Serves a temporary folder through LocalFileServer, started before and stopped after each test,
 * and checks the update state AppVersionChecker.getUpdateState derives from an XML file there,
 * plus AppVersionParser on a version that is not a number.
 */
package appupdate;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.LocalFileServer;

@RunWith(RobolectricTestRunner.class)
public class AppVersionCheckerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalFileServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalFileServer.start(folder.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void updateStateComesFromTheServedFileAndIsKept() throws Exception {
        String url = server.getBaseUrl() + "app/app_update.xml";
        assertEquals(1, AppVersionChecker.getUpdateState(5, null));
        // The file does not exist yet, so the answer is 0; that 0 is not kept, as the same call
        // gives 2 once the file is written.
        assertEquals(0, AppVersionChecker.getUpdateState(5, url));

        File file = new File(folder.getRoot(), "app/app_update.xml");
        // The app subfolder must exist before writing; the served version 8 is above the current
        // 5, giving 2.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "<update><item app_version=\"8\"/></update>".getBytes(StandardCharsets.UTF_8));
        assertEquals(2, AppVersionChecker.getUpdateState(5, url));
        // The answer is kept for the process, whatever is asked later.
        assertEquals(2, AppVersionChecker.getUpdateState(9, url));
    }

    @Test
    public void fileWithoutUsableVersionGivesZero() {
        String xml = "<update><item app_version=\"soon\"/></update>";
        AppVersionInfo info = new AppVersionParser().parse(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "test");
        // "soon" is not a number, so the parsed version falls back to 0.
        assertEquals(0, info.getVersion());
    }
}
