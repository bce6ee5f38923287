package com.minonia.p2p.containers.datacollector;

/** The tallies of one content category (photos.sync, contacts.sync, ...) of a transfer. */
public class Content extends Base {
    private static final long serialVersionUID = 1L;
    public static final DcColumnInfo[] COLUMNS = columns("name", "text", "total_files", "int", "completed_files", "int",
            "error_files", "int", "completed_bytes", "long", "remaining_bytes", "long", "success_count", "int",
            "failure_count", "int", "success_bytes", "long", "failure_bytes", "long");

    public Content(String name, int successCount, int failureCount, long successBytes, long failureBytes,
                   int totalFiles, int completedFiles) {
        setName(name);
        setSuccessCount(successCount);
        setFailureCount(failureCount);
        setSuccessBytes(successBytes);
        setFailureBytes(failureBytes);
        setTotalFiles(totalFiles);
        setCompletedFiles(completedFiles);
        setErrorFiles(0);
        setCompletedBytes(0L);
        setRemainingBytes(0L);
    }

    Content() {
    }

    public final String getName() {
        return (String) get("name");
    }

    public final void setName(String name) {
        set("name", name);
    }

    public final void setTotalFiles(int totalFiles) {
        set("total_files", totalFiles);
    }

    public final void setCompletedFiles(int completedFiles) {
        set("completed_files", completedFiles);
    }

    /** Same as setCompletedFiles. */
    public final void setCompleted(int completedFiles) {
        setCompletedFiles(completedFiles);
    }

    public final void setErrorFiles(int errorFiles) {
        set("error_files", errorFiles);
    }

    public final void setCompletedBytes(long completedBytes) {
        set("completed_bytes", completedBytes);
    }

    public final void setRemainingBytes(long remainingBytes) {
        set("remaining_bytes", remainingBytes);
    }

    public final int getSuccessCount() {
        return (int) getLong("success_count");
    }

    public final void setSuccessCount(int successCount) {
        set("success_count", successCount);
    }

    public final int getFailureCount() {
        return (int) getLong("failure_count");
    }

    public final void setFailureCount(int failureCount) {
        set("failure_count", failureCount);
    }

    public final long getSuccessBytes() {
        return getLong("success_bytes");
    }

    public final void setSuccessBytes(long successBytes) {
        set("success_bytes", successBytes);
    }

    public final long getFailureBytes() {
        return getLong("failure_bytes");
    }

    public final void setFailureBytes(long failureBytes) {
        set("failure_bytes", failureBytes);
    }
}
