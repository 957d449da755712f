/*
 * Downloads a chat image attachment on a background thread and stores it under a per-user,
 * per-chat directory. downLoadImage builds a DownloaderTask for the model and starts it. The task
 * requests the file over HTTP and streams it into a "_part" file while reporting percentage
 * progress. It then renames that file, writes the local path to the model and to ChatDAO, and
 * calls onComplete. A non-200 response or any exception ends in onError instead, and every
 * listener callback runs on the download thread, not the caller's thread.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.LoginInfo;
import com.calsalia.ecloud.store.ChatDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image downloader
 */
public class ImageDownload {
    private Context mContext;
    /**
     * Read once at construction; its user code becomes part of every download directory path.
     */
    private LoginInfo loginInfo;
    private DownloaderTask downloaderTask;
    private DownloadListener listener;
    /**
     * Shared singleton used to persist the local path after a successful download.
     */
    private ChatDAO chatDao = null;

    /**
     * Callbacks identify the message by the model's id; onTransferred receives a whole percentage
     * of the content length.
     */
    public interface DownloadListener {
        public abstract void onComplete(String key, int msgId);
        public abstract void onError(int msgId);
        public abstract void onTransferred(int process, int msgId);
    }

    public ImageDownload(Context context) {
        this.mContext = context;
        loginInfo = ECloudApp.i().getLoginInfo();
        chatDao = ChatDAO.getInstance();
    }

    /**
     * Each call starts a separate thread, so several downloads can run at once; the listener
     * passed here is kept in a field and the task uses it for all its callbacks.
     */
    public void downLoadImage(ChatContentModel models,DownloadListener listener) {
        this.listener = listener;

        downloaderTask = new DownloaderTask(models);
        downloaderTask.start();
    }

    public class DownloaderTask extends Thread{
        ChatContentModel model = null;

        public DownloaderTask(ChatContentModel model){
            this.model = model;
        }

        @Override
        public void run(){
            download(model);
        }

        private void download(ChatContentModel model) {
            String tempName="";
            String httpUrl = null;
            int type = 0;
            // A model flagged 0 asks the server for the original file (type 1); any other value
            // asks for the thumbnail (type 2).
            if(model.getIsthumbnail() == 0){//原始文件
                type = 1;
            }else{//缩略图
                type = 2;
            }

            // The attachment URL value is sent as the token query parameter and is reused below as
            // the base name of the local file.
            httpUrl = Const.imagedownload_url +"/?token="+ model.getAttachmentUrl()+"&type="+type+ChatContentDownLoad.new_newUrlSuffix_down();

            // File names are appended directly to this string, so the formatted directory path
            // serves as the whole prefix of every file written.
            String dirpath = String.format(FileHelper.ECLOUD_IMAGE, loginInfo.getUsercode(),model.getChatid());
            File dirFile = new File(dirpath);
            // If the directory still cannot be created, opening the output stream fails later and
            // the outer catch reports it through onError.
            if (!dirFile.exists()){//判断本地该目录是否存在
                dirFile.mkdirs();
            }

            HttpURLConnection conn = null;
            try {
                URL url=new URL(httpUrl);
                conn=(HttpURLConnection)url.openConnection();
                // Connecting gives up after 5000 ms, which throws and is reported through onError.
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept","image/gif, image/jpeg, image/pjpeg, image/pjpeg, */*");
                conn.setRequestProperty("Accept-Language","zh-CN");
                conn.setRequestProperty("Charset","UTF-8");
                conn.setRequestProperty("Connection","close");
                conn.connect();

                int code = conn.getResponseCode();
                if(code == 200){
                    // This is -1 when the server sends no length, which turns off progress
                    // reporting below.
                    int fileLength = conn.getContentLength();
                    String fileNameOld = model.getAttachmentName();
                    String extension  = getExtension(fileNameOld);
                    // Example: token abc with attachment name Photo.JPG gives abc.jpg; a name
                    // without a usable extension gives just abc.
                    String fileNameNew = model.getAttachmentUrl() + (extension == null ? "" : extension);

                    // Bytes go to a separate _part file first, so the final name only exists once
                    // the whole body has been written.
                    tempName=fileNameNew+"_part";

                    //获取网络数据
                    InputStream is = conn.getInputStream();
                    //将数据写入到缓冲区
                    byte[] buffer = new byte[1024];
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(dirpath + tempName);

                        int length = 0;
                        int receiveSize = 0;
                        // Progress is reported after each chunk of up to 1024 bytes, so the same
                        // percentage can be sent several times.
                        while ((length = is.read(buffer, 0, 1024)) != -1) {
                            fos.write(buffer, 0, length);
                            receiveSize += length;
                            if (fileLength > 0) {
                                // Example: 512 of 2048 bytes gives 0.25, reported as 25. With an unknown
                                // content length (-1) no progress is reported.
                                float num=Float.valueOf(receiveSize)/fileLength;
                                int result=(int)(num * 100);
                                listener.onTransferred(result, model.getId());
                            }
                        }
                    } finally {
                        // The nested finally closes the input stream even when closing the output
                        // stream throws.
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } finally {
                            is.close();
                        }
                    }

                    File from = new File(dirpath+tempName);
                    String to = dirpath + fileNameNew;

                    // Moves the finished part file to its final name in the same directory.
                    from.renameTo(new File(to));
                    //修改原有记录，将路径修改为下载后的本地路径
                    model.setAttachment(to);
                    // Stores the new local path for this message id; the in-memory model was set
                    // just above, so both agree.
                    chatDao.updateAttachment(String.valueOf(model.getId()), to, 1);
                    listener.onComplete(to, model.getId());

                }else{
                    // Unknown server code error!
                    DBLog.writeLoseMesage("ImageDownload http.getResponseCode():"+code);
                    listener.onError(model.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(model.getId());
            }finally{
                // Disconnect runs on every path, success or failure.
                if(conn != null){
                    conn.disconnect();
                }
            }
        }

        /**
         * 获取文件扩展名
         *
         * @param filename
         * @return
         */
        private String getExtension(String filename){
            String ext = null;
            // Returns the lowercased suffix including the dot only when the last dot is neither
            // the first nor the last character: a.PNG gives .png, while .hidden and name. give
            // null.
            int i = filename.lastIndexOf('.');
            if(i > 0 && i < filename.length() - 1){
                ext = filename.substring(i).toLowerCase();
            }
            return ext;
        }
    }
}
