/*
 * Moves note images, audio files and avatars between device storage and an OSS object bucket, and
 * reports each outcome to callers as Android Handler messages. Two client styles sit side by side.
 * The older methods build an OSSBucket with OSSFile or OSSData and run SDK background tasks. The
 * V3 methods use the shared AppContext.oss client, either calling it synchronously on a new worker
 * Thread or through its async callbacks. Local copies live in one of two external-storage folders,
 * chosen by the isFastRecord flag, and object keys are a folder prefix plus a file name. Most V3
 * paths pass image files through rotatePic, which bakes the EXIF orientation into the pixels.
 */
package melnodex.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.aliyun.mbaas.oss.callback.DeleteCallback;
import com.aliyun.mbaas.oss.callback.GetBytesCallback;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.aliyun.mbaas.oss.storage.OSSData;
import com.aliyun.mbaas.oss.storage.OSSFile;
import com.aliyun.mbaas.oss.storage.TaskHandler;

import melnodex.app.AppContext;
import melnodex.app.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Every member is static, so callers never create an instance; the only mutable shared state is
 * the task handle and the two folder prefixes below.
 */
public class OSSHelper {
    private static final String TAG = "OSSHelper";
    /**
     * Task handle from the latest legacy background download. downLoadFile, getNoteImage,
     * getUserIcon and downLoadHead each overwrite it, so it only ever refers to the most recent of
     * those tasks.
     */
    private static TaskHandler tHandler;
    /**
     * Key prefixes that end in a slash, so a file name can be appended directly. uploadFileV3 and
     * uploadPicV3 test their type argument against IMAGE_FLODER with equals to decide whether
     * image processing applies, and they prepend type to every uploaded key.
     */
    public static String AUDIO_FLODER = "audios/";
    public static String IMAGE_FLODER = "customer_notes_image/";

    /**
     * Uploads a local file in the background under a key made of its last two path segments; for
     * example, "/sdcard/notes/a.jpg" becomes "notes/a.jpg". The handler gets what=1 with arg1=1
     * and obj=key on success, or arg1=0 on failure. filePath needs at least one slash, because
     * with a bare name myPaths.length - 2 is negative and the index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void uploadNoteImage(final Handler handler, String filePath) {
        // Each legacy method builds its own bucket object with the same name, host and private
        // ACL, so nothing is cached between calls.
        OSSBucket sampleBucket = new OSSBucket("melnodex-production");
        sampleBucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");
        sampleBucket.setBucketACL(AccessControlList.PRIVATE);

        File mFile = new File(filePath);

        String[] myPaths = filePath.split("/");
        String myPath = myPaths[myPaths.length - 2] + "/" + myPaths[myPaths.length - 1];
        Log.v("11", "---fileName 上传的路径------" + myPath);
        OSSFile object = new OSSFile(sampleBucket, myPath);
        // The content type is always image/jpg, whatever the file actually holds.
        object.setUploadFilePath(filePath, "image/jpg");

        // The SDK calls these methods from its own task; sending a Message moves the result onto
        // the handler's looper thread, so UI code can run there.
        object.uploadInBackground(new SaveCallback() {
            // Progress is ignored here, so callers only ever see the final outcome.
            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(final String objectKey) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = objectKey;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }

        });

    }

    /**
     * Deletes the remote object whose key comes from the last two segments of filePath, using the
     * same derivation and the same bare-name precondition as uploadNoteImage. The handler may be
     * null for a fire-and-forget delete. Otherwise failure arrives as what=2, arg1=0 and success
     * as what=1, arg1=1.
     */
    public static void deleteNoteImage(final Handler handler, String filePath) {
        OSSBucket sampleBucket = new OSSBucket("melnodex-production");
        sampleBucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");
        sampleBucket.setBucketACL(AccessControlList.PRIVATE);

        File mFile = new File(filePath);

        String[] myPaths = filePath.split("/");
        String myPath = myPaths[myPaths.length - 2] + "/" + myPaths[myPaths.length - 1];
        OSSFile object = new OSSFile(sampleBucket, myPath);

        object.deleteInBackground(new DeleteCallback() {

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                Log.w(TAG, "删除失败！");
                // The null check lets callers pass no handler; the delete still runs and only the
                // log line records the result.
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                }

            }

            @Override
            public void onSuccess(String objectKey) {
                Log.w(TAG, "删除成功！");
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }

            }
        });
    }

    /**
     * Unlike deleteNoteImage, the key always sits under IMAGE_FLODER and only the file name is
     * kept; for example, "/x/y/a.jpg" maps to "customer_notes_image/a.jpg". Both outcomes use
     * what=3, with arg1=1 and the key in obj on success, and arg1=0 on failure. handler must be
     * non-null.
     */
    public static void deleteFile(final Handler handler, String filePath) {
        OSSBucket sampleBucket = new OSSBucket("melnodex-production");
        sampleBucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");
        sampleBucket.setBucketACL(AccessControlList.PRIVATE);

        File file = new File(filePath);
        OSSFile object = new OSSFile(sampleBucket, IMAGE_FLODER + file.getName());

        object.deleteInBackground(new DeleteCallback() {

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                Message msg = new Message();
                msg.what = 3;
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String objectKey) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = objectKey;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Uploads a comma-separated list of entries one by one on a worker thread. Each entry is
     * reduced to its file name and resolved inside the fast-record or store folder. On success the
     * handler gets what=1 with obj holding the new keys, joined by commas in input order. The
     * first missing file or failed upload ends the thread, and any earlier uploads in the batch
     * stay on the server.
     */
    public static void uploadFileV3(final Handler handler, String path, String type, boolean isFastRecord) {
        final String[] s;
        // Without a comma the whole string is a single entry, so one path and a one-element list
        // take the same loop.
        if (path.contains(",")) {
            s = path.split(",");
        } else {
            s = new String[] { path };
        }

        // putObject blocks on the network, so the loop runs on its own thread instead of the
        // caller's. The closure writes into s, which the caller passed in and no longer reads.
        new Thread() {
            public void run() {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < s.length; i++) {
                    String[] str = s[i].split("/");
                    // Rewrites the entry to its local path, e.g. "audios/a.amr" becomes "<external
                    // root>/Melnodex/a.amr" when isFastRecord is false.
                    s[i] = (isFastRecord ? getV3FastRecordDir() : getV3StoreDir()) + str[str.length - 1];
                    File mFile = new File(s[i]);
                    // A missing local file aborts the whole batch with an empty what=0 message,
                    // and the remaining entries are not tried.
                    if (!mFile.exists()) {
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    // The comparison is by string content, so only image uploads are rotated in
                    // place before sending; audio files are uploaded unchanged.
                    if (type.equals(OSSHelper.IMAGE_FLODER)) {
                        rotatePic(mFile.getAbsolutePath());
                    }
                    String fileName = mFile.getName();
                    // The key is the type prefix, then the first 17 characters of
                    // getRandomPicName, then the local file name. With user id 42 and a 13-digit
                    // millisecond value 1234567890123, the random name is "421234567890123.jpg",
                    // and the cut keeps "421234567890123.j". With a 4-digit id, the cut is exactly
                    // id plus millis. A 13-digit time makes the random name at least 18 characters
                    // long, so substring cannot run past its end.
                    String uploadFileName = type + getRandomPicName().substring(0, 17) + fileName;

                    // The request names the local file path, so the SDK reads the file itself;
                    // after rotatePic, that file already holds the re-encoded image.
                    PutObjectRequest put = new PutObjectRequest("melnodex-production", uploadFileName, s[i]);
                    try {
                        // AppContext.oss must be initialised before any V3 method runs, since
                        // every V3 method dereferences it directly.
                        PutObjectResult putResult = AppContext.oss.putObject(put);
                        // The last entry gets no trailing comma, so splitting obj on "," gives
                        // exactly one key per input entry.
                        if (i == s.length - 1) {
                            builder.append(uploadFileName);
                        } else {
                            builder.append(uploadFileName + ",");
                        }
                        Log.d("PutObject", "UploadSuccess");
                        Log.d("ETag", putResult.getETag());
                        Log.d("RequestId", putResult.getRequestId());
                    } catch (ClientException e) {
                        handler.sendEmptyMessage(0);
                        e.printStackTrace();
                        return;
                    } catch (ServiceException e) {
                        handler.sendEmptyMessage(-1);
                        Log.e("RequestId", e.getRequestId());
                        Log.e("ErrorCode", e.getErrorCode());
                        Log.e("HostId", e.getHostId());
                        Log.e("RawMessage", e.getRawMessage());
                        Message message = Message.obtain();
                        message.what = 0;
                        message.obj = "ErrorCode:" + e.getErrorCode();
                        handler.sendMessage(message);
                        return;
                    }
                }

                // This point is reached only when every entry uploaded, so what=1 always carries
                // the full key list.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = builder.toString();
                handler.sendMessage(msg);
            };
        }.start();
    }

    /**
     * Works like uploadFileV3, but it uploads the file path returned by BitmapUtils.compressPic
     * with 480 and 800 as its size arguments, instead of the source file. Entries are remapped to
     * the fast-record folder only when isFastRecord is true; otherwise they must already be full
     * local paths. An empty path is reported at once on the caller's thread, as what=0 with a text
     * message.
     */
    public static void uploadPicV3(final Context context, final Handler handler, String path, String type,
            boolean isFastRecord) {
        if (TextUtils.isEmpty(path)) {
            Message message = Message.obtain();
            message.what = 0;
            message.obj = "图片路径为空";
            handler.sendMessage(message);
            return;
        }

        final String[] s;
        if (path.contains(",")) {
            s = path.split(",");
        } else {
            s = new String[] { path };
        }

        // Uploads run synchronously through AppContext.oss, so the loop needs its own thread, as
        // in uploadFileV3.
        new Thread() {
            public void run() {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < s.length; i++) {
                    // Only fast-record entries are rewritten to a local folder path, using just
                    // their last segment.
                    if (isFastRecord) {
                        String[] str = s[i].split("/");
                        s[i] = getV3FastRecordDir() + str[str.length - 1];
                    }
                    File mFile = new File(s[i]);
                    if (!mFile.exists()) {
                        handler.sendEmptyMessage(0);
                        return;
                    }

                    // This local path shadows the method parameter and holds the file that is
                    // actually sent.
                    String path = "";
                    if (type.equals(OSSHelper.IMAGE_FLODER)) {
                        path = BitmapUtils.compressPic(context, s[i], 480, 800, false);
                        rotatePic(mFile.getAbsolutePath());
                    }

                    if (TextUtils.isEmpty(path)) {
                        return;
                    }

                    String fileName = mFile.getName();
                    // The key is built the same way as in uploadFileV3, from the original file
                    // name and not the compressed file's name.
                    String uploadFileName = type + getRandomPicName().substring(0, 17) + fileName;

                    PutObjectRequest put = new PutObjectRequest("melnodex-production", uploadFileName, path);
                    try {
                        PutObjectResult putResult = AppContext.oss.putObject(put);
                        // Keys are joined with commas in input order, with none after the last
                        // key.
                        if (i == s.length - 1) {
                            builder.append(uploadFileName);
                        } else {
                            builder.append(uploadFileName + ",");
                        }
                        Log.d("PutObject", "UploadSuccess");
                        Log.d("ETag", putResult.getETag());
                        Log.d("RequestId", putResult.getRequestId());
                    } catch (ClientException e) {
                        handler.sendEmptyMessage(0);
                        e.printStackTrace();
                        return;
                    } catch (ServiceException e) {
                        // As in uploadFileV3, a service error sends an empty what=-1 and then a
                        // what=0 message with the error code.
                        handler.sendEmptyMessage(-1);
                        Log.e("RequestId", e.getRequestId());
                        Log.e("ErrorCode", e.getErrorCode());
                        Log.e("HostId", e.getHostId());
                        Log.e("RawMessage", e.getRawMessage());
                        Message message = Message.obtain();
                        message.what = 0;
                        message.obj = "ErrorCode:" + e.getErrorCode();
                        handler.sendMessage(message);
                        return;
                    }
                }

                // what=1 with the comma-joined keys is sent only after every entry has uploaded.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = builder.toString();
                handler.sendMessage(msg);
            };
        }.start();
    }

    /**
     * 根据图片名称加载网络图片
     */
    public static String loadImgByName(String fileName, boolean isFastRecord) {
        // Runs synchronously and returns the absolute local path of the object, downloading it
        // first when no local copy exists. It returns null on any client, service or I/O failure.
        // getObject blocks, so callers must be off the main thread. The full key is used remotely,
        // while only its last segment names the local file.
        String[] str = fileName.split("/");
        String absolutePath = null;
        if (str != null && str.length > 0) {
            String name = str[str.length - 1];
            String path = (isFastRecord ? getV3FastRecordDir() : getV3StoreDir()) + name;
            File file = new File(path);
            // A cached copy is reused. Rotating it again is harmless, because rotatePic re-encodes
            // through Bitmap.compress, which writes no EXIF orientation, so a later call reads 0
            // and returns early.
            if (file.exists()) {
                rotatePic(file.getAbsolutePath());
                absolutePath = file.getAbsolutePath();
            } else {
                // The request uses the whole key, such as "customer_notes_image/x.jpg", while the
                // local file is just "x.jpg" in the chosen folder.
                GetObjectRequest get = new GetObjectRequest("melnodex-production", fileName);
                InputStream inputStream = null;
                BufferedOutputStream bos = null;
                try {
                    GetObjectResult getResult = AppContext.oss.getObject(get);
                    inputStream = getResult.getObjectContent();
                    byte[] buffer = new byte[2048];
                    // FileOutputStream creates the file, so from here on a failure can leave a
                    // partial file behind.
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }

                    bos.flush();
                    bos.close();

                } catch (ClientException e) {
                    // The partial file is removed, so a later call won't mistake it for a finished
                    // cached copy.
                    if (file.exists()) {
                        file.delete();
                    }
                    e.printStackTrace();
                    return null;
                } catch (ServiceException e) {
                    if (file.exists()) {
                        file.delete();
                    }
                    Log.e("RequestId", e.getRequestId());
                    Log.e("ErrorCode", e.getErrorCode());
                    Log.e("HostId", e.getHostId());
                    Log.e("RawMessage", e.getRawMessage());
                    return null;
                } catch (IOException e) {
                    // The stream is closed before the delete so the partial file is released
                    // first.
                    FileUtils.closeQuietly(bos);
                    if (file.exists()) {
                        file.delete();
                    }
                    e.printStackTrace();
                    return null;
                } finally {
                    // Both streams are closed on every path; bos may already be closed by the
                    // normal path above.
                    FileUtils.closeQuietly(inputStream);
                    FileUtils.closeQuietly(bos);
                }
                // The path is returned only after the download completed and the orientation was
                // normalised.
                rotatePic(file.getAbsolutePath());
                absolutePath = file.getAbsolutePath();
            }
        }
        return absolutePath;
    }

    /**
     * Delivers a local path for one object key asynchronously, as what=1 with the absolute path in
     * obj. The local name is the last segment for fast-record keys. Otherwise it is the part after
     * the first slash, or the whole key; for example, "audios/a.amr" maps to "a.amr". If the file
     * already exists, the message is sent synchronously on the caller's thread and no request is
     * made.
     */
    public static void downloadFileV3(final String fileName, final boolean isFastRecord, final Handler handler) {

        if (!TextUtils.isEmpty(fileName)) {
            String name = null;
            if (isFastRecord) {
                File f = new File(fileName);
                name = f.getName();
            } else {
                if (fileName.contains("/")) {
                    name = fileName.split("/")[1];
                } else {
                    name = fileName;
                }
            }
            String path = (isFastRecord ? getV3FastRecordDir() : getV3StoreDir()) + name;
            File file = new File(path);
            if (!file.exists()) {
                GetObjectRequest get = new GetObjectRequest("melnodex-production", fileName);
                // The async callback runs on an SDK thread, so the stream is copied there and the
                // handler moves the result back onto its own looper.
                AppContext.oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                    @Override
                    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                        InputStream inputStream = result.getObjectContent();

                        String path = "";
                        // The target path is built only when external storage is available,
                        // repeating the folder and name rules used above.
                        if (AudioFileFunc.isSdcardExit()) {
                            File file = new File(isFastRecord ? getV3FastRecordDir() : getV3StoreDir());
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            path = isFastRecord ? getV3FastRecordDir()
                                    + fileName.split("/")[fileName.split("/").length - 1]
                                    : getV3StoreDir()
                                            + (fileName.contains("/") ? fileName.split("/")[1] : fileName);
                        }
                        File file = new File(path);
                        // Any file that appeared at this path since the check is removed, so the
                        // download always replaces it fully.
                        if (file.exists()) {
                            file.delete();
                        }
                        byte[] buffer = new byte[2048];
                        BufferedOutputStream bos = null;
                        try {
                            bos = new BufferedOutputStream(new FileOutputStream(file));
                            int len = 0;
                            while ((len = inputStream.read(buffer)) != -1) {
                                bos.write(buffer, 0, len);
                            }

                            bos.flush();
                            bos.close();

                            // The file is rotated before the path is reported, so the receiver
                            // always sees an upright image.
                            rotatePic(file.getAbsolutePath());
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = file.getAbsolutePath();
                            handler.sendMessage(message);
                        } catch (IOException e) {
                            // On a write error the partial file is removed, so the existence check
                            // won't treat it as cached next time.
                            FileUtils.closeQuietly(bos);
                            if (file.exists()) {
                                file.delete();
                            }
                            e.printStackTrace();
                        } finally {
                            FileUtils.closeQuietly(inputStream);
                            FileUtils.closeQuietly(bos);
                        }
                    }

                    // Any file at the store-folder location for this name is removed. Service
                    // errors reach the handler as what=0 with the error code in obj.
                    @Override
                    public void onFailure(GetObjectRequest request, ClientException clientExcepion,
                            ServiceException serviceException) {
                        // Request Exception
                        File file = new File(getV3StoreDir()
                                + (fileName.contains("/") ? fileName.split("/")[1] : fileName));
                        if (file.exists()) {
                            file.delete();
                        }
                        if (clientExcepion != null) {
                            // Local Exception
                            clientExcepion.printStackTrace();
                        }

                        if (serviceException != null) {
                            // Service Exception
                            Log.e("ErrorCode", serviceException.getErrorCode());
                            Log.e("RequestId", serviceException.getRequestId());
                            Log.e("HostId", serviceException.getHostId());
                            Log.e("RawMessage", serviceException.getRawMessage());
                            Message message = Message.obtain();
                            message.what = 0;
                            message.obj = "ErrorCode:" + serviceException.getErrorCode();
                            handler.sendMessage(message);
                        }
                    }
                });
            } else {
                rotatePic(file.getAbsolutePath());
                Message message = Message.obtain();
                message.what = 1;
                message.obj = file.getAbsolutePath();
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Downloads each comma-separated key that has no local copy, one after another on a worker
     * thread. A failed entry is logged and the loop moves on; a service error also sends a what=0
     * message for that entry. At the end one what=1 message lists the local absolute paths, joined
     * by commas in input order.
     */
    public static void downloadMultiFileV3(final String fileName, final boolean isFastRecord, final Handler handler) {
        if (!TextUtils.isEmpty(fileName)) {
            new Thread() {
                public void run() {
                    String[] temp;
                    if (fileName.contains(",")) {
                        temp = fileName.split(",");
                    } else {
                        temp = new String[] { fileName };
                    }
                    for (int i = 0; i < temp.length; i++) {
                        // Here the local name is always the last segment, e.g.
                        // "customer_notes_image/x.jpg" becomes "x.jpg".
                        String[] str = temp[i].split("/");
                        String name = null;
                        if (temp[i].contains("/")) {
                            name = str[str.length - 1];
                        } else {
                            name = temp[i];
                        }

                        String path = (isFastRecord ? getV3FastRecordDir() : getV3StoreDir()) + name;
                        File file = new File(path);
                        // Existing files are only re-rotated, which is a no-op after their first
                        // pass through rotatePic.
                        if (file.exists()) {
                            rotatePic(file.getAbsolutePath());
                        } else {
                            GetObjectRequest get = new GetObjectRequest("melnodex-production", temp[i]);
                            InputStream inputStream = null;
                            BufferedOutputStream bos = null;
                            try {
                                // This is a synchronous fetch, which is why the method runs on its
                                // own thread.
                                GetObjectResult getResult = AppContext.oss.getObject(get);
                                inputStream = getResult.getObjectContent();
                                byte[] buffer = new byte[2048];
                                bos = new BufferedOutputStream(new FileOutputStream(file));
                                int len = 0;
                                while ((len = inputStream.read(buffer)) != -1) {
                                    bos.write(buffer, 0, len);
                                }

                                bos.flush();
                                bos.close();
                                rotatePic(file.getAbsolutePath());
                            } catch (ClientException e) {
                                // Partial files are removed so the second pass and later calls
                                // don't mistake them for finished downloads.
                                if (file.exists()) {
                                    file.delete();
                                }
                                e.printStackTrace();
                            } catch (ServiceException e) {
                                if (file.exists()) {
                                    file.delete();
                                }
                                Log.e("RequestId", e.getRequestId());
                                Log.e("ErrorCode", e.getErrorCode());
                                Log.e("HostId", e.getHostId());
                                Log.e("RawMessage", e.getRawMessage());
                                Message message = Message.obtain();
                                message.what = 0;
                                message.obj = "ErrorCode:" + e.getErrorCode();
                                handler.sendMessage(message);
                            } catch (IOException e) {
                                FileUtils.closeQuietly(bos);
                                if (file.exists()) {
                                    file.delete();
                                }
                                e.printStackTrace();
                            } finally {
                                FileUtils.closeQuietly(inputStream);
                                FileUtils.closeQuietly(bos);
                            }
                        }
                    }

                    // The second pass rebuilds each path from its name alone, so the list holds
                    // one path per input key, in input order.
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < temp.length; i++) {
                        String[] str = temp[i].split("/");
                        String name = null;
                        if (temp[i].contains("/")) {
                            name = str[str.length - 1];
                        } else {
                            name = temp[i];
                        }

                        String path = (isFastRecord ? getV3FastRecordDir() : getV3StoreDir()) + name;
                        File file = new File(path);
                        // Commas go only between entries, so there is no leading or trailing
                        // comma.
                        if (builder.length() == 0) {
                            builder.append(file.getAbsolutePath());
                        } else {
                            builder.append("," + file.getAbsolutePath());
                        }
                    }

                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = builder.toString();
                    handler.sendMessage(message);
                };
            }.start();
        }
    }

    /**
     * Sends one async delete per comma-separated key, so a handler receives one message per key.
     * what=1 means deleted or already absent. what=0 means a client error, and what=-1 carries the
     * full service error text. handler may be null, in which case only logs remain.
     */
    public static void delFileV3(String fileName, final Handler handler) {
        if (!TextUtils.isEmpty(fileName)) {
            String[] objects;
            if (fileName.contains(",")) {
                objects = fileName.split(",");
            } else {
                objects = new String[] { fileName };
            }

            for (int i = 0; i < objects.length; i++) {
                DeleteObjectRequest delete = new DeleteObjectRequest("melnodex-production", objects[i]);

                // Each callback runs on an SDK thread and may finish in any order relative to the
                // others.
                AppContext.oss.asyncDeleteObject(delete, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
                    @Override
                    public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                        if (handler != null) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = "success!";
                            handler.sendMessage(msg);
                            Log.d("asyncCopyAndDelObject", "success!");
                        }
                    }

                    @Override
                    public void onFailure(DeleteObjectRequest request, ClientException clientExcepion,
                            ServiceException serviceException) {
                        // Request Exception
                        if (clientExcepion != null) {
                            // Local Exception
                            clientExcepion.printStackTrace();
                            // With no handler, the client error is only printed.
                            if (handler == null)
                                return;
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.obj = "本地异常(请检查网络）";
                            handler.sendMessage(msg);
                        }

                        if (serviceException != null) {
                            // Service Exception
                            Log.e("ErrorCode", serviceException.getErrorCode());
                            Log.e("RequestId", serviceException.getRequestId());
                            Log.e("HostId", serviceException.getHostId());
                            Log.e("RawMessage", serviceException.getRawMessage());
                            // The service error is logged before this check, so it is recorded
                            // even without a handler.
                            if (handler == null)
                                return;
                            Message msg = Message.obtain();
                            // A missing object counts as already deleted
                            if (serviceException.getErrorCode().contains("NoSuchKey")) {
                                msg.what = 1;
                                msg.obj = "success!";
                                handler.sendMessage(msg);
                            } else if (handler != null) {
                                msg.what = -1;
                                msg.obj = "ErrorCode:" + serviceException.getErrorCode() + ",RequestId:"
                                        + serviceException.getRequestId() + ",HostId:" + serviceException.getHostId()
                                        + ",RawMessage:" + serviceException.getRawMessage();
                                handler.sendMessage(msg);
                            }
                        }
                    }
                });

                // The local store-folder copy, named by the part after the first slash, is deleted
                // right away without waiting for the remote result.
                File file = new File(getV3StoreDir()
                        + (objects[i].contains("/") ? objects[i].split("/")[1] : objects[i]));
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Fetches the object's bytes in the background through the legacy API and hands them to
     * BitmapUtils.saveImageV3 together with the key. Failures are only logged, and no caller is
     * told.
     */
    public static void downLoadFile(final String fileName, final Context context) {
        OSSBucket sampleBucket = new OSSBucket("melnodex-production");
        sampleBucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");
        sampleBucket.setBucketACL(AccessControlList.PRIVATE);

        OSSData object = new OSSData(sampleBucket, fileName);
        // The returned task handle replaces whatever tHandler held before.
        tHandler = object.getInBackground(new GetBytesCallback() {

            @Override
            public void onSuccess(String objectKey, byte[] data) {
                BitmapUtils.saveImageV3(data, fileName);

            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {

            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                Log.v("11", "downLoadFile-失败---" + objectKey + "异常：" + ossException.getMessage());
            }
        });

    }

    /**
     * Prepares a cache file under the external cache folder at the key's relative path, then
     * downloads the object. If the file already exists, the local image is shown at once through
     * NotesImageHelper, and the download still runs. All messages use what=1: arg1=2 is progress
     * with a "written"/"total" bundle, arg1=1 is failure, and arg1=0 is success with the path and
     * raw bytes in the bundle.
     */
    public static void getNoteImage(final String fileName, Context context, ImageView iv,
            final Handler handler) {
        OSSBucket sampleBucket = new OSSBucket("melnodex-production");
        sampleBucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");
        sampleBucket.setBucketACL(AccessControlList.PRIVATE);

        OSSData object = new OSSData(sampleBucket, fileName);

        // The concatenation turns the cache folder File into a path string for the new File.
        File path = new File("" + context.getExternalCacheDir());
        // 创建空文件 到cache目录
        final File imageFile = new File(path, fileName);
        if (!imageFile.exists()) {
            // mkdir creates only the last folder level, which is enough for a key with one folder
            // such as "customer_notes_image/x.jpg".
            File parent = new File(imageFile.getParent());
            parent.mkdir();
            try {
                // This creates an empty placeholder; nothing here writes the downloaded bytes into
                // it, because they travel to the handler inside the bundle.
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("path", "錯誤信息:" + e.getMessage());
            }
        } else {
            NotesImageHelper.getNativeImage(context, fileName, iv);
        }

        tHandler = object.getInBackground(new GetBytesCallback() {

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                // Each progress callback posts its own message, so the handler may receive many
                // arg1=2 messages before the final one.
                Bundle b;
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = 2;
                b = new Bundle();
                b.putInt("written", byteCount);
                b.putInt("total", totalSize);
                msg.setData(b);

                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                Log.d("onFailure", ossException.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = 1;

                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String objectKey, byte[] data) {
                Log.d("onSuccess", "complete downloading, data.length: " + data.length);
                Bundle b;
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = 0;
                b = new Bundle();
                // The receiver gets both the target path and the bytes, and is expected to store
                // the data itself.
                b.putString("path", imageFile.getPath());// 将本地路径传到缓存
                Log.i("path",imageFile.getPath());
                Log.i("path", "成功创建?:" + imageFile.exists());

                b.putByteArray("data", data);
                msg.setData(b);

                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Shows a cached avatar from the internal cache's "medium" folder when it decodes, and returns
     * without touching the network. Otherwise it downloads the key and posts what=1 with arg1=0,
     * plus the path and bytes in a bundle, or arg1=1 on failure. No progress messages are sent.
     */
    public static void getUserIcon(final String fileName, final ImageView iv, final Handler handler) {

        Context context = AppContext.getInstance();
        OSSBucket sampleBucket = new OSSBucket("melnodex-production");
        sampleBucket.setBucketACL(AccessControlList.PRIVATE);
        sampleBucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");

        OSSData object = new OSSData(sampleBucket, fileName);

        String path = context.getCacheDir() + "/medium"; // 填写缓存路径
        File dir = new File(path);
        final File imageFile = new File(dir, fileName);
        // The folder is created when missing; it sits directly under the app cache folder, so one
        // mkdir level is enough.
        if (!dir.isDirectory()) {
            dir.mkdir();
        }
        // A cached file that fails to decode gets the default head image and falls through to a
        // fresh download.
        if (imageFile.exists()) {
            Bitmap map = UserIconHelper.getBitmap(imageFile.getPath());
            if (map != null) {
                iv.setImageBitmap(map);
                return;
            }
            iv.setImageResource(R.drawable.user_default_head2x);
        }
        // 创建空文件 到cache目录
        try {

            // createNewFile leaves an existing file untouched and only makes a placeholder when
            // none exists.
            imageFile.createNewFile();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The bytes are not written here; as in getNoteImage, the handler receives them in the
        // bundle.
        tHandler = object.getInBackground(new GetBytesCallback() {
            @Override
            public void onSuccess(String objectKey, byte[] data) {
                Log.d("onSuccess", "complete downloading, data.length: " + data.length);
                Bundle b;
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = 0;

                b = new Bundle();
                b.putString("path", imageFile.getPath());// 将本地路径传到缓存
                Log.i("path", imageFile.getPath());

                b.putByteArray("data", data);
                msg.setData(b);

                handler.sendMessage(msg);
            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                Log.d("onProgress", String.format("%d %d\n", byteCount, totalSize));
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                Log.d("onFailure", ossException.toString());

                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = 1;

                handler.sendMessage(msg);
            }
        });

    }

    /**
     * Fills imgView with an avatar scaled through BitmapUtils.compressBitmap to rqsW by rqsH. An
     * empty name shows the default head image. A local copy in the store folder, named by the part
     * after the first slash, is used directly. Otherwise the object is downloaded into that file
     * and decoded afterwards.
     */
    public static void downLoadHead(String fileName, final ImageView imgView, final int rqsW,
            final int rqsH, boolean isDelSrc) {
        Log.i("12", "正在下载 2");
        if (TextUtils.isEmpty(fileName)) {
            imgView.setImageResource(R.drawable.user_default_head2x);
        } else {
            String path = getV3StoreDir();
            File dir = new File(path);
            final File imageFile = new File(dir,
                    fileName.contains("/") ? fileName.split("/")[1] : fileName);
            if (!dir.isDirectory()) {
                dir.mkdir();
            }
            if (imageFile.exists()) {
                // If the cached file can't be decoded, the default head image is shown instead.
                Bitmap map = BitmapUtils.compressBitmap(imageFile.getAbsolutePath(), rqsW, rqsH);
                if (map != null) {
                    imgView.setImageBitmap(map);
                } else {
                    imgView.setImageResource(R.drawable.user_default_head2x);
                }
            } else {
                // The Handler is bound to the calling thread's looper, so the decode and
                // setImageBitmap run back on that thread. This means the caller must be on a
                // thread with a Looper, such as the main thread, or the constructor throws.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        Bitmap map = BitmapUtils.compressBitmap(imageFile.getAbsolutePath(), rqsW, rqsH);
                        imgView.setImageBitmap(map);
                    };
                };
                try {
                    // The placeholder makes later calls see the file as present, so the failure
                    // paths below delete it to allow a retry.
                    imageFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                OSSBucket sampleBucket = new OSSBucket("melnodex-production");
                sampleBucket.setBucketACL(AccessControlList.PRIVATE);
                sampleBucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");

                OSSData object = new OSSData(sampleBucket, fileName);
                tHandler = object.getInBackground(new GetBytesCallback() {
                    @Override
                    public void onSuccess(String objectKey, byte[] data) {
                        FileOutputStream stream;
                        try {
                            // The bytes go to the file first; the empty message then makes the
                            // caller's thread decode from disk.
                            stream = new FileOutputStream(imageFile);
                            stream.write(data);
                            stream.flush();
                            stream.close();
                            handler.sendEmptyMessage(0);
                        } catch (IOException e) {
                            if (imageFile.exists())
                                imageFile.delete();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onProgress(String objectKey, int byteCount, int totalSize) {
                        Log.d("onProgress", String.format("%d %d\n", byteCount, totalSize));
                    }

                    @Override
                    public void onFailure(String objectKey, OSSException ossException) {
                        Log.d("onFailure", ossException.toString());
                        // Failed downloads remove the empty placeholder so the next call tries the
                        // network again.
                        if (imageFile.exists())
                            imageFile.delete();
                    }

                });
            }
        }
    }

    /**
     * Returns the store folder on external storage with a trailing slash, so callers append file
     * names directly. It creates the folder on first use. mkdir creates one level, which works
     * because the external root itself already exists.
     */
    public static String getV3StoreDir() {
        String storeDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Melnodex/";
        File dir = new File(storeDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return storeDir;
    }

    /**
     * Same as getV3StoreDir, but for the separate fast-record folder that isFastRecord selects
     * throughout this class.
     */
    public static String getV3FastRecordDir() {
        String storeDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FastRecord/";
        File dir = new File(storeDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return storeDir;
    }

    /**
     * Concatenates the user id, the current time in milliseconds and ".jpg". It requires
     * AppContext.userInfo to be set. The callers keep only the first 17 characters, as the worked
     * example in uploadFileV3 shows.
     */
    public static String getRandomPicName() {
        return String.valueOf(AppContext.userInfo.getId()) + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Deletes the entries listed directly in the store folder. File.delete fails on a folder that
     * still has contents, so only plain files and empty folders are removed.
     */
    public static void cleanMemory() {
        File file = new File(getV3StoreDir());
        if (file.exists()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].exists()) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * 把图片旋转为正的方向
     * 
     * @param path
     *            图片绝对路径
     */
    public static void rotatePic(String path) {
        // Rewrites the image file in place so its pixels are upright, re-encoding it as JPEG at
        // quality 90. Bitmap.compress writes no EXIF orientation, so after one rewrite later calls
        // read 0 and return early. Missing files and images already at 0 degrees are left
        // untouched.
        File f = new File(path);
        if (!f.exists()) {
            return;
        }
        int degree = getBitmapDegree(path);
        if (degree == 0) {
            return;
        }

        // The whole image is decoded at full size, which is why the rotation below guards against
        // OutOfMemoryError.
        Bitmap bm = BitmapFactory.decodeFile(path);
        Bitmap returnBm = null;
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {

        }

        // If memory ran out, the original bitmap stands in for the result; bm then equals
        // returnBm, so the file is left as it was.
        if (returnBm == null) {
            returnBm = bm;
        }

        // The file is rewritten only when a new rotated bitmap exists, and the source bitmap is
        // freed first to lower peak memory.
        if (bm != returnBm) {
            bm.recycle();
            // The old file is removed and recreated so the JPEG output replaces it completely.
            f.delete();
            try {
                f.createNewFile();
                FileOutputStream out = new FileOutputStream(f);
                returnBm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                returnBm.recycle();
            } catch (IOException e) {
                returnBm.recycle();
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取图片的旋转的角度
     * 
     * @param path
     *            图片绝对路径
     * @return 图片的旋转角度
     */
    private static int getBitmapDegree(String path) {
        // Maps the EXIF orientation tag to a clockwise rotation in degrees. Any read error leaves
        // 0, so rotatePic then leaves the file as it is.
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to non-zero values. Normal, missing and mirrored
            // orientations all give 0, so mirrored images are never flipped.
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 将图片按照某个角度进行旋转 * @param bm 需要旋转的图片 * @param degree 旋转角度 * @return 旋转后的图片
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        // Returns a rotated copy made with the same matrix as rotatePic and recycles the input
        // whenever a distinct bitmap is returned, so callers must use only the return value
        // afterwards. On OutOfMemoryError the input comes back unrotated and is not recycled.
        Bitmap returnBm = null;
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {

        }
        if (returnBm == null) {
            returnBm = bm;
        }
        // Bitmap.createBitmap can return its source object itself, such as at 0 degrees; in that
        // case nothing is recycled.
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }

}
