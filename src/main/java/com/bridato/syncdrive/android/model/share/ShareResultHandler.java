package com.bridato.syncdrive.android.model.share;

public interface ShareResultHandler {
}
