/*
 * Runs a queue of app downloads and installs, and tells a remote client how each one is going. The
 * public downloadApp installs an .apk that is already on disk through the main-thread handler;
 * otherwise it queues a DownloadInfo, and downloadNextOrExit hands the item to a single worker
 * thread. There, AppHandler calls the private downloadApp, whose callbacks update progressMap and
 * the floating window, rename the finished file, launch the installer and move on to the next
 * queued item. Failures go through notifyDownloadFail, which drops the item after two seconds and
 * moves on in the same way. Status JSON goes out over a TCP socket and as an in-app broadcast, and
 * checkRunnable expires install and uninstall timestamps once a minute.
 */
package com.belnelia.business.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.belnelia.tvliveremote.R;
import com.belnelia.BaseApplication;
import com.belnelia.base.util.Constants;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.business.ICallback;
import com.belnelia.business.UtilService;
import com.belnelia.business.http.PubPostManager;
import com.belnelia.nmagent.AssistService;
import com.belnelia.statistics.business.AppInfoContent;
import com.belnelia.tvliveremote.bean.CallbackInfo;
import com.belnelia.tvliveremote.bean.DownloadInfo;
import com.belnelia.tvliveremote.utils.PriorityUtil;
import com.belnelia.tvliveremote.utils.StatisticsUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用程序管理类
 */
public class AppManager {
    private static final String TAG = "AppManager";
    
    /**
     * Serves as both the period of checkRunnable and the age, 60000 ms, past which an install or
     * uninstall entry counts as timed out.
     */
    public static final int DELAY_CHECK = 1000 * 60 ; //1分钟检查一次
    /**
     * Message codes that AppHandler switches on; any other code is ignored after the
     * stopForeground call.
     */
    private static final int MSG_DOWNLOAD_APP = 1; 
    private static final int MSG_SEND_SOCKET = 7;
    
    /**
     * Bound to the main looper, so direct installs, delayed failure handling and checkRunnable all
     * run on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Maps a package name to the epoch millis when its install or uninstall was launched;
     * ConcurrentHashMap lets checkRunnable remove entries through key-set iterators while other
     * threads put new ones.
     */
    public static Map<String,Long> installMap = new ConcurrentHashMap<String,Long>();
    public static Map<String,Long> uninstallMap = new ConcurrentHashMap<String,Long>();
    
    /**
     * Only one worker thread exists, so download dispatches and socket sends run one at a time in
     * the order they were sent.
     */
    private static HandlerThread workThread = new HandlerThread("work");
    static {
        // The thread must be started before getLooper is called below, because
        // HandlerThread.getLooper returns null for a thread that is not alive.
        workThread.start();
    }
    private static Handler mWorkHandler = new AppHandler(workThread.getLooper());
    /**
     * Last known progress per package in percent: 100 for an existing file, -1 after a failure.
     * onSuccess reads it, and every access holds the AppManager.class lock.
     */
    private static HashMap<String,Float> progressMap = new HashMap<String,Float>();
    
    /**
     * Pending and running downloads; an entry leaves only when it is installed or has failed, so
     * index 0 is always the oldest unfinished request.
     */
    private static List<DownloadInfo> downloadList = new ArrayList<DownloadInfo>();
    /**
     * True from dispatch until a success or failure path clears it; decides whether a new request
     * starts at once and whether installApp hides the window.
     */
    private static volatile boolean isDownloading = false;
    
    /**
     * 下载并安装应用程序
     * 
     * @param clientIP
     *            手机端ip
     * @param url
     *            下载链接
     */
    public static synchronized void downloadApp(final String clientIP, final String url,
            final String packageName, final String appName,final String iconUrl) {
        
        // The path is built from the package name, so names such as "../x" or "a/b" would resolve
        // outside the download directory; the check below rejects them.
        File file = new File(Constants.WebServer.DOWNLOAD_APP_PATH
                + packageName + ".apk");

        if (!isInDownloadDir(file)) {
            LogUtil.d(TAG , " invalid packageName : " + packageName + " return");
            return;
        }

        // A finished .apk exists only after a successful rename from the .apk_record name, so its
        // presence means a complete earlier download.
        if (file.exists()) {
            // 文件已经下载好，直接安装
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    LogUtil.d(TAG , " apk file is exists, start install ");
                    // Same lock as the synchronized static methods that also write progressMap.
                    synchronized(AppManager.class){
                        progressMap.put(packageName, 100f);
                    }
                    // The floating bar tops out at 99 here as well, matching
                    // handleDownloadProgress.
                    UtilService._updateFloatProgress(99);
                    
                    //封装下载信息，安装
                    DownloadInfo downloadInfo = new DownloadInfo();
                    downloadInfo.setAppName(appName);
                    downloadInfo.setPackageName(packageName);
                    downloadInfo.setUrl(url);
                    downloadInfo.setIconUrl(iconUrl);
                    installApp(clientIP, file, downloadInfo);                   
                }
            });
            
        } else {
            LogUtil.d(TAG , " apk file is not exists, start download ");
            //文件还未下载完成，遍历列表是否已经存在当前app
            if(downloadList != null && downloadList.size() > 0){
                // Duplicate requests are matched by package name; an empty name never matches, so
                // those requests are always queued.
                for(int i = 0; i < downloadList.size(); i++){
                    if(!TextUtils.isEmpty(packageName) && (packageName.equals(downloadList.get(i).getPackageName()))){
                        LogUtil.d(TAG ," " + appName + " is in downloadList return");
                        return;
                    }
                }
            }
            
            //不存在，添加到下载队列
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setAppName(appName);
            downloadInfo.setPackageName(packageName);
            downloadInfo.setUrl(url);
            downloadInfo.setIconUrl(iconUrl);           
            // Appended before dispatch; because this method and downloadNextOrExit share the class
            // lock, the busy flag and the list change together.
            downloadList.add(downloadInfo);
            
            //下载为空闲状态则开始下载
            if(!isDownloading){
                // The new item is passed in directly; if a download is already running, it waits
                // until a success or failure path calls downloadNextOrExit(null) and takes the
                // head of the list.
                downloadNextOrExit(downloadInfo,clientIP);            
            }            
        }      
    }

    /**
     * 安装
     * 
     * @param clientIP
     * @param file
     * @param info
     * @return
     */
    private static boolean installApp(String clientIP, File file, DownloadInfo info) {
    	
    	// Returns false only when file or info is null; exceptions inside are logged and the
    	// result stays true.
    	boolean result = true;
    	if(file != null && info != null){
    		
    		try{
                //添加安装记录
                installMap.put(info.getPackageName(),System.currentTimeMillis());
                
                //设置文件可读写
                File dirFile = new File(Constants.WebServer.DOWNLOAD_APP_PATH);
                // Directory and file are made readable and traversable for all users but writable
                // only by the owner, so an installer activity in another process can open the file
                // URI.
                dirFile.setReadable(true,false);//for all
                dirFile.setWritable(true);//owner only
                dirFile.setExecutable(true, false); //for all
                
                file.setReadable(true,false);
                file.setWritable(true);
                file.setExecutable(true,false);
                
                //没有下载任务时隐藏浮窗
                if(!isDownloading){
                    // After a finished download, onSuccess has already cleared isDownloading, so
                    // the window is hidden here; the next download's onBefore shows it again.
                    UtilService._showFloatWindow(8,null,null);
                }
                
                // 回调给手机电视端启动应用安装页面
                CallbackInfo callbackInfo = new CallbackInfo();
                callbackInfo.setAction("startInstall.callback");
                callbackInfo.setPackageName(info.getPackageName());
                String message = JsonUtil.getInstance().toJson(callbackInfo);
                
                // Client port from preferences, defaulting to 10100; the same lookup appears in
                // every callback sender.
                int port = SPUtil.getInt("server_port", 10100);
                // Only queues the send on the worker thread, so the installer below is not held up
                // by the network.
                sendSocketData(clientIP,message.getBytes(),port);
                sendXmppMsg(222, message);
                
                // 启动默认安装页面
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // A file URI with the .apk MIME type opens the system package installer.
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                // Starting from the application context rather than an activity requires
                // FLAG_ACTIVITY_NEW_TASK, set above.
                BaseApplication.getContext().startActivity(intent);
            }catch(Exception e){
                LogUtil.e(TAG, e.getMessage());
            }
    		
    	}else{
    	    LogUtil.d(TAG , " install app param is null , return ");
    		result = false;
    	}

        return result;
    }
    
    /**
     * 卸载应用
     * 
     * @param packageName
     *            包名
     */
    public static void uninstallApp(String packageName) {
        // The timestamp is recorded before the uninstall screen opens, so checkRunnable can raise
        // an alarm if the entry is still there a minute later.
        uninstallMap.put(packageName, System.currentTimeMillis());
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        BaseApplication.getContext().startActivity(uninstallIntent);
    }
    
    /**
     * 定时检查
     */
    public static void startCheck(){
        // Removing first keeps at most one pending check, however often this is called.
        mHandler.removeCallbacks(checkRunnable);
        mHandler.postDelayed(checkRunnable, DELAY_CHECK);
    }
    
    /**
     * 发送广播跟推送平台通讯
     * @param cmd
     * @param data
     */
    private static void sendXmppMsg(int cmd , String data){
        Intent intent = new Intent();
        intent.setAction("com.belnelia.broadcast.sendXMPP");
        intent.putExtra("cmd", cmd);
        intent.putExtra("data", data);
        // setPackage limits the broadcast to receivers inside this app.
        intent.setPackage(BaseApplication.getContext().getPackageName());
        BaseApplication.getContext().sendBroadcast(intent);
    }
    
    private static Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            //检测所有任务是否结束
            if(uninstallMap.isEmpty() && installMap.isEmpty() && downloadList.isEmpty()){
                PriorityUtil.startForeground();
            }
        
            //判断是否超时
            long currentTime = System.currentTimeMillis();
            String packageName = "";
            //卸载map
            if(!uninstallMap.isEmpty()){
                Set<String> uninstallSet = uninstallMap.keySet();
                // On a ConcurrentHashMap key set, iterator removal deletes the mapping itself.
                for(Iterator it = uninstallSet.iterator();it.hasNext();){
                    packageName = (String) it.next();
                    long startTime = uninstallMap.get(packageName);
                    // Example: an entry put at t=0 survives a check at t=60000, because the
                    // difference is not greater than DELAY_CHECK, and is removed at the next check
                    // near t=120000; timeouts are therefore reported between one and two minutes
                    // after launch.
                    if((currentTime - startTime) > DELAY_CHECK){
                        //超时
                        it.remove();
                        // Uninstall timeouts use code 3007 and install timeouts 3006, so the two
                        // can be told apart.
                        AssistService.reportServiceAlarm("packageName:"+packageName,"3007", "1");
                    }
                }
            }
            
            if(!installMap.isEmpty()){
                Set<String> installSet = installMap.keySet();
                for(Iterator it = installSet.iterator();it.hasNext();){
                    packageName = (String) it.next();
                    long startTime = installMap.get(packageName);
                    if((currentTime - startTime) > DELAY_CHECK){
                        //超时
                        it.remove();
                        AssistService.reportServiceAlarm("packageName:"+packageName,"3006", "1");
                    }
                }
            }
            
            //继续下一检测
            mHandler.removeCallbacks(checkRunnable);
            // Rescheduling itself keeps the check running for as long as the process lives, once
            // startCheck has been called.
            mHandler.postDelayed(checkRunnable, DELAY_CHECK);
        }
    };
    
    /**
     * Runs on the worker thread through AppHandler, and callers hold no lock here.
     */
    private static void downloadApp(final String clientIP, final String url,final String packageName,final String appName){
        
        // An empty url goes through the normal failure path, so the item is still removed from the
        // queue and the next one starts.
        if(TextUtils.isEmpty(url)){
            LogUtil.d(TAG , " url is null return");
            notifyDownloadFail(clientIP, packageName ,appName, BaseApplication.getContext().getString(R.string.download_error));
            return;
        }
        
        //修改下载状态
        isDownloading = true;
        
        //下载文件
        PubPostManager.simpleDownload(url, null, Constants.WebServer.DOWNLOAD_APP_PATH, packageName
                + ".apk_record", new ICallback.Stub() {
            @Override
            public void onSuccess(String filePath) throws RemoteException {
                LogUtil.d(TAG , " download ["+appName+"]success");
                //修改文件名
                
                File dstFile = new File(Constants.WebServer.DOWNLOAD_APP_PATH
                        + packageName + ".apk");
                
                File record = new File(filePath);
                
                // A failed rename goes to the failure branch below.
                boolean renameFlag = record.renameTo(dstFile);
                LogUtil.d(TAG , " renameFlag : " + renameFlag);
                // The callback thread takes the class lock so that progressMap, downloadList and
                // isDownloading change together with the synchronized statics.
                synchronized(AppManager.class){
                if(renameFlag){
                    //根据下载进度判断是否下载完整
                    LogUtil.d(TAG , " download progress : " + progressMap.get(packageName));
                    // Completeness is judged from the last reported progress. For example, a final
                    // callback of 0.985 stores 98.5, so the file counts as incomplete and is
                    // deleted; a package with no entry fails the same way.
                    if(progressMap.containsKey(packageName) && progressMap.get(packageName) >= 99){
                        if(dstFile != null){
                            LogUtil.d(TAG , " download success filePath : " + dstFile.getPath());
                            UtilService._updateFloatProgress(99);
                        }
                        
                        //改变下载状态，安装当前任务并开始下一个
                        LogUtil.d(TAG, " downloadList size : " + downloadList.size());
                        if(downloadList != null && downloadList.size() > 0){
                            // Cleared before installApp so that it hides the window;
                            // downloadNextOrExit then sets it again if more items wait.
                            isDownloading = false;
                            
                            /**
                             * 按包名查找当前任务，不直接取index为0的元素
                             */
                            DownloadInfo download = null;
                            // Scans the whole list and keeps the last match; duplicate checks at
                            // enqueue time allow only one entry per non-empty name.
                            for(int i = 0; i < downloadList.size(); i++){
                                if(!TextUtils.isEmpty(packageName) && packageName.equals(downloadList.get(i).getPackageName())){
                                    download = downloadList.get(i);
                                }
                            }
                            
                            //存在则安装
                            if(download != null){
                                LogUtil.d(TAG ,"-- install app[" + download.getPackageName() + "]" + " and remove from downloadList");
                                AppManager.installApp(clientIP,dstFile,download);
                                // Removed after the installer is launched, so the
                                // downloadNextOrExit(null) below takes the next head.
                                downloadList.remove(download);
                            }
                            
                            downloadNextOrExit(null,clientIP);
                        }
                    }else{
                        //删除安装包
                        if(dstFile != null && dstFile.exists()){
                            dstFile.delete();
                        }
                        notifyDownloadFail(clientIP, packageName ,appName, BaseApplication.getContext().getString(R.string.download_error));
                    }
                }else{
                    notifyDownloadFail(clientIP, packageName ,appName, BaseApplication.getContext().getString(R.string.download_error));
                }
                }
                
            }
            
            @Override
            public void onError(String error,String name) throws RemoteException {
                LogUtil.e(TAG , " download ["+appName+"]onError " + error);

                deleteInstallFile(packageName);
                
                // An error text containing "No space" gets the specific no-space message; every
                // other error gets the generic one.
                if(!TextUtils.isEmpty(error) && error.contains("No space")){
                    notifyDownloadFail(clientIP, packageName ,appName, BaseApplication.getContext().getString(R.string.no_space_left));
                }else{
                    notifyDownloadFail(clientIP, packageName ,appName, BaseApplication.getContext().getString(R.string.download_error));
                }
                //超时错误不上报
                if(!SocketTimeoutException.class.getSimpleName().equals(name)){
                    AssistService.reportServiceAlarm(error,"3001", "1");
                }                
            }
            
            @Override
            public void onBefore() throws RemoteException {
                handleDownloadBefore(appName, packageName, clientIP);
            }
            
            @Override
            public void onProgress(float progress, long total, int id) throws RemoteException {
                handleDownloadProgress(progress, packageName);                
            }
        });       
        
        //数据上传
        AppInfoContent content = new AppInfoContent();
        content.setUserTag("appDownload");
        content.setAppName(appName);
        content.setPackageName(packageName);
        content.setDownloadUrl(url);
        StatisticsUtil.reportCustom(content);
        
    }
    
    /**
     * 处理下载进度信息
     * @param progress
     * @param packageName
     */
    private static synchronized void handleDownloadProgress(float progress, String packageName){
        // Negative progress values are ignored and leave both the bar and the map unchanged.
        if(progress < 0){
            return;
        }
        
        // Turns the 0..1 fraction into percent: 0.4567 becomes 45.67 and is shown as 45 by the int
        // cast.
        progress = progress*100;
        if(progress <= 99){
            UtilService._updateFloatProgress((int)progress);
        }else{
            UtilService._updateFloatProgress(99);
        }
        // The uncapped value is stored, for example 100, and onSuccess compares it against 99.
        progressMap.put(packageName, progress);
    }
    
    /**
     * 处理开始下载时的任务
     * @param appName
     * @param packageName
     * @param clientIP
     */
    private static void handleDownloadBefore(final String appName,String packageName,final String clientIP) throws RemoteException{
        LogUtil.d(TAG , " download ["+appName+"]start");
        
        // Set again here because the download callback may run on a different thread from the
        // dispatch.
        isDownloading = true;
        //显示浮窗
        UtilService._initDownloadFloatWindow();
        UtilService._showFloatWindow(0, appName, BaseApplication.getContext().getString(R.string.downloading));
        UtilService._updateFloatProgress(0);    
        
        //回调手机端
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setAction("startDownload.callback");
        callbackInfo.setPackageName(packageName);
        String message = JsonUtil.getInstance().toJson(callbackInfo);
        
        int port = SPUtil.getInt("server_port", 10100);
        // Tells the client that the download has started, by socket and by broadcast, as the
        // install and failure paths also do.
        sendSocketData(clientIP,message.getBytes(),port);
        sendXmppMsg(221, message);
    }
    
    /**
     * 下载出错时删除这个app当前路径下的安装包
     * @param packageName
     */
    private static void deleteInstallFile(String packageName){
        
        File dstFile = new File(Constants.WebServer.DOWNLOAD_APP_PATH + packageName + ".apk");
        
        // Uses the same path guard as the public downloadApp, so a bad package name deletes
        // nothing.
        if(!isInDownloadDir(dstFile)){
            LogUtil.d(TAG, " invalid packageName : " + packageName);
            return;
        }
        
        if(dstFile.exists()){
            LogUtil.d(TAG, " delete file : " + Constants.WebServer.DOWNLOAD_APP_PATH + packageName + ".apk");
            dstFile.delete();
        }else{
            // Falls back to a fixed install.apk in the same directory when no package-named file
            // exists.
            dstFile = new File(Constants.WebServer.DOWNLOAD_APP_PATH + "install.apk");
            
            if(dstFile.exists()){
                LogUtil.d(TAG, " delete file install.apk ");
                dstFile.delete();
            }
        }        
    }
    
    /**
     * 判断文件是否直接位于下载目录下
     * @param file
     * @return
     */
    private static boolean isInDownloadDir(File file){
        try{
            // The directory comes from canonicalizing a child path and taking its parent, so a
            // trailing separator or a symbolic link in DOWNLOAD_APP_PATH still compares equal.
            File dir = new File(Constants.WebServer.DOWNLOAD_APP_PATH + "install.apk").getCanonicalFile().getParentFile();
            File parent = file.getCanonicalFile().getParentFile();
            // Passes only when the file's canonical parent is exactly that directory; nested or
            // escaping paths fail, and an IOException also gives false.
            return dir != null && dir.equals(parent);
        }catch(IOException e){
            LogUtil.e(TAG, e.getMessage());
            return false;
        }
    }
    
    /**
     * 处理下载失败的相关提示信息
     * @param clientIP 客户端ip
     * @param packageName app包名
     * @param appName app名称
     * @param info 显示的相关信息
     */
    private static synchronized void notifyDownloadFail(final String clientIP ,final String packageName ,final String appName,String info){
        // -1 marks the failure, so a later onSuccess for this package cannot pass the 99 check.
        progressMap.put(packageName, -1f);
        //显示失败信息
        UtilService._showFloatWindow(0, appName, info);
        // The 2000 ms delay keeps the failure text on screen before the window closes and the
        // queue moves on.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                //退出浮窗
                UtilService._showFloatWindow(8, null, null);
                
                //回调手机电视端下载失败
                CallbackInfo callbackInfo = new CallbackInfo();
                callbackInfo.setAction("downloadFailed.callback");
                callbackInfo.setPackageName(packageName);
                String message = JsonUtil.getInstance().toJson(callbackInfo);
                
                int port = SPUtil.getInt("server_port", 10100);
                sendSocketData(clientIP,message.getBytes(),port);                
                sendXmppMsg(225, message);
                
                //继续下一任务
                synchronized(AppManager.class){
                if(downloadList != null && downloadList.size() > 0){
                    
                    //移除当前任务
                    for(int i = 0; i < downloadList.size(); i++){
                        // TextUtils.equals treats two nulls as equal, and only the first match is
                        // removed.
                        if(TextUtils.equals(packageName, downloadList.get(i).getPackageName())){
                            downloadList.remove(i);
                            break;
                        }
                    }
                    
                    // If the list is already empty, isDownloading is left as it is and nothing new
                    // is dispatched.
                    isDownloading = false;
                    downloadNextOrExit(null, clientIP);
                }
                }
                
            }
        }, 2000L);
        
    }
    
    /**
     * 退出或者开启下一个任务
     * @param data
     * @param clientIP
     */
    private static synchronized void downloadNextOrExit(Object data ,String clientIP){
        //检查无下载任务,退出
        if((data == null && downloadList.size() > 0) || data != null){
            Message msg = Message.obtain();
            //为空的话取出任务0
            if(data == null){
                // Without explicit data, the head of the list is taken, which is the oldest
                // unfinished request.
                data = downloadList.get(0);
            }
            
            msg.obj = data;
            msg.what = MSG_DOWNLOAD_APP;
            Bundle bundle = new Bundle();
            bundle.putString("clientIP", clientIP);
            msg.setData(bundle);
            // Set before sending so that a request arriving meanwhile sees the queue as busy and
            // only appends.
            isDownloading = true;
            mWorkHandler.sendMessage(msg);
        }
        
    }
    
    /**
     * Fire-and-forget: the bytes are sent on the worker thread, and any failure is only logged.
     */
    public static void sendSocketData(String destUrl,byte[] data,int port){
        Message msg = Message.obtain();
        msg.obj = data;
        msg.what = MSG_SEND_SOCKET;
        Bundle bundle = new Bundle();
        bundle.putString("destUrl", destUrl);
        bundle.putInt("port", port);
        msg.setData(bundle);
        mWorkHandler.sendMessage(msg);
    }
    
    static class AppHandler extends Handler {

        public AppHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = null;
            //结束前台进程
            PriorityUtil.stopForeground();
            switch (msg.what) {
                case MSG_DOWNLOAD_APP:
                    LogUtil.d(TAG, " MSG_DOWNLOAD_APP");
                    bundle = msg.getData();
                    String clientIP = bundle.getString("clientIP");
                    DownloadInfo download = (DownloadInfo)msg.obj;
                    if(download != null){
                        downloadApp(clientIP, download.getUrl(), download.getPackageName(), download.getAppName());
                    }else{
                        LogUtil.d(TAG , " download info is null ");
                    }
                    break;
                case MSG_SEND_SOCKET:
                    bundle = msg.getData();
                    String url = bundle.getString("destUrl");
                    int serverPort = bundle.getInt("port");
                    byte[] data = (byte[]) msg.obj;

                    Socket socket = null;
                    DataOutputStream out = null;
                    try {
                        // Opens a new connection for each message; because the worker thread is
                        // shared, a slow connect also delays queued downloads.
                        socket = new Socket(url, serverPort);
                        out = new DataOutputStream(socket.getOutputStream());
                        out.write(data);
                        out.flush();
                    } catch(Exception e){
                        LogUtil.d(TAG, url+" socket time out");
                    } finally {
                        // Each close is wrapped separately, so a failure closing the stream still
                        // lets the socket close.
                        if(out != null){
                            try {
                                out.close();
                            } catch (IOException e) {
                                LogUtil.e(TAG, e.getMessage());
                            }
                        }
                        if(socket != null){
                            try {
                                socket.close();
                            } catch (IOException e) {
                                LogUtil.e(TAG, e.getMessage());
                            }
                        }
                    }
                    break;
            }
        }
    }
}
