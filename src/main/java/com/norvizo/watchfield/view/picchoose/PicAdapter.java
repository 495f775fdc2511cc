/*
 * Backs an Android adapter view with PicItem thumbnails, reusing row views through a ViewHolder
 * kept in each view's tag. Each row asks BitmapCache to load its image, and the loaded bitmap is
 * shown only if its path still matches the ImageView's tag. Tapping an image toggles the item's
 * selected flag, updates selectedCount and selectedPaths together, and reports the new count to
 * the SelectionListener. The selection limit counts both the picks made here and the paths already
 * in PicLoader.paths.
 */
package com.norvizo.watchfield.view.picchoose;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beizi.ad.R;
import com.norvizo.watchfield.app.App;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicAdapter extends BaseAdapter {
	Activity activity;
	List<PicItem> items;
	private SelectionListener listener=null;
	BitmapCache bitmapCache;
	final String TAG = PicAdapter.class.getSimpleName();
	/**
	 * Used as a set of selected paths: key and value are the same path, so adding a path twice
	 * still leaves one entry.
	 */
	Map<String, String> selectedPaths = new HashMap<String, String>();
	/**
	 * Counts only selections made in this adapter; PicLoader.paths holds the others that count
	 * against the limit.
	 */
	private int selectedCount = 0;
	private Handler handler;

	public PicAdapter(Activity activity, List<PicItem> items,Handler handler) {
		this.activity = activity;
		this.items = items;
		this.bitmapCache = new BitmapCache();
		this.handler=handler;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows rather than a NullPointerException.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		// A new view is inflated only when no recycled view is passed in, and its child views are
		// looked up once and cached in the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(activity, 2131362031, null);
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.checkMark = (ImageView) view.findViewById(2131231350);
			holder.label = (TextView) view.findViewById(2131231378);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// load image
		final PicItem item = items.get(position);
		// Tagging the image with the item's path lets loadCallback reject a bitmap that arrives
		// after this view has been reused for another row.
		holder.image.setTag(item.path);
		this.bitmapCache.loadImage(holder.image, item.thumbPath, item.path,loadCallback);
		
		// check item status
		if(item.selected){
			holder.checkMark.setImageResource(2131165568);
			holder.label.setBackgroundResource(2131165355);
		}else{
			holder.checkMark.setImageResource(2131165569);
			holder.label.setBackgroundColor(0);
		}
		
		
		final ViewHolder viewHolder = holder;

		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String path = items.get(position).path;
				// Example: with a limit of 9, 3 paths in PicLoader.paths and 5 picks here, 8 < 9,
				// so the tap toggles freely; at 9, only deselecting still works.
				if (PicLoader.paths.size() + selectedCount < App.getInstance().getHelper().getMaxPicCount()) {
					item.selected = !item.selected;
					if (item.selected) {
						viewHolder.checkMark.setImageResource(2131165568);
						viewHolder.label.setBackgroundResource(2131165355);
						selectedCount++;
						if (listener != null) {
							listener.onSelectedCountChanged(selectedCount);
						}
						selectedPaths.put(path, path);
					} else if (!item.selected) {
						viewHolder.checkMark.setImageResource(2131165569);
						viewHolder.label.setBackgroundColor(0);
						selectedCount--;
						if (listener != null) {
							listener.onSelectedCountChanged(selectedCount);
						}
						selectedPaths.remove(path);
					}
				} else if (PicLoader.paths.size() + selectedCount >= App.getInstance().getHelper()
						.getMaxPicCount()) {
					if (item.selected) {
						item.selected = !item.selected;// 判断是否点击过，点过取消操作，不显示提示
						viewHolder.checkMark.setImageResource(2131165569);
						viewHolder.label.setBackgroundColor(0);
						selectedCount--;
						if (listener != null) {
							listener.onSelectedCountChanged(selectedCount);
						}
						selectedPaths.remove(path);
					} else {
						// At the limit, a tap on an unselected item changes nothing and sends
						// what=0 to the handler, leaving the reaction to its owner.
						Message message = Message.obtain(handler, 0);
			            message.sendToTarget();
					}
					
				}

			}
		});
		return view;
	}

	// implement loadCallback
	BitmapCache.ImageLoadCallback loadCallback = new BitmapCache.ImageLoadCallback() {
		@Override
		public void onImageLoaded(ImageView image, Bitmap bitmap, Object... args) {
			if (image == null || bitmap == null) {
				Log.e(TAG, "callback, bmp null");
				return;
			}
			// Reads the first extra argument as the path this load was requested for.
			String path=(String) args[0];
			if (path == null || !path.equals((String) image.getTag())) {
				Log.e(TAG, "callback, bmp not match");
				return;
			}
			image.setImageBitmap(bitmap);
		}
	};
	
	public void setListener(SelectionListener listener) {
		this.listener=listener;
	}
	
	public interface SelectionListener{
		public void onSelectedCountChanged(int count);
	}

	class ViewHolder {
		private ImageView image;
		private ImageView checkMark;
		private TextView label;
	}

}
