/*
 * Works out where React Native bundles live on disk, whether a bundle must be downloaded, and
 * which cloud version to use for each tag. Update info fetched by preloadRNPluginInfoBatch is
 * merged into the shared map RN_UPDATE_BEAN_LIST, keyed by tag. chooseCloudRNVersion,
 * dispensePluginType and the isExist methods read that map. preLoadPlugin chains these steps: it
 * reads the cached version and its project.json, picks a cloud version, and runs checkNeedDownload
 * on its zip path. If a download is needed, it queues the zip with RNBundleDownloadMgr. Every path
 * comes from generateBundleSavePath, so the v_<code> directory layout must stay in step with the
 * parsing in delLocalVersionPlugin and getLocalBundleList.
 */
package com.veldevan.rn.core.updatekit.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILFileUtils;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.rn.core.updatekit.RNBundleDownloadMgr;
import com.veldevan.rn.core.updatekit.RNUpdateObject;
import com.veldevan.rn.core.updatekit.bean.AllRNUpdateInfos;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.veldevan.rn.core.updatekit.bean.RNUpdateBean;
import com.google.gson.reflect.TypeToken;
import com.fentaria.loglib.Ilog;
import com.fentaria.rn.loginType;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RNUpdateHelper {
    public static final String TAG = "RNUpdateHelper";
    /**
     * Prefix of each version directory name; parsing code strips its two characters with
     * substring(2), so "v_12" yields version 12.
     */
    public static final String BUNDLE_V = "v_";
    /**
     * Keys passed as the type argument of generateBundleSavePath; any other string makes it return
     * null.
     */
    public static final String ROOT_PATH = "RootPath";
    public static final String JSON_PATH = "JsonPath";
    public static final String DEFAULT_ZIP_PATH = "DefaultZipPath";
    public static final String FUTURE_FILE_PATH = "FutureFilePath";

    //是否存在rn插件bundle 存储key
    public static final String KEY_RN_PLUGIN = "key_rn_plugin";
    public static final String KEY_RN_PLUGIN_PACKAGE = "key_rn_plugin_package_";
    /**
     * Shared cache of cloud update info keyed by tag; entries are added or replaced by
     * preloadRNPluginInfoBatch and removed only by clearRNInfos.
     */
    public static final ConcurrentHashMap<String, AllRNUpdateInfos> RN_UPDATE_BEAN_LIST = new ConcurrentHashMap<>();

    /**
     * 检测本地JSON与版本 文件是否匹配
     * 文件是否存在
     * 1. 最新的数据文件是否存在 2. 下一个版本号文件是否存在 3. JSON是否存在
     */
    public static boolean checkLocalFileValid(Context context, String tag, String productKey) {
        // Reads the version this tag and product key last recorded, then checks the files for that
        // version.
        int localCode = RNCacheUtils.getVersionCode(tag, productKey);
        return checkLocalFileValid(context, tag, productKey, localCode);
    }


    public static boolean checkLocalVersionUnequalTo(RNUpdateBean localUpdateBean, RNUpdateBean cloudUpdateBean) {
        // True when no local project.json was found or its rnCode differs from the cloud one;
        // cloudUpdateBean must not be null.
        return localUpdateBean == null || cloudUpdateBean.getRnCode() != localUpdateBean.getRnCode();
    }

    /**
     * 1. 检测本地没有version 版本
     * 2. 检测云端version 是否不等于本地version
     * 3. 检测本地项目目录 项目不存在
     * 4. 云端version对应的目录项目文件不存在
     */
    public static boolean checkNeedDownload(RNUpdateBean cloudUpdateBean, String tag, File zipSaveLocalPath) {
        File parentFile = zipSaveLocalPath.getParentFile();
        Log.d(TAG, "checkNeedDownload   path   " + parentFile);

        // With no parent directory there is nowhere to look for local files, so a download is
        // assumed.
        if (parentFile == null) {
            return true;
        }

        if (!parentFile.exists()) {
            // Creates the version's directory tree ahead of the download; the mkdirs result is not
            // checked.
            parentFile.mkdirs();
        }


        Log.d(TAG, "checkNeedDownload  start TotalTime :" + (System.currentTimeMillis() - RNUpdateObject.startReq));
        int cloudRnCode = cloudUpdateBean.getRnCode();
        String productKey = cloudUpdateBean.getProductKey();
        Context context = BaseApp.getContext();
        boolean checkLocalFileValid = checkLocalFileValid(context, tag, productKey);
        Log.d(TAG, "checkNeedDownload  checkLocalFileNeedUpdate finish TotalTime: " + (System.currentTimeMillis() - RNUpdateObject.startReq));
        // Reads project.json from the cloud version's own directory, so a missing directory gives
        // null and counts as unequal below.
        RNUpdateBean localUpdateBean = getLocalProjectJSON(tag, cloudRnCode);

        boolean needDownloadAll = checkLocalVersionUnequalTo(localUpdateBean, cloudUpdateBean);

        Log.d(TAG, "checkNeedDownload   needDownload finish  TotalTime: " + (System.currentTimeMillis() - RNUpdateObject.startReq));
        // Download when the cached version's files are incomplete or the cloud version's
        // project.json is absent or carries another rnCode.
        boolean needDownload = checkLocalFileValid || needDownloadAll;
        return needDownload;
    }

    /**
     * 判断插件类型 如果pluginTag为空 默认给出控制 标准> 定制
     */
    @Nullable
    public static String checkPluginTag(AllRNUpdateInfos allRNUpdateInfos, String pluginTag) {
        if (allRNUpdateInfos == null) {
            return pluginTag;
        }
        List<RNUpdateBean> custom = allRNUpdateInfos.getCustom();
        List<RNUpdateBean> standard = allRNUpdateInfos.getStandard();
        boolean isCustom = custom != null;
        boolean isDevice = standard != null;
        //pluginTag null
        if (TextUtils.isEmpty(pluginTag)) {

            Ilog.e(TAG, " dispensePluginType pluginTag null ");
            //有标准功能列表 并且不为空 优先标准功能
            if (isDevice && !standard.isEmpty()) {
                return standard.get(0).getTag();
            }

            if (isCustom && !custom.isEmpty()) {
                return custom.get(0).getTag();
            }
            return null;
        } else {
            return pluginTag;
        }
    }

    /**
     * 从拉取的rnList中版本中选择一个更新
     * 1.有强制更新且大于本地版本才更新
     */
    public static RNUpdateBean chooseCloudRNVersion(String tag, @Nullable RNUpdateBean localUpdateBean, String pluginTag) {
        //判断是否有强制更新
        AllRNUpdateInfos allRNUpdateInfos = getAllRnInfo().get(tag);
        if (allRNUpdateInfos == null) {
            return null;
        }
        // Tags containing "Plugin" pick the standard list, others the custom list; the result is
        // null instead of empty, so Collections.max below never sees an empty list.
        List<RNUpdateBean> rnUpdateBeans = dispensePluginType(allRNUpdateInfos, pluginTag);

        // A forced update wins only if it is newer than the local version; the first such entry in
        // list order is returned, not the newest.
        if (localUpdateBean != null && rnUpdateBeans != null && rnUpdateBeans.size() > 0) {
            for (RNUpdateBean updateBean : rnUpdateBeans) {
                boolean forcedUpdating = updateBean.isForcedUpdating();
                if (forcedUpdating && updateBean.getRnCode() > localUpdateBean.getRnCode()) {
                    Ilog.i(TAG, " 存在强制更新版本，且需要更新 " + updateBean);
                    return updateBean;
                }
            }
        }

        //获取云端最新版本
        RNUpdateBean cloudLastUpdateInfo = null;
        if (rnUpdateBeans != null) {
            // Otherwise the highest rnCode is chosen; for example, codes 3, 7 and 5 give the bean
            // with 7.
            cloudLastUpdateInfo = Collections.max(rnUpdateBeans, (o1, o2) -> o1.getRnCode() - o2.getRnCode());
        }

        return cloudLastUpdateInfo;
    }

    public static void clearRNInfos() {
        RN_UPDATE_BEAN_LIST.clear();
    }


    /**
     * Returns the cached cloud info for the tag, or null if none has been fetched.
     */
    public static AllRNUpdateInfos cloudRNUpdateBeanExist(String tag) {
        return getAllRnInfo().get(tag);
    }


    /**
     * 删除指定项目版本
     */
    public static void delLocalVersionPlugin(String tag, int version) {
        File bundleRootSavePath = generateBundleRootSavePath(tag);
        File[] files = bundleRootSavePath.listFiles();
        if (files != null && files.length > 0) {

            for (File file : files) {
                try {
                    String name = file.getName();
                    // Strips the "v_" prefix; names that are too short or not numeric throw and
                    // are skipped by the empty catch.
                    int bundleV = Integer.parseInt(name.substring(2));
                    if (bundleV == version) {
                        deleteDir(file);
                    }
                } catch (Exception ignored) {

                }
            }
        }
    }

    public static void deleteDir(File path) {
        if (path == null) {
            Log.e(TAG, "deleteDir: path null ");
            return;
        }

        Log.d(TAG, "deleteDir: " + path);
        boolean existsD = path.exists();
        Log.i(TAG, "deleteDir: existsD " + existsD);
        if (existsD) {
            // Deletion is delegated only for existing paths, so a missing directory is merely
            // logged.
            ILFileUtils.deleteDir(path);
        }
    }

    /**
     * Keeps the current version plus the two newest other versions and deletes the rest.
     */
    public static void deleteDirDeprecated(File parentPath, int localVersion) {
        List<File> localBundleList = getLocalBundleList(parentPath, localVersion);
        if (localBundleList != null && localBundleList.size() > 2) {

            // The list is sorted ascending, so these two removals spare the two highest versions;
            // for example, local 9 with directories v_3, v_5, v_7, v_9 deletes only v_3.
            localBundleList.remove(localBundleList.size() - 1);
            localBundleList.remove(localBundleList.size() - 1);
            for (File path : localBundleList) {
                //待删除文件夹
                deleteDir(path);
                Log.d(TAG, "deleteDirDeprecated: " + path.getName());
            }
        }
    }

    @Nullable
    public static List<RNUpdateBean> dispensePluginType(AllRNUpdateInfos allRNUpdateInfos, String pluginTag) {

        if (allRNUpdateInfos == null) {
            return null;
        }
        List<RNUpdateBean> custom = allRNUpdateInfos.getCustom();
        List<RNUpdateBean> standard = allRNUpdateInfos.getStandard();
        boolean isCustom = custom != null;
        boolean isStandard = standard != null;

        List<RNUpdateBean> rnUpdateBeans = null;

        // Standard versus custom is decided only by the tag text; an empty pluginTag counts as
        // custom.
        boolean standardPlugin = isStandardPlugin(pluginTag);

        if (standardPlugin) {
            if (isStandard) {
                if (!standard.isEmpty()) {
                    rnUpdateBeans = standard;
                }
            }
        } else {
            if (isCustom) {
                if (!custom.isEmpty()) {
                    rnUpdateBeans = custom;
                }
            }
        }
        return rnUpdateBeans;
    }

    /**
     * Maps a file two levels inside a version directory to that version's project.json; for
     * example, .../v_3/default/tag.zip gives .../v_3/project.json. An empty input or too few
     * levels yields new File("").
     */
    public static File generateBundleProject(String pathBundle) {
        String lastPath = "";
        if (!TextUtils.isEmpty(pathBundle)) {
            File fileBundle = new File(pathBundle);

            File parentFile = fileBundle.getParentFile();
            if (parentFile != null) {
                File versionDir = parentFile.getParentFile();
                if (versionDir != null) {
                    lastPath = versionDir.getAbsolutePath() + File.separator + "project.json";
                }
            }
        }

        return new File(lastPath);
    }

    public static File generateBundleRootSavePath(String tag) {
        String bundlePathCacheDir = loginType.basePath + File.separator + tag + File.separator;
        File saveFile;
        // Tags containing "Plugin" get an extra StandardBundle level, matching
        // generateBundleSavePath.
        if (tag.contains("Plugin")) {
            //Standard Plugin 标准插件需要多一层
            saveFile = new File(bundlePathCacheDir + "StandardBundle");
        } else {
            saveFile = new File(bundlePathCacheDir);
        }
        return saveFile;
    }

    /**
     * 生成bundle的文件路径
     *
     * @param type    DEFAULT ZIP PATH  或者   FUTURE_FILE_PATH
     * @param tag     标识类型
     * @param version 版本
     */
    public static String generateBundleSavePath(String type, String tag, int version) {
        // Layout: basePath/tag/[StandardBundle/]v_<version>/, then project.json, default/<tag>.zip
        // or future/<tag>.zip; ROOT_PATH keeps just the version directory with its trailing
        // separator.
        String bundlePathCacheDir = loginType.basePath + File.separator + tag + File.separator;
        String saveFile;

        if (tag.contains("Plugin")) {
            //Standard Plugin 标准插件需要多一层
            saveFile = new File(bundlePathCacheDir + "StandardBundle").getAbsolutePath()
                    + File.separator + BUNDLE_V + version + File.separator;
        } else {
            saveFile = bundlePathCacheDir + BUNDLE_V + version + File.separator;
        }
        switch (type) {
            case JSON_PATH:
                saveFile += "project.json";
                break;

            case DEFAULT_ZIP_PATH:
                saveFile += "default" + File.separator + tag + ".zip";
                break;

            case FUTURE_FILE_PATH:
                saveFile += "future" + File.separator + tag + ".zip";
                break;
            case ROOT_PATH:
                break;
            default:
                // An unknown type yields null, which callers such as new File(...) do not guard
                // against.
                saveFile = null;
                break;
        }

        return saveFile;
    }


    @NonNull
    synchronized public static ConcurrentHashMap<String, AllRNUpdateInfos> getAllRnInfo() {
        return RN_UPDATE_BEAN_LIST;
    }

    public static String getJSBundleFile(RNBundle rnBundle) {
        if (rnBundle == null) {
            return null;
        }
        String bundleTagName = rnBundle.getBundleTagName();

        // The product key comes from the bundle's device model and must match the key the zip path
        // was cached under.
        String productKey = rnBundle.getDeviceInfo().getModel();

        Context context = BaseApp.getContext();
        String tagCodeCachePath = RNCacheUtils.getZipPathWithPk(context, bundleTagName, productKey);
        if (TextUtils.isEmpty(tagCodeCachePath)) {
            return null;
        }
        File exc = new File(tagCodeCachePath);


        // The JS bundle sits next to the zip, under Android/index.android.bundle in the zip's
        // directory.
        String defaultFilePath = exc.getParent() + File.separator + "Android/index.android.bundle";

        Ilog.d(TAG, " getJSBundleFile  default  " + defaultFilePath + " cacheFilePath :" + tagCodeCachePath);

        //检查JS文件是否存在
        File f = new File(defaultFilePath);

        // Null tells the caller there is no usable local bundle file.
        if (!f.exists()) {
            return null;
        }

        return defaultFilePath;
    }

    /**
     * 获取本地插件列表 排除当前版本插件
     */
    @Nullable
    public static List<File> getLocalBundleList(File parentPath, int localVersion) {
        File[] files = parentPath.listFiles();

        if (files == null || files.length <= 0) {
            return null;
        }

        // Accepts only v_<number> entries other than the current version; names whose suffix is
        // not an integer are rejected by the catch.
        File[] localBundleArray = parentPath.listFiles(pathname -> {
            Ilog.i(TAG, " generateBundleSavePath listFiles" + pathname);
            int v;
            try {
                v = Integer.parseInt(pathname.getName().substring(2));
            } catch (Exception e) {
                return false;
            }
            //当前版本不删除
            if (v == localVersion) {
                return false;
            }
            return pathname.getName().contains(BUNDLE_V);
        });

        if (localBundleArray != null) {
            //除当前版本外的本地版本目录
            List<File> localBundleList = new ArrayList<>(Arrays.asList(localBundleArray));

            //版本排序 版本号从小到大
            Collections.sort(localBundleList, (file1, file2) -> {
                int v1 = Integer.parseInt(file1.getName().substring(2));
                int v2 = Integer.parseInt(file2.getName().substring(2));
                return v1 - v2;
            });

            Log.d(TAG, "local bundle list " + localBundleList);
            return localBundleList;
        }
        return null;
    }

    @Nullable
    public static RNUpdateBean getLocalProjectJSON(String tag, int version) {
        // Looks in the directory of the given version, which need not be the cached one.
        String jsonPath = generateBundleSavePath(JSON_PATH, tag, version);
        File projectJsonFile = new File(jsonPath);
        return getLocalProjectJSON(projectJsonFile);
    }

    public static List<RNUpdateBean> isExistCustomPluginPlugin(String tag) {
        AllRNUpdateInfos allRNUpdateInfos = getAllRnInfo().get(tag);

        if (allRNUpdateInfos == null) {
            return null;
        }

        List<RNUpdateBean> custom = allRNUpdateInfos.getCustom();
        // An empty custom list becomes null, so callers only test for null; a missing list also
        // comes back as null.
        if (custom != null && custom.isEmpty()) {
            return null;
        }
        return custom;
    }


    public static boolean isStandardPlugin(String pluginTag) {
        if (TextUtils.isEmpty(pluginTag)) {
            return false;
        }
        return pluginTag.contains("Plugin");
    }


    /**
     * 获取标准插件列表
     */
    @Nullable
    public static List<RNUpdateBean> isExistStandardPlugin(String tag) {

        AllRNUpdateInfos allRNUpdateInfos = getAllRnInfo().get(tag);
        if (allRNUpdateInfos == null) {
            return null;
        }

        List<RNUpdateBean> standard = allRNUpdateInfos.getStandard();
        // Same rule as for custom lists: an empty list is reported as null.
        if (standard != null && standard.isEmpty()) {
            return null;
        }
        return standard;
    }

    /**
     * Synchronized on the class, so two plugins cannot run the check-and-queue sequence at the
     * same time; it also shares a lock with getAllRnInfo.
     */
    public static synchronized void preLoadPlugin(RNUpdateBean pluginBean, String productKey, String tag) {
        if (pluginBean == null) {
            return;
        }

        String pluginTag = pluginBean.getTag();

        //缓存版本号
        int localVersion = RNCacheUtils.getVersionCode(pluginTag, productKey);
        RNUpdateBean localProjectJSON = getLocalProjectJSON(pluginTag, localVersion);

        //选择插件最新版本
        RNUpdateBean customCloudVersionInfo = chooseCloudRNVersion(tag, localProjectJSON, pluginTag);

        if (customCloudVersionInfo == null) {
            Ilog.e(TAG, "pre download Custom  customCloudVersionInfo null pluginTag --> " + pluginTag);
            return;
        }

        int code = customCloudVersionInfo.getRnCode();

        // The zip target path of the chosen cloud version; checkNeedDownload uses its parent, the
        // default directory, and the download manager writes to it.
        File default_zip_path = new File(RNUpdateHelper.generateBundleSavePath(DEFAULT_ZIP_PATH, pluginTag, code));


        if (checkNeedDownload(customCloudVersionInfo, pluginTag, default_zip_path)) {
            Ilog.i(TAG, "pre download Custom   PluginTag --> " + pluginTag + " CloudRnCode " + customCloudVersionInfo.getRnCode() + " localCode " + localVersion);
            // The third argument is passed as null, so no callback is attached to this queued
            // download.
            RNBundleDownloadMgr.getInstance().addDownloadTask(default_zip_path, customCloudVersionInfo, null);
        }

    }

    public static void preloadRNPluginInfoBatch(@Nullable JSONArray packageList, @Nullable ILCallback<ConcurrentHashMap<String, AllRNUpdateInfos>> listener) {
        JSONObject json = new JSONObject();

        if (packageList != null) {
            // Without a package list the request body is an empty JSON object.
            json.put("dtoLs", packageList);
        }

        Log.d(TAG, "preloadRNPluginInfoBatch ");
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/rn/v2/queryVersionInfoBatch")
                .params(json.toString())
                .method(ILHTTPMethod.POST)
                .create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // The response is parsed as a map from tag to AllRNUpdateInfos; a null parse
                // result leaves the cache untouched.
                HashMap<String, AllRNUpdateInfos> stringAllRNUpdateInfosHashMap = (HashMap<String, AllRNUpdateInfos>) ILJsonUtils.fromJson(result, new TypeToken<HashMap<String, AllRNUpdateInfos>>() {
                }.getType());
                if (stringAllRNUpdateInfosHashMap != null) {
                    // Merges into the cache instead of replacing it, so tags absent from this
                    // response keep their earlier data.
                    RN_UPDATE_BEAN_LIST.putAll(stringAllRNUpdateInfosHashMap);
                }

                if (listener != null) {
                    // The listener receives the shared map, including entries from earlier calls,
                    // not just this response.
                    listener.onSuccess(RN_UPDATE_BEAN_LIST);
                }
            }

            @Override
            public void onFailed(ILException error) {
                if (listener != null) {
                    listener.onFailed(error);
                }
                // Failures leave the cache unchanged.
                Ilog.e(TAG, "preloadRNPluginInfoBatch onFailed -> " + error.toString());
            }
        });
    }

    public static void saveLocalProjectJSON(RNUpdateBean result, String tag) {
        try {

            // The file goes to the directory named by the bean's own rnCode, so result must not be
            // null.
            int rnCode = result.getRnCode();

            //保存cache
            String projectJsonSavePath = RNUpdateHelper.generateBundleSavePath(RNUpdateHelper.JSON_PATH, tag, rnCode);
            Log.d(TAG, "saveJson filePath: " + projectJsonSavePath + " result" + result);

            String json = JSON.toJSONString(result);
            if (TextUtils.isEmpty(json)) {
                Ilog.e(TAG, "Exception : saveJson result null ");
                return;
            }

            File file = new File(projectJsonSavePath);
            // createNewFile does not create missing parent directories, so the v_<code> directory
            // has to exist already, or an IOException follows.
            boolean newFile = file.createNewFile();
            Ilog.d(TAG, "saveJson: " + newFile + " json " + json);
            // FileOutputStream truncates an existing project.json, so a previous copy is
            // overwritten.
            OutputStream os = new DataOutputStream(new FileOutputStream(file));
            os.write(json.getBytes());
            os.close();

            Log.d(TAG, "saveJson end ");

        } catch (Throwable e) {
            // Any failure, including checked IOExceptions, is rethrown unchecked to the caller.
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns true when files are missing and a download is needed: project.json or the JS bundle
     * is absent for localCode, or the cached zip path does not contain the tag.
     */
    public static boolean checkLocalFileValid(Context context, String tag, String productKey, int localCode) {
        String projectJSONPath = generateBundleSavePath(RNUpdateHelper.JSON_PATH, tag, localCode);
        File projectJsonFile = new File(projectJSONPath);
        boolean projectFileNeedUpdate = !projectJsonFile.exists();


        //最新的数据文件或下个版本号文件是否存在
        int tagCodeCache = RNCacheUtils.getVersionCode(tag, productKey);

        String tagCodeCachePath = RNCacheUtils.getZipPath(context, tag, localCode);
        boolean isEmpty = TextUtils.isEmpty(tagCodeCachePath);
        // Migration step: a zip path cached for this version without a product key, while no
        // version is stored for the key, is copied under the key together with localCode.
        if (!isEmpty && tagCodeCache < 0) {
            Ilog.w(TAG, "checkLocalFileValid fixed  cache localCode " + tagCodeCache + " tagCodeCachePath " + tagCodeCachePath);
            RNCacheUtils.saveZipPathWithPk(context, tag, productKey, tagCodeCachePath);
            RNCacheUtils.saveVersionCode(tag, productKey, localCode);
        }

        String tagCodeCachePathNew = RNCacheUtils.getZipPathWithPk(context, tag, productKey);

        // Builds the expected JS bundle path from the default zip directory of localCode, the same
        // layout getJSBundleFile reads.
        String defaultFilePath = new File(generateBundleSavePath(DEFAULT_ZIP_PATH, tag, localCode)).getParent() + File.separator + "Android/index.android.bundle";

        //检查JS文件是否存在
        boolean rnBundleFileExists = new File(defaultFilePath).exists();

        Ilog.d(TAG, "checkLocalFileValid: bundleFilepath " + defaultFilePath + " rnBundleFileExists " + rnBundleFileExists);


        boolean isCache;
        boolean isMatch;

        isCache = !TextUtils.isEmpty(tagCodeCachePathNew);

        // The cached path only counts if it contains the tag string, so a path saved for another
        // tag triggers a download.
        isMatch = isCache && tagCodeCachePathNew.contains(tag);

        boolean needDownload = projectFileNeedUpdate;


        needDownload |= !rnBundleFileExists;
        needDownload |= !isMatch;

        return needDownload;
    }

    /**
     * 读取路径为文件的项目Json
     */
    public static RNUpdateBean getLocalProjectJSON(File projectJsonFile) {
        RNUpdateBean localProjectJson = null;
        if (projectJsonFile.exists()) {
            String result = "";

            try {
                FileInputStream is = new FileInputStream(projectJsonFile);
                // Reads available() bytes in a single read call and decodes them as UTF-8; on an
                // exception the empty string is parsed instead.
                int lenght = is.available();
                byte[] buffer = new byte[lenght];
                is.read(buffer);
                result = new String(buffer, StandardCharsets.UTF_8);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            localProjectJson = JSON.parseObject(result, RNUpdateBean.class);
        }
        return localProjectJson;
    }

    // rethrows the given throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
