/*
 * Shows a grid of cached recorded videos, with a camera button in the first cell. loadVideos reads
 * CircleVideoCache, removes cache entries whose files no longer exist, and binds the remaining
 * paths through VideoAdapter. A tap on the camera cell opens the recorder with request 200; a tap
 * on a video opens the player with request 201. onActivityResult either passes a chosen result
 * back to the caller or reloads the grid.
 */
package com.norvizo.watchfield.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.circle.VideoPlayerActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.FileCommon;
import com.norvizo.watchfield.util.FileUtils;
import com.norvizo.watchfield.util.ListUtils;

import app.cache.CircleVideoCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(16)
public class ChooseVideoActivity extends BaseActivity implements View.OnClickListener {

    private GridView gridView;
    private List<HashMap<String, String>> videoItems = new ArrayList<>();
    private List<FileCommon> videoFiles;


    private void loadVideos() {
        CircleVideoCache circleVideoCache = new CircleVideoCache(App.getInstance());
        videoFiles = circleVideoCache.getAll();
        // 清除项目数据
        videoItems.clear();
        // 默认第一项
        videoItems.add(new HashMap<String, String>());
        // 解析列表
        if (!ListUtils.isEmpty(videoFiles)) {
            for (FileCommon entity : videoFiles) {
                // Entries whose file is gone are deleted from the cache by path, so they disappear
                // from later loads too.
                if (new File(entity.getFilePath()).exists()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("path", entity.getFilePath());
                    // 放入列表
                    videoItems.add(map);
                } else {
                    circleVideoCache.delete(entity.getFilePath());
                }
            }
        }
        // 设置组件
        VideoAdapter videoAdapter = new VideoAdapter(this, videoItems, R.layout.grid_list_video_item, new String[]{}, new int[]{});
        gridView.setAdapter(videoAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the recorder (request 200). Other positions play
                // the path in videoItems.get(position) for selection (request 201).
                if (position == 0) {//点击拍摄按钮
                    //打开录制界面
                    Intent intent = new Intent(ChooseVideoActivity.this, RecordVideoActivity .class);
                    startActivityForResult(intent, 200);
                } else {
                    Intent intent = new Intent(ChooseVideoActivity.this, VideoPlayerActivity.class);
                    intent.putExtra("TYPE", "USE");
                    intent.putExtra("PATH", videoItems.get(position).get("path"));
                    startActivityForResult(intent, 201);
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        // initListeners looks up views in the content view, so setContentView must run before
        // initViews.
        initListeners();
        gridView = (GridView) findViewCompat(R.id.gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ((TextView) findViewCompat(R.id.heading)).setText(R.string.choose_video);
        findViewCompat(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful recording is passed straight back to the caller as this activity's result.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                String type = data.getStringExtra("TYPE");
                // A player result with TYPE "NODELETE" rebuilds the grid and keeps this screen
                // open; any other successful result is forwarded to the caller and the screen
                // closes.
                if (type != null && type.equals("NODELETE")) {
                    // 重新加载文件列表
                    videoFiles.clear();
                    loadVideos();
                } else {
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_video);
        initViews();
        // loadVideos needs gridView, so it must follow initViews.
        loadVideos();
    }

    /**
     * Caches the thumbnail button in the row view's tag, so recycled rows skip findViewById.
     */
    static class VideoItemHolder {
        public ImageButton thumbnail;
    }

    class VideoAdapter extends SimpleAdapter {

        Context context;

        public VideoAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 项目视图引用
            VideoItemHolder item = null;

            // 如果组件为空
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // The holder stays valid because this view is inflated from the same layout that
                // the adapter was given.
                convertView = inflater.from(ChooseVideoActivity.this).inflate(R.layout.grid_list_video_item, null);
                // 实例组件
                item = new VideoItemHolder();
                item.thumbnail = (ImageButton) convertView.findViewById(R.id.video_thumbnail);
                // 放入该项目
                convertView.setTag(item);
            } else {
                // 重用组件
                item = (VideoItemHolder) convertView.getTag();
            }
            // 判断是否为第一项
            if (position == 0) {
                // 设置第一格相机按钮图标
                item.thumbnail.setImageResource(R.drawable.camera_btn);
            } else {
                // The thumbnail is rebuilt on every bind and is skipped if the file was removed
                // after the list was loaded. REPEAT tiling fills a button larger than the bitmap.
                if (new File(videoItems.get(position).get("path")).exists()) {
                    Bitmap thumb = FileUtils.createVideoThumbnail(videoItems.get(position).get("path"));// 获取视频缩略图...
                    // 缩略图转成图片Drawable
                    BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), thumb);
                    bmpDraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    bmpDraw.setDither(true);
                    // 设置Drawable
                    item.thumbnail.setBackground(bmpDraw);
                }
            }
            // Because convertView is non-null here, SimpleAdapter reuses it, and with no from/to
            // it changes nothing.
            return super.getView(position, convertView, parent);
        }
    }
}
