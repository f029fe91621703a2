// Stand-in for the emoticon keyboard library's ImageLoader (sj.keyboard.utils.imageloader.a, its
// name in the build the app was written against): shows an emoticon image from the app's assets.
package sj.keyboard.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class a {

    private static a instance;
    private final Context context;

    private a(Context context) {
        this.context = context;
    }

    public static synchronized a a(Context context) {
        if (instance == null) {
            instance = new a(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void a(String uri, ImageView imageView) throws IOException {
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
