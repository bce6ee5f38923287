package com.bridato.syncdrive.android.model.share;

public class ShareRequestResult {
}
