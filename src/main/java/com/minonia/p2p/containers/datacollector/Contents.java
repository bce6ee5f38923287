package com.minonia.p2p.containers.datacollector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The content categories of a side. */
public class Contents implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<Content> contentList = new ArrayList<Content>();

    public final List<Content> getContentList() {
        return contentList;
    }

    final Content find(String name) {
        for (Content content : contentList) {
            if (name.equals(content.getName())) {
                return content;
            }
        }
        return null;
    }
}
