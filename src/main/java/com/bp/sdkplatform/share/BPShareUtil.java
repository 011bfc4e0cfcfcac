/*
 * Posts a text, picture or voice dynamic to the server on a background thread and reports the
 * result as a toast or to a caller's Handler. The public entry points wrap content and pictures in
 * a BPShareInfo with an empty location, and submitShare then starts a thread that runs submit.
 * submit builds the form fields and an MD5 sign over uid, token, content and image count,
 * re-encodes each picture as a JPEG under TRENDS_FILE_PATH, and passes everything to uploadFiles.
 * uploadFiles sends one multipart POST, and the response text, empty unless the status is 200,
 * goes to the given Handler or, when there is none, to mHandler on the main looper.
 */
package com.bp.sdkplatform.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.bp.sdkplatform.application.BPApplication;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MD5Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BPShareUtil 
{ 
    /**
     * uploadFiles uses this as the what of its result message, so a caller-supplied Handler should
     * switch on the same value.
     */
    public static final int MSG_SHARED = 101;
    public static String IMAGE_JPG = "image/jpg";
    public static String AUDIO_AMR = "audio/amr";

    public static Map<String, String> cacheResults = new HashMap<String, String>();
    /**
     * Computed once when the class loads. compressPictureToFile writes to and reads from this
     * prefix joined directly to a file name, which is why it ends with a slash.
     */
    public static final String TRENDS_FILE_PATH =Environment.getExternalStorageDirectory()+"/GreatGameHub/";    //我们的文件根目录
    
    /**
     * Bound to the main looper so the toast can be shown even though the result message is sent
     * from the upload thread.
     */
    static Handler mHandler = new Handler(Looper.getMainLooper()) 
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg); 
            switch (msg.what) {
            // msg.obj carries the response text; it is "" when the upload failed, and its result is 0
            // only when the dynamic was posted.
            case MSG_SHARED:
                // The application context is used because the message carries only the response
                // text.
                Context context = BPApplication.getInstance();
                if(context != null){
                	boolean posted = false;
                	try {
                		// A body that is not JSON or lacks "result" throws JSONException and
                		// leaves posted false.
                		posted = new JSONObject((String) msg.obj).getInt("result") == 0;
                	} catch (JSONException e) {
                	}
                	Toast.makeText(BPApplication.getInstance(), posted ? "发布成功" : "发布失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }  
     };  
	
    /**
     * 子线程中执行分享动作。 用于文字、单一图片的分享。
     * @param imagePath  表示图片在  本地路径没有前缀 "file://"
     */
    public static void submitShareInbackground(final Context context,final String content,final String imagePath) {
    	// A path without an extension gets ".png": "/sd/a" becomes "/sd/a.png". A path with one,
    	// such as "/sd/a.jpg", is uploaded as it is.
    	String uploadImageUrl = imagePath;
    	if( uploadImageUrl != null ){
    		int index = uploadImageUrl.lastIndexOf(".");
    		if( index == -1 ){
    			uploadImageUrl+=".png";
    		}
    	}
    	submitShare(content,uploadImageUrl);
    }
    
    /**
     * 子线程中执行分享动作。 用于文字、 图片列表的分享。
     */
    public static void submitShareInbackground(final Context context,final String content,final ArrayList<String> imageUrlList) {
    	// submitShare copies the list's entries into a new list before the thread starts, so later
    	// changes to imageUrlList do not reach the upload.
    	submitShare(content,imageUrlList);
    }
    
    /**
     * 分享
     */
	private static void submitShare(String content, ArrayList<String> imageUrlList) {
		// City is empty and the coordinates are "0"/"0", because these paths send only text and
		// pictures.
		BPShareInfo info = new BPShareInfo();
		ArrayList<String> picList = new ArrayList<String>();
		if(imageUrlList != null)
			picList.addAll(imageUrlList);
		info.setPictures(picList);
		info.setCity("");
		info.setLatitude("0");
		info.setLongitude("0");
		info.setContent(content);
		// A null handler sends the result to mHandler, which shows the toast.
		submitShare(info,null);
	}
	
	private static void submitShare(String content, String imagePath) {
		BPShareInfo info = new BPShareInfo();
		ArrayList<String> picList = new ArrayList<String>();
		if(imagePath != null)
			picList.add(imagePath);
		info.setPictures(picList);
		info.setCity("");
		info.setLatitude("0");
		info.setLongitude("0");
		info.setContent(content);
		submitShare(info,null);
	}
    
    /**
     * 发布帖子和动态
     * @param info
     */
    public static void submitShare(final BPShareInfo info, final Handler handler) {
    	// File and network work run on a new thread. An exception thrown inside submit before
    	// uploadFiles is reached is printed and ends the thread without any result message.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					submit(info,handler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

    /**
     * 实现发言
     * @param info  BPShareInfo
     */
    private static void submit(BPShareInfo info,Handler handler) 
    {
    	// A null info sends nothing and posts no result message.
    	if (info != null) 
    	{
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("action", "userDynamic");
    		params.put("operation", "postedDynamicNew");
    		String uid = BPUserInfo.getInstance().getUid();
    		String token = BPUserInfo.getInstance().getToken();
    		String content = info.getContent();
            params.put("uid",uid);
            params.put("token",token);
            params.put("content",content);
            params.put("locationLng",info.getLongitude());
            params.put("locationLat",info.getLatitude());
            params.put("location",info.getCity());

            ArrayList<String> picList = info.getPictures();
            int allSize =0;
            allSize = (picList != null && picList.size()>0)? picList.size():0;
            

		//存放声音
		if(info.getLocalAmrUrl() != null && !"".equals(info.getLocalAmrUrl())){
			allSize++;
		}
		// There is one slot per picture and, when there is a voice file, a last slot for it: two
		// pictures and a voice give three slots, with the voice at index 2.
		BPFormFile formfiles[] = new BPFormFile[allSize];
		// The sign covers uid, token, content and the image count only; location and soundLength
		// are sent but not signed. For example, uid "7", token "t", content "hi" and two pictures
		// hash "7;t;hi;2;".
		String sign = uid + ";" + token + ";" + content + ";";
            // 存放图片
            if (picList != null && !picList.isEmpty()) 
            {
                File file = null;
                BPFormFile formfile = null;
                int size = picList.size();
                params.put("imagesNum", size + "");
                for (int index = 0; index < size; index++) 
                {
                    String tmpImageURL = picList.get(index);
                    // Each picture is re-encoded as JPEG first, which is why every part is
                    // labelled IMAGE_JPG. The parts are named "image0", "image1" and so on, in
                    // list order.
                    file = compressPictureToFile(tmpImageURL);
                    formfile = new BPFormFile(file.getName(), file, "image" + index, IMAGE_JPG);
                    formfiles[index] = formfile;
                }
                sign += size + ";";
            }else{
                params.put("imagesNum","0");
                sign += "0;";
            }
			params.put("sign", MD5Utils.toMD5(sign));
			if(info.getLocalAmrUrl() != null && !"".equals(info.getLocalAmrUrl())){
				File file = new File(info.getLocalAmrUrl());
				BPFormFile formfile = new BPFormFile(file.getName(), file, "sound", AUDIO_AMR);
				// The voice always takes the last slot. With no pictures, allSize is 1, so it
				// lands at index 0.
				formfiles[allSize - 1] = formfile;
				params.put("soundLength",info.getSoundLength()+"");
		}
		// The returned text is not used here; the outcome reaches the caller only through the
		// MSG_SHARED message.
		uploadFiles(BPConstant.BP_PATH_APP, params, formfiles, handler);
    	}
    }
    
    /**
     * 发布帖子，以 multipart/form-data 上传参数和文件，返回服务器响应内容
     */
	private static String uploadFiles(String path, Map<String, String> params,
			BPFormFile[] files, Handler handler) {
		// A random boundary makes it unlikely that the separator string appears inside a field
		// value or file body.
		String BOUNDARY = UUID.randomUUID().toString();
		String CONTENT_TYPE = "multipart/form-data";
		int TIME_OUT = 10 * 1000;
		String rst = "";
		DataOutputStream outStream = null;
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE
					+ ";boundary=" + BOUNDARY);

			StringBuffer sb = new StringBuffer();

			// Each field becomes its own form part. HashMap iteration order decides the order of
			// the parts.
			for (Map.Entry<String, String> entry : params.entrySet()) 
			{
				sb.append("--").append(BOUNDARY).append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
						.append("\"\r\n\r\n");
				sb.append(entry.getValue());
				sb.append("\r\n");
			}
			
			outStream = new DataOutputStream(conn.getOutputStream());
			// All text fields are written before any file part, then the files follow in array
			// order.
			outStream.write(sb.toString().getBytes());
			
			// 发送文件数据
			if (files != null && files.length != 0) 
			{
				for (BPFormFile uploadFile : files) 
				{
					//开始标签
					StringBuilder split = new StringBuilder();
					split.append("--");
					split.append(BOUNDARY);
					split.append("\r\n");
					//内容部分
					split.append("Content-Disposition: form-data;name=\""
									+ uploadFile.getParameterName() + "\";filename=\""
									+ uploadFile.getFilname() + "\"\r\n");
					//类型
					split.append("Content-Type: "
							+ uploadFile.getContentType() + "\r\n\r\n");
					//写入
					outStream.write(split.toString().getBytes());
					//内容
					if (uploadFile.getInStream() != null) {
						byte[] buffer = new byte[1024];
						int len = 0;
						// A stream-backed file is copied in 1024-byte chunks and then closed;
						// otherwise its in-memory data is written in one call.
						while ((len = uploadFile.getInStream().read(buffer, 0,
								1024)) != -1) {
							outStream.write(buffer, 0, len);
						}
						uploadFile.getInStream().close();
					} else {
						outStream.write(uploadFile.getData(), 0, uploadFile
								.getData().length);
					}
					//结束标签
					outStream.write("\r\n".getBytes());
				}
			}
			// The boundary followed by "--" marks the end of the multipart body.
			byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
			outStream.write(end_data);
			
			outStream.flush();

			int res = conn.getResponseCode();
			// Any status other than 200 leaves rst as "", which the handler treats as a failed
			// post.
			if (res == 200) {
				rst = read2String(conn.getInputStream());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outStream != null)
					outStream.close();
			} catch (IOException e) {
			}
		}
		// This runs after every attempt, including ones that ended in an exception, so exactly one
		// result message is posted per call.
		if(handler != null)
			handler.obtainMessage(MSG_SHARED, rst).sendToTarget();
		else
			mHandler.obtainMessage(MSG_SHARED, rst).sendToTarget();
		return rst;
	}

	private static String read2String(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		byte[] data = outSteam.toByteArray();
		outSteam.close();
		inStream.close();
		// The response bytes are decoded as UTF-8.
		return new String(data, "UTF-8");
	}

	 /*
     * 将图片进行压缩，以 JPEG 格式保存到 TRENDS_FILE_PATH 下,并返回新路径的FILE 
     */
    private static File compressPictureToFile(String localPath) 
    {
        File source = new File(localPath);
        // The sample size is chosen from the file's byte length before anything is decoded, which
        // keeps large photos from being loaded at full resolution.
        BitmapFactory.Options options = getOptions(source.length());
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
            // The JPEG is written at quality 90 under the source's own file name inside
            // TRENDS_FILE_PATH.
            compressBitmapToCache(TRENDS_FILE_PATH,source.getName(),bitmap,90);
            // The bitmap's pixels are freed once the JPEG is on disk, since only the file is
            // uploaded.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }catch (OutOfMemoryError e) {
        }
        // The returned path depends only on the source file name, not on whether
        // compressBitmapToCache wrote anything.
        return new File(TRENDS_FILE_PATH+source.getName());
    }
    
    //将图片压缩写入文件
    private static void compressBitmapToCache(String path, String fileName, Bitmap mBitmap, int quality) 
    {
        // A null bitmap, from a failed decode or a caught OutOfMemoryError, writes no file.
        if (mBitmap == null)
            return;

        File f = null;
        FileOutputStream fOut = null;
        File dir = new File(path);
        if (!dir.exists()) {
            // Creates the cache folder and any missing parents on first use.
            dir.mkdirs();
        }
        try {
            f = new File(path, fileName);
            // If the file already exists, createNewFile leaves it alone, and the FileOutputStream
            // below truncates it, so an earlier copy with the same name is replaced.
            f.createNewFile();
            fOut = new FileOutputStream(f);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
            fOut.flush();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally{
            try {
                if(fOut !=null) {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    //判断文件的压缩方式。 并获得图片压缩的options
    private static BitmapFactory.Options getOptions(long bitmapSize){
        BitmapFactory.Options options = new BitmapFactory.Options();
        String result;
        double roundedSize;
        //按文件大小选择采样率
        double kb =  bitmapSize/1024;
        //设置图片大小压缩后的范围
        if(kb<1){
            // Files under 1024 bytes get 0; Android treats any inSampleSize below 1 as 1, meaning
            // no downsampling.
            options.inSampleSize = 0;
        }
        else{
            double mb=kb/1024;
            if(mb<1){
                // kb is already whole here, so rounding to two places leaves it unchanged; 146 KB
                // falls in the 100–200 range and gets a sample size of 2.
                result = new BigDecimal(Double.toString(kb)).setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString();
                roundedSize = Double.parseDouble(result);
                if(roundedSize<=100){
                    options.inSampleSize = 0;
                }
                else if(roundedSize>100 && roundedSize<200){
                    options.inSampleSize = 2;
                }
                else if(roundedSize>=200 && roundedSize<300){
                    options.inSampleSize = 3;
                }
                else if(roundedSize>=300 && roundedSize<400){
                    options.inSampleSize = 4;
                }
                else{
                    options.inSampleSize = 5;
                }
            }
            else {
                // 2,500,000 bytes give kb 2441 and mb 2.3837…, which rounds to 2.38 and selects a
                // sample size of 5.
                result = new BigDecimal(Double.toString(mb)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                roundedSize = Double.parseDouble(result);
                // From 1 MB up to 3 MB the sample size is 5; anything at or above 3 MB gets 6.
                if (roundedSize >= 1 && roundedSize<2) {
                    options.inSampleSize = 5;
                } else if (roundedSize >= 2 && roundedSize < 3) {
                    options.inSampleSize = 5;
                } else if (roundedSize >= 3 && roundedSize < 4) {
                    options.inSampleSize = 6;
                } else {
                    options.inSampleSize = 6;
                }
            }
        }
        return options;
    }
}
