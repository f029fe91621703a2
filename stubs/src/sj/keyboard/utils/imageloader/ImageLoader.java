// Stand-in for the emoticon keyboard library's ImageLoader: shows an emoticon image from the app's
// assets.
package sj.keyboard.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {

    private static ImageLoader instance;
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void displayImage(String uri, ImageView imageView) throws IOException {
        // Only assets URIs load in this stub, and any other scheme throws IOException, unlike the
        // library, which also loads files and drawables.
        String path = ImageBase.Scheme.ASSETS.crop(uri);
        if (path == null) {
            throw new IOException("unsupported image uri: " + uri);
        }
        InputStream in = context.getAssets().open(path);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not an image: " + uri);
            }
            imageView.setImageBitmap(bitmap);
        } finally {
            in.close();
        }
    }
}
