/*
 * Base detail item that carries a label and the DescriptionItem it details, and dispatches itself
 * to a DetailDescriptionVisitor. Subclasses override accept to call their own bind method. Any
 * type that does not override it falls back to the visitor's default handler.
 */
package com.bridato.syncdrive.android.model.gui.description.dto.detail;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.visitor.DetailDescriptionVisitor;

public class DetailDescriptionItem {
	
	protected DescriptionItem descriptionItem;
	private String label;

	public final DescriptionItem getDescriptionItem() {
		return descriptionItem;
	}

	public final void setDescriptionItem(DescriptionItem descriptionItem) {
		this.descriptionItem = descriptionItem;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}


	public  void accept(final ApiConfigManager apiConfigManager, DetailDescriptionVisitor detailDescriprionVisitor)
	{
		// Reached only for a plain DetailDescriptionItem or a subclass without its own accept.
		detailDescriprionVisitor.visitDefault();
	}

}
