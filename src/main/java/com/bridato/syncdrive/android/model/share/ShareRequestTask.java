package com.bridato.syncdrive.android.model.share;

import android.os.AsyncTask;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.cs.ShareManager;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.sendview.ContactData;
import com.bridato.syncdrive.android.model.gui.sendview.GroupData;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a share request through ShareManager in the background and hands the result to the
 * result handler. A new share sends its message to the recipients once the service has given it an id.
 */
public class ShareRequestTask extends AsyncTask<ShareRequestParams, Void, Object> {

    private static final String TAG = "ShareRequestTask";

    private final Log log;
    private final ShareManager shareManager;
    private final ShareResultHandler resultHandler;

    public ShareRequestTask(Log log, ShareManager shareManager, ShareResultHandler resultHandler) {
        this.log = log;
        this.shareManager = shareManager;
        this.resultHandler = resultHandler;
    }

    @Override
    protected Object doInBackground(ShareRequestParams... params) {
        ShareRequestParams request = params[0];
        try {
            boolean success;
            switch (request.getType()) {
                case NEW_SHARE:
                    List<DescriptionItem> resources = new ArrayList<DescriptionItem>();
                    for (String path : request.getPaths()) {
                        resources.add(toItem(path));
                    }
                    String name = resources.isEmpty() ? "" : resources.get(0).getFileName();
                    String shareId = shareManager.createShare2(name, new ArrayList<Object>(request.getRecipients()),
                            resources);
                    success = shareId != null;
                    if (success) {
                        success = shareManager.sendShareNotification2(shareId, addresses(request.getRecipients()),
                                request.getMessage());
                    }
                    break;
                case EDIT:
                    List<DescriptionItem> added = new ArrayList<DescriptionItem>();
                    for (String path : request.getPaths()) {
                        added.add(toItem(path));
                    }
                    success = (request.getRecipients().isEmpty() || shareManager.addMembersToShare2(
                            request.getShareId(), new ArrayList<Object>(request.getRecipients())))
                            && (added.isEmpty() || shareManager.addResourcesToShare2(request.getShareId(), added));
                    break;
                case RESEND:
                    success = shareManager.sendShareNotification2(request.getShareId(), request.getMemberUids(),
                            request.getMessage());
                    break;
                default:
                    success = shareManager.removeMembersFromShare2(request.getShareId(), request.getMemberUids());
                    break;
            }
            return new ShareRequestResult(request, success, null);
        } catch (ModelException e) {
            log.warn(TAG, "%s failed: %s", request.getType(), e.getCode());
            return new ShareRequestResult(request, false, e);
        }
    }

    /** The e-mail address, else the phone number, of each recipient and of each member of a group. */
    static String[] addresses(List<Object> recipients) {
        List<ContactData> contacts = new ArrayList<ContactData>();
        for (Object recipient : recipients) {
            if (recipient instanceof ContactData) {
                contacts.add((ContactData) recipient);
            } else if (recipient instanceof GroupData) {
                contacts.addAll(((GroupData) recipient).getContactDataList());
            }
        }
        List<String> addresses = new ArrayList<String>();
        for (ContactData contact : contacts) {
            String address = contact.getEmail() != null ? contact.getEmail() : contact.getPhoneNumber();
            if (address != null && !addresses.contains(address)) {
                addresses.add(address);
            }
        }
        return addresses.toArray(new String[0]);
    }

    /** A file of the cloud store named by its path "repo:/folder/name". */
    static DescriptionItem toItem(String repoPath) {
        DescriptionItem item = new DescriptionItem();
        int colon = repoPath.indexOf(':');
        String path = colon < 0 ? repoPath : repoPath.substring(colon + 1);
        if (colon > 0) {
            item.setRepoName(repoPath.substring(0, colon));
        }
        int slash = path.lastIndexOf('/');
        item.setParentPath(slash <= 0 ? "/" : path.substring(0, slash));
        item.setFileName(path.substring(slash + 1));
        item.setTitle(item.getFileName());
        item.setUri(repoPath);
        return item;
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((ShareRequestResult) result);
    }

    protected void handleResult(ShareRequestResult result) {
        resultHandler.handleResult(result);
    }
}
