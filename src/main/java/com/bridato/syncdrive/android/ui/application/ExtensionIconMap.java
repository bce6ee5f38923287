/*
 * Maps a lower-case file extension, without the dot, to the drawable resource id of its file-type
 * icon. The constructor fills the whole table once. SyncDrive.onCreate stores one instance in a
 * static field, and SyncDrive.getExtensionIcon reads it. That lookup lower-cases the caller's
 * extension first and falls back to the caller's default when the key is absent or maps to null.
 */
package com.bridato.syncdrive.android.ui.application;

import com.bridato.syncdrive.android.ui.R;

import java.util.HashMap;

/**
 * Subclassing HashMap lets the table sit in SyncDrive's HashMap<String, Integer> field with no
 * wrapper. All keys are written in lower case here, which is why the lookup lower-cases its input
 * before containsKey.
 */
final class ExtensionIconMap extends HashMap<String, Integer> {
    ExtensionIconMap() {
        put("pdf", R.drawable.ic_file_pdf);
        put("rar", R.drawable.ic_file_rar);
        // A null value still makes the key present, so containsKey succeeds. getExtensionIcon then
        // sees a null id and keeps the caller's default. For example, "rdf" and "rss" give the
        // default icon, just as an unknown extension does.
        put("rdf", null);
        put("rss", null);
        put("zip", R.drawable.ic_file_zip);
        put("doc", R.drawable.ic_file_doc);
        put("dot", R.drawable.ic_file_dot);
        put("docx", R.drawable.ic_file_docx);
        // Several extensions reuse another type's drawable rather than having their own. "dotx"
        // gets the doc icon, the xlt family gets the xls icon, and pot, potx and ppsx get the pps
        // icon.
        put("dotx", R.drawable.ic_file_doc);
        put("xls", R.drawable.ic_file_xls);
        put("xlsx", R.drawable.ic_file_xlsx);
        put("xlt", R.drawable.ic_file_xls);
        put("xltx", R.drawable.ic_file_xls);
        put("pps", R.drawable.ic_file_pps);
        put("ppt", R.drawable.ic_file_ppt);
        put("pptx", R.drawable.ic_file_pptx);
        put("pot", R.drawable.ic_file_pps);
        put("potx", R.drawable.ic_file_pps);
        put("ppsx", R.drawable.ic_file_pps);
        put("ps", R.drawable.ic_file_ps);
        put("rtf", R.drawable.ic_file_rtf);
        put("xhtml", null);
        put("xmf", null);
        put("mxmf", null);
        put("mpga", null);
        put("mpega", null);
        put("mp2", null);
        put("mp3", R.drawable.ic_file_mp3);
        put("m4a", null);
        put("wav", null);
        put("bmp", R.drawable.ic_file_bmp);
        put("gif", R.drawable.ic_file_gif);
        put("jpeg", R.drawable.ic_file_jpeg);
        put("jpg", R.drawable.ic_file_jpg);
        put("jpe", null);
        put("png", R.drawable.ic_file_png);
        put("csv", R.drawable.ic_file_csv);
        put("css", null);
        put("htm", R.drawable.ic_file_htm);
        put("html", R.drawable.ic_file_html);
        put("323", null);
        put("uls", null);
        put("txt", R.drawable.ic_file_txt);
        put("asc", null);
        put("text", R.drawable.ic_file_txt);
        put("diff", null);
        put("po", null);
        put("rtx", null);
        put("phps", null);
        put("tsv", null);
        put("xml", R.drawable.ic_file_xml);
        put("cls", null);
        put("vcs", null);
        put("vcf", null);
        put("3g2", R.drawable.ic_file_3g2);
        put("dv", null);
        put("m4v", null);
        put("mpeg", null);
        put("mpg", null);
        put("mpe", null);
        put("mp4", R.drawable.ic_file_mp4);
        put("wm", null);
        put("wmv", null);
        put("wmx", null);
        put("wvx", null);
        put("avi", null);
        put("wpd", R.drawable.ic_file_wpd);
        put("wps", R.drawable.ic_file_wps);
        put("wpt", R.drawable.ic_file_wpt);
        put("odp", R.drawable.ic_file_odp);
        put("ods", R.drawable.ic_file_ods);
        put("odt", R.drawable.ic_file_odt);
    }
}
