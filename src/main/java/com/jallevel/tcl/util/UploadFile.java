/*
 * Uploads a file as a multipart HTTP POST and stores the URL the server returns in the shared
 * MyAppUser profile. gsl_upload first passes the path through getneedLoadDataPath, which swaps
 * large non-mp3 files for a scaled copy in a tmpdata folder. It then posts the file and reads the
 * JSON reply. On an error value of 0 it writes the url into the field picked by
 * MyAppUser.mUpload_type, so callers set that type before calling. The call blocks on network I/O,
 * so on Android it must run off the main thread.
 */
package com.jallevel.tcl.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class UploadFile {
    /**
     * Size limit in bytes; files at or below it are uploaded as they are.
     */
    private final static int PIC_TWO_TRILLION_LEN = 1774523;
    private static final int PHOTO_ZOOM_WIDTH = 600;// 图片长宽
    private static final int PHOTO_ZOOM_HEIGHT = 800;

	/**
	 * A file longer than the limit whose path contains no mp3 is loaded at the 600 by 800 bounds
	 * and saved as ConfigUtil.getMyDataPath() plus /tmpdata/ plus its own name. Any other path,
	 * including a missing file whose length reads as 0, is returned unchanged.
	 */
	private static String getneedLoadDataPath(String fileToUpload)
	{
		File fUp = new File(fileToUpload);
		int length = (int) fUp.length();
		if (length > PIC_TWO_TRILLION_LEN)
		{
			// This is a substring match on the whole path, so a directory whose name contains mp3
			// also skips scaling.
			if(!fileToUpload.contains("mp3"))

			{
                //把图像指定大小
                Bitmap photo = ImageUtil.loadBitmap(fileToUpload, PHOTO_ZOOM_WIDTH, PHOTO_ZOOM_HEIGHT);
                String tmppath =   ConfigUtil.getMyDataPath();
                String tmpfile = "/tmpdata/"+fUp.getName();
                tmppath = tmppath+tmpfile;
                ImageUtil.saveToFile(photo, tmppath);
				return tmppath;
			}
		}

		return  fileToUpload;
	}
	
	public static boolean gsl_upload(String file, String url) {
        // An empty or null url falls back to the fixed upload endpoint.
        if(TextUtils.isEmpty(url)){
            url = "http://www.upload-service.example/index.php/Mobile/uploadFile";
        }
        String uploadPath = getneedLoadDataPath(file);
        Log.d("GSL", "loadpath:"+ uploadPath);
        if(null==uploadPath)
        {
            return false;
        }

		File uploadFile = new File(uploadPath);

		HttpClient client = null;
		HttpResponse response = null;

		try {
			HttpPost httppost = new HttpPost(url); 
			
			HttpParams params = new BasicHttpParams();
			// Connecting and waiting for data each give up after 20 seconds; the timeout surfaces
			// as an exception, and the method returns false.
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
            HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);  
            HttpProtocolParams.setUseExpectContinue(params, true); 
			httppost.setParams(params);
			
            MultipartEntity multiPartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);  
			// The file is sent as a single part named file.
			multiPartEntity.addPart("file", new FileBody(uploadFile));
			httppost.setEntity(multiPartEntity);
            
			client = new DefaultHttpClient();
			response = client.execute(httppost);

			if (null != response) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					InputStreamReader isr = new InputStreamReader(response.getEntity().getContent());  
					BufferedReader br = new BufferedReader(isr);   
					String content = "";
					String line;  
					// Lines are joined without their line breaks, which the JSON parse below
					// tolerates.
					while ((line = br.readLine()) != null) {  
					    content += line;  
					}  
					isr.close();  
					
					Log.d("GSL", "upload result: "+content);  
					// Parsing starts at the first brace, skipping any text before the JSON; a
					// reply with no brace makes substring(-1) throw, and the catch turns that into
					// false.
					JSONObject result = new JSONObject(content.substring(content.indexOf("{")));
					// Only an error value of 0 stores the url. Three upload types share
					// MyAppUser.mPassPath, and a type matching no branch still returns true
					// without storing anything.
					if (result.getInt("error") == 0) {
						String imgUrl = result.getString("url");
						if(MyAppUser.mUpload_type == ConfigUtil.TYPE_CARD){
							MyAppUser.my.setCardIDUrl(imgUrl);
						}else if(ConfigUtil.TYPE_DRIVE == MyAppUser.mUpload_type){
							MyAppUser.my.mCar.setDriveUrl(imgUrl);
						}else if(ConfigUtil.TYPE_TRAVEL == MyAppUser.mUpload_type){
							MyAppUser.my.mCar.setTravelUrl(imgUrl);
						}else if(ConfigUtil.TYPE_CARDBACK == MyAppUser.mUpload_type){
							MyAppUser.my.setCardBackUrl(imgUrl);
						}else if(ConfigUtil.TYPE_ROAD == MyAppUser.mUpload_type){
							MyAppUser.my.mCar.setRoadUrl(imgUrl);
						}else if(ConfigUtil.TYPE_SAFE == MyAppUser.mUpload_type){
							MyAppUser.my.mCar.setSafeUrl(imgUrl);
						}else if(ConfigUtil.TYPE_CAR == MyAppUser.mUpload_type){
							MyAppUser.my.mCar.setCarUrl(imgUrl);
						}else if(ConfigUtil.TYPE_FEES == MyAppUser.mUpload_type){
							MyAppUser.mPassPath = imgUrl;
						}
						else if(ConfigUtil.TYPE_CABINET == MyAppUser.mUpload_type){
							MyAppUser.mPassPath = imgUrl;
						}

						else if(ConfigUtil.TYPE_CABINET_SEAL == MyAppUser.mUpload_type){
							MyAppUser.mPassPath = imgUrl;
						}

						return true;
					}
					if (result.has("msg")) {
						String msg = result.getString("msg");
						if(!TextUtils.isEmpty(msg) && !"null".equals(msg)){
						}
					}
					// 上传失败时删除压缩生成的临时文件
					if(!uploadPath.equals(file)){
						new File(uploadPath).delete(); 
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {	
			// Shutting down the connection manager releases the connection on every exit,
			// including the success return and exceptions.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		return false;
	}
}
