package com.torsavio.syncml.sdk.datacodecs.versit;

/**
 * The phone's contact groups ("text/x-f1-mobilecontactgroup"): one line with the group's name,
 * field 503.
 */
public class VersitCodecContactGroup extends VersitCodec {
    private static final StaticTagEntry[] TAGS = {
        new StaticTagEntry("X-F1-GROUP-NAME", new String[] {}, 503, new int[] {}, 0),
    };

    public VersitCodecContactGroup() {
        super(TAGS);
    }
}
