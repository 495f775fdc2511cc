/*
 * Entry screen of the picture picker. It lists PictureRepository's folders in a grid, and a tap
 * opens ImageGridActivity with the folder index as "Position" under request code 11. When that
 * screen returns RESULT_OK, this one finishes too. onCreate initialises the repository before
 * loadFolders and calls initViews after it, because the adapter is built from the loaded folders.
 */
package com.norvizo.watchfield.view.picchoose;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;

import java.util.List;

public class TestPicActivity extends BaseActivity {
	/**
	 * Shared fallback image that LoadThread uses when a picture cannot be decoded; set in
	 * loadFolders.
	 */
	public static Bitmap placeholderBitmap;
	List<PicFolder> folders;
	GridView gridView;
	FolderGridAdapter adapter;
	PictureRepository manager;

	private TextView titleView;
	private ImageButton backButton;

	private void loadFolders() {
		folders = manager.getFolders(false);
		// fallback bitmap for images that cannot be decoded
		placeholderBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.stub_ablum_clamp);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// initListeners runs from here rather than from onCreate, after the layout is set.
		initListeners();
		gridView = (GridView) findViewCompat(R.id.photo_gridview);
		adapter = new FolderGridAdapter(this, folders);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TestPicActivity.this,
						ImageGridActivity.class);
				intent.putExtra("Position", position);
				startActivityForResult(intent, 11);

			}
		});
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		titleView = (TextView) findViewCompat(R.id.activity_title);
		titleView.setText(getString(R.string.photo_choose));
		titleView.setVisibility(View.VISIBLE);

		backButton = (ImageButton) findViewCompat(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 11:
			if (resultCode == RESULT_OK) {
				// Finishing here closes the whole picker once pictures are confirmed in the folder
				// screen.
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photochoose2);

		manager = PictureRepository.getInstance();
		manager.init(getApplicationContext());

		loadFolders();
		initViews();
	}
}
