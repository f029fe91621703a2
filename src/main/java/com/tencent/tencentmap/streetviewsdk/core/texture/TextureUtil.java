/*
 * Builds Android bitmaps for text labels and turns bitmaps into OpenGL ES 1.x textures. The text
 * helpers convert sizes from dip to pixels through dip2Pix, which reads the density from the
 * Camera singleton, so that instance must be set up first. A bitmap from decoding, drawTextOnBg or
 * getStrokeTextBitmap can be padded to power-of-two sides by textureAdapt and then passed to
 * loadTexture. loadTexture creates, binds and configures a texture on the current GL context and
 * returns its id. freeTexture deletes a texture by that id.
 */
package com.tencent.tencentmap.streetviewsdk.core.texture;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import com.tencent.tencentmap.streetviewsdk.core.engine.Camera;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TextureUtil {
    /**
     * Orientation values for drawTextOnBg; any other value draws the background with no text.
     */
    public static final int TEXT_ORIENTATION_HORIZONTAL = 2;
    public static final int TEXT_ORIENTATION_VERTICAL = 1;

    /**
     * BitmapFactory returns null when the data cannot be decoded, so callers must handle a null
     * bitmap.
     */
    public static Bitmap decodeStream(InputStream is) {
        return BitmapFactory.decodeStream(is, null, getBitmapOption());
    }

    public static Bitmap decodeStream(byte[] buff) {
        return BitmapFactory.decodeByteArray(buff, 0, buff.length, getBitmapOption());
    }

    /**
     * Rounds to the nearest whole pixel by adding 0.5 and truncating; for example, 15 dip at
     * density 1.5 gives 22.5 + 0.5 = 23.
     */
    public static float dip2Pix(float dip) {
        return (float) ((int) ((dip * Camera.getInstance().getDensity()) + 0.5f));
    }

    /**
     * Uses a margin of 0 and horizontal text.
     */
    public static Bitmap drawTextOnBg(Bitmap bg, String text, int color, int size) {
        return drawTextOnBg(bg, text, color, size, 0, 2);
    }

    public static Bitmap drawTextOnBg(Bitmap bg, String text, int color, int size, int margin) {
        return drawTextOnBg(bg, text, color, size, margin, 2);
    }

    /**
     * Returns a new bitmap; bg is only read and is stretched to the size the text needs.
     */
    public static Bitmap drawTextOnBg(Bitmap bg, String text, int color, int size, int margin, int orientation) {
        float bgWidth = bg.getWidth();
        float bgHeight = bg.getHeight();
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setTextSize(dip2Pix(size));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        float lineHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
        // The background is stretched to fit the text plus the margin on each side
        float width = Math.max(bgWidth, paint.measureText(text)) + margin * 2;
        float height = Math.max(bgHeight, lineHeight) + margin * 2;
        int w = (int) Math.ceil(width);
        int h = (int) Math.ceil(height);
        // Filtering is off, so the stretched background keeps hard pixel edges.
        Bitmap scaledBg = Bitmap.createScaledBitmap(bg, w, h, false);
        Bitmap image = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // Density 0 turns off density scaling, so drawing happens in raw bitmap pixels.
        canvas.setDensity(0);
        canvas.drawBitmap(scaledBg, 0.0f, 0.0f, new Paint());
        switch (orientation) {
            case TEXT_ORIENTATION_VERTICAL: {
                // One character per line, centered in the bitmap
                float charWidth = paint.measureText(text.substring(0, 1));
                float textHeight = text.length() * lineHeight;
                float x = (w - charWidth) / 2.0f;
                // Subtracting the negative top moves from the top of the centred text block down
                // to the first baseline, and the result is then shifted down by 5 pixels.
                float y = 5.0f + ((h - textHeight) / 2.0f - paint.getFontMetrics().top);
                for (int i = 0; i < text.length(); i++) {
                    canvas.drawText(String.valueOf(text.charAt(i)), x, y, paint);
                    y += lineHeight;
                }
                break;
            }
            case TEXT_ORIENTATION_HORIZONTAL: {
                float x = w / 2L;
                // Places the baseline so that the line box is centred vertically; for example, h
                // 40, lineHeight 30 and bottom 6 give 40 - 5 - 6 = 29.
                float y = h - (h - lineHeight) / 2.0f - paint.getFontMetrics().bottom;
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, x, y, paint);
                break;
            }
            default:
                break;
        }
        return image;
    }

    public static void freeTexture(GL10 gl, int id) {
        // glDeleteTextures takes a direct buffer in native byte order, which is why a plain int
        // array wrapper is not used here.
        ByteBuffer vbb = ByteBuffer.allocateDirect(4);
        vbb.order(ByteOrder.nativeOrder());
        IntBuffer ibb = vbb.asIntBuffer();
        ibb.put(id);
        ibb.position(0);
        gl.glDeleteTextures(1, ibb);
    }

    private static int genTexName(GL10 gl) {
        int idArr[] = new int[1];
        // Asks the context for one unused texture name.
        gl.glGenTextures(1, idArr, 0);
        return idArr[0];
    }

    private static Options getBitmapOption() {
        Options options = new Options();
        // ARGB_8888 keeps the alpha channel that the texture upload and transparent padding rely
        // on.
        options.inPreferredConfig = Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    /**
     * Draws txt as a vertical column with one character per line, each with an outline in
     * strokeClor under the fill in clor.
     */
    public static Bitmap getStrokeTextBitmap(String txt, float txtSize, int clor, int strokeClor) {
        int i = 0;
        Paint txtPaint = new Paint();
        txtPaint.setAntiAlias(true);
        txtPaint.setStyle(Style.FILL);
        txtPaint.setColor(clor);
        txtPaint.setTextSize(dip2Pix(txtSize));
        // The copy keeps the antialiasing and text size, so both paints lay out glyphs
        // identically.
        Paint strokePaint = new Paint(txtPaint);
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setColor(strokeClor);
        strokePaint.setStrokeWidth(txtPaint.getStrokeWidth() + 2.0f);
        FontMetrics metrics = strokePaint.getFontMetrics();
        float adLine = metrics.bottom - metrics.top;
        // The width uses the first character plus 2 pixels of padding on each side; wider later
        // characters can be clipped, and an empty txt throws.
        int width = (int) Math.ceil((double) (strokePaint.measureText(txt.substring(0, 1)) + 4.0f));
        // The height reserves adLine + 2 per character plus 4; for example, 3 characters with
        // adLine 20 give 3 * 22 + 4 = 70, while drawing advances only adLine per character.
        int height = (int) Math.ceil((double) (((adLine + 2.0f) * ((float) txt.length())) + 4.0f));
        float py = -metrics.top;
        Bitmap image = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        while (i < txt.length()) {
            char c = txt.charAt(i);
            // The stroke is drawn first so that the fill covers its inner half and only an outline
            // shows.
            canvas.drawText(String.valueOf(c), 2.0f, py, strokePaint);
            canvas.drawText(String.valueOf(c), 2.0f, py, txtPaint);
            py += adLine;
            i++;
        }
        return image;
    }

    /**
     * Draws two fixed lines of red text, 42 pixels high and not density scaled, centred
     * horizontally, with the first line above the vertical centre and the second just below it.
     */
    public static Bitmap getText(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint painter = new Paint();
        painter.setColor(Color.RED);
        painter.setTextSize(42.0f);
        Rect rect = new Rect();
        painter.getTextBounds("鉴权失败，请到腾讯", 0, "鉴权失败，请到腾讯".length(), rect);
        canvas.drawText("鉴权失败，请到腾讯", (width / 2) - (rect.width() / 2), (height / 2) - rect.height(), painter);
        painter.getTextBounds("地图官网申请密钥", 0, "地图官网申请密钥".length(), rect);
        canvas.drawText("地图官网申请密钥", (width / 2) - (rect.width() / 2), (height / 2) + 2, painter);
        return bmp;
    }

    /**
     * Uses the same bold typeface and dip scaling as drawTextOnBg, so the result matches the text
     * width measured there.
     */
    public static float getTextWidBySize(String txt, int size) {
        Paint p = new Paint();
        p.setTextSize(dip2Pix((float) size));
        p.setTypeface(Typeface.DEFAULT_BOLD);
        return p.measureText(txt);
    }

    /**
     * Creates a texWidth by texHeight texture and fills only its top-left drawWidth by drawHeight
     * region from data; the drawn size must fit inside the texture size.
     */
    public static int loadTexture(GL10 gl, int texWidth, int texHeight, int drawWidth, int drawHeight, IntBuffer data) {
        int hWndTex = preLoadTexture(gl);
        // Passing null data allocates storage without uploading pixels, so the sub-image call
        // below can fill part of it.
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, texWidth, texHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
        gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, drawWidth, drawHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, data);
        return hWndTex;
    }

    /**
     * Uploads bmp at its own size, with format and type taken from the bitmap.
     */
    public static int loadTexture(GL10 gl, Bitmap bmp) {
        int textureID = preLoadTexture(gl);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
        return textureID;
    }

    /**
     * Leaves the new texture bound, so the upload calls that follow in loadTexture go to it.
     * Linear filtering without mipmaps and edge clamping are set here.
     */
    private static int preLoadTexture(GL10 gl) {
        int hWndTex = genTexName(gl);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, hWndTex);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        return hWndTex;
    }

    /**
     * Returns a new bitmap whose sides are the next powers of two, at least 2; for example, 300 by
     * 1 becomes 512 by 2.
     */
    public static Bitmap textureAdapt(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Grow both sides to the next power of two
        int newW = 2;
        while (newW < w) {
            newW <<= 1;
        }
        int newH = 2;
        while (newH < h) {
            newH <<= 1;
        }
        Paint paint1 = new Paint();
        paint1.setAntiAlias(false);
        Bitmap newbb = Bitmap.createBitmap(newW, newH, Config.ARGB_8888);
        newbb.setDensity(0);
        Canvas cc = new Canvas(newbb);
        cc.setDensity(0);
        // The padding stays fully transparent, and the source occupies only the top-left w by h
        // region.
        newbb.eraseColor(0);
        cc.drawBitmap(bitmap, 0.0f, 0.0f, paint1);
        return newbb;
    }
}
