package com.minonia.configs.snc;

import android.util.Xml;

import com.minonia.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * The SNC config of one opco: {@code <sncconfig version="N"><carriers>url</carriers>
 * <handsetConfig>url</handsetConfig></sncconfig>}. It names the carrier file and the client config.
 */
public class SncConfig {

    private static final String TAG = "SncConfig";
    private final Log log;
    private String version;
    private String carriers;
    private String handsetConfig;

    public SncConfig(Log log) {
        this.log = log;
    }

    /** Returns false when the root element is not sncconfig. */
    public boolean parseConfig(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        if (parser.nextTag() != XmlPullParser.START_TAG || !"sncconfig".equals(parser.getName())) {
            log.debug(TAG, "not an SNC config: <%s>", parser.getName());
            return false;
        }
        version = parser.getAttributeValue(null, "version");
        for (int e = parser.next(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            if (e == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String text = parser.nextText().trim();
                if ("carriers".equals(name)) {
                    carriers = text;
                } else if ("handsetConfig".equals(name)) {
                    handsetConfig = text;
                }
            }
        }
        return true;
    }

    /** Valid when it carries a numeric version and names a carrier file or a client config. */
    public boolean isValid() {
        return version != null && version.matches("\\d+") && (carriers != null || handsetConfig != null);
    }

    public String getVersion() {
        return version;
    }

    public String getCarriers() {
        return carriers;
    }

    public String getHandsetConfig() {
        return handsetConfig;
    }
}
