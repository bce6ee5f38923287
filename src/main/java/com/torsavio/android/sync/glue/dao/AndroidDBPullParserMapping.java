package com.torsavio.android.sync.glue.dao;

import android.content.Context;
import android.util.Xml;

import com.torsavio.android.sync.glue.dao2x.AndroidDBMappingItem2;
import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceReference;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The mapping read with a pull parser from the asset named by the registration's "xmlMappingFile"
 * property: &lt;account&gt; elements (name, type, read, write, preverified, clearDeleted) and
 * &lt;field&gt; elements (id, table, mimetype, column, typeColumn, type, and parts as
 * "id:column,...").
 */
public class AndroidDBPullParserMapping implements AndroidDBMapping, BundleActivator {

    private final List<AccountToSync> readAccounts = new ArrayList<AccountToSync>();
    private final List<AccountToSync> writeAccounts = new ArrayList<AccountToSync>();
    private final List<AndroidDBMappingItem2> items = new ArrayList<AndroidDBMappingItem2>();

    @Override
    public void start(BundleContext context) throws Exception {
        ServiceReference ref = context.getServiceReference(AndroidDBMapping.class.getName());
        String file = (String) ref.getProperty("xmlMappingFile");
        Context androidContext = (Context) context.getService(Context.class.getName());
        InputStream in = androidContext.getAssets().open(file);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("account".equals(parser.getName())) {
                    AccountToSync account = new AccountToSync(parser.getAttributeValue(null, "name"),
                            parser.getAttributeValue(null, "type"), flag(parser, "preverified"),
                            flag(parser, "clearDeleted"));
                    if (flag(parser, "read")) {
                        readAccounts.add(account);
                    }
                    if (flag(parser, "write")) {
                        writeAccounts.add(new AccountToSync(account.getName(), account.getType(),
                                account.isPreverified(), account.isClearDeletedContacts()));
                    }
                } else if ("field".equals(parser.getName())) {
                    items.add(readItem(parser));
                }
            }
        } finally {
            in.close();
        }
    }

    private static AndroidDBMappingItem2 readItem(XmlPullParser parser) {
        String parts = parser.getAttributeValue(null, "parts");
        int[] subIds = new int[0];
        String[] subColumns = new String[0];
        if (parts != null) {
            String[] pairs = parts.split(",");
            subIds = new int[pairs.length];
            subColumns = new String[pairs.length];
            for (int i = 0; i < pairs.length; i++) {
                String[] pair = pairs[i].split(":");
                subIds[i] = Integer.parseInt(pair[0]);
                subColumns[i] = pair[1];
            }
        }
        String type = parser.getAttributeValue(null, "type");
        return new AndroidDBMappingItem2(Integer.parseInt(parser.getAttributeValue(null, "id")),
                parser.getAttributeValue(null, "table"), parser.getAttributeValue(null, "mimetype"),
                parser.getAttributeValue(null, "column"), parser.getAttributeValue(null, "typeColumn"),
                type == null ? -1 : Integer.parseInt(type), subIds, subColumns);
    }

    private static boolean flag(XmlPullParser parser, String name) {
        return "true".equals(parser.getAttributeValue(null, name));
    }

    @Override
    public void stop(BundleContext context) {
    }

    @Override
    public AccountToSync[] getReadAccounts() {
        return readAccounts.toArray(new AccountToSync[readAccounts.size()]);
    }

    @Override
    public AccountToSync[] getWriteAccounts() {
        List<AccountToSync> copies = new ArrayList<AccountToSync>();
        for (AccountToSync account : writeAccounts) {
            copies.add(new AccountToSync(account.getName(), account.getType(), account.isPreverified(),
                    account.isClearDeletedContacts()));
        }
        return copies.toArray(new AccountToSync[copies.size()]);
    }

    @Override
    public List<AndroidDBMappingItem2> getItems() {
        return items;
    }
}
