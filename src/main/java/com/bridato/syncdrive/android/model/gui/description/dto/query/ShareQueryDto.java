package com.bridato.syncdrive.android.model.gui.description.dto.query;

/**
 * List query for a page of shares, with the parameters that ShareManager.loadShares reads.
 */
public class ShareQueryDto extends ListQueryDto {
	private static final long serialVersionUID = 1L;

	private com.bridato.syncdrive.android.model.datalayer.api.cs.ShareDefinitionParameters mShareDefinitionParameters;

	public ShareQueryDto() {
	}

	public ShareQueryDto(ListQueryDto srcDto) {
		super(srcDto);
	}

	public com.bridato.syncdrive.android.model.datalayer.api.cs.ShareDefinitionParameters getShareDefinitionParameters() {
		return mShareDefinitionParameters;
	}

	public void setShareDefinitionParameters(
			com.bridato.syncdrive.android.model.datalayer.api.cs.ShareDefinitionParameters shareDefinitionParameters) {
		mShareDefinitionParameters = shareDefinitionParameters;
	}
}
