package com.bridato.syncdrive.android.ui.description.visitor;

public class DescriptionFilesVisitorFactory {
}
