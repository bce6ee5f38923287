/*
 * Sends share operations to the content service and mirrors some of the results in the local share
 * store. Each public method builds a request model (a Share, Members, Resources or Notification),
 * gets a fresh operation factory and runs the operation through doRequest2. doRequest2 sets the
 * user id and either the account token or the share's own token, then runs the operation once more
 * after a 401 or 403 answer. Results are turned into description items, ids, tokens or counts.
 * Listing, removing, deleting and leaving also write to or delete from the local store under the
 * "inbound" or "outbound" direction. loadShares picks, by loading type, whether the result comes
 * from that store, the server, or the store topped up from the server.
 */
package com.bridato.syncdrive.android.model.datalayer.api.cs;

import android.content.Context;
import android.text.TextUtils;

import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.cs.CSOperationFactory;
import com.bridato.lcc.cs.model.Count;
import com.bridato.lcc.cs.model.Errors;
import com.bridato.lcc.cs.model.Link;
import com.bridato.lcc.cs.model.Member;
import com.bridato.lcc.cs.model.Members;
import com.bridato.lcc.cs.model.Notification;
import com.bridato.lcc.cs.model.Resource;
import com.bridato.lcc.cs.model.Resources;
import com.bridato.lcc.cs.model.Share;
import com.bridato.lcc.cs.model.ShareAuth;
import com.bridato.lcc.cs.model.Shares;
import com.bridato.rest.RESTException;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.auth.AuthenticationManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.Client;
import com.bridato.syncdrive.android.model.cs.CsHelper;
import com.bridato.syncdrive.android.model.cs.CsOperationResult;
import com.bridato.syncdrive.android.model.cs.db.dao.CsDaoOperation;
import com.bridato.syncdrive.android.model.cs.dto.CsDtoBuilder;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareResourceDescriptionItem;
import com.bridato.syncdrive.android.model.gui.sendview.ContactData;
import com.bridato.syncdrive.android.model.gui.sendview.GroupData;
import com.bridato.syncdrive.android.model.share.ContactsDescriptionItem;
import com.bridato.syncdrive.android.model.share.GroupsDescriptionItem;
import com.bridato.syncdrive.android.model.share.ShareStateManager;
import com.bridato.syncdrive.android.model.transport.http.HttpRequestHelper;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.util.Log;
import com.minonia.util.ObjectArray;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class ShareManager {

    /**
     * Tag passed to every log call in this class.
     */
    private static final String TAG = "datalayer.api.cs.ShareManager";
    /**
     * Set again from the provider at the start of each doRequest2 call and read only inside that
     * call, to get share tokens.
     */
    private ShareStateManager shareStateManager;

    /**
     * Injected as a Provider, so the ShareStateManager is created or looked up only when a request
     * runs, not when this singleton is built.
     */
    @Inject
    Provider<ShareStateManager> shareStateManagerProvider;

    /**
     * Passed with apiConfigManager, log and client to CsHelper each time an operation factory is
     * built.
     */
    private final Context context;
    private final ApiConfigManager apiConfigManager;
    /**
     * Supplies the user uid for every request, and the account token when a request does not use a
     * share token.
     */
    private final AuthenticationManager authenticationManager;
    private final Log log;
    /**
     * Used only when turning file-like resources into content URIs in toResources.
     */
    private final Converter converter;
    private final Client client;
    /**
     * doRequest2 hands each LCCException to it, with the token that was used, before checking the
     * status code.
     */
    private final HttpRequestHelper httpRequestHelper;
    /**
     * Turns service Share and Resource objects into the description items returned to callers.
     */
    private final CsDtoBuilder dtoBuilder;
    /**
     * Local share store. Shares are inserted after a listing, and deleted after a delete, leave or
     * member removal succeeds.
     */
    private final CsDaoOperation daoOperation;

    @Inject
    public ShareManager(Context context, ApiConfigManager apiConfigManager,
            AuthenticationManager authenticationManager, Log log, Converter converter,
            Client client, HttpRequestHelper httpRequestHelper, CsDtoBuilder csDtoBuilder,
            CsDaoOperation csDaoOperation) {
        this.context = context;
        this.apiConfigManager = apiConfigManager;
        this.authenticationManager = authenticationManager;
        this.log = log;
        this.converter = converter;
        this.client = client;
        this.httpRequestHelper = httpRequestHelper;
        dtoBuilder = csDtoBuilder;
        daoOperation = csDaoOperation;
    }

    /** Creates the share; returns its id as the service answers it, or null when it was not created. */
    public final String createShare2(String shareName, List<Object> members, List<DescriptionItem>
            resources) throws ModelException {
        log.debug(TAG, "> createShare()");
        Share share = new Share();
        share.setType("private");
        share.setName(shareName);
        share.setStatus(0);
        share.getMembers().addAll(toMembers(members));
        share.getResources().addAll(toResources(resources));

        CSOperationFactory factory = getOperationFactory();
        CsOperationResult result = new CsOperationResult();
        LCCOperation operation = factory.createShare(share, null, result);
        boolean isSuccess = doRequest2(factory, result, operation, false, null);
        log.debug(TAG, "<<<<< createShare(): %b ", isSuccess);
        String shareId = null;
        if (isSuccess && result.getResponse() != null) {
            shareId = ((Share) result.getResponse().getContent()).getId();
        }
        return shareId;
    }

    /**
     * Same flow as createShare2, but the share is of type "public" with no name and no members. On
     * success the returned Share is built into a ShareDescriptionItem; otherwise the result is
     * null.
     */
    public final ShareDescriptionItem createPublicShare2(List<DescriptionItem>
            resources) throws ModelException {
        log.debug(TAG, "> createPublicShare()");
        Share share = new Share();
        share.setType("public");
        share.setStatus(0);
        share.getResources().addAll(toResources(resources));

        CSOperationFactory factory = getOperationFactory();
        CsOperationResult result = new CsOperationResult();
        LCCOperation operation = factory.createShare(share, null, result);
        boolean isSuccess = doRequest2(factory, result, operation, false, null);
        log.debug(TAG, "< createPublicShare() isSuccess: %b ", isSuccess);

        ShareDescriptionItem item = null;
        if (isSuccess && result.getResponse() != null) {
            Share publicShare = (Share) result.getResponse().getContent();
            item = dtoBuilder.buildShareDescriptionItem(publicShare);
        }
        return item;
    }

    /**
     * Turns the picked contacts and groups into service members. A ContactData gives one member
     * with its name, contact id, email and phone. A GroupData gives one member per contact in the
     * group: the member name is the group name, memberName is the contact's display name, and
     * groupId links them. For example, a group of three contacts adds three members, and an empty
     * group adds none. Objects of any other type are dropped without notice.
     */
    private static List<Member> toMembers(List<Object> contacts) {
        List<Member> members = new ArrayList<>();
        for (Object object : contacts) {
            if (object instanceof ContactData) {
                Member member = new Member();
                ContactData contactData = (ContactData) object;
                member.setName(contactData.getName());
                member.setContactId(contactData.getContactId());
                member.setEmail(contactData.getEmail());
                member.setPhoneNumber(contactData.getPhoneNumber());
                members.add(member);
            } else if (object instanceof GroupData) {
                GroupData groupData = (GroupData) object;
                List<ContactData> contactsData = groupData.getContactDataList();
                for (ContactData contactData : contactsData) {
                    Member member = new Member();
                    member.setName(groupData.getGroupName());
                    member.setMemberName(contactData.getDisplayName());
                    member.setEmail(contactData.getEmail());
                    member.setPhoneNumber(contactData.getPhoneNumber());
                    member.setGroupId(groupData.getGroupGuid());
                    members.add(member);
                }
            }
        }
        return members;
    }

    /**
     * Turns each description item into one service Resource, in the same order, with the type from
     * CsDtoBuilder.getType. Contacts and group entries carry only a name and a URI built without
     * the converter. Every other item carries file details: content token, MIME type, category,
     * size and a content URI built through the converter.
     */
    private List<Resource> toResources(List<DescriptionItem> resources) {
        List<Resource> csResources = new ArrayList<>();
        for (DescriptionItem resource : resources) {
            Resource csResource = new Resource();
            csResource.setType(CsDtoBuilder.getType(resource));
            if(resource instanceof ContactsDescriptionItem) {
                csResource.setName(((ContactsDescriptionItem)resource).getName());
                // getUri is called with null here; only the file branch below passes the
                // converter.
                csResource.setUri(resource.getUri(null));
            } else if(resource instanceof GroupsDescriptionItem) {
                csResource.setName(((GroupsDescriptionItem)resource).getGroupName());
                csResource.setUri(resource.getUri(null));
            } else {
                csResource.setName(resource.getTitle());
                // When an item has no title, its collection name is sent as the name instead, so
                // the resource is not left unnamed.
                if(TextUtils.isEmpty(resource.getTitle())){
                    csResource.setName(resource.getCollectionName());
                }
                csResource.setContentToken(resource.getContentToken());
                csResource.setMimeType(resource.getMimeType());
                csResource.setCategory(CsDtoBuilder.getCategory(resource));
                csResource.setSize(resource.getFileSize());
                csResource.setContentUri(resource.getUri(converter));
            }
            csResources.add(csResource);
        }
        return csResources;
    }


    /**
     * Runs the operation and retries it once with a newly requested token when the server answers 401 or 403.
     *
     * @param shareId used to request the share token when isShareAuth is set
     */
    private boolean doRequest2(CSOperationFactory factory, CsOperationResult result, LCCOperation operation,
            boolean isShareAuth, String shareId) throws ModelException {
      // The provider is read on every call, so the manager is fetched freshly each time rather
      // than held from construction.
      shareStateManager = shareStateManagerProvider.get();
      log.debug(TAG, "< doRequest(): useShareToken : %s , ShareStateManager : %s", isShareAuth, shareStateManager);
        // Set only on the account-token path. On the share-token path it is null, so
        // handleException below receives null.
        String authToken;

        int i = 0;
        boolean isSuccess = false;
        boolean triedTwice = false;

        // At most two attempts. The loop stops early on success. A failure that is not 401/403
        // throws at once, so the second attempt happens only after an authorization failure.
        while (i < 2) {
            i++;
            // The factory is new for this request, so the uid and token set here apply to this one
            // operation.
            factory.setUserUid(authenticationManager.getUserUid());
            if (isShareAuth) {
                // On the retry after a 401/403, the share token is asked for with true. The first
                // attempt passes false.
                if (triedTwice) {
                    authToken = null;
                    String tokenOfShare = shareStateManager.getToken2(shareId, true);
                    factory.setAuthToken(tokenOfShare);
                }
                else {
                  authToken = null;
                  String tokenOfShare = shareStateManager.getToken2(shareId, false);
                  log.debug(TAG, "< doRequest(): Token present : %b", tokenOfShare != null);
                  factory.setAuthToken(tokenOfShare);
                }
            } else {
                // On the account-token path, the token is validated and fetched again on each
                // attempt. The triedTwice flag is not read here.
                authenticationManager.validateAuthToken();
                authToken = authenticationManager.getAuthToken();
                factory.setAuthToken(authToken);
            }
            // The operation writes its outcome into result, which the caller also holds; success
            // and error are read from result, not from this call.
            operation.run();
            isSuccess = result.isSuccess();
            if (isSuccess) {
                break;
            }
            Throwable throwable = result.getError();
            // A failed result with no error attached is still reported as an I/O error, not as a
            // silent false.
            if (throwable == null) {
                throw new ModelException("err_io");
            } else if (throwable instanceof LCCException) {
                LCCException lccException = (LCCException) throwable;
                if (null != httpRequestHelper) {
                    // handleException is called before the status switch, so it sees every
                    // LCCException, including the 401/403 ones that are retried.
                    httpRequestHelper.handleException(lccException,authToken,true);
                }
                switch (lccException.getStatusCode()) {
                    case 403:
                    case 401:
                        // Marks the next attempt as the retry. If this was already the second
                        // attempt, the loop ends and the method returns false instead of throwing.
                        triedTwice = true;
                        break;
                    default:
                        // Any other status ends the request. The HTTP status code is carried in
                        // the ModelException, for example 404 becomes ModelException(404).
                        log.error(TAG, "< doRequest(): ModelException(%d)", lccException.getStatusCode());
                        throw new ModelException(lccException.getStatusCode());
                }
            } else if (throwable instanceof RESTException) {
                // The LCCException branch comes first, so this branch handles only REST failures
                // that are not LCCExceptions. It gathers the service's error codes and messages
                // for the log, then throws an I/O ModelException that wraps the original.
                RESTException restException = (RESTException)throwable;
                LCCObject obj = restException.getObject();
                String errorList = "";
                // Only an Errors body is itemized; for any other body the list stays empty and
                // only status and message are logged.
                if (obj instanceof Errors) {
                    Vector<?> errors = ((Errors)obj).getErrors();
                    for (Object error:errors) {
                          errorList += String.format("\nError code: %d, Error message: %s",
                                ((com.bridato.lcc.cs.model.Error)error).getCode(),
                                ((com.bridato.lcc.cs.model.Error)error).getMessage());
                      }

                }
                log.error(TAG, "< doRequest(): RESTException: %d %s\n%s", restException.getStatusCode(), restException.getMessage(), errorList);
                restException.printStackTrace();
                throw new ModelException("err_io", restException.getMessage(), restException);
            } else if (throwable instanceof Exception) {
                Exception e = (Exception)throwable;
                log.error(TAG, "< doRequest(): Exception: %s", e.getMessage());
                e.printStackTrace();
                throw new ModelException("err_io", e.getMessage(), e);
            } else {
                throw new ModelException("err_io");
            }
        }

        return isSuccess;
    }

    /**
     * Fetches one page of shares for the direction and time window with the account token, and
     * inserts each returned Share into the local store under that direction. It is synchronized
     * with the other synchronized methods, so two listings do not write to the store at the same
     * time.
     */
    private synchronized boolean getShares2(String direction, Date until, Date since, Integer maxCount) throws ModelException {
        CSOperationFactory factory = getOperationFactory();
        CsOperationResult result = new CsOperationResult();
        LCCOperation operation = factory.getShares(direction, until, since, maxCount, null, result);
        boolean isSuccess = doRequest2(factory, result, operation, false, null);
        log.debug(TAG, "< getShares() isSuccess: %b for %s", isSuccess, direction);
        if (isSuccess && result.getResponse() != null) {
            Shares shares = (Shares) result.getResponse().getContent();
            Vector<?> vector = shares.getShares();
            // A successful answer with no shares returns false, so loadShares then skips reading
            // the store as if the fetch had failed.
            if (vector == null || vector.size() == 0) {
                isSuccess = false;
            } else {
                for (Object object : vector) {
                    // Entries that are not Share objects are skipped rather than cast.
                    if (!(object instanceof Share)) {
                        continue;
                    }
                    daoOperation.insertShare(direction, (Share)object);
                }
            }
        }
        return isSuccess;
    }

    /**
     * Reads one share with the account token and builds it into a description item. It returns
     * null when the request did not succeed or had no response body.
     */
    public final ShareDescriptionItem getShare2(String shareId) throws ModelException {
        log.debug(TAG, "> getShare()");
        CSOperationFactory factory = getOperationFactory();
        CsOperationResult result = new CsOperationResult();
        LCCOperation operation = factory.getShare(shareId, null, result);
        boolean isSuccess = doRequest2(factory, result, operation, false, null);
        log.debug(TAG, "< getShare() isSuccess: %b ", isSuccess);

        ShareDescriptionItem item = null;
        if (isSuccess && result.getResponse() != null) {
            Share share = (Share) result.getResponse().getContent();
            item = dtoBuilder.buildShareDescriptionItem(share);
        }
        return item;
    }

    /**
     * Converts members with toMembers and sends them in one call with the account token. The local
     * store is not changed here.
     */
    public final boolean addMembersToShare2(String shareId, List<Object> members) throws ModelException {
        Members lccMembers = new Members();
        lccMembers.getMembers().addAll(toMembers(members));

        CSOperationFactory factory = getOperationFactory();
        CsOperationResult result = new CsOperationResult();
        LCCOperation operation = factory.addMembers(shareId, lccMembers, null, result);
        boolean isSuccess = doRequest2(factory, result, operation, false, null);
        log.debug(TAG, "< addMembersToShare() isSuccess: %b ", isSuccess);

        return isSuccess;
    }

    /**
     * The local member rows are deleted only after the server confirms the removal, so a failed
     * call leaves the store unchanged.
     */
    public synchronized final boolean removeMembersFromShare2(String shareId, String[] emailsToRemove) throws
            ModelException {
        CSOperationFactory factory = getOperationFactory();
        CsOperationResult result = new CsOperationResult();
        LCCOperation operation = factory.removeMembers(shareId, emailsToRemove, null, result);
        boolean isSuccess = doRequest2(factory, result, operation, false, null);
        log.debug(TAG, "<<< removeMembersFromShare() isSuccess: %b ", isSuccess);
        if (isSuccess) {
            daoOperation.deleteMembers(shareId, emailsToRemove);
        }

        return isSuccess;
    }

    /**
     * Converts the items with toResources and adds them in one call with the account token. The
     * local store is not changed.
     */
    public final boolean addResourcesToShare2(String shareId, List<DescriptionItem> resources) throws ModelException {
        Resources lccResources = new Resources();
        lccResources.getResources().addAll(toResources(resources));

        CSOperationFactory factory = getOperationFactory();
        CsOperationResult result = new CsOperationResult();
        LCCOperation operation = factory.addResources(shareId, lccResources, null, result);
        boolean isSuccess = doRequest2(factory, result, operation, false, null);
        log.debug(TAG, "< addResourcesToShare() isSuccess: %b ", isSuccess);

        return isSuccess;
    }

    public final boolean removeResourcesFromShare2(String shareId, List<String> resourceIds) throws ModelException {
        // The list is copied into an array because the factory's removeResources takes a String
        // array.
        final String[] stringArray = resourceIds.toArray(new String[]{});

        CSOperationFactory factory = getOperationFactory();
        CsOperationResult result = new CsOperationResult();
        LCCOperation operation = factory.removeResources(shareId, stringArray, null, result);
        boolean isSuccess = doRequest2(factory, result, operation, false, null);
        log.debug(TAG, "< removeResourcesFromShare() isSuccess: %b ", isSuccess);

        return isSuccess;
    }

    /**
     * Lists one page of a share's resources. Owners use the account token; everyone else uses the
     * share's own token, since isShareAuth is !isOwner. An empty cursor is sent as null, and
     * maxCount is sent as text. Built items are appended to the caller's list. The return value is
     * an array of two: the next-page cursor at index 0 and the previous-page cursor at index 1,
     * either of which can be null. The whole result is null when there was no response body.
     */
    public final String[] getResourcesOfShare2(String shareId, String until, final String since, String cursor, int maxCount, List<ShareResourceDescriptionItem> items, boolean isOwner) throws ModelException {
        log.debug(TAG, "> getResourcesOfShare()");
        CSOperationFactory factory = getOperationFactory();
        CsOperationResult result = new CsOperationResult();
        LCCOperation operation = factory.getResources(shareId, until, since, TextUtils.isEmpty(cursor) ?
                null : cursor, String.valueOf(maxCount), null, result);
        boolean isSuccess = doRequest2(factory, result, operation, !isOwner, shareId);
        log.debug(TAG, "< getResourcesOfShare() isSuccess: %b ", isSuccess);
        String[] nextPrevLinks = null;
        // Only the response body is checked here, not isSuccess, so a response attached to a
        // result that was not successful is still parsed.
        if (result.getResponse() != null) {
            Resources resources = (Resources) result.getResponse().getContent();
            Vector<?> resourceVector = resources.getResources();

            Vector<?> links = resources.getLinks();
            String nextUri = null;
            String previousUri = null;
            nextPrevLinks = new String[2];
            for (Object o : links) {
              if (o instanceof Link) {
                if ("next".equalsIgnoreCase(((Link) o).getRel())) {
                  nextUri = ((Link) o).getHref();
                  if (!TextUtils.isEmpty(nextUri)) {
                    // The cursor is everything after the first "cursor=" in the link. For example,
                    // with the href "…/resources?cursor=abc" the result is "abc". A link without
                    // "cursor=" leaves its slot null.
                    int cursorIndex = nextUri.indexOf("cursor=");
                    if (cursorIndex != -1) {
                      nextPrevLinks[0] = nextUri.substring(cursorIndex + "cursor=".length());
                    }
                  }
                } else if ("previous".equalsIgnoreCase(((Link) o).getRel())) {
                  previousUri = ((Link) o).getHref();
                  if (!TextUtils.isEmpty(previousUri)) {
                    int cursorIndex = previousUri.indexOf("cursor=");
                    if (cursorIndex != -1) {
                      nextPrevLinks[1] = previousUri.substring(cursorIndex + "cursor=".length());
                    }
                  }
                }
              }
            }
            log.debug(TAG, "%s succeeded, count: %d, cursor: %s, nextPrevLinks: %s"
                    , shareId, resourceVector.size(), until, new ObjectArray
                            (nextPrevLinks));
            for (Object object : resourceVector) {
                if (object instanceof Resource) {
                    Resource res = (Resource) object;
                    ShareResourceDescriptionItem item = dtoBuilder.buildShareResourceDescriptionItem(res);
                    // Resources the builder cannot turn into an item are logged and left out, so
                    // the caller's list may grow by fewer entries than the page held.
                    if (item != null) {
                        items.add(item);
                    }   else {
                        log.debug(TAG, "can't build share dto: %s", object);
                    }
                }
            }
        }

        return nextPrevLinks;
    }

    /**
     * Deletes a share with the account token. On success the share is removed from the local store
     * under "outbound", the direction used for shares the user owns.
     */
    public final boolean deleteShare2(String shareId) throws ModelException {
        log.debug(TAG, ">>> deleteShare()");
        CSOperationFactory factory = getOperationFactory();
        CsOperationResult result = new CsOperationResult();
        LCCOperation operation = factory.deleteShare(shareId, null, result);
        boolean isSuccess = doRequest2(factory, result, operation, false, null);
        log.debug(TAG, "< deleteShare() isSuccess: %b ", isSuccess);
        if (isSuccess) {
            daoOperation.deleteShare(shareId, "outbound");
        }

        return isSuccess;
    }

    /**
     * Leaving uses the share's own token, not the account token. On success the share is removed
     * locally under "inbound".
     */
    public final boolean leaveShare2(String shareId) throws ModelException {
        log.debug(TAG, "> leaveShare()");
      LCCOperation operation ;
        CSOperationFactory factory = getOperationFactory();
      CsOperationResult result = new CsOperationResult();
      operation = factory.leaveShare(shareId, null, result);
            boolean isSuccess = doRequest2(factory, result, operation, true, shareId);
            log.debug(TAG, "< leaveShare() isSuccess: %b ", isSuccess);
            if (isSuccess) {
              daoOperation.deleteShare(shareId, "inbound");
            }


        return isSuccess;
    }


    /**
     * viewed chooses which operation is sent, viewed or unviewed, and the share token is used in
     * both cases. Nothing is written to the local store.
     */
    public synchronized final boolean setShareViewed2(String shareId, boolean viewed) throws ModelException {
        log.debug(TAG, "> setShareViewed()");
        CSOperationFactory factory = getOperationFactory();
        CsOperationResult result = new CsOperationResult();
        LCCOperation operation = viewed ? factory.setShareViewed(shareId, null, result) : factory.setShareUnviewed(shareId, null, result);
        boolean isSuccess = doRequest2(factory, result, operation, true, shareId);
        log.debug(TAG, "< setShareViewed() isSuccess: %b ", isSuccess);

        return isSuccess;
    }

    /**
     * Asks the service for a share's access token with the account token. It returns null when the
     * request did not succeed or had no body.
     */
    public final String getAuthTokenOfShare2(String shareId, String until, String since, String cursor) throws ModelException {
        log.debug(TAG, "> getAuthTokenOfShare()");
        CSOperationFactory factory = getOperationFactory();
        CsOperationResult result = new CsOperationResult();
        LCCOperation operation =  factory.getShareAuth(shareId, null, null, null, null, result);
        boolean isSuccess = doRequest2(factory, result, operation, false, null);
        log.debug(TAG, "< getAuthTokenOfShare() isSuccess: %b ", isSuccess);
        String token = null;
        if (isSuccess && result.getResponse() != null) {
            ShareAuth shareAuth = (ShareAuth) result.getResponse().getContent();
            token = shareAuth.getToken();
        }
        return token;
    }


    /**
     * Asks the service for a new token for the share, using the account token, and returns it or
     * null. The new token is handed back to the caller; nothing is stored here.
     */
    public final String refreshShareTokenOfShare2(String shareId) throws ModelException {
        log.debug(TAG, "> refreshShareTokenOfShare()");
        CSOperationFactory factory = getOperationFactory();
        CsOperationResult result = new CsOperationResult();
        LCCOperation operation =  factory.refreshShareAuth(shareId, null, result);
        boolean isSuccess = doRequest2(factory, result, operation, false, null);
        log.debug(TAG, "< refreshShareTokenOfShare() isSuccess: %b ", isSuccess);
        String refreshedToken = null;
        if (isSuccess && result.getResponse() != null) {
            ShareAuth shareAuth = (ShareAuth) result.getResponse().getContent();
            refreshedToken = shareAuth.getToken();
        }
        return refreshedToken;
    }

    /**
     * No request is sent for a null or empty recipient list, and the method returns false.
     * Otherwise every address becomes a recipient of one notification that carries the message.
     */
    public final boolean sendShareNotification2(String shareId, String[] memberEmails, String message) throws ModelException {
        log.debug(TAG, ">>>>>>>>>>>>> sendShareNotification() ::%s", memberEmails);
        boolean isSuccess = false;

        if (memberEmails != null && memberEmails.length > 0) {
            Notification notification = new Notification();
            notification.setMessage(message);
            for (String emailId : memberEmails) {
                notification.getRecipients().addElement(emailId);
            }
            CSOperationFactory factory = getOperationFactory();
            CsOperationResult result = new CsOperationResult();
            LCCOperation operation = factory.sendNotification(shareId, notification, null, result);
            isSuccess = doRequest2(factory, result, operation, false, null);
        }
        log.debug(TAG, "<<<<<<<<<< sendShareNotification() isSuccess: %b ", isSuccess);

        return isSuccess;
    }

    /**
     * A new factory is built for each operation, so the token and user uid set on it in doRequest2
     * apply only to that request.
     */
    private CSOperationFactory getOperationFactory() {
        return CsHelper.createOperationFactory(context, apiConfigManager, log, client);
    }


    /**
     * Returns null when parameters is null. It also returns null when MARK_ALL_DIRTY cannot fetch
     * from the server, or when the store query itself returns null. Because the method is
     * synchronized, a load does not overlap the other synchronized methods of this manager.
     */
    public synchronized final List<ShareDescriptionItem> loadShares(final ShareDefinitionParameters parameters) throws
            ModelException {
        List<ShareDescriptionItem> result = null;
      if (null != parameters) {
        final String direction = parameters.getDirection();
        List<ShareDescriptionItem> cachedResult = null;
        boolean ok = false;
        final Integer maxCount = parameters.getCount();

        Date until;
        Date since;
        // The window is ordered so that until is the later time. For example, until=1000 and
        // since=5000 become until=5000 and since=1000. Equal times keep their order. New Date
        // objects are made so that the later setTime call does not change the caller's dates.
        if(parameters.getUntil().getTime() > parameters.getSince().getTime()) {
            until = new Date(parameters.getUntil().getTime());
            since = new Date(parameters.getSince().getTime());
        }else {
            until = new Date(parameters.getSince().getTime());
            since = new Date(parameters.getUntil().getTime());
        }
        log.debug(TAG, ">>>>until: %s[%d], since: %s[%d], count: %d, direction: %s, Loading type: %s", until, until
                        .getTime(),
                since, since.getTime(), parameters.getCount(), direction, parameters.getLoadingType());


        switch (parameters.getLoadingType()) {
            // Marks every stored share of this direction dirty before fetching, then reads the
            // page from the store only if the fetch stored at least one share.
            case MARK_ALL_DIRTY:
                daoOperation.markAllDirty(direction);
              ok = getShares2(direction, until, since, maxCount);
                if (ok) {
                    result = daoOperation.queryShares(direction, until, since, maxCount, parameters.isMovingTowardsTop(),
                            parameters.getPrevUid(), parameters.getFilterUid());
                } else {
                  log.debug(TAG, "getShare from server failed");
                }
                break;
            // Reads from the local store only; no request is sent.
            case CACHE_ONLY:
                result = daoOperation.queryShares(direction, until, since, maxCount, parameters.isMovingTowardsTop(),
                        parameters.getPrevUid(), parameters.getFilterUid());
                break;
            case RELOAD_CURRENT_PAGE_IF_REQUIRED:
                cachedResult = daoOperation.queryShares(direction, until, since, maxCount, parameters.isMovingTowardsTop(),
                        parameters.getPrevUid(), parameters.getFilterUid());
                result = cachedResult;
                // An empty or missing cache page triggers a fetch. If the fetch fails or brings no
                // shares, result stays the empty or null cached page.
                if (cachedResult == null || cachedResult.size() == 0) {
                  ok = getShares2(direction, until, since, maxCount);
                    if (ok) {
                        result = daoOperation.queryShares(direction, until, since, maxCount, parameters.isMovingTowardsTop(),
                                parameters.getPrevUid(), parameters.getFilterUid());
                        break;
                    }
                    log.debug(TAG, "0, getShare from server succeed: %b", ok);
                } else if (cachedResult.size() < maxCount) {
                    // some of the items get deleted locally
                    log.debug(TAG, "getShare, some of the items get deleted locally, existing size: %d",
                            cachedResult.size());
                    // The window end moves to the last cached item's last-modified time, and only
                    // the missing count is asked for. For example, with maxCount 20 and 15 cached,
                    // extraCount is 5, and the query continues after the last cached item's
                    // content token.
                    until.setTime(cachedResult.get(cachedResult.size() - 1).getLastModifiedDate().getTime());
                    int extraCount = maxCount - cachedResult.size();
                    String prevUid = cachedResult.get(cachedResult.size() - 1).getContentToken();
                    // reload items from server > the local cache now
                    ok = getShares2(direction, until, since, extraCount);
                    if (ok) {
                        List<ShareDescriptionItem> extra = daoOperation.queryShares(direction, until, since, extraCount,
                                parameters.isMovingTowardsTop(), prevUid, parameters.getFilterUid());
                        log.debug(TAG, "getShare, extra size: %d", extra.size());
                        // result refers to the same list as cachedResult, so the extras added here
                        // are part of what the method returns.
                        cachedResult.addAll(extra);
                    } else {
                        log.debug(TAG, "1, getShare from server succeed: %b", ok);
                    }
                }
                break;
            default:
                // Any loading type other than the three handled above is rejected with a generic
                // error.
                throw new ModelException("err_generic");
        }
      }
        return result;
    }


    /**
     * Asks for the number of shares in a direction with the account token. It returns -1 when the
     * request did not succeed, had no body, or had no count value.
     */
    public final int getShareCount2(String direction) throws ModelException {
        log.debug(TAG, "> getShareCount(%s)", direction);
        CSOperationFactory factory = getOperationFactory();
        CsOperationResult result = new CsOperationResult();
        LCCOperation operation = factory.getShareCount(direction, null, null, null, result);
        boolean isSuccess = doRequest2(factory, result, operation, false, null);
        log.debug(TAG, "< getShareCount(%s) isSuccess: %b ", direction, isSuccess);
        int count = -1;
        if (isSuccess && result.getResponse() != null) {
            Count countObj = (Count) result.getResponse().getContent();
            if (countObj != null && countObj.getValue() != null) {
              count = countObj.getValue();
            }
        }
        log.debug(TAG, "getShareCount(%s) returns %d", direction, count);
        return count;
    }
}
