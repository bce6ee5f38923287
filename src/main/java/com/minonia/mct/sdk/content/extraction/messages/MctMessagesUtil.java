/*
 * Exports the call, SMS and MMS message stores to JSON files and imports them back. The write path
 * counts a store, then streams each message's JSON into a {"messages":[...]} document in the file
 * that Result maps for the type, reporting through an IOProgress delegate. The read path parses
 * that whole file, converts entries from a start index onward, adds only messages with no existing
 * match, and commits once. The shared cancelled flag affects only imports, which never call onDone
 * and end with onCancel when cancelled.
 */
package com.minonia.mct.sdk.content.extraction.messages;

import com.bridato.lcc.mm.model.Attachment;
import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.Constants;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.call.CallClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.mms.MmsClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.sms.SmsClientMessageStore;
import com.minonia.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MctMessagesUtil implements Constants {
    private final String logTag = "MctMessagesUtil";
    private final CallClientMessageStore callStore;
    private final SmsClientMessageStore smsStore;
    private final MmsClientMessageStore mmsStore;

    private final Log log;
    /**
     * Read only by readStore: before starting, before each message is added, and after commit.
     * Nothing here resets it, so after setCancelled(true) every later import reports onCancel
     * until it is set back to false.
     */
    private boolean cancelled = false;
    // total number of imported sms messages
    private int numberOfSMSMessages = 0;
    // total number of imported mms messages
    private int numberOfMMSMessages = 0;


    public MctMessagesUtil(Log log, CallClientMessageStore callStore, SmsClientMessageStore smsStore, MmsClientMessageStore mmsStore) {
        this.log = log;
        this.callStore = callStore;
        this.smsStore = smsStore;
        this.mmsStore = mmsStore;
    }

    public final MmsClientMessageStore getMmsStore() {
        return mmsStore;
    }

    /**
     * Array length from the most recent SMS import or resume, which includes skipped duplicates
     * and entries before the resume index; zero before any import.
     */
    public final int getSmsCount() {
        return this.numberOfSMSMessages;
    }

    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * justTheOwner becomes the key for Result.getFileForType, so it must be "call", "sms" or
     * "mms"; any other value throws UnsupportedOperationException out of writeStore, because that
     * lookup sits outside its try.
     */
    public final void writeCalls(Result result, String justTheOwner, MctMessagesUtil$IOProgress uiDelegate) {
        writeStore(result, justTheOwner, this.callStore, uiDelegate);
    }

    public final void writeSms(Result smsResult, String justTheOwner, MctMessagesUtil$IOProgress uiDelegate) {
        writeStore(smsResult, justTheOwner, this.smsStore, uiDelegate);
    }

    public final void writeMms(Result mmsResult, String justTheOwner, MctMessagesUtil$IOProgress uiDelegate) {
        // Stores the attachment directory on the Result so that an MMS import given the same
        // Result can rewrite attachment URLs into it.
        mmsResult.setAttachmentDir(new File(mmsStore.getAttachmentPath()));
        writeStore(mmsResult, justTheOwner, this.mmsStore, uiDelegate);
    }

    private void writeStore(Result result, String messageType, ClientMessageStore clientStore, MctMessagesUtil$IOProgress uiDelegate) {
        int total;
        try {
            total = clientStore.count(false);
        } catch (MessageException e) {
            e.printStackTrace();
            uiDelegate.onError(e);
            return;
        }


        uiDelegate.onProgress(0, total);
        log.debug(logTag, "Size is %d", total);

        File file = new File((result.getFileForType(messageType)).getAbsolutePath());
        log.debug(logTag, "path to file is %s", file.getPath());

        BufferedWriter bufferedWriter = null;
        boolean firstEntry = true;
        boolean failed = false;
        try {
            FileWriter fstream = new FileWriter(file.getAbsoluteFile());
            bufferedWriter = new BufferedWriter(fstream);
            // For ids a, b, c the array body is newline a, comma newline b, comma newline c, so no
            // comma comes before the first entry or after the last.
            bufferedWriter.write("{");
            bufferedWriter.newLine();
            bufferedWriter.write("\"messages\":[");
            ClientMessageStore$MessageIdIterator iter = clientStore.getMessageIds(false);
            int n = 0;
            while (iter.hasNext()) {
                if (firstEntry) {
                    firstEntry = false;
                } else {
                    bufferedWriter.write(",");
                }
                bufferedWriter.newLine();
                String anID = iter.next();
                log.debug(logTag, "MessageId is %s", anID);
                Message nextMessage = clientStore.getMessage(anID);

                log.debug(logTag, "Dump string is \n%s", clientStore.toJson(nextMessage));
                bufferedWriter.write(clientStore.toJson(nextMessage).toString());
                n++;
                uiDelegate.onProgress(n, total);
            }
            bufferedWriter.newLine();
            bufferedWriter.write("]");
            bufferedWriter.newLine();
            bufferedWriter.write("}");

        } catch (IOException e) {
            e.printStackTrace();
            log.error(logTag, "Yikes", e);
            failed = true;
            uiDelegate.onError(e);
        } catch (MessageException e) {
            e.printStackTrace();
            log.error(logTag, "Yikes", e);
            failed = true;
            uiDelegate.onError(e);
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.flush();
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                    uiDelegate.onError(e);
                }
            }
        }
        // onDone gets the count taken before writing, not n, and is skipped once any error was
        // reported.
        if (!failed) {
            uiDelegate.onDone(total);
        }
    }

    public final void importCalls(Result result, MctMessagesUtil$IOProgress uiDelegate) {
        readStore(result, "call", this.callStore, uiDelegate, 0);
    }

    public final void importSms(Result result, MctMessagesUtil$IOProgress uiDelegate) {
        readStore(result, "sms", this.smsStore, uiDelegate, 0);
    }

    public final void importMms(Result result, MctMessagesUtil$IOProgress uiDelegate) {
        readStore(result, "mms", this.mmsStore, uiDelegate, 0);
    }

    public final void resumeSms(Result anExportResult, MctMessagesUtil$IOProgress uiProgressDelegate, int index) {
        readStore(anExportResult, "sms", this.smsStore, uiProgressDelegate, index);
    }

    public final void resumeMms(Result anExportResult, MctMessagesUtil$IOProgress uiProgressDelegate, int index) {
        readStore(anExportResult, "mms", this.mmsStore, uiProgressDelegate, index);
    }

    private void readStore(Result result, String messageType, ClientMessageStore client, MctMessagesUtil$IOProgress progressDelegate, int index) {
        if (cancelled) {
            progressDelegate.onCancel();
            return;
        }
        JSONArray jsonArray;
        File importDir = null;
        String importPath = null;
        // Only MMS imports read the attachment directory; when none is set, importPath stays null.
        if ("mms".equals(messageType)) {
            importDir = result.getAttachmentDir();
            if (importDir != null) {
                importPath = importDir.getAbsolutePath();
            }
        }

        File file = result.getFileForType(messageType);

        log.debug(logTag, "path to file is %s", file.getPath());
        StringBuilder text = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file.getAbsoluteFile()));
            String line;

            // The whole file is held in memory. Lines are joined without separators, which JSON
            // tolerates because raw line breaks can only fall between tokens.
            while ((line = br.readLine()) != null) {
                text.append(line);
            }

            jsonArray = new JSONObject(text.toString()).getJSONArray("messages");
            if ("sms".equals(messageType)) {
                numberOfSMSMessages = jsonArray.length();
            } else if ("mms".equals(messageType)) {
                numberOfMMSMessages = jsonArray.length();
            }
            // Resume starts at index, but progress still counts from the array start: resuming a
            // 20-entry file at 5 first reports 6 of 20.
            for (int i = index; i < jsonArray.length(); i++) {
                Message message = client.fromJson(jsonArray.getJSONObject(i));
                if ("mms".equals(messageType)) {
                    // point attachments at the local attachment directory
                    Vector<Attachment> attachments = message.getAttachments();
                    for (Attachment attachment : attachments) {
                        String path = attachment.getUrl();
                        if (path != null) {
                            File temp = new File(path);
                            // Keeps only the file name: "/x/y/pic.jpg" with importPath "/data/att"
                            // becomes "/data/att/pic.jpg".
                            attachment.setUrl(importPath + "/" + temp.getName());
                        }
                    }
                }
                try {
                    // Checked after conversion but before adding; break still reaches commit, so
                    // messages added before the cancel are kept.
                    if (cancelled) {
                        break;
                    }
                    int total = jsonArray.length();
                    progressDelegate.onProgress(i + 1, total);

                    if (client.findMatches(message, 0L).size() == 0) {
                        client.addMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDelegate.onError(e);
                }
            }
            try {
                // Commit runs once after the loop, cancelled or not.
                client.commit();
                if (cancelled) {
                    progressDelegate.onCancel();
                    return;
                }
            } catch (MessageException e) {
                e.printStackTrace();
                progressDelegate.onError(e);
            }
        } catch (FileNotFoundException e) {
            progressDelegate.onError(e);
            e.printStackTrace();
        } catch (IOException e) {
            progressDelegate.onError(e);
            e.printStackTrace();
        } catch (JSONException e) {
            progressDelegate.onError(e);
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
