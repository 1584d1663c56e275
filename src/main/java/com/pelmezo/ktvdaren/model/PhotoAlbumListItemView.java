/*
 * Binds one row of a three-column grid from a flat list of AlbumHolder items, where slot i of row
 * r shows item r*3+i. Each slot has a FrameLayout holding a PhotoAlbumFileItemView and a
 * PhotoAlbumPhotoItemView, and bindRow shows one of them by the holder's type (0 shows the file
 * view, 1 the photo view) or hides the whole slot past the list end. The holders of the last bind
 * stay in entities, so setItemSelected and getItemVisibility can route to the child matching each
 * slot's type. Child ids come from XML attributes and are resolved in onFinishInflate, which must
 * run before bindRow.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.AlbumHolder;

import java.util.ArrayList;

/**
 * A row of up to three album entries, each shown either as a folder of
 * thumbnails or as a single photo.
 */
public class PhotoAlbumListItemView extends LinearLayout {
	private String logTag = "PhotoAlbumListItemViewLOG";

	/**
	 * Last row bound; bindRow also stores it as the view's tag.
	 */
	private int rowIndex;
	private int[] frameIds = new int[3];
	private int[] fileIds = new int[3];
	private int[] photoIds = new int[3];
	private PhotoAlbumFileItemView[] fileItems = new PhotoAlbumFileItemView[3];
	private PhotoAlbumPhotoItemView[] photoItems = new PhotoAlbumPhotoItemView[3];
	private FrameLayout[] frames = new FrameLayout[3];
	private AlbumHolder[] entities = new AlbumHolder[3];

	public PhotoAlbumListItemView(Context context) {
		super(context);
	}

	public PhotoAlbumListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PhotoAlbumListItemView, 0, 0);

		// Raw indexes come in groups of three per slot (frame, file view, photo view), in the
		// order of the PhotoAlbumListItemView styleable. Slot 0 uses 0 to 2, slot 1 uses 3 to 5
		// and slot 2 uses 6 to 8.
		frameIds[0] = a.getResourceId(0, 0);
		if (frameIds[0] == 0)
			throw new IllegalArgumentException(
					"The mPhotoAlbumListFrameId[0] attribute is required and must refer "
							+ "to a valid child.");
		fileIds[0] = a.getResourceId(1, 0);
		if (fileIds[0] == 0)
			throw new IllegalArgumentException(
					"The mPhotoAlbumListFileId[0] attribute is required and must refer "
							+ "to a valid child.");
		photoIds[0] = a.getResourceId(2, 0);
		if (photoIds[0] == 0)
			throw new IllegalArgumentException(
					"The mPhotoAlbumListPhotoId[0] attribute is required and must refer "
							+ "to a valid child.");

		frameIds[1] = a.getResourceId(3, 0);
		if (frameIds[1] == 0)
			throw new IllegalArgumentException(
					"The mPhotoAlbumListFrameId[0] attribute is required and must refer "
							+ "to a valid child.");
		fileIds[1] = a.getResourceId(4, 0);
		if (fileIds[1] == 0)
			throw new IllegalArgumentException(
					"The mPhotoAlbumListFileId[1] attribute is required and must refer "
							+ "to a valid child.");
		photoIds[1] = a.getResourceId(5, 0);
		if (photoIds[1] == 0)
			throw new IllegalArgumentException(
					"The mPhotoAlbumListPhotoId[1] attribute is required and must refer "
							+ "to a valid child.");

		frameIds[2] = a.getResourceId(6, 0);
		if (frameIds[2] == 0)
			throw new IllegalArgumentException(
					"The mPhotoAlbumListFrameId[0] attribute is required and must refer "
							+ "to a valid child.");
		fileIds[2] = a.getResourceId(7, 0);
		if (fileIds[2] == 0)
			throw new IllegalArgumentException(
					"The mPhotoAlbumListFileId[2] attribute is required and must refer "
							+ "to a valid child.");
		photoIds[2] = a.getResourceId(8, 0);
		if (photoIds[2] == 0)
			throw new IllegalArgumentException(
					"The mPhotoAlbumListPhotoId[2] attribute is required and must refer "
							+ "to a valid child.");
		a.recycle();
	}

	public FrameLayout[] getmPhotoAlbumListFrame() {
		return frames;
	}

	public FrameLayout getFrame(int index) {
		// Returns null for a negative index or one of 3 or more instead of throwing.
		if (index >= 0 && frames != null) {
			if (frames == null || (index < frames.length))
				return frames[index];
		}

		return null;
	}

	public AlbumHolder[] getmPhotoAlbumEntity() {
		return entities;
	}

	public AlbumHolder getEntity(int index) {
		// Same bounds rule as getFrame; it also returns null for a slot that has held nothing yet.
		if (index >= 0 && entities != null) {
			if (entities == null || (index < entities.length))
				return entities[index];
		}

		return null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// All three views of each slot are resolved after inflation, and any missing one aborts
		// with IllegalArgumentException.
		for (int i = 0; i < 3; i++) {
			frames[i] = (FrameLayout) findViewById(frameIds[i]);
			if (frames[i] == null || (!(frames[i] instanceof FrameLayout))) {
				throw new IllegalArgumentException(
						"the mPhotoAlbumListFrame[i] attr must refer to an existing FrameLayout");
			}

			fileItems[i] = (PhotoAlbumFileItemView) findViewById(fileIds[i]);
			if (fileItems[i] == null
					|| (!(fileItems[i] instanceof PhotoAlbumFileItemView)))
				throw new IllegalArgumentException(
						"the mPhotoAlbumListFile[i] attr must refer to an existing PhotoAlbumFileItemView");

			photoItems[i] = (PhotoAlbumPhotoItemView) findViewById(photoIds[i]);
			if (photoItems[i] == null
					|| (!(photoItems[i] instanceof PhotoAlbumPhotoItemView)))
				throw new IllegalArgumentException(
						"the mPhotoAlbumListPhoto[i] attr must refer to an existing PhotoAlbumPhotoItemView");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void bindRow(ArrayList<AlbumHolder> items, int rowIndex,
			ArrayList<AlbumHolder> mSelectedEntities) {
		// Nothing changes, the tag included, when the row starts past the list end. For example, 7
		// items allow rows 0 to 2, and row 2 fills slot 0 with item 6 and hides slots 1 and 2.
		if (items != null && rowIndex >= 0 && rowIndex * 3 < items.size()) {
			for (int i = 0; i < 3; i++) {
				if (rowIndex * 3 + i < items.size()) {
					entities[i] = items.get(rowIndex * 3 + i);
					// A null holder skips the rest of the loop body, so that slot keeps its
					// previous visibility and margins.
					if (entities[i] == null) {
						continue;
					}
					// Type 0 binds the file view to getPhotoInfo, and type 1 binds the photo view
					// to getAlbum; any other type changes neither view. A null payload leaves the
					// chosen child visible but not rebound.
					if (entities[i].getType() == 0) {
						showFileOnly(i);
						if (entities[i].getPhotoInfo() != null) {
							fileItems[i].bind(entities[i].getPhotoInfo(), 0);
							// The overlay shows whether mSelectedEntities holds a matching holder,
							// as judged by hasSameEntity.
							fileItems[i]
									.setSelectedVisible(hasSameEntity(
											mSelectedEntities,
											entities[i]));
						}
					} else if (entities[i].getType() == 1) {
						showPhotoOnly(i);
						if (entities[i].getAlbum() != null) {
							photoItems[i].bind(entities[i].getAlbum(), 0);
							photoItems[i].setSelectedVisible(hasSameEntity(
									mSelectedEntities, entities[i]));
						}
					}
				} else {
					hideAll(i);
				}
				// Margins are set for every slot, hidden ones included: the first row gets 6 *
				// density / 1.5 px and other rows 2 * density / 1.5 px, truncated. For example,
				// density 3 gives 12 px and 4 px.
				if (rowIndex == 0) {
					FrameLayout.LayoutParams fileLp = (FrameLayout.LayoutParams) fileItems[i]
							.getLayoutParams();

					if (fileLp != null) {
						int topMarginPx = (int) (6
								* this.getResources().getDisplayMetrics().density / 1.5);
						fileLp.topMargin = topMarginPx;
						// Setting the params back requests a new layout, which applies the changed
						// margin.
						fileItems[i].setLayoutParams(fileLp);
					}

					FrameLayout.LayoutParams photoLp = (FrameLayout.LayoutParams) photoItems[i]
							.getLayoutParams();
					if (photoLp != null) {
						int topMarginPx = (int) (6
								* this.getResources().getDisplayMetrics().density / 1.5);
						photoLp.topMargin = topMarginPx;
						photoItems[i].setLayoutParams(photoLp);
					}
				} else {
					FrameLayout.LayoutParams fileLp = (FrameLayout.LayoutParams) fileItems[i]
							.getLayoutParams();
					if (fileLp != null) {
						int topMarginPx = (int) (2
								* this.getResources().getDisplayMetrics().density / 1.5);
						fileLp.topMargin = topMarginPx;
						fileItems[i].setLayoutParams(fileLp);
					}
					FrameLayout.LayoutParams photoLp = (FrameLayout.LayoutParams) photoItems[i]
							.getLayoutParams();
					if (photoLp != null) {
						int topMarginPx = (int) (2
								* this.getResources().getDisplayMetrics().density / 1.5);
						photoLp.topMargin = topMarginPx;
						photoItems[i].setLayoutParams(photoLp);
					}
				}
			}
			this.rowIndex = rowIndex;
			// Boxed as an Integer tag, so getTag on the view alone yields the row it shows.
			setTag(Integer.valueOf(this.rowIndex));

		}
	}

	/**
	 * INVISIBLE rather than GONE keeps each hidden view's space, so the three columns keep their
	 * positions.
	 */
	private void showFileOnly(int index) {
		frames[index].setVisibility(View.VISIBLE);
		fileItems[index].setVisibility(View.VISIBLE);
		photoItems[index].setVisibility(View.INVISIBLE);
	}

	private void showPhotoOnly(int index) {
		frames[index].setVisibility(View.VISIBLE);
		fileItems[index].setVisibility(View.INVISIBLE);
		photoItems[index].setVisibility(View.VISIBLE);
	}

	private void hideAll(int index) {
		frames[index].setVisibility(View.INVISIBLE);
		fileItems[index].setVisibility(View.INVISIBLE);
		photoItems[index].setVisibility(View.INVISIBLE);
	}

	public void setItemSelected(int index, boolean bSelected) {
		// Routes by the type recorded at the last bindRow. An index outside 0 to 2, an empty slot
		// or an unknown type does nothing.
		if (entities != null && index < entities.length && index >= 0) {
			if (entities[index] != null) {
				if (entities[index].getType() == 0) {
					if (fileItems != null && index < fileItems.length
							&& index >= 0) {
						fileItems[index].setSelectedVisible(bSelected);
					}
				} else if (entities[index].getType() == 1) {
					if (photoItems != null && index < photoItems.length
							&& index >= 0) {
						photoItems[index].setSelectedVisible(bSelected);
					}
				}
			}
		}
	}

	public int getItemVisibility(int index) {
		// Returns GONE for an index out of range, an empty slot or an unknown type, the same value
		// a child returns when it has no overlay.
		if (entities != null && index < entities.length && index >= 0) {
			if (entities[index] != null) {
				if (entities[index].getType() == 0) {
					if (fileItems != null && index < fileItems.length
							&& index >= 0) {
						return fileItems[index].getSelectedVisibility();
					}
				} else if (entities[index].getType() == 1) {
					if (photoItems != null && index < photoItems.length
							&& index >= 0) {
						return photoItems[index].getSelectedVisibility();
					}
				}
			}
		}

		return View.GONE;
	}

	/**
	 * Entries match when types are equal and either PhotoInfo heights or album ids are equal; a
	 * null element in items throws.
	 */
	public boolean hasSameEntity(ArrayList<AlbumHolder> items,
			AlbumHolder inputEntity) {
		if (items != null && inputEntity != null) {
			// Stops at the first matching entry; a null list or a null input returns false without
			// looping.
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getType() == inputEntity.getType()) {
					if (items.get(i).getPhotoInfo() != null
							&& inputEntity.getPhotoInfo() != null) {
						if (items.get(i).getPhotoInfo().getHeight() == inputEntity
								.getPhotoInfo().getHeight()) {
							return true;
						}
					}
					if (items.get(i).getAlbum() != null
							&& inputEntity.getAlbum() != null) {
						if (items.get(i).getAlbum().getAlbumId() == inputEntity
								.getAlbum().getAlbumId()) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}
}
