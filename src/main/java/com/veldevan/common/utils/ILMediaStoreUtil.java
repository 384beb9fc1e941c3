/*
 * Reads and writes images and videos in the shared media collections through a ContentResolver,
 * and builds every album path under the public DCIM directory. insertFile decodes a local file's
 * metadata, inserts a MediaStore row and streams the file's bytes into it. The query methods list
 * rows under DCIM/album and keep only those whose display name matches a file in the app's own
 * external DCIM folder for that album. deleteMedia removes media by path or by content URI, and
 * isImage and isVideo pick the collection by decoding the file. Failures are thrown as the
 * unchecked AccessMediaError with a CODE_* value, and a null Context falls back to
 * BaseApp.getContext().
 */
package com.veldevan.common.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.veldevan.common.application.BaseApp;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通过[contentresolver]读写公共相册中的图片和视频
 *
 */
public class ILMediaStoreUtil {
    private static final String TAG = ILMediaStoreUtil.class.getSimpleName();
    /**
     * Error codes carried by AccessMediaError, all negative for failures. The path overload of
     * deleteMedia also returns CODE_INVALID_PATH directly, in the same int that otherwise holds a
     * deleted-row count.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_INVALID_PATH = -1;
    public static final int CODE_WRITE_FILE_ERROR = -2;
    public static final int CODE_INSERT_TO_PHOTO_ALBUM_ERROR = -3;
    public static final int CODE_QUERY_ALBUM_ERROR = -4;
    public static final int CODE_INVALID_ALBUM = -5;
    public static final int CODE_READ_IMG_METADATA_ERROR = -6;
    public static final int CODE_READ_VIDEO_METADATA_ERROR = -7;
    public static final int CODE_MEDIA_TYPE_NOT_SUPPORT = -8;

    public static final int CODE_INTERNAL_ERROR = -1000;

    /**
     * Scheme prefix stripped from paths in deleteMedia. String.replace removes every occurrence,
     * not only a leading one.
     */
    private static final String FILE = "file:";
    /**
     * Holds Environment.DIRECTORY_DCIM, not Pictures, and every album path in this class is built
     * under it. Album "Trip" becomes the relative path "DCIM/Trip" on Android Q and later.
     */
    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    private static final String DIRECTORY_PICTURES = Environment.DIRECTORY_DCIM;

    /**
     * 删除媒体文件
     *
     * @param context  不传，会自动拿到context
     * @param filePath file://xxx/xxx/xx.jpg;
     */
    public static int deleteMedia(Context context, String filePath) {
        // An empty path is reported by return value here, while the other entry points throw.
        if (TextUtils.isEmpty(filePath)) {
            return CODE_INVALID_PATH;
        }
        if (context == null) {
            context = BaseApp.getContext();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(Uri.parse(filePath).getScheme())) {
            return deleteMedia(context, Uri.parse(filePath));
        }
        filePath = filePath.replace(FILE, "");
        ContentResolver resolver = context.getContentResolver();
        Uri uri;
        // The collection is chosen by decoding the file itself, so the file must still exist and
        // be readable at this point. An unknown type throws CODE_MEDIA_TYPE_NOT_SUPPORT instead of
        // returning it.
        if (isImage(filePath)) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (isVideo(filePath)) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            throw new AccessMediaError(CODE_MEDIA_TYPE_NOT_SUPPORT);
        }
        // First pass deletes the row whose DATA column equals the path. When no row matched, the
        // file is removed from disk directly.
        int result = resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{filePath});
        if (result == 0) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
        resolver.notifyChange(uri, null);


        // The second pass takes the parent folder as the album:
        // "/storage/emulated/0/DCIM/Trip/a.jpg" gives album "Trip" and name "a.jpg". The path
        // needs at least one separator, or index length - 2 is negative.
        String[] pathParams = filePath.split("/");
        String album = pathParams[pathParams.length - 2];
        String selection;
        String[] selectionArgs;
        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME};
        // On Q and later rows are matched by RELATIVE_PATH "DCIM/Trip/%". Older versions match the
        // absolute DATA path under the public DCIM folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            selection = MediaStore.Video.Media.RELATIVE_PATH + " LIKE ? ";
            selectionArgs = new String[]{DIRECTORY_PICTURES + File.separator + album + "/%"};
        } else {
            File file = new File(Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES), album);
            selection = MediaStore.Video.Media.DATA + " LIKE ? ";
            selectionArgs = new String[]{file.getAbsolutePath() + "/%"};
        }


        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            int idColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
            int nameColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
            while (cursor.moveToNext()) {
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.id = cursor.getInt(idColumn);
                mediaInfo.name = cursor.getString(nameColumn);

                // Every row in the album with the same display name is deleted by id. result ends
                // as the count of the last such delete, or keeps the first-pass count when no name
                // matched.
                if (TextUtils.equals(mediaInfo.name, pathParams[pathParams.length - 1])) {
                    Uri contentUri = ContentUris.withAppendedId(uri, mediaInfo.id);
                    result = resolver.delete(contentUri, null, null);
                    Log.d(TAG, "deleteMedia: " + filePath + " " + result);
                }
            }
        }
        // Notifies again so observers see the deletions from the second pass.
        resolver.notifyChange(uri, null);
        cursor.close();

        return result;
    }


    /**
     * 是否位于公共目录 Music/Pictures/Movies/Download/DCIM 下
     *
     * @param filePath
     * @return
     */
    public static boolean isPublicMediaFiles(String filePath) {
        // Null or empty paths count as not public.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        String[] publicDirectorys = {Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DCIM};

        // A path is public when it starts with the absolute path of one of the five shared
        // directories. For example "/storage/emulated/0/DCIM/Trip/a.jpg" passes through DCIM.
        for (String path : publicDirectorys) {
            if (filePath.startsWith(Environment.getExternalStoragePublicDirectory(path).getAbsolutePath())) {
                return true;
            }
        }

        return false;
    }

    /**
     * delete a media with contentUri
     *
     * @param context    不传，会自动拿到context
     * @param contentUri content://xx/xxx/xxx
     * @return 删除的结果
     */
    public static int deleteMedia(Context context, Uri contentUri) {
        // Unlike the path overload, a missing URI throws CODE_INVALID_PATH.
        if (contentUri == null) {
            throw new AccessMediaError(CODE_INVALID_PATH);
        }
        if (context == null) {
            context = BaseApp.getContext();
        }
        ContentResolver resolver = context.getContentResolver();
        // Returns the provider's deleted-row count, where 0 means nothing matched, then notifies
        // observers of the URI.
        int result = resolver.delete(contentUri, null, null);
        resolver.notifyChange(contentUri, null);
        return result;
    }

    public static boolean isImage(String filePath) {
        try {
            MediaInfo mediaInfo = parseImageInfo(filePath);
            // True only when the header decodes and reports an "image/" MIME type. A non-image or
            // unreadable file leaves outMimeType null and gives false.
            return !TextUtils.isEmpty(mediaInfo.mimeType) && mediaInfo.mimeType.startsWith("image/");
        } catch (AccessMediaError error) {
            Ilog.e(TAG, Log.getStackTraceString(error));
            return false;
        }

    }

    public static boolean isVideo(String filePath) {
        try {
            MediaInfo mediaInfo = parseVideoInfo(filePath);
            // parseVideoInfo throws when width, height or duration is missing, so audio and
            // undecodable files land in the catch and give false. A MIME type not starting with
            // "video/" also gives false.
            return !TextUtils.isEmpty(mediaInfo.mimeType) && mediaInfo.mimeType.startsWith("video/");
        } catch (AccessMediaError error) {
            Ilog.e(TAG, Log.getStackTraceString(error));
            return false;
        }

    }

    /**
     * 解析图片信息
     *
     * @param filePath 文件路径
     * @return 图片信息
     */
    public static MediaInfo parseImageInfo(String filePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read: size and MIME type are filled into options, no pixel memory
            // is allocated, and the Bitmap result is discarded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.width = options.outWidth;
            mediaInfo.height = options.outHeight;
            mediaInfo.mimeType = options.outMimeType;
            return mediaInfo;
        } catch (Throwable e) {
            // Any throwable from decoding is rethrown with CODE_READ_IMG_METADATA_ERROR and the
            // cause attached.
            throw new AccessMediaError(CODE_READ_IMG_METADATA_ERROR, e);
        }
    }

    /**
     * 解析视频信息
     *
     * @param filePath 文件路径
     * @return 视频信息
     */
    public static MediaInfo parseVideoInfo(String filePath) {
        try {
            MediaInfo mediaInfo = new MediaInfo();
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(filePath);
            // extractMetadata gives null for an absent key and Integer.parseInt then throws. A
            // file lacking width, height or duration therefore fails as a whole with
            // CODE_READ_VIDEO_METADATA_ERROR.
            mediaInfo.width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mediaInfo.height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            mediaInfo.mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            // Duration is in milliseconds, as MediaMetadataRetriever reports it.
            mediaInfo.duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mmr.release();
            return mediaInfo;
        } catch (Throwable e) {
            throw new AccessMediaError(CODE_READ_VIDEO_METADATA_ERROR, e);
        }
    }

    /**
     * Copies a local file into the shared video collection when isVideo is set, otherwise into the
     * image collection. outFileName becomes the display name.
     */
    public static void insertFile(Context context, String filePath, String album, String outFileName, boolean isVideo) {
        if (TextUtils.isEmpty(filePath)) {
            throw new AccessMediaError(CODE_INVALID_PATH);
        }
        final File file = new File(filePath);
        // The source must exist, and both an empty path and a missing file give CODE_INVALID_PATH.
        if (!file.exists()) {
            throw new AccessMediaError(CODE_INVALID_PATH);
        }
        if (context == null) {
            context = BaseApp.getContext();
        }
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        MediaInfo mediaInfo;
        // Metadata is parsed before the insert's try block, so read failures keep their own
        // metadata error codes.
        if (isVideo) {
            mediaInfo = parseVideoInfo(filePath);
            imagesUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            mediaInfo = parseImageInfo(filePath);
        }

        long dateTaken = System.currentTimeMillis();
        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.WIDTH, mediaInfo.width);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, mediaInfo.height);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mediaInfo.mimeType);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, outFileName);
        // DATE_ADDED and DATE_MODIFIED take seconds, while DATE_TAKEN keeps milliseconds.
        // 1,234,567 ms stores 1,234 in the first two.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        if (isVideo) {
            values.put(MediaStore.Video.VideoColumns.DURATION, mediaInfo.duration);
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Without an album no RELATIVE_PATH is set, and the provider picks its default
            // location.
            if (!TextUtils.isEmpty(album)) {
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, DIRECTORY_PICTURES + File.separator + album);
            }
            // IS_PENDING 1 hides the row from other apps while bytes are written. DATE_EXPIRES is
            // now plus 1000*60*60*24 = 86,400,000 ms, divided by 1000, giving a limit one day
            // ahead in seconds.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            // 文件保存1天
            values.put(MediaStore.MediaColumns.DATE_EXPIRES, (System.currentTimeMillis() + (1000 * 60 * 60 * 24)) / 1000);//保存一天
            Ilog.i(TAG, "insertFile:DATE_EXPIRES " + (System.currentTimeMillis() + (1000 * 60 * 60 * 24)) / 1000 + " " + outFileName);
        } else {
            // Before Q the absolute path must go in DATA, so the album folder under public DCIM is
            // created first. outFileName is then replaced by the full path, such as
            // ".../DCIM/Trip/a.jpg".
            if (!TextUtils.isEmpty(album)) {
                File albumDir = new File(Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES), album);
                if (!albumDir.exists()) {
                    albumDir.mkdirs();
                }
                outFileName = new File(albumDir, outFileName).getAbsolutePath();

                values.put(MediaStore.Images.ImageColumns.DATA, outFileName);
            }
        }
        try {
            uri = resolver.insert(imagesUri, values);
            // A null Uri means the provider did not create the row.
            if (uri == null) {
                Ilog.e(TAG, "insertImage error,pendingUri=null");
                throw new AccessMediaError(CODE_INSERT_TO_PHOTO_ALBUM_ERROR);
            }
            try {
                // Streams the file into the new row. On Q and later the update then clears
                // IS_PENDING and DATE_EXPIRES, which publishes the item and drops the one-day
                // limit. The update resends every other value in the set.
                ILFileUtils.copyFile(new FileInputStream(filePath), resolver.openOutputStream(uri));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    values.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
                    Ilog.i(TAG, "insertFile:DATE_EXPIRES2 " + System.currentTimeMillis() + " " + outFileName);
                    resolver.update(uri, values, null, null);
                }
            } catch (IOException e) {
                // On a copy failure the half-written row is deleted before the error is raised.
                resolver.delete(uri, null, null);
                Ilog.e(TAG, "insertImage error:" + Log.getStackTraceString(e));
                throw new AccessMediaError(CODE_WRITE_FILE_ERROR);
            }
        } catch (Exception e) {
            Ilog.e(TAG, "insertImage error,resolver.insert exception:" + e.getMessage());
            throw new AccessMediaError(CODE_INSERT_TO_PHOTO_ALBUM_ERROR);
        }
    }

    public static void insertImage(Context context, String filePath, String album, String outFameName) {
        // Image variant of insertFile, with the image parser and collection.
        insertFile(context, filePath, album, outFameName, false);
    }

    public static void insertVideo(Context context, String filePath, String album, String outFameName) {
        // Video variant of insertFile, which also stores the duration.
        insertFile(context, filePath, album, outFameName, true);
    }

    /**
     * 查询app应用相册的图片
     *
     * @param context Context
     * @param album   相册名
     * @return 图片查询结果
     */
    public static List<MediaInfo> queryImageByAlbum(Context context, String album) {
        // Gallery rows under DCIM/album are matched by display name against files in the
        // app-specific DCIM/Veldevan/album directory. Only rows that have such a file are
        // returned.
        if (TextUtils.isEmpty(album)) {
            // An empty album is rejected before any query runs.
            throw new AccessMediaError(CODE_INVALID_ALBUM);
        }
        if (context == null) {
            context = BaseApp.getContext();
        }
        // getExternalFilesDir can return null when storage is unavailable. dirFile then stays
        // empty, every row is dropped and the list is empty. listFiles may also return null, which
        // the loop below checks.
        File dirPath = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        File[] dirFile = new File[0];
        if (null != dirPath && dirPath.exists()) {
            dirPath = new File(dirPath.getAbsolutePath() + File.separator + "Veldevan" + File.separator + album);
            if (dirPath.exists()) {
                dirFile = dirPath.listFiles();
            }
        }

        ContentResolver resolver = context.getContentResolver();
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.DISPLAY_NAME};
        String selection;
        String[] selectionArgs;
        // Uses the same album selection as deleteMedia: "DCIM/Trip/%" on Q and later, an absolute
        // DATA prefix before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            selectionArgs = new String[]{DIRECTORY_PICTURES + File.separator + album + "/%"};
            selection = MediaStore.Video.Media.RELATIVE_PATH + " like ?";
        } else {
            File file = new File(Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES), album);
            selectionArgs = new String[]{file.getAbsolutePath() + "/%"};
            selection = MediaStore.Video.Media.DATA + " LIKE ? ";
        }

        String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
        Cursor cursor = resolver.query(imagesUri, projection, selection, selectionArgs, sortOrder);
        if (cursor == null) {
            // A null cursor from the provider is reported as CODE_QUERY_ALBUM_ERROR.
            throw new AccessMediaError(CODE_QUERY_ALBUM_ERROR);
        }
        int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
        int relativePathColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        int mimeTypeColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
        int widthColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
        int heightColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
        int dateTakenColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
        int dateModifiedColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
        int nameColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);

        // Keyed by local file URI, in insertion order so the newest-first sort survives. Rows
        // sharing a display name collapse to one entry at the newer row's position. That entry
        // holds the older row's values, because put replaces the value without moving the key.
        Map<String, MediaInfo> list = new LinkedHashMap<>();
        while (cursor.moveToNext()) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.id = cursor.getInt(idColumn);
            // DATE_MODIFIED is in seconds, while DATE_TAKEN below is in milliseconds.
            mediaInfo.dateModified = cursor.getInt(dateModifiedColumn);//based on second
            mediaInfo.mimeType = cursor.getString(mimeTypeColumn);
            mediaInfo.width = cursor.getInt(widthColumn);
            mediaInfo.height = cursor.getInt(heightColumn);
            mediaInfo.dateTaken = cursor.getLong(dateTakenColumn);
            mediaInfo.name = cursor.getString(nameColumn);
            if (null != dirFile && dirFile.length > 0) {
                for (File files : dirFile) {
                    if (TextUtils.equals(files.getName(), mediaInfo.name)) {
                        // url is the local file's "file:" URI from File.toURI, not a content URI.
                        mediaInfo.url = files.toURI().toString();
                        list.put(mediaInfo.url, mediaInfo);
                        Log.d(TAG, "queryImageByAlbum: " + mediaInfo.url);
                        break;
                    }
                }
            }

        }
        cursor.close();
        // The map's values, in first-insertion order, are copied into the returned list.
        return new ArrayList<>(list.values());
    }

    /**
     * 查询app应用相册的视频
     *
     * @param context Context
     * @param album   相册名
     * @return 视频查询结果
     */
    public static List<MediaInfo> queryVideoByAlbum(Context context, String album) {
        if (TextUtils.isEmpty(album)) {
            throw new AccessMediaError(CODE_INVALID_ALBUM);
        }
        if (context == null) {
            context = BaseApp.getContext();
        }
        // The same app-folder lookup as queryImageByAlbum: a null or missing folder leaves no
        // files to match.
        File dirPath = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        File[] dirFile = new File[0];
        if (null != dirPath && dirPath.exists()) {
            dirPath = new File(dirPath.getAbsolutePath() + File.separator + "Veldevan" + File.separator + album);
            if (dirPath.exists()) {
                dirFile = dirPath.listFiles();
            }
        }

        ContentResolver resolver = context.getContentResolver();
        Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DURATION};
        String selection;
        String[] selectionArgs;
        // The same DCIM/album selection as the image query, against the video collection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            selectionArgs = new String[]{DIRECTORY_PICTURES + File.separator + album + "/%"};
            selection = MediaStore.Video.Media.RELATIVE_PATH + " LIKE ? ";
        } else {
            File file = new File(Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES), album);
            selectionArgs = new String[]{file.getAbsolutePath() + "/%"};
            selection = MediaStore.Video.Media.DATA + " LIKE ? ";
        }

        String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
        Cursor cursor = resolver.query(videosUri, projection, selection, selectionArgs, sortOrder);
        if (cursor == null) {
            throw new AccessMediaError(CODE_QUERY_ALBUM_ERROR);
        }
        int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
        int mimeTypeColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
        int widthColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
        int heightColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
        int dateTakenColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
        int dateModifiedColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
        int durationColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
        int nameColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);

        // The same rule as the image query: one entry per local file URI, first-seen order, and
        // later duplicates overwrite the value.
        Map<String, MediaInfo> list = new LinkedHashMap<>();

        while (cursor.moveToNext()) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.id = cursor.getInt(idColumn);
            // url first holds the content URI for the id, for example id 42 gives
            // ".../video/media/42". It is replaced by the matching local file URI before the row
            // is kept, so every returned item carries a file URI.
            Uri videoUri = ContentUris.withAppendedId(videosUri, mediaInfo.id);
            mediaInfo.url = videoUri.toString();
            mediaInfo.mimeType = cursor.getString(mimeTypeColumn);
            mediaInfo.width = cursor.getInt(widthColumn);
            mediaInfo.height = cursor.getInt(heightColumn);
            mediaInfo.dateTaken = cursor.getLong(dateTakenColumn);
            mediaInfo.dateModified = cursor.getInt(dateModifiedColumn);
            // Duration is in milliseconds.
            mediaInfo.duration = cursor.getInt(durationColumn);
            mediaInfo.name = cursor.getString(nameColumn);
            if (null != dirFile && dirFile.length > 0) {
                for (File files : dirFile) {
                    if (TextUtils.equals(files.getName(), mediaInfo.name)) {
                        mediaInfo.url = files.toURI().toString();
                        list.put(mediaInfo.url, mediaInfo);
                        break;
                    }
                }
            }
        }
        cursor.close();
        return new ArrayList<>(list.values());
    }

    /**
     * Holder filled by the parse and query methods: dateModified in seconds, dateTaken and
     * duration in milliseconds. Fields a method does not fill stay 0 or null.
     */
    public static class MediaInfo {
        public int id;
        public long size;
        public int width;
        public int height;
        public String mimeType;
        public String name;
        public int duration;
        public int dateModified;
        public long dateTaken;
        public String url;
        public Uri mUri;
    }

    /**
     * Unchecked error carrying one of the CODE_* values, read through getErrorCode. The code-only
     * constructor passes an empty message.
     */
    public static class AccessMediaError extends RuntimeException {
        public int getErrorCode() {
            return mErrorCode;
        }

        private int mErrorCode;

        public AccessMediaError(int errorCode) {
            this(errorCode, "");
        }

        public AccessMediaError(int errorCode, String errorMessage) {
            super(errorMessage);
            mErrorCode = errorCode;
        }

        /**
         * Keeps the underlying throwable as the cause, so its stack trace stays in logs.
         */
        public AccessMediaError(int errorCode, Throwable e) {
            super(e);
            mErrorCode = errorCode;
        }
    }

}
