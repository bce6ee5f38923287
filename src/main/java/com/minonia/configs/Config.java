package com.minonia.configs;

import android.util.Xml;

import com.minonia.configs.carrier.CarrierDetails;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The carrier file ({@code <carriers><carrier id=".." opco=".." .../></carriers>}) and the client
 * config file ({@code <config><setting name=".." value=".."/></config>}) as parsed values.
 */
public class Config {

    private List<CarrierDetails> carrierDetailsList;
    private final Map<String, String> settings = new HashMap<>();

    public List<CarrierDetails> getCarrierDetailsList() {
        return carrierDetailsList;
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    public void parseCarriers(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = open(in, "carriers");
        List<CarrierDetails> list = new ArrayList<>();
        for (int e = parser.next(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            if (e == XmlPullParser.START_TAG && "carrier".equals(parser.getName())) {
                String selfReg = attr(parser, "selfReg", "NONE");
                list.add(new CarrierDetails(Integer.parseInt(attr(parser, "id", "0")), attr(parser, "opco", "default"),
                        attr(parser, "name", ""), attr(parser, "countryCode", ""), attr(parser, "carrierUrl", null),
                        attr(parser, "contactUrl", null), attr(parser, "termsUrl", null),
                        attr(parser, "supportInfo", ""), Boolean.parseBoolean(attr(parser, "supportLinks", "false")),
                        Boolean.parseBoolean(attr(parser, "pinOnly", "false")),
                        CarrierDetails.SelfReg.valueOf(selfReg.toUpperCase(Locale.ROOT))));
            }
        }
        carrierDetailsList = list;
    }

    public void parseClientConfig(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = open(in, "config");
        for (int e = parser.next(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            if (e == XmlPullParser.START_TAG && "setting".equals(parser.getName())) {
                String name = parser.getAttributeValue(null, "name");
                if (name == null) {
                    throw new XmlPullParserException("setting without name", parser, null);
                }
                settings.put(name, attr(parser, "value", ""));
            }
        }
    }

    /** Positions the parser on the root element, which must have the given name. */
    private static XmlPullParser open(InputStream in, String root) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        if (parser.nextTag() != XmlPullParser.START_TAG || !root.equals(parser.getName())) {
            throw new XmlPullParserException("expected <" + root + ">", parser, null);
        }
        return parser;
    }

    private static String attr(XmlPullParser parser, String name, String def) {
        String v = parser.getAttributeValue(null, name);
        return v == null ? def : v;
    }
}
