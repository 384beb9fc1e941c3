package com.aliyun.iot.aep.component.bundlemanager;

import java.io.InputStream;

/**
 * Reads files out of named bundles, either synchronously as streams or asynchronously through
 * listeners that return tickets.
 */
public interface IBundleManager {

    /**
     * 同步获取bundle中的文件流
     * @param bundle bundle名字
     * @param filePath 文件路径
     */
    public InputStream get(String bundle, String filePath);

    /**
     * @param path 文件路径
     * @return 文件流
     */
    public InputStream get(String path);

    /**
     * 异步以字符串的形式获取文件，如果是二进制的文件，则会损坏文件
     */
    public IBundleManagerTicket getAsync(final String bundle, final String bundleResPath, final IResultListener bundleManagerListener);

    /**
     * Async lookup of a plugin's configuration by its cid; the result reaches the listener as a
     * string.
     */
    public IBundleManagerTicket getPluginConfig(final String cidOfPlugin, final IResultListener bundleManagerListener);

    public IBundleManagerTicket getStreamAsync(final String bundle, final String bundleResPath, final IBundleStreamListener bundleManagerListener);

    /**
     * 获取bundlename bundlefullPath
     */
    public String getFilePath(String bundle, String path);

    /**
     * Resolves a file path directly, without a bundle name.
     */
    public String getFilePath(String path);

    public String getBundleInfo( String bundleName,IResultListener listen);


    /**
     * 获取配置信息
     * @param sdkName 要获取数据的SDK的名字
     * @param configName 配置的名字
     * @param lang 返回的数据需要的语言
     * @return 配置信息的字符串
     */
    String getSDKInfo(String sdkName, String configName, String lang, IResultListener listener);

    /**
     * Same as the four-argument form, but without a language.
     */
    String getSDKInfo(String sdkName, String configName, IResultListener listener);
}
