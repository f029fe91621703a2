/*
 * Runs a form for rating a house and writing a comment on it, with up to eight attached photos,
 * and returns the posted comment to the caller. Photos come from the camera through
 * onActivityResult or from the album through an EventBus event, and both paths add them to
 * photoList ahead of its trailing empty "add" slot. On post, each real photo is compressed and
 * uploaded as its own request; every returned resource id is collected, and once all are in, one
 * comment request carries the text plus the ids. Network callbacks only post message codes to the
 * WeakHandler, which drives the waiting dialog, toasts and the final result.
 */
package com.tencent.qqhouse.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.PhotoAlbumActivity;
import com.tencent.qqhouse.image.PhotoAlbumActivity.PhotoData;
import com.tencent.qqhouse.image.PhotoSelectActivity;
import com.tencent.qqhouse.image.ImageSaver;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.business.HouseComment;
import com.tencent.qqhouse.model.business.HouseCommentContent;
import com.tencent.qqhouse.model.pojo.HouseCommentPostPojo;
import com.tencent.qqhouse.model.pojo.UploadImageData;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.impl.OkHttpManager;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.PhotoAlbumAdapter;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.PhotoPickDialog;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.ui.view.ratingbar.BaseRatingBar;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HouseCommentPostActivity extends BaseActivity {

    /**
     * Holds the chosen photos plus, while fewer than maxPhotoCount are chosen, one trailing
     * PhotoData with an empty path that acts as the add slot; code below inserts before that last
     * entry and drops it once the list is full.
     */
    private List<PhotoData> photoList = new ArrayList<PhotoData>();
    private final int maxPhotoCount = 8;
    /**
     * Tags album picks so handleAlbumPhoto ignores PhotoSelectEvents meant for other screens;
     * camera shots use request code 1 instead.
     */
    private int photoRequestCode = this.hashCode();
    private final int maxContentLength = 1000;
    private final int minContentLengthValue = 10;
    private Button postButton;
    protected HouseTitleBar titleBar;
    private WeakHandler handler;
    private PhotoAlbumAdapter photoAdapter;
    private RecyclerView photoRecyclerView;
    private PhotoPickDialog photoPickerDialog;

    // 评论数据
    private BaseRatingBar ratingBar;
    private TextView scoreTextView;
    private TextView wordCountTextView;
    private EditText contentEditText;
    private CheckBox anonymousCheckBox;
    /**
     * -1 means the user has not touched the rating bar yet; checkInput refuses to post while it
     * stays at -1.
     */
    private float rating = -1;
    private boolean anonymous = false;
    private String houseCommentId;
    private String contentText;
    private String currentPhotoPath;
    /**
     * Filled by POST_PHOTO responses in arrival order and cleared at the start of each upload
     * round; submitComment attaches these ids.
     */
    private List<String> uploadedResourceIds = new ArrayList<String>();
    private HouseComment comment = new HouseComment();
    /**
     * Running character count kept by the TextWatcher from each change's delta, rather than
     * re-read from the field.
     */
    private int contentLength;
    /**
     * Number of photo requests sent in the current round; the 258 handler posts the comment when
     * the collected id count reaches it.
     */
    private int uploadCount = 0;
    private String houseName;
    /**
     * Lets only the first failure of a round dismiss the dialog and show the error toast, since
     * several parallel uploads can each report 257.
     */
    private boolean failureReported;

    private LoadingDialog waitingDialog;

    /**
     * The context must be an Activity, because the cast is needed for startActivityForResult; the
     * result comes back as RESULT_OK with the comment under "post_house_comment".
     */
    public static void start(Context context, String houseName, String houseCommentId, int requestCode) {
        Intent intent = new Intent(context, HouseCommentPostActivity.class);
        intent.putExtra("param_comment_post_house_name", houseName);
        intent.putExtra("param_house_comment_id", houseCommentId);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_detail_comment_post);
        // Every message runs on the main thread: 1001 shows the waiting dialog, 1002 dismisses it,
        // 256 finishes with the result, 257 reports failure and 258 marks one finished photo
        // upload.
        handler = new WeakHandler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:// 进度条
                        if (waitingDialog != null && !waitingDialog.isShowing()) {
                            waitingDialog.showMessage(getString(R.string.dialog_wait_msg));
                        }
                        break;
                    case 1002:
                        if (waitingDialog != null) {
                            waitingDialog.dismissSafely();
                        }
                        break;
                    case 256: // 发布评论成功
                        // Dismissing the waiting dialog is queued as a message, so it runs after
                        // this case has called finish.
                        handler.sendEmptyMessage(1002);
                        TipsToast.getInstance().showSuccess(getString(R.string.post_comment_succ_msg));
                        // 回传评论结果
                        Intent intent = new Intent();
                        // comment was replaced in onHttpRecvOK with the server's converted comment
                        // before 256 was sent, so the caller receives that object.
                        intent.putExtra("post_house_comment", comment);
                        HouseCommentPostActivity.this.setResult(RESULT_OK, intent);
                        HouseCommentPostActivity.this.finish();
                        break;
                    case 257: // 发布评论或图片失败
                        if (failureReported) {
                            return true;
                        }
                        failureReported = true;
                        handler.sendEmptyMessage(1002);
                        TipsToast.getInstance().showError(getString(R.string.post_comment_failed_msg));
                        break;
                    case 258: // 发布图片成功
                        // Uploads finish in any order; only the reply that brings the id count up
                        // to uploadCount starts the comment post. After a failed upload the count
                        // never matches, so nothing is posted.
                        if (uploadedResourceIds.size() == uploadCount) {
                            submitComment();
                        }
                        break;
                    default:
                        break;

                }
                return true;
            }
        });
        // Extras must be read first, since initViews puts houseName into the hint and hands
        // photoList, with its add slot, to the adapter.
        loadIntentExtras();
        initViews();
        bindListeners();
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        houseName = intent.getStringExtra("param_comment_post_house_name");
        houseCommentId = intent.getStringExtra("param_house_comment_id");
        // Seeds the empty add slot, so a fresh list has size 1, which the post button reads as "no
        // photos".
        photoList.add(new PhotoData("", "", "", "", ""));
    }

    // 初始化控件
    private void initViews() {
        titleBar = (HouseTitleBar) findViewById(R.id.house_title_bar);
        titleBar.setTitleText(getResources().getString(R.string.house_comment_title));

        ratingBar = (BaseRatingBar) findViewById(R.id.rb_house_comment_post);
        ratingBar.setRating(0);
        scoreTextView = (TextView) findViewById(R.id.txt_house_comment_score);
        ratingBar.setStarPadding(DeviceInfoUtils.dp2px(9));
        scoreTextView.setText("0.0分");

        wordCountTextView = (TextView) findViewById(R.id.txt_content_count);

        contentEditText = (EditText) findViewById(R.id.ed_input);
        contentEditText.setHint(String.format(getString(R.string.house_comment_hint), houseName));

        photoRecyclerView = (RecyclerView) findViewById(R.id.rv_comment_pic);
        // Shows four photo cells per row.
        photoRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        photoRecyclerView.addItemDecoration(new PhotoAlbumAdapter.GridSpacingDecoration());
        photoAdapter = new PhotoAlbumAdapter(this, photoList);
        photoRecyclerView.setAdapter(photoAdapter);

        anonymousCheckBox = (CheckBox) findViewById(R.id.cbx_anonymous);
        postButton = (Button) findViewById(R.id.btn_house_comment_post);

        photoPickerDialog = new PhotoPickDialog(this);

        waitingDialog = new LoadingDialog(this);

    }

    private void bindListeners() {
        EventBus.getDefault().register(this);
        titleBar.setBackClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeActivity();
            }
        });

        ratingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float newRating) {
                rating = newRating;
                scoreTextView.setText(newRating + "分");
            }
        });

        photoAdapter.setPhotoActionListener(new PhotoAlbumAdapter.PhotoActionListener() {

            @Override
            public void onAddPhoto() {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "comment_pic_clicknum",
                        BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                photoPickerDialog.show();
            }

            @Override
            public void onDeletePhoto(int position) {
                // When all eight slots hold real photos the add slot is gone, so it is appended
                // before removing; e.g. eight photos, delete index 2 → nine entries → eight, now
                // seven photos plus the slot.
                if (photoList.size() == maxPhotoCount && !TextUtils.isEmpty(photoList.get(maxPhotoCount - 1).path)) {
                    photoList.add(new PhotoData("", "", "", "", ""));
                }
                photoList.remove(position);
                photoAdapter.notifyDataSetChanged();
            }
        });

        photoPickerDialog.setListener(new PhotoPickDialog.PhotoPickListener() {
            @Override
            public void onTakePhoto() {
                try {
                    takePhoto();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPickAlbum() {
                int maxAddPhotos = maxPhotoCount;
                if (photoList != null) {
                    // Size counts the add slot, so the extra +1 gives the free slots; e.g. three
                    // photos plus the slot, size 4, allows 8 − 4 + 1 = 5 more.
                    maxAddPhotos = maxPhotoCount - photoList.size() + 1;
                }
                PhotoAlbumActivity.start(HouseCommentPostActivity.this, maxAddPhotos, photoRequestCode);
                overridePendingTransition(R.anim.push_in_from_bottom, 0);
            }
        });

        // 输入框变化监听控制
        contentEditText.addTextChangedListener(new TextWatcher() {
            private int changeStart;
            private int changeLength;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeStart = start;
                // count − before is the net length change of this edit, positive for typing or
                // pasting and negative for deleting, and it is added to contentLength.
                changeLength = count - before;
                contentLength += changeLength;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When over the limit, only the newly inserted characters are trimmed, keeping the
                // text on both sides of the edit.
                if (contentLength > maxContentLength) {
                    try {
                        String editable = s.toString();
                        String newStr = "";

                        // 删除新增加的多出字符后的总数正好等于总的字数，就截取新增加的一部分
                        int editEnd = changeStart + changeLength - (contentLength - maxContentLength);
                        newStr = newStr.concat((editable.substring(0, changeStart)));
                        newStr = newStr.concat((editable.substring(changeStart, changeStart + changeLength
                                - (contentLength - maxContentLength))));
                        newStr = newStr.concat((editable.substring(changeStart + changeLength)));

                        contentText = newStr;
                        // setText fires the watcher again with a whole-text replace, so
                        // contentLength moves by new length minus old length.
                        contentEditText.setText(contentText);
                        contentEditText.setSelection(editEnd);
                        TipsToast.getInstance().showError("评论内容太长了呦，精简一些吧");
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The fallback used when the index math throws: plain truncation to the
                        // first maxContentLength characters, and only if the field really is too
                        // long.
                        if (s.length() > maxContentLength) {
                            TipsToast.getInstance().showError("评论内容太长了呦，精简一些吧");
                            contentText = s.toString().substring(0, maxContentLength);
                            contentEditText.setText(contentText);
                        }
                    }
                } else {
                    contentText = s.toString();
                }

                // Shows the running count once anything is typed, otherwise the allowed range,
                // e.g. "10-1000字".
                if (contentLength > 0) {
                    wordCountTextView.setText("已输入" + contentLength + "字");
                    wordCountTextView.setTextColor(Color.parseColor("#ff48c3e0"));
                } else {
                    wordCountTextView.setText(minContentLengthValue + "-" + maxContentLength + "字");
                    wordCountTextView.setTextColor(Color.parseColor("#ffb8b8b8"));
                }
            }
        });

        // 提交评论
        postButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (checkInput()) {
                    if (anonymous) {
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "comment_ano_clicknum",
                                BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    }
                    handler.sendEmptyMessage(1001);
                    // Size 1 means the list holds only the add slot, so the comment is sent
                    // without an upload round.
                    if (photoList.size() == 1) {
                        submitComment();
                    } else {
                        uploadPhotos();
                    }
                }
            }
        });

        anonymousCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                anonymous = isChecked;
            }
        });
    }

    // 检测用户输入内容
    private boolean checkInput() {
        // Checks run in this order and stop at the first problem, so only one toast is shown:
        // rating, then empty text, then the 10-character minimum.
        if (rating == -1) {
            TipsToast.getInstance().showError("请为楼盘评分");
            return false;
        } else if (TextUtils.isEmpty(contentText)) {
            TipsToast.getInstance().showError("请填写评论内容");
            return false;
        } else if (contentLength < minContentLengthValue) {
            TipsToast.getInstance().showError("评论内容还不足" + minContentLengthValue + "字哦");
            return false;
        } else {
            return true;
        }
    }

    // 上传图片
    private void uploadPhotos() {
        // Resetting here lets a new round report its own first failure after an earlier round
        // failed.
        failureReported = false;
        uploadedResourceIds.clear();

        int size = photoList.size();
        // An empty path on the last entry is the add slot and is skipped; with eight real photos
        // there is no slot and all eight are uploaded.
        if (TextUtils.isEmpty(photoList.get(size - 1).path)) {
            uploadCount = size - 1;
        } else {
            uploadCount = size;
        }

        for (int i = 0; i < uploadCount; i++) {
            String originFilePath = photoList.get(i).path;

            String compressedFilePath = "";
            try {
                // Compression failure is not fatal; an empty result falls back to uploading the
                // original file.
                compressedFilePath = ImageSaver.compressImage(originFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(compressedFilePath)) {
                compressedFilePath = originFilePath;
            }

            // Each photo goes out as its own asynchronous request, and every reply comes back
            // through onHttpRecvOK, onHttpRecvError or onHttpRecvCancelled with the POST_PHOTO
            // tag.
            OkHttpManager.startOkHttpRequest(HouseRequestBuilder.buildPostPhotoRequest(compressedFilePath, (Object) null), this);
        }
    }

    // 发布评论
    private void submitComment() {
        failureReported = false;
        List<HouseCommentContent> commentContents = new ArrayList<HouseCommentContent>();
        // The text always comes first as type 1, followed by one type 2 entry per uploaded
        // resource id in the order they arrived.
        commentContents.add(new HouseCommentContent(1, contentText));
        for (String imgId : uploadedResourceIds) {
            commentContents.add(new HouseCommentContent(2, imgId));
        }
        // The rating goes out as its float string, e.g. 4.5 → "4.5".
        RequestSender.send(HouseRequestBuilder.buildHouseCommentRequest(houseCommentId, String.valueOf(rating),
                anonymous, commentContents), this);
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object data) {
        HttpTag httpTag = request.getTag();

        // Responses are told apart by the request tag; other tags are ignored.
        if (HttpTag.POST_HOUSE_COMMENT.equals(httpTag)) {
            handler.sendEmptyMessage(1002);
            HouseCommentPostPojo pojo = (HouseCommentPostPojo) data;
            if (pojo != null && pojo.getRetcode() == 0) { // 发布评论操作成功
                // 评论实体对象
                comment = HouseComment.convert(pojo.getData());
                // A zero retcode alone is not taken as success; the converted comment must also
                // pass HouseComment.verify, otherwise it counts as a failure and is logged.
                if (HouseComment.verify(comment)) {
                    handler.sendEmptyMessage(256);
                } else {
                    handler.sendEmptyMessage(257);
                    LogUtils.logError("HouseCommentPostActivit", "/hcomment/publish/ api return data error");
                }
            } else {
                handler.sendEmptyMessage(257);
            }
        } else if (HttpTag.POST_PHOTO.equals(httpTag)) {
            UploadImageData response = (UploadImageData) data;
            // A photo counts as uploaded only with code 0, a data body and a non-empty resource
            // id; anything else posts 257, and the round then never reaches the comment post.
            if (response != null && response.getData() != null && response.getCode() == 0) { // 发布图片成功
                String url = response.getData().getResourceid();
                if (!TextUtils.isEmpty(url)) {
                    uploadedResourceIds.add(url);
                    handler.sendEmptyMessage(258);
                } else {
                    handler.sendEmptyMessage(257);
                }
            } else {
                handler.sendEmptyMessage(257);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String msg) {
        HttpTag httpTag = request.getTag();
        // Transport errors for either request are treated the same as a rejected response.
        if (HttpTag.POST_HOUSE_COMMENT.equals(httpTag)) {
            handler.sendEmptyMessage(257);
        } else if (HttpTag.POST_PHOTO.equals(httpTag)) {
            handler.sendEmptyMessage(257);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        HttpTag httpTag = request.getTag();
        // A cancelled request also ends the round with the single failure toast.
        if (HttpTag.POST_HOUSE_COMMENT.equals(httpTag)) {
            handler.sendEmptyMessage(257);
        } else if (HttpTag.POST_PHOTO.equals(httpTag)) {
            handler.sendEmptyMessage(257);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the camera; the shot was written to currentPhotoPath, which
        // createImageFile set before the camera started.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding bounds only reads width and height without loading the pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(currentPhotoPath, options);

            long size = new File(currentPhotoPath).length();
            int width = options.outWidth;
            int height = options.outHeight;
            PhotoData photoData =
                    new PhotoData(currentPhotoPath, String.valueOf(size),
                            new File(currentPhotoPath).getName(),
                            String.valueOf(width), String.valueOf(height));
            int photoCount = photoList.size();
            // Inserting at size − 1 keeps the add slot last; this path assumes the slot is
            // present.
            photoList.add(photoCount - 1, photoData);
            // Example: seven photos plus the slot is size 8; adding makes 9, so index 8, the slot,
            // is removed, leaving eight photos and no add cell.
            if (photoList.size() == maxPhotoCount + 1) {
                photoList.remove(maxPhotoCount);
            }
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The picker dialog is dismissed only if it is still showing; the waiting dialog is
        // dismissed whenever it exists.
        if (photoPickerDialog != null && photoPickerDialog.isShowing()) {
            photoPickerDialog.dismissSafely();
            photoPickerDialog = null;
        }

        if (waitingDialog != null) {
            waitingDialog.dismissSafely();
            waitingDialog = null;
        }
        // Pairs with the register call in bindListeners, so album events stop reaching this
        // finished activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 通过系统相机拍照上传图片
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Does nothing when no app can handle the capture intent, or when the target file could
        // not be created.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // The camera app writes into a content Uri from the FileProvider with this
                // authority, which must match the provider the app declares.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.tencent.qqhouse.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Saved so onActivityResult knows which file the camera filled; a later shot overwrites
        // it.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAlbumPhoto(PhotoSelectActivity.PhotoSelectEvent event) {
        // Matches on photoRequestCode so only picks started from this screen are added.
        if (event != null && event.requestCode == photoRequestCode) {
            List<PhotoData> photos = event.photos;
            if (photos.isEmpty()) {
                return;
            }
            int size = photoList.size();
            // Inserts the picks before the add slot, keeping it last.
            photoList.addAll(size - 1, photos);
            // Only one entry is removed, and index maxPhotoCount is the add slot when the pick
            // exactly fills the list; e.g. five photos plus the slot, three picked → nine → eight
            // real photos.
            if (photoList.size() > maxPhotoCount) {
                photoList.remove(maxPhotoCount);
            }
            photoAdapter.notifyDataSetChanged();
        }
    }

}
