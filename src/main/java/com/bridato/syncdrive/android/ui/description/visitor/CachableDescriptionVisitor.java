package com.bridato.syncdrive.android.ui.description.visitor;

public abstract class CachableDescriptionVisitor {
}
