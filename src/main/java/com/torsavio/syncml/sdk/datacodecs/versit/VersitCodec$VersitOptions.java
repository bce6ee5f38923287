package com.torsavio.syncml.sdk.datacodecs.versit;

/**
 * The encoding options of one versit line, as bits: 1 quoted-printable, 2 UTF-8 charset, 4 Base64.
 * toString writes the set ones as parameters (";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8");
 * parseOption takes one parameter, also in the bare vCard 2.1 forms.
 */
public class VersitCodec$VersitOptions {
    private static final int QUOTED_PRINTABLE = 1;
    private static final int CHARSET_UTF8 = 2;
    private static final int BASE64 = 4;

    private int options;

    public VersitCodec$VersitOptions() {
        this(0);
    }

    public VersitCodec$VersitOptions(int options) {
        this.options = options;
    }

    public void setOption(int option) {
        options |= option;
    }

    public boolean hasOption(int option) {
        return (options & option) != 0;
    }

    /** Sets the option that the parameter names and says so; false for any other parameter. */
    public boolean parseOption(String param) {
        String p = param.trim().toUpperCase();
        if (p.equals("ENCODING=QUOTED-PRINTABLE") || p.equals("QUOTED-PRINTABLE")) {
            setOption(QUOTED_PRINTABLE);
        } else if (p.equals("CHARSET=UTF-8")) {
            setOption(CHARSET_UTF8);
        } else if (p.equals("ENCODING=BASE64") || p.equals("ENCODING=B") || p.equals("BASE64")) {
            setOption(BASE64);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (hasOption(QUOTED_PRINTABLE)) {
            text.append(";ENCODING=QUOTED-PRINTABLE");
        }
        if (hasOption(CHARSET_UTF8)) {
            text.append(";CHARSET=UTF-8");
        }
        if (hasOption(BASE64)) {
            text.append(";ENCODING=BASE64");
        }
        return text.toString();
    }
}
