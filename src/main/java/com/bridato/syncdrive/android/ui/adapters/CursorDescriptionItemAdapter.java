/*
 * Binds cursor-backed description items into list or grid rows for shared items, grid resources
 * and list resources. The query's typeOfItem decides which layout is inflated and which holder is
 * built. The constructor wires a ShareVisitorImpl, measures the screen once into static fields,
 * registers as action listener on the custom grid or list view, then creates the cursor paging
 * mechanism and starts loading. getView recycles or inflates a row, fetches the cursor item at the
 * position minus the header rows and lets the share visitor fill the holder. It falls back to a
 * shared placeholder item when no item is loaded. On a grid with thumbnail swapping enabled, a
 * RamThumbnailSwappingHandler is created and kept in step with the number of cells on screen. An
 * optional loading listener hears when data arrives or fails.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.adapters.helpers.CursorViewHolder;
import com.bridato.syncdrive.android.model.adapters.helpers.ResourceViewHolder;
import com.bridato.syncdrive.android.model.adapters.helpers.ShareViewHolder;
import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.AbstractCursorDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.NullCursorDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.model.gui.widgets.SlidesView;
import com.bridato.syncdrive.android.model.visitor.ShareVisitor;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.description.visitor.ShareVisitorImpl;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.widget.ItemsListView;
import com.bridato.syncdrive.android.ui.gui.widget.SquareItemsGridView;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Provider;

public class CursorDescriptionItemAdapter<T extends AbstractCursorDescriptionItem> extends AbstractDescriptionItemAdapter<T>
                                                        implements PagingAdapter<T>,
                                                        ItemsListView.OnListViewActionListener,
                                                        SquareItemsGridView.OnGridViewActionListener,
                                                        Constants {

	/**
	 * Static, so it is shared by every instance. 0 means not yet measured; the first constructor
	 * call fills it and later instances reuse it.
	 */
	private static int sScreenSmallSide = 0;
	private static int sThumbnailHeight = 0;
	private QueryLogicHelper queryLogicHelper;
	private ShareVisitor shareVisitor;

	/**
	 * Shared placeholder bound to any row whose cursor item is not loaded.
	 */
	private static NullCursorDescriptionItem nullItem = new NullCursorDescriptionItem();

	/**
	 * Told onLoaded both when a data set arrives and when it is not provided.
	 */
	private OnLoadingListener loadingListener;

	// share photo handling
	OnShareClickListener<T> shareClickListener;


	public CursorDescriptionItemAdapter(Context context, Log log, BaseActivityUtils baseActivityUtils, ApiConfigManager apiConfigManager, DeviceProperties deviceProperties,
			CursorListPagingMechanismFactory<T> pagingMechanismFactory, ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
			Provider<ShareVisitor> shareVisitorProvider, ResourcesHelper resourcesHelper, PagingActivity pagingActivity, ListView listView,
			GridView gridView, ListQueryDto queryDto, QueryLogicHelper queryLogicHelper, boolean autoLoadOnStart, int previewSize) {
		super(context, log, apiConfigManager, baseActivityUtils, resourcesHelper, pagingActivity, thumbnailCacheManagerProvider, queryDto, listView, gridView,
				previewSize);
		// The provider must supply a ShareVisitorImpl, because the next line casts to it.
		this.shareVisitor = shareVisitorProvider.get();
		((ShareVisitorImpl) shareVisitor).setPagingActivity(pagingActivity);
		// A share key is set only for ShareResourcesQueryDto queries.
		if(queryDto instanceof ShareResourcesQueryDto) {
			((ShareVisitorImpl) this.shareVisitor).setShareKey(((ShareResourcesQueryDto) queryDto).getShareUid());
		}
		this.tabletMode = activityUtils.isTablet();
		this.queryLogicHelper = queryLogicHelper;
		if (sScreenSmallSide == 0) {
			Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				display.getSize(size);
				// The smaller side is kept so the value doesn't depend on orientation. For a 1080
				// x 1920 display it is 1080, and the height below becomes 1080 * 9 / 16 = 607
				// after integer division.
				sScreenSmallSide = size.x > size.y ? size.y : size.x;
			} else {
				sScreenSmallSide = display.getWidth() > display.getHeight() ? display.getHeight() : display.getWidth();
			}
			// 16:9 thumbnail height for the smaller screen side
			sThumbnailHeight = sScreenSmallSide * 9 / 16;
		}
		// On a SquareItemsGridView, the device property decides whether thumbnail swapping is
		// used.
		if (this.gridView instanceof SquareItemsGridView) {
			squareItemsGridView = (SquareItemsGridView) this.gridView;
			squareItemsGridView.setOnGridViewActionListener(this);
            this.thumbnailSwapping = deviceProperties.isThumbnailSwapEnabled();
		}

		// This check runs after the grid check, so if both views qualify, swapping ends up off.
		if (this.listView instanceof ItemsListView) {
			itemsListView = (ItemsListView) this.listView;
			itemsListView.setOnListViewActionListener(this);
			this.thumbnailSwapping = false;
		}

		// The mechanism must exist before the swapping handler is built, because the handler is
		// given cursorPagingMechanism.
		this.cursorPagingMechanism = pagingMechanismFactory.create(pagingActivity, this, queryDto, autoLoadOnStart);
		this.cursorPagingMechanism.startLoading();

		if (this.thumbnailSwapping) {
			this.thumbnailSwappingHandler = new RamThumbnailSwappingHandler<T>(mLog, thumbnailCacheManagerProvider, cursorPagingMechanism, false);
			// Starts at 12 visible items in 1 column until onVisibleItemsChanged reports the real
			// grid size.
			this.thumbnailSwappingHandler.setVisibleItems(12, 1);
		}
	}	

	@Override
	public final void onDataSetChanged(boolean animate, int addedItems, DescriptionContainer<T> ownership, boolean fromSwap) {
		// The base class handles the data first; the listener hears only afterwards.
		super.onDataSetChanged(animate, addedItems, ownership, fromSwap);
		if(loadingListener != null) {
			loadingListener.onLoaded();
		}
	}

	@Override
	public final void onDataSetNotProvided(Exception e, boolean isFetchingAll) {
		if(loadingListener != null) {
			loadingListener.onLoaded();
		}
	}

	@Override
	public final boolean isFetching() {
		// Always false, whatever the paging mechanism is doing.
		return false;
	}

	@Override
	public final void onRelease() {
		super.onRelease();

		// After the base release, the thumbnail cache is emptied as well.
		if(thumbnailProvider != null) {
            thumbnailProvider.getThumbnailCache().clear();
        }
	}

	@Override
	public final void clearPaging() {
		//not implemented
	}

	@Override
	public long getItemId(int i) {

		// Positions below headerCount return R.id.ga and all others R.id.ge, so ids identify row
		// kinds, not items.
		if (this.hasHeader && i < this.headerCount) {
            return R.id.ga;
        } else {
			return R.id.ge;
		}
	}

	@Override
	public View getView(final int i, View view, final ViewGroup parent) {
		String typeOfItem;
		// Header rows always get headerView, whatever view was passed in.
		if (this.hasHeader && i < this.headerCount) {
			view = headerView;
		} else {
			if (this.shareVisitor != null) {
				// Swapping runs only when it is enabled, active and allowed, and never for
				// position 0. The anchor is the first visible grid position when moving TO_TOP and
				// the last visible one otherwise.
				if (this.thumbnailSwapping && swapSettings.isSwapActive()) {
					if (i != 0) {
						if (this.swapAllowed) {
							int fp = this.movingAction == RamThumbnailSwappingHandler.ViewMovingAction.TO_TOP ? gridView.getFirstVisiblePosition()
									: gridView.getLastVisiblePosition();
							this.thumbnailSwappingHandler.swapThumbnails(fp, this.movingAction, this.thumbnailRatio);
						}
					}
				}
				CursorViewHolder holder = null;
				typeOfItem = this.listQueryDto.getTypeOfItem();
				boolean reused = false;
				// Any non-null view is treated as reused, and its holder is reset so no text,
				// thumbnail, ratio or checked state from the previous item shows.
				if (view != null) {
					if (view.getTag() instanceof ShareViewHolder) {
						ShareViewHolder shareHolder = (ShareViewHolder) view.getTag();
						if (shareHolder.thumbnailView != null) {
							shareHolder.thumbnailView.setTag(null); // force thumbnail reload
							shareHolder.thumbnailView.setImageDrawable(null);
						}
						shareHolder.thumbnailRatio = 0;
					} else if (view.getTag() instanceof ViewHolder) {
						ViewHolder viewHolder = (ViewHolder) view.getTag();
						if (viewHolder.getTitleView() != null) {
							viewHolder.getTitleView().setText(null);
						}

						if(viewHolder.getDetailsView() != null) {
							viewHolder.getDetailsView().setText(null);
						}

						if (viewHolder.getThumbnailView() != null) {
							viewHolder.getThumbnailView().setTag(null); // force thumbnail reload
							viewHolder.getThumbnailView().setImageDrawable(null);
						}
						viewHolder.setThumbnailRatio(0.0F);
						viewHolder.setChecked(false);
						prepareView(view);
					}
					reused = true;
				}
				// If typeOfItem matches none of the three categories below, view and holder stay
				// null.
				if (!reused) {
					if (QueryLogicHelper.isShareItemType(typeOfItem)) {
						ShareViewHolder shareHolder = new ShareViewHolder();
						holder = shareHolder;
						// With no inflater, the share branch returns the incoming view, which is
						// null on this path.
						if (inflater == null) {
							return view;
						}
						view = inflater.inflate(R.layout.da, null);

						shareHolder.ownerView = view.findViewById(R.id.kK);
						shareHolder.sharerPhotoView = (ImageView) view.findViewById(R.id.kQ);
						shareHolder.shareView = view.findViewById(R.id.kP);
						shareHolder.typeIconView = (ImageView) view.findViewById(R.id.ks);
						shareHolder.sharerNameView = (TextView) view.findViewById(R.id.kR);
						shareHolder.creationDateView = (TextView) view.findViewById(R.id.kw);
						shareHolder.singleGroupView = view.findViewById(R.id.kM);
						shareHolder.slidesView = (SlidesView) view.findViewById(R.id.kL);
						shareHolder.multipleGroupsView = view.findViewById(R.id.kN);
						shareHolder.thumbnailView = (ImageView) view.findViewById(R.id.kO);
						shareHolder.playIconView = (ImageView) view.findViewById(R.id.cz);
						shareHolder.groupInfoView = view.findViewById(R.id.kF);
						shareHolder.groupNameView = (TextView) view.findViewById(R.id.kD);
						shareHolder.groupDescriptionView = (TextView) view.findViewById(R.id.kC);
						// The share thumbnail spans the screen's smaller side with the 16:9 height
						// computed in the constructor.
						ViewGroup.LayoutParams fl = BaseActivityUtils.resizeLayoutParams(shareHolder.thumbnailView.getLayoutParams(),
								sScreenSmallSide, sThumbnailHeight, 1);
						shareHolder.thumbnailView.setLayoutParams(fl);

						shareHolder.thumbnailRatio = this.thumbnailRatio;
						view.setTag(shareHolder);
						// the owner views are hidden for items shared by me
						if("SHARE_BY_ME".equals(this.listQueryDto.getTypeOfItem())){
							if (shareHolder.sharerNameView != null) {
								shareHolder.sharerNameView.setVisibility(View.GONE);
							}
							if (shareHolder.sharerPhotoView != null) {
								shareHolder.sharerPhotoView.setVisibility(View.GONE);
							}
							shareHolder.ownerView = null;
						}

					} else if (QueryLogicHelper.isGridItemType(typeOfItem)) {

						View rview;
						// Captioned grid types get the captioned layout. Both are inflated against
						// parent without attaching, so they get the parent's layout params.
						if (QueryLogicHelper.isCaptionedGridItemType(typeOfItem)) {
							rview = inflater.inflate(R.layout.bo, parent, false);
						} else {
							rview = inflater.inflate(R.layout.bn, parent, false);
						}
                        ResourceViewHolder resourceHolder = new ResourceViewHolder();
                        prepareView(rview);
                		resourceHolder.setThumbnailView((ImageView)rview.findViewById(R.id.fx));
                		// The thumbnail view doubles as the icon view.
                		resourceHolder.setIconView(resourceHolder.getThumbnailView());
                		resourceHolder.setSecondaryImageView((ImageView)rview.findViewById(R.id.fy));
                		resourceHolder.setIndicatorView(rview.findViewById(R.id.gK));
                		resourceHolder.setMarkerView(rview.findViewById(R.id.eL));
                		// Grid tiles have no date, info or title views; only captioned tiles get
                		// primary and secondary text.
                		resourceHolder.setDateView(null);
                		resourceHolder.setInfoView(null);

						resourceHolder.setTitleView(null);

						resourceHolder.setActionView(rview.findViewById(R.id.kh));

						if (QueryLogicHelper.isCaptionedGridItemType(typeOfItem)) {
	                		resourceHolder.setSecondaryTextView((TextView)rview.findViewById(R.id.fn));
	                		resourceHolder.setPrimaryTextView((TextView)rview.findViewById(R.id.fo));
						} else {
	                		resourceHolder.setInfoView(null);
	                		resourceHolder.setTitleView(null);
						}
                        rview.setTag(resourceHolder);
                        view = rview;
                        holder = resourceHolder;
					} else if (QueryLogicHelper.isListItemType(typeOfItem)) {
						View rview;
						// The compact layout bj is used for document shares on phones only, and
						// for folder, group and contact shares on any device. All other list types
						// use cf.
						if ((("DOCUMENT_SHARE_BY_ME".equals(typeOfItem)
								|| "DOCUMENT_SHARE_WITH_ME".equals(typeOfItem)) && !tabletMode)
								|| "FOLDERS_SHARE_BY_ME".equals(typeOfItem)
								|| "FOLDERS_SHARE_WITH_ME".equals(typeOfItem)
								|| "GROUPS_SHARE_WITH_ME".equals(typeOfItem)
								|| "CONTACTS_SHARE_WITH_ME".equals(typeOfItem)
								) {
							rview = inflater.inflate(R.layout.bj, null);
						} else {
							rview = inflater.inflate(R.layout.cf, null);
						}

						if(tabletMode) {
                            adjustChildView(rview, R.id.gG);
                            adjustChildView(rview, R.id.gH);
                        }

						ResourceViewHolder resourceHolder = new ResourceViewHolder();
				        resourceHolder.setPrimaryTextView((TextView)rview.findViewById(R.id.md));
				        resourceHolder.setTertiaryTextView((TextView)rview.findViewById(R.id.dD));
				        if((resourceHolder.getLabelView() != null) && "DOCUMENT_SHARE_BY_ME".equals(typeOfItem)){
				        	resourceHolder.getLabelView().setVisibility(View.VISIBLE);
				        }
                        resourceHolder.setQuaternaryTextView((TextView)rview.findViewById(R.id.la));
				        resourceHolder.setSecondaryTextView((TextView)rview.findViewById(R.id.dI));
				        resourceHolder.setSizeTextView((TextView)rview.findViewById(R.id.gx));
                		resourceHolder.setThumbnailView((ImageView)rview.findViewById(R.id.fx));
                		resourceHolder.setIconView(resourceHolder.getThumbnailView());
                		resourceHolder.setSecondaryImageView((ImageView)rview.findViewById(R.id.fy));
                		resourceHolder.setIndicatorView(rview.findViewById(R.id.gK));
                		resourceHolder.setMarkerView(rview.findViewById(R.id.eL));
                        ViewGroup.MarginLayoutParams params;
                        // On tablets the thumbnail is square, dimen v on both sides. On phones it
                        // is dimen w by dimen s. Both get left margin u and right margin t.
                        if(tabletMode) {
                            params = (ViewGroup.MarginLayoutParams) BaseActivityUtils.resizeLayoutParams(
                                    resourceHolder.getThumbnailView().getLayoutParams(), resourcesHelper.getDimension(R.dimen.v),
                                    resourcesHelper.getDimension(R.dimen.v), 16);
                        } else {
                            params = (ViewGroup.MarginLayoutParams) BaseActivityUtils.resizeLayoutParams(
                                    resourceHolder.getThumbnailView().getLayoutParams(), resourcesHelper.getDimension(R.dimen.w),
                                    resourcesHelper.getDimension(R.dimen.s), 16);
                        }
                        params.setMargins(resourcesHelper.getDimension(R.dimen.u), 0, resourcesHelper.getDimension(R.dimen.t), 0);
                        resourceHolder.getThumbnailView().setLayoutParams(params);
                        resourceHolder.setActionView(rview.findViewById(R.id.kh));
                        rview.setTag(resourceHolder);
                        view = rview;
                        holder = resourceHolder;
					}
				} else {
					holder = (CursorViewHolder) view.getTag();
				}
				// The raw adapter position is bound, header rows included.
				bindPosition(view, i);

				// Cursor index is the position minus the header rows. With headerCount 1, position
				// 3 reads cursor item 2.
				AbstractCursorDescriptionItem clickedItem = cursorPagingMechanism.getCursorItem(i - headerCount);
				if(clickedItem == null) {
					// no data for this position, a placeholder item is shown
					dataAvailable = false;
					clickedItem = nullItem;
				}
				
				// All three categories use the same visitor and holder. A type outside them leaves
				// the holder unbound.
				if (QueryLogicHelper.isShareItemType(typeOfItem)) {
					clickedItem.acceptVisitor(this.shareVisitor, holder);
				} else if (QueryLogicHelper.isGridResourceType(typeOfItem)) {
					clickedItem.acceptVisitor(this.shareVisitor, holder);
				} else if (QueryLogicHelper.isListResourceType(typeOfItem)) {
					clickedItem.acceptVisitor(this.shareVisitor, holder);
				}
				
				if (holder instanceof ShareViewHolder) {
					// The item is captured when the row is bound, while shareClickListener is read
					// at click time, so the listener can be set after binding.
					final AbstractCursorDescriptionItem sharedItem = clickedItem;
					((ShareViewHolder)holder).shareView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (shareClickListener != null) {
										shareClickListener.onShareClick((T) sharedItem);
									}
								}
							});
				}
			}
		}
		return view;
	}

	public final void setLoadingListener(OnLoadingListener loadingListener) {
		// Takes effect on the next data set or failure callback; null turns notifications off.
		this.loadingListener = loadingListener;
	}

	public final void setResourceClickListener(ShareVisitor.OnResourceClickListener listener) {
		// Forwards to the share visitor, which is created in the constructor.
		this.shareVisitor.setOnResourceClickListener(listener);
	}

	public final void setShareClickListener(OnShareClickListener<T> shareClickListener) {
		this.shareClickListener = shareClickListener;
	}

	@Override
	public final void onVisibleItemsChanged() {
		// Cells on screen equal visible rows times columns, for example 4 rows x 3 columns = 12. A
		// zero result is ignored, so the handler keeps its previous count.
		final int itemsOnScreen = squareItemsGridView.getVisibleRowCount() * squareItemsGridView.getColumnCount();
		if (itemsOnScreen > 0) {
			mLog.debug("adapters.CursorDescriptionItemAdapter", "visibleItemsOnScreen: %d", itemsOnScreen);
			if (thumbnailSwappingHandler != null) {
				thumbnailSwappingHandler.setVisibleItems(itemsOnScreen, squareItemsGridView.getColumnCount());
			}
		} else {
			mLog.debug("adapters.CursorDescriptionItemAdapter", "visibleItemsOnScreen is zero, ignore");
		}
	}


	@Override
	public final void onScrolled(int currentPosition) {
		// Do nothing at the moment
	}
	
	@Override
	public final String[] getItemUids(int position) {
		// Delegates the position unchanged to the cursor paging mechanism.
		return cursorPagingMechanism.getUids(position);
	}

	@Override
	public final List<String> getSelectedUids() {
		// Always null.
		return null;
	}

}
