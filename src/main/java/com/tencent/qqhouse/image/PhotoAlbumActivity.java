/*
 * start passes the maximum count and request code as extras. onCreate queries MediaStore once,
 * groups the photos by bucket and lists each album with its photo count. A tap forwards this
 * activity's extras plus that album's PhotoData list to PhotoSelectActivity and closes this
 * screen. PhotoData is Serializable so the list can travel in the intent.
 */
package com.tencent.qqhouse.image;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册列表：按相册列出手机里的图片，点一个相册进入 PhotoSelectActivity 选图
 */
public class PhotoAlbumActivity extends Activity {

    /**
     * PhotoSelectActivity reads these extras by the same literal strings, so the two must stay
     * equal.
     */
    private static final String EXTRA_MAX_COUNT = "max_count";
    private static final String EXTRA_REQUEST_CODE = "request_code";

    /**
     * 一张图片：路径、字节数、文件名、宽、高
     */
    public static class PhotoData implements Serializable {
        public final String path;
        /**
         * Kept as the string the cursor returned, unparsed.
         */
        public final String size;
        public final String name;
        public final int width;
        public final int height;

        public PhotoData(String path, String size, String name, String width, String height) {
            this.path = path;
            this.size = size;
            this.name = name;
            this.width = toInt(width);
            this.height = toInt(height);
        }

        /**
         * A null, empty or non-numeric value becomes 0; for example "abc" gives 0.
         */
        private static int toInt(String value) {
            try {
                return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /**
     * 选好的图片通过 EventBus 发出 PhotoSelectActivity.PhotoSelectEvent，带回 requestCode
     */
    public static void start(Activity activity, int maxCount, int requestCode) {
        Intent intent = new Intent(activity, PhotoAlbumActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        // Uses startActivity, not startActivityForResult, because the result comes back over
        // EventBus.
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Map<String, ArrayList<PhotoData>> albums = loadAlbums();
        // The LinkedHashMap keeps insertion order, so list position i matches names.get(i).
        // Because the query is newest first, albums are ordered by their newest photo.
        final List<String> names = new ArrayList<String>(albums.keySet());
        List<String> titles = new ArrayList<String>();
        for (String name : names) {
            // A title looks like "Camera (12)".
            titles.add(name + " (" + albums.get(name).size() + ")");
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PhotoAlbumActivity.this, PhotoSelectActivity.class);
                // Copies max_count and request_code to the picker.
                intent.putExtras(getIntent());
                // ArrayList is Serializable, so the album's list goes in as a serializable extra.
                intent.putExtra(PhotoSelectActivity.EXTRA_PHOTOS, albums.get(names.get(position)));
                startActivity(intent);
                // Finishing here means Back from the picker does not return to the album list.
                finish();
            }
        });
        setContentView(listView);
    }

    private Map<String, ArrayList<PhotoData>> loadAlbums() {
        Map<String, ArrayList<PhotoData>> albums = new LinkedHashMap<String, ArrayList<PhotoData>>();
        // The getString indices 0 to 5 below depend on this column order.
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            // A null cursor gives an empty map and therefore an empty list.
            return albums;
        }
        try {
            while (cursor.moveToNext()) {
                // A null bucket name becomes a null map key, so those photos share one album
                // titled "null (n)".
                String bucket = cursor.getString(5);
                ArrayList<PhotoData> photos = albums.get(bucket);
                if (photos == null) {
                    photos = new ArrayList<PhotoData>();
                    albums.put(bucket, photos);
                }
                photos.add(new PhotoData(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
        } finally {
            // The cursor is closed in finally even if reading a row throws.
            cursor.close();
        }
        return albums;
    }
}
