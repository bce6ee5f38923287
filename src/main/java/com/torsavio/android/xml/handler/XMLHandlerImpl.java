package com.torsavio.android.xml.handler;

import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.sync.glue.toolbox.ByteArrayPool;
import com.torsavio.android.wsg.XMLHandler;
import com.torsavio.android.wsgModel.AccountSummary;
import com.torsavio.android.wsgModel.Alerts;
import com.torsavio.android.wsgModel.Endpoints;
import com.torsavio.android.wsgModel.Status;
import com.torsavio.android.wsgModel.Tokens;
import com.torsavio.android.xml.handler.wsgBuddyProfileParser.WSGBuddyPreferenceParser;
import com.torsavio.android.xml.handler.wsgBuddyProfileParser.WSGGetBuddiesParser;
import com.torsavio.android.xml.handler.wsgBuddyProfileParser.WSGGetProfileParser;
import com.torsavio.android.xml.handler.wsgBuddyProfileParser.WSGGetProfileViewParser;
import com.torsavio.android.xml.handler.wsgBuddyProfileParser.WSGModifyBuddiesParser;
import com.torsavio.android.xml.handler.wsgGroupFavoriteParser.WSGAddGroupParser;
import com.torsavio.android.xml.handler.wsgGroupFavoriteParser.WSGGetGroupParser;
import com.torsavio.android.xml.handler.wsgGroupFavoriteParser.WSGGroupOperationParser;
import com.torsavio.android.xml.handler.wsgSharedContactOrGroup.WSGSharedContactOrGroupParser;
import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses WSG XML responses for the XMLHandler API.
 * 
 */

public class XMLHandlerImpl implements XMLHandler, XMLHandlerConstant,
        BundleActivator, ServiceFactory {
    
    private final static String TAG = XMLHandlerImpl.class.getName();
    /**
     * The pool is built with 1024 * 4 = 4096 bytes.
     */
    int bufferSize = 1024 * 4;
    protected final ByteArrayPool byteArrayPool = new ByteArrayPool(bufferSize);
    public Log log = LogImpl.getInstance();
    
    /**
     * Inherited method from BundleActivator interface. Called by the DSP
     * framework when the bundle starts; nothing to initialize.
     */
    @Override
    public void start(final BundleContext bc) {
    }
    
    /**
     * Inherited method from BundleActivator interface. Called by the DSP
     * framework before shutting down; nothing to clean up.
     */
    @Override
    public void stop(BundleContext arg0) {
    }
    
    // Service version of XMLHandler (ServiceFactory)
    @Override
    public Object getService() {
            // Each service request gets its own instance, with its own byte array pool.
            return new XMLHandlerImpl();
    }
    
    
    /**
     * @brief This method is the entry point to the XMLHandler API.
     * 
     * This function takes in a string of formated XML data and the type of XML
     * to be parsed, and forwards the call to the correct parser based on the
     * type.
     * 
     * @param Data
     *                Represents the formated xml stream as a String
     * @param dataType
     *                Represents the type of data contained in the xml stream
     * @return the parsed data, or null for an unknown type
     * 
     */
    @Override
    public final Object parse(String Data, int dataType)
            throws SyncplatformServiceException, XmlPullParserException {
    	
        Object container = null;

		// A new factory and parser are made on every call. Namespace awareness makes getName
		// return the local name without a prefix, and the name comparisons below depend on that.
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser myparser = factory.newPullParser();
		// getBytes uses the platform default charset. The null encoding lets the parser pick one
		// from the XML declaration. A null Data throws NullPointerException.
		myparser.setInput(new ByteArrayInputStream(Data.getBytes()), null);

		// Types with no case, such as 8, 9, 0 or anything above 33, fall to default and return
		// null.
		switch (dataType) {
		case 1:
			container = parseTokens(myparser);
			break;
		case 2:
			container = parseAccountSummary(myparser);
			break;
		/**
		 * ALL of these cases are parsed by the Status parser 
		*/
		case 3:
		case 4:
		case 6:
		case 7:
		case 10:
		case 18:
		case 28:
		case 29:
		case 31:
			container = parseStatus(myparser);
			break;
		// Types 5, 11 and 12 build one Endpoints object. Type 32 returns a list of Endpoint
		// objects instead.
		case 5:
		case 11:
		case 12:
			container = parseEndpoints(myparser);
			break;
		case 13:
			container = WSGEndpointOperationParser.parseEndpointOperation(myparser);
			break;
		case 14:
			container = WSGContactsResponseParser.parseContactsResponse(myparser);
			break;
		case 15:
			container = WSGBuddyPreferenceParser.parsePreference(myparser);
			break;
		case 16:
			container = WSGGetProfileParser.parseProfile(myparser);
			break;
		case 17:
			container = WSGGetBuddiesParser.parseBuddies(myparser);
			break;
		case 19:
			container = parseDeviceStatus(myparser);
			break;
		case 20:
			container = WSGModifyBuddiesParser.parseModifyResponse(myparser);
			break;
		case 21:
			container = parseAlerts(myparser);
			break;
		case 22:
			container = WSGAddGroupParser.parseAddGroup(myparser);
			break;
		case 23:
			container = WSGContactOperationParser.parseContactOperation(myparser);
			break;
		case 24:
			container = WSGGetGroupParser.parseGroups(myparser);
			break;
		case 25:
			container = WSGGroupOperationParser.parseGroupOperation(myparser);
			break;
		case 26:
			container = WSGSharedContactOrGroupParser.parseSharedDataOperation(myparser);
			break;
		case 27:
			container = WSGSharedContactOrGroupParser.parseSharedData(myparser);
			break;
		case 30:
			container = WSGGetProfileViewParser.parseProfileView(myparser);
			break;
		case 32:
			container = WSGGetEndPointsParser.parseEndPoints(myparser);
			break;
		case 33:
			container = WSGAccountMDNParser.parseAccountMdns(myparser);
			break;
		default:
			break;
		}
        return container;
    }
    
    
    /**
     * @Brief Method to generate a Tokens object
     * 
     * This method takes in a pull parser and creates a Tokens object and a
     * Status object and then populates these objects with data.
     * 
     * @param myParser
     *                Pull parser with the token data
     * @return A Tokens Object with all tokens and refreshToken set as well as
     *         the user id
     * @throws SyncplatformServiceException
     */
    private Tokens parseTokens(XmlPullParser myParser)
            throws SyncplatformServiceException, XmlPullParserException {
        Tokens myTokens = new Tokens();
        Status myStatus = new Status();
        String name;
        
        // Since the contents of a token tag can span both code and msg tags we
        // must hold off on throwing
        // an error until after we know if it is an error we have an exception
        // for
        String code = null;
        
        // Here begins the pull parser. It goes into the Tokens stream and Pulls
        // the relevant tokens
        // It also pulls the code and the msg. In the event that there is an
        // error it constructs an
        // exception for said error
        try {
            // The parser starts at START_DOCUMENT. Its name is null, and so is the name of text
            // events, so only named tag events reach the switch.
            int eventType = myParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = myParser.getName();
                if (name != null) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // userid is taken from whichever start tag carries it. A later tag
                            // with userid overwrites an earlier one.
                            int counter = myParser.getAttributeCount();
                            // getAttributeCount returns -1 only when the parser is not on a start
                            // tag. Inside this case it is always on one, so the guard does not
                            // skip.
                            if (counter != -1) {
                                for (int i = 0; i < counter; i++) {
                                    if (myParser.getAttributeName(i)
                                            .equalsIgnoreCase("userid")) {
                                        myTokens.setUserId(myParser.getAttributeValue(i));
                                    }
                                }
                            }
                            if (name.equalsIgnoreCase("nabtoken")) {
                                // nextText leaves the parser on this element's END_TAG, so the
                                // next() at the bottom of the loop moves past it.
                                myTokens.setNabToken(myParser.nextText());
                            } else if (name.equalsIgnoreCase("dvtoken")) {
                                myTokens.setDvToken(myParser.nextText());
                            } else if (name
                                    .equalsIgnoreCase("refreshtoken")) {
                                myTokens.setRefreshToken(myParser.nextText());
                            } else if (name.equalsIgnoreCase("locationuri")) {
                                myTokens.setLocationUri(myParser.nextText());
                            } else if (name.equalsIgnoreCase("code")) {
                                // A non-numeric code throws NumberFormatException. Nothing here
                                // catches it, so it escapes parse.
                                code = myParser.nextText();
                                myStatus.setCode(Integer.valueOf(code).intValue());
                            } else if (name.equalsIgnoreCase("msg")) {
                                String msg = myParser.nextText();
                                myStatus.setMessage(msg);
                                // We should only throw an exception if it is an
                                // error that is not 4000, 4546, or 4548
                                if (code != null
                                        && !(code.equals("4000"))
                                        && !(code
                                                .equals("4546"))
                                        && !(code
                                                .equals("4548"))) {
                                    throw new SyncplatformServiceException(
                                            Integer.parseInt(code), msg);
                                }
                            }
                            
                            break;
                    }// End Case
                    
                }
                eventType = myParser.next();
            } // end while
        } catch (XmlPullParserException e) {
            log.logException(TAG, "XMLPullParserException while reading Tokens ", e);
            throw e;
        } catch (IOException e) {
            log.logException(TAG, "IOException while reading Tokens", e);
        }
        myTokens.setStatus(myStatus);
        return (myTokens);
    }
    
    /**
     * @Brief Method to generate an Endpoints object
     * 
     *        This method reads in from a Pull parser to create an Endpoints
     *        object and a Status object the method takes these objects and
     *        populates them with the information from the XMLPullparser
     * 
     * @param myParser
     *                Pull parser with endpoint information
     * @return an endpoints object containing the attributes of the SyncML,
     *         cloud, cloud tablet and Google endpoints, the endpoint ids and
     *         the MDNs
     * @throws SyncplatformServiceException
     */
    private Endpoints parseEndpoints(XmlPullParser myParser)
            throws SyncplatformServiceException, XmlPullParserException {
        Endpoints myEndpoints = new Endpoints();
        Status myStatus = new Status();
        // Holds the attributes of the endpoint being read. It is replaced at each endpoint end
        // tag, so each setter below keeps its own map.
        HashMap<String, String> myMap = new HashMap<String, String>();
        // These flags are set from the endpoint start tag and cleared at its end tag. They decide
        // which setter receives myMap and under which key the endpointid is stored.
        boolean syncml = false;
        boolean cloud = false;
        boolean cloudTablet = false;
        boolean googleBackup = false;
        String name = null;
        String attributeName = null;
        String code = null;
        HashMap<String, String> endpointIds = new HashMap<String, String>();
        List<String> mdns = new ArrayList<String>();
        
        // Begin pull parser
        try {
            int eventType = myParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = myParser.getName();
                if (name != null) {
                    switch (eventType) {
                        case XmlPullParser.END_TAG:
                            // An endpoint type that appears twice keeps the map of its last
                            // occurrence.
                            if (name.equalsIgnoreCase("endpoint")) {
                                if (syncml) {
                                    myEndpoints.setSyncmlAttributes(myMap);
                                }
                                if (cloud) {
                                    myEndpoints.setCloudAttributes(myMap);
                                }
                                if (cloudTablet) {
                                    myEndpoints.setCloudTabletAttributes(myMap);
                                }
                                if (googleBackup) {
                                	
                                	myEndpoints.setGoogleAttributes(myMap);
                                }
                                syncml = false;
                                cloud = false;
                                cloudTablet = false;
                                googleBackup = false;
                                myMap = new HashMap<String, String>();
                            } else if (name.equalsIgnoreCase("endpoints-get-response")) {
                                // carry an existing sync rule over to the cloud endpoints
                                if ((myEndpoints.getSyncmlAttributes() != null) && (myEndpoints.getSyncmlAttributes().containsKey("sync.schedule"))) {
                                	String rule = myEndpoints.getSyncmlAttributes().get("sync.schedule");
                                	if(myEndpoints.getCloudAttributes() != null){
                                		myEndpoints.getCloudAttributes().put("sync.schedule", transformRule(rule));
                                	}
                                	else{
                                		myMap.put("sync.schedule", transformRule(rule));
                                		myEndpoints.setCloudAttributes(myMap);
                                	}
                                	
                                	if(myEndpoints.getCloudTabletAttributes() != null){
                                		myEndpoints.getCloudTabletAttributes().put("sync.schedule", transformRule(rule));
                                	}
                                	else{
                                		myMap.put("sync.schedule", transformRule(rule));
                                		myEndpoints.setCloudTabletAttributes(myMap);
                                	}
                                	
                                	
                                }
                            	// Mdns and endpoint ids are attached only at the root end tag. A
                            	// response cut short by an I/O error comes back without them.
                            	myEndpoints.setMdns(mdns);
                                myEndpoints.setEndpointIds(endpointIds);
                            }
                            
                            break;
                        case XmlPullParser.START_TAG:
                            if (name.equalsIgnoreCase("code")) {
                                code = myParser.nextText();
                                myStatus.setCode(Integer.valueOf(code).intValue());
                            } else if (name.equalsIgnoreCase("msg")) {
                                String msg = myParser.nextText();
                                myStatus.setMessage(msg);
                                // Any code but 4000 is thrown here, so the code element has to
                                // come before msg.
                                if (!(code.equals("4000"))) {
                                    throw new SyncplatformServiceException(
                                            Integer.parseInt(code), msg);
                                }
                            } else if (name.equalsIgnoreCase("endpoint")) {
                                int counter = myParser.getAttributeCount();
                                if (counter != -1) {
                                    for (int i = 0; i < counter; i++) {
                                        if (myParser.getAttributeName(i)
                                                .equalsIgnoreCase(
                                                        "endpointtype")) {
                                            if (myParser
                                                    .getAttributeValue(i)
                                                    .equalsIgnoreCase("syncml")) {
                                                syncml = true;
                                            }
                                            if (myParser
                                                    .getAttributeValue(i)
                                                    .equalsIgnoreCase("cloud")) {
                                                cloud = true;
                                            }
                                            if (myParser
                                                    .getAttributeValue(i)
                                                    .equalsIgnoreCase("cloud.tablet")) {
                                                cloudTablet = true;
                                            }
                                            
                                            // Unlike the other types, google.portal is matched
                                            // case-sensitively. It also sets the backup flag and
                                            // type on the Endpoints object itself.
                                            if (myParser
                                                    .getAttributeValue(i)
                                                    .equals("google.portal")) {
                                            	
                                                myEndpoints.setGoogleBackup(true);
                                                myEndpoints.setGoogleEndpointType("google.portal");
                                                googleBackup = true;
                                            }                                           
                                            
                                        }
                                        // The flags read here come from endpointtype. So
                                        // endpointtype must come before endpointid in the tag,
                                        // because attributes are read in document order. In the
                                        // other order the id goes under the previous endpoint's
                                        // type if one is still flagged, or is stored nowhere.
                                        if (myParser
                                                .getAttributeName(i)
                                                .equalsIgnoreCase("endpointid")) {
                                            if (syncml) {
                                                endpointIds.put("syncml",
                                                        myParser
                                                                .getAttributeValue(i));
                                            }
                                            if (cloud) {
                                                endpointIds.put(
                                                        "cloud",
                                                        myParser
                                                                .getAttributeValue(i));
                                            }
                                            if (cloudTablet) {
                                                endpointIds
                                                        .put("cloud.tablet",
                                                                myParser.getAttributeValue(i));
                                            }
                                            if (googleBackup) {
                                                endpointIds
                                                        .put("googleendpointid",
                                                                myParser.getAttributeValue(i));
                                            }
                                        }
                                    }
                                }
                            } else if (name.equalsIgnoreCase("attribute")) {
                                int counter = myParser.getAttributeCount();
                                if (counter != -1) {
                                    for (int i = 0; i < counter; i++) {
                                        // The value is stored under the most recent name. So name
                                        // must come before value in the tag, or the value goes
                                        // under the previous attribute's name.
                                        if (myParser
                                                .getAttributeName(i)
                                                .equalsIgnoreCase("name")) {
                                            attributeName = myParser.getAttributeValue(i);
                                        }
                                        if (myParser
                                                .getAttributeName(i)
                                                .equalsIgnoreCase("value")) {
                                            String value = myParser
                                                    .getAttributeValue(i);
                                            myMap.put(attributeName, value);
                                            // build a list of MDNs
                                            if (attributeName.equals("device.mdn")) {
                                                mdns.add(value);
                                            }
                                        }
                                    }
                                }
                            }
                            
                            break;
                    }// end Case
                }
                eventType = myParser.next();
            }// end while
        } catch (XmlPullParserException e) {
            log.logException(TAG, "XMLPullParserException while parsing EndPoints", e);
            throw e;
        } catch (IOException e) {
            log.logException(TAG, "IOException while parsing Endpoints", e);
        }
        myEndpoints.setStatus(myStatus);
        return (myEndpoints);
    }
    
    /**
     * @Brief Method to generate a status object
     * 
     *        This method reads in from a pull parser and generates a status
     *        object with a code and a message
     * 
     * @param myParser
     *                Pull parser containing status information
     * @return a status object with a code and msg
     * @throws SyncplatformServiceException
     */
    private Status parseStatus(XmlPullParser myParser)
            throws SyncplatformServiceException, XmlPullParserException {
        Status myStatus = new Status();
        String name;
        String msg;
        String code = null;
        try {
            int eventType = myParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = myParser.getName();
                if (name != null) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (name.equalsIgnoreCase("code")) {
                                code = myParser.nextText();
                                myStatus.setCode(Integer.valueOf(code).intValue());
                            } else if (name.equalsIgnoreCase("msg")) {
                                msg = myParser.nextText();
                                myStatus.setMessage(msg);
                                // Only code 4000 returns normally. A msg that comes before any
                                // code never throws.
                                if (code != null && !(code.equals("4000"))) {
                                    throw new SyncplatformServiceException(
                                            Integer.parseInt(code), msg);
                                    
                                }
                            }
                            break;
                    }// end Case
                }
                eventType = myParser.next();
            }// end while
        } catch (XmlPullParserException e) {
            log.logException(TAG, "XMLPullparserException while parsing status", e);
            throw e;
        } catch (IOException e) {
            log.logException(TAG, "IOException while parsing status", e);
        }
        return (myStatus);
    }
    
    // Like parseStatus, but code 4703 is not treated as an error either
    private Status parseDeviceStatus(XmlPullParser myParser)
            throws SyncplatformServiceException, XmlPullParserException {
        Status myStatus = new Status();
        String name;
        String msg;
        String code = null;
        try {
            int eventType = myParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = myParser.getName();
                if (name != null) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (name.equalsIgnoreCase("code")) {
                                code = myParser.nextText();
                                myStatus.setCode(Integer.valueOf(code).intValue());
                            } else if (name.equalsIgnoreCase("msg")) {
                                msg = myParser.nextText();
                                myStatus.setMessage(msg);
                                // Code 4703 is returned in the status, as 4000 is, instead of
                                // being thrown.
                                if (code != null
                                        && !(code.equals("4000"))
                                        && !(code
                                                .equals("4703"))) {
                                    throw new SyncplatformServiceException(
                                            Integer.parseInt(code), msg);
                                    
                                }
                            }
                            break;
                    }// end Case
                }
                eventType = myParser.next();
            }// end while
        } catch (XmlPullParserException e) {
            log.logException(TAG, "XMLPullparserException while parsing status", e);
            throw e;
        } catch (IOException e) {
            log.logException(TAG, "IOException while parsing status", e);
        }
        return (myStatus);
    }
    
    /**
     * @Brief Method that generates an AccountSummary data object
     * 
     *        This method takes in a pull parser and creates an accountSummary
     *        object from it
     * 
     * @param myParser
     *                pull parser with the details to create an AccountSummary
     *                object
     * @return an AccountSummary object with features, feature code, nab user
     *         id, lcid, need-prov, email, days to reactivate and status
     * @throws SyncplatformServiceException
     */
    private AccountSummary parseAccountSummary(XmlPullParser myParser)
            throws SyncplatformServiceException, XmlPullParserException {
        AccountSummary myAccountSummary = new AccountSummary();
        Status myStatus = new Status();
        // Collects the current feature's values in document order: the default attribute, then
        // name, quota, charge and chargefrequency as they appear.
        Vector<String> tmpFeature = new Vector<String>();
        Hashtable<String, Vector<String>> tmpFinalFeatures = new Hashtable<String, Vector<String>>();
        String name;
        String featureCode = null;
        // Here we begin the pull parser to generate our account summary object
        // including sub objects
        try {
            int eventType = myParser.getEventType();
            
            // Maps each feature code to the values of its feature
            String code = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = myParser.getName();
                if (name != null) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (name.equalsIgnoreCase("code")) {
                                code = myParser.nextText();
                                myStatus.setCode(Integer.valueOf(code).intValue());
                            } else if (name.equalsIgnoreCase("msg")) {
                                String msg = myParser.nextText();
                                myStatus.setMessage(msg);
                                if (code != null && !(code.equals("4000"))) {
                                    throw new SyncplatformServiceException(
                                            Integer.parseInt(code), msg);
                                }
                            } else if (name.equalsIgnoreCase("feature")) {
                                int counter = myParser.getAttributeCount();
                                if (counter != -1) {
                                    for (int i = 0; i < counter; i++) {
                                        if (myParser.getAttributeName(i)
                                                .equalsIgnoreCase("default")) {
                                            tmpFeature.add(myParser
                                                    .getAttributeValue(i));
                                        }
                                    }
                                }
                            } else if (name.equalsIgnoreCase("featurecode")) {
                                featureCode = myParser.nextText();
                                // The feature code goes on the summary only when nothing has been
                                // collected yet for the current feature. A featurecode inside a
                                // feature with a default attribute or earlier children is not set.
                                // The last qualifying one wins.
                                if (tmpFeature.isEmpty()) {
                                    myAccountSummary.setFeatureCode(featureCode);
                                }
                            } else if (name.equalsIgnoreCase("name")) {
                                tmpFeature.add(myParser.nextText());
                            } else if (name.equalsIgnoreCase("quota")) {
                                tmpFeature.add(myParser.nextText());
                            } else if (name.equalsIgnoreCase("charge")) {
                                tmpFeature.add(myParser.nextText());
                            } else if (name
                                    .equalsIgnoreCase("chargefrequency")) {
                                tmpFeature.add(myParser.nextText());
                            } else if (name.equalsIgnoreCase("nabuserid")) {
                                myAccountSummary.setNabUserId(myParser.nextText());
                            } else if (name.equalsIgnoreCase("lcid")) {
                                myAccountSummary.setLcid(myParser.nextText());
                            } else if (name.equalsIgnoreCase("need-prov")) {
                                myAccountSummary.setNeedProv(myParser.nextText());
                            } else if (name.equalsIgnoreCase("email")) {
                                myAccountSummary.setEmail(myParser.nextText());
                            } else if (name
                                    .equalsIgnoreCase("daystoreactivatedv")) {
                                myAccountSummary.setDaysToReactivateDv(myParser.nextText());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (name.equalsIgnoreCase("feature")) {
                                // Hashtable rejects null keys, so a feature ended without a
                                // featurecode throws NullPointerException here. A repeated
                                // featurecode replaces the earlier values.
                                tmpFinalFeatures.put(featureCode, tmpFeature);
                                tmpFeature = new Vector<String>();
                                featureCode = null;
                            } else if (name
                                    .equalsIgnoreCase("get-account-response")) {
                                // Features are attached only at the root end tag.
                                myAccountSummary.setFeatures(tmpFinalFeatures);
                            }
                            break;
                    }// end Case
                }
                eventType = myParser.next();
            }// end while
        } catch (XmlPullParserException e) {
            log.logException(TAG, "XMLPullparser exception while parsing AccountSummary",
                    e);
            throw e;
        } catch (IOException e) {
            log.logException(TAG, "IOException exception while parsing AccountSummary", e);
        }
        myAccountSummary.setStatus(myStatus);
        return (myAccountSummary);
    }
    
    /**
     * @Brief Method that generates an Alerts data object
     * 
     * This method takes in a Pull parser and reads the user id, the item count
     * of the sync-auth-status and the endpoint id and type of the status.
     * 
     * @param myParser
     *            Pull parser with the alerts
     * @return a data object with the user id, item count, endpoint id, endpoint type and status
     */
    
    private Alerts parseAlerts(XmlPullParser myParser) throws SyncplatformServiceException, XmlPullParserException {
        Alerts myAlerts = new Alerts();
        Status myStatus = new Status();
        String name;
        
        String code = null;
        
        try {
            int eventType = myParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = myParser.getName();
                if (name != null) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (name.equalsIgnoreCase("f1account")) {
                                int counter = myParser.getAttributeCount();
                                if (counter != -1) {
                                    for (int i = 0; i < counter; i++) {
                                        if (myParser.getAttributeName(i).equalsIgnoreCase("userid")) {
                                            myAlerts.setUserId(myParser.getAttributeValue(i));
                                        }
                                    }
                                }
                            } else if (name.equalsIgnoreCase("sync-auth-status")) {
                                int counter = myParser.getAttributeCount();
                                if (counter != -1) {
                                    for (int i = 0; i < counter; i++) {
                                        if (myParser.getAttributeName(i).equalsIgnoreCase("itemcount")) {
                                            myAlerts.setItemCount(myParser.getAttributeValue(i));
                                        }
                                    }
                                }
                            }  else if (name.equalsIgnoreCase("status")) {
                                // With several status tags, the last endpointid and endpointtype
                                // seen are kept.
                                int counter = myParser.getAttributeCount();
                                if (counter != -1) {
                                	for (int i = 0; i < counter; i++) {
                                		if (myParser.getAttributeName(i).equalsIgnoreCase("endpointid")) {
                                			myAlerts.setEndpointId(myParser.getAttributeValue(i));
                                		}
                                	
	                                	if (myParser.getAttributeName(i).equalsIgnoreCase("endpointtype")) {
	                                			myAlerts.setEndpointType(myParser.getAttributeValue(i));
	                                		}
	                                	}
                                	} 
                            }else if (name.equalsIgnoreCase("code")) {
                                code = myParser.nextText();
                                myStatus.setCode(Integer.valueOf(code).intValue());
                            } else if (name.equalsIgnoreCase("msg")) {
                                String msg = myParser.nextText();
                                myStatus.setMessage(msg);
                                // Here the non-error code is 100, not 4000 as in the other
                                // parsers.
                                if (code != null && !(code.equals("100"))) {
                                    throw new SyncplatformServiceException(Integer.parseInt(code), msg);
                                }
                            }
                            break;
                    }// End Case
                }
                eventType = myParser.next();
            } // end while
        } catch (XmlPullParserException e) {
            log.logException(TAG, "XMLPullparser Exception while parsing Alerts", e);
            throw e;
        } catch (IOException e) {
            log.logException(TAG, "IOException while parsing Alerts ", e);
        }
        myAlerts.setStatus(myStatus);
        return myAlerts;
    }
    
    
    
    /**
     * Transforms a sync rule of length 7: the two digits at index 3 are
     * increased by one (or set to 21 when above 22) and the rule is prefixed
     * with "D1 ".
     * @param rule
     * @return the transformed rule, or the given rule if it has another length
     */
    private String transformRule(String rule){
    	log.logDebug(TAG, " rule= %s", rule);
        String newrule = rule;
    	String month = null;
    	String day= null;
    	// Only a rule of exactly 7 characters is changed. Null and any other length are returned
    	// as given. The first three characters are dropped from the result.
    	if(rule!=null && (rule.length() == 7)){
    		month = rule.substring(3, 5);
    		day = rule.substring(5);
    		// A two-character slice that is not a number throws NumberFormatException. It is not
    		// caught in this class.
    		int m = Integer.parseInt(month);
    		if (m > 22) {
    			m = 21;
    		}
    		else {
    			m++;
    		}
    		// Worked example: "ABC0305" gives month "03", m 3 becomes 4, "04", so the result is
    		// "D1 0405". "ABC2215" gives 22, then 23, "023", then "23", so "D1 2315". "ABC3001" is
    		// above 22 and gives "D1 2101".
    		month = "0" + m;
    		
    		// The "0" pad is removed once m has two digits. After the branch above, m is at most
    		// 23, so at most one character is stripped.
    		if ( month.length() > 2) {
    			month = month.substring(1);   	
    		}
    		
    		newrule = "D1" + " " + month + day;
    		log.logDebug(TAG, "newrule= %s", newrule);
    	} 
    	return newrule;
    }
}
