/*
 * Holds a peer's connection details (platform, host, port, token, secret, name) read from or
 * written to one comma-separated line. The text constructor reads fields by position and gives
 * each missing trailing field a default. toString writes the fields back in the same order. So
 * parsing toString's output restores the fields, provided none of them contains a comma.
 */
package com.minonia.p2p.utilities;

public class QRCode
{
    public QRCode(String qrCode)
    {
        // String.split drops trailing empty fields. So "a,host,,," yields two elements and token,
        // secret and name become empty. An empty input yields one empty element, which gives
        // unknown.
        String[] data = qrCode.split(",");

        // The first field is matched against i, a, b and w, ignoring case. Any other value, such
        // as "x" or "", maps to unknown.
        this.os = data.length > 0 
                ? (data[0].compareToIgnoreCase("i") == 0 
                    ? QRCode$Os.ios
                        : (data[0].compareToIgnoreCase("a") == 0 
                            ? QRCode$Os.android
                                : data[0].compareToIgnoreCase("b") == 0
                                    ? QRCode$Os.blackberry
                                        : data[0].compareToIgnoreCase("w") == 0
                                            ? QRCode$Os.windows
                                              : QRCode$Os.unknown))
                                                  : QRCode$Os.unknown;
        this.host   =  data.length > 1 ? data[1] : "";
        // A missing port gives 0. A third field that is present but not an integer makes
        // Integer.valueOf throw NumberFormatException, as with the empty field in "a,host,,tok".
        this.port   =  data.length > 2 ? Integer.valueOf(data[2]) : 0;
        this.token  =  data.length > 3 ? data[3] : "";
        this.secret =  data.length > 4 ? data[4] : "";
        this.name   =  data.length > 5 ? data[5] : "";
    }
    
    public QRCode(QRCode$Os os, String host, int port, String token, String secret, String name)
    {
        this.os = os;
        this.host = host;
        this.port = port;
        this.token = token;
        this.secret = secret;
        this.name = name;
    }
    
    @Override
    public String toString()
    {
        // unknown has no letter, so it is written as an empty first field, which parses back to
        // unknown.
        String os = "";

        switch (this.os)
        {
            case ios:
                os = "i";
                break;
            case android:
                os = "a";
                break;
            case blackberry:
                os = "b";
                break;
            case windows:
                os = "w";
                break;
            default:
                break;
        }
        
        return String.format("%s,%s,%d,%s,%s,%s", os,
                                                  this.host,
                                                  this.port,
                                                  this.token,
                                                  this.secret,
                                                  this.name);
    }
    
    public final QRCode$Os getOs()
    {
        return this.os;
    }
    
    public final String getHost()
    {
        return this.host;
    }
    
    public final int getPort()
    {
        return this.port;
    }
    
    public final String getToken()
    {
        return this.token;
    }
    
    public final String getName()
    {
        return this.name;
    }
    
    private final QRCode$Os os;
    private final String host;
    private final int port;
    private final String token;
    private final String secret;
    private final String name;
}
