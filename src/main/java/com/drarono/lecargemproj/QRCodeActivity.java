/*
 * Encodes the "Content" string extra into a 225x225 black-and-white QR bitmap with ZXing and shows
 * it. createQRImage returns null for empty input or when encoding fails, and the image view is
 * then left unset.
 */
package com.drarono.lecargemproj;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeActivity extends Activity {
	
	/**
	 * The encoder is asked for exactly this size, so matrix cells map one-to-one onto bitmap
	 * pixels and no scaling is needed afterwards.
	 */
	private final int QR_WIDTH = 225;
    private final int QR_HEIGHT = 225;
	private ImageView qrCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode);
		qrCode = (ImageView) findViewById(R.id.qr_code);
		
		final String qrUrl = getIntent().getStringExtra("Content");
		// Empty or absent content skips encoding entirely.
		if(!TextUtils.isEmpty(qrUrl)){
			Bitmap bitmap = createQRImage(qrUrl);
			if (bitmap != null) {
				qrCode.setImageBitmap(bitmap);
			}
		}
	}
	
	 public Bitmap createQRImage(String url)   
     {  
  	   Bitmap bitmap = null;
         try  
         {  
    		   //判断URL合法性  
             if (url == null || "".equals(url) || url.length() < 1)  
             {  
                 return null;  
             }  
             // The UTF-8 hint lets non-ASCII text be encoded.
             Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();  
             hst.put(EncodeHintType.CHARACTER_SET, "utf-8");  
     		   //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败  
             BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);  
     	       //二维矩阵转为一维像素数组,也就是一直横着排了  
             int[] pixels = new int[QR_WIDTH * QR_HEIGHT];  
             // Row-major fill: pixel (x, y) goes to index y * 225 + x, so x = 10, y = 2 lands at
             // 460.
             for (int y = 0; y < QR_HEIGHT; y++)  
             {  
                 for (int x = 0; x < QR_WIDTH; x++)  
                 {  
                     if (matrix.get(x, y))  
                     {  
                         // Set modules become opaque black and unset ones opaque white, in ARGB.
                         pixels[y * QR_WIDTH + x] = 0xff000000;  
                     }else {
                      pixels[y * QR_WIDTH + x] = 0xffffffff;  
                     }
                 }  
     		     }
                 bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);  
                 // A stride of QR_WIDTH matches the row-major layout of pixels.
                 bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);  
     		   //返回一个二维矩阵图片  
     		   return bitmap;
  		     }  
         catch (WriterException e) {  
             // On encoding failure the trace is printed and null is returned below.
             e.printStackTrace();  
         }
         return null;  
 	   }
    
	/**
	 * Closes the screen when the back view is the source; any other view id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

}
