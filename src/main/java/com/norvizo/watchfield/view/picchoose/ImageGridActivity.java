/*
 * Lets the user pick pictures from one folder. The "Position" extra selects a folder from
 * PictureRepository's list, and its pictures go into a PicAdapter grid. The confirm button appends
 * the adapter's selected paths to the static PicLoader.paths and finishes with RESULT_OK.
 * resetAndSortImages first clears every selection flag; setupViews then sets them again for
 * pictures already in PicLoader.paths before the adapter is built, so earlier picks show as
 * selected. The handler is handed to the adapter and shows the maximum-count toast for message 0.
 */
package com.norvizo.watchfield.view.picchoose;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageGridActivity extends BaseActivity {
	Button confirmButton;
	private int position;
	List<PicItem> images;
	PicAdapter adapter;
	private TextView titleView;
	private ImageButton backButton;

	GridView gridView;
	PictureRepository manager;

	private void resetAndSortImages() {

		if (null == images || images.size() <= 0)
			return;

		// clear selected img when image grid activity onCreate
		for (int i = 0; i < images.size(); i++) {
			PicItem item = images.get(i);
			Gson gson = new Gson();
			LogUtils.logDebug("ImageGrid", gson.toJson(item));
			images.get(i).selected = false;
		}

		// ImageComparator answers -1 for every pair, whatever the pictures hold.
		Collections.sort(images, new ImageComparator());

		for (int i = 0; i < images.size(); i++) {
			PicItem item = images.get(i);
			Gson gson = new Gson();
			LogUtils.logDebug("ImageGrid", gson.toJson(item));

		}

	}

	private class ImageComparator implements Comparator<PicItem> {
		@Override
		public int compare(PicItem obj1, PicItem obj2) {
			return -1;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photochoose3);
		manager = PictureRepository.getInstance();

		manager.init(getApplicationContext());

		// retrieve the images of the folder at the given position

		Intent intent = getIntent();
		// Indexes the same getFolders(false) list that TestPicActivity shows; without the extra,
		// the field's default 0 is used.
		position = intent.getIntExtra("Position", position);
		images = manager.getFolders(false).get(position).pics;

		resetAndSortImages();

		setupViews();
		confirmButton = (Button) findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> selectedImages = new ArrayList<String>();
				for (String image : adapter.selectedPaths.values()) {
					selectedImages.add(image);
				}

				// Paths are added only while the shared list is below the maximum, so a maximum of
				// 9 with 7 held keeps just the first 2 of 4 selections.
				for (int i = 0; i < selectedImages.size(); i++) {
					if (PicLoader.paths.size() < App.getInstance().getHelper()
							.getMaxPicCount())
						PicLoader.paths.add(selectedImages.get(i));
				}
				ImageGridActivity.this.setResult(RESULT_OK);

				ImageGridActivity.this.finish();
			}
		});

	}

	@SuppressLint({ "HandlerLeak", "ShowToast" })
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// A duration of 0 is Toast.LENGTH_SHORT.
			case 0:
				Toast.makeText(
						ImageGridActivity.this,
						"最多选择"
								+ App.getInstance().getHelper()
										.getMaxPicCount() + "张图片", 0)
						.show();
				break;
			default:
				break;
			}

		}
	};

	private void setupViews() {
		titleView = (TextView) findViewById(R.id.activity_title);
		titleView.setText("选择图片");
		titleView.setVisibility(View.VISIBLE);

		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageGridActivity.this.finish();

			}
		});

		gridView = (GridView) findViewById(R.id.photo_gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		// Marks pictures picked on earlier visits so the adapter, created next, shows them as
		// selected.
		if(PicLoader.paths!=null&&images!=null)
		for (int i = 0; i < images.size(); i++) {
			PicItem item = images.get(i);
			if (item == null)
				continue;
			if (PicLoader.paths.contains(item.path)) {
				item.selected = true;
			}
		}

		adapter = new PicAdapter(ImageGridActivity.this, images, handler);

		gridView.setAdapter(adapter);

		adapter.setListener(new PicAdapter.SelectionListener() {

			@Override
			public void onSelectedCountChanged(int count) {
				// Keeps the confirm label in step with the adapter's count, for example "完成(3)".
				confirmButton.setText("完成(" + count + ")");
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Item clicks only redraw the grid from the adapter's current data.
				adapter.notifyDataSetChanged();
			}

		});
	}

}
