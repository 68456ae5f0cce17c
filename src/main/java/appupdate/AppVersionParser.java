/*
 * Reads an XML response stream and takes the app version from the app_version attribute of the
 * first item element it meets.
 */
package appupdate;

import android.util.Xml;

import java.io.InputStream;

import utils.IntParser;
import common.Logger;

import org.xmlpull.v1.XmlPullParser;

import net.ResponseParser;

public class AppVersionParser implements ResponseParser<AppVersionInfo> {

    @Override
    public AppVersionInfo parse(InputStream in, String dataSource) {
        AppVersionInfo versionInfo = new AppVersionInfo();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("item".equals(name)) {
                            // A missing or non-numeric attribute falls back to 0, which
                            // AppVersionChecker treats as no answer and retries later.
                            int appVersion = IntParser.parseInt(parser.getAttributeValue(null, "app_version"), 0);
                            versionInfo.setVersion(appVersion);
                            // Returns at the first item tag, so any later item elements are never
                            // read.
                            return versionInfo;
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Logger.log("UpdateLog", "APP更新版本号-解析报错: ");
        }
        // Reached after a parse error or when no item tag exists; in both cases the version stays
        // 0.
        return versionInfo;
    }
}
