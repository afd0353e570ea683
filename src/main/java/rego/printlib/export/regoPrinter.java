/*
 * Turns calls from an application into printer work for a device handle, which AppContext resolves
 * to a PrinterController or a DrawContext. Command methods pack their arguments into an Integer
 * array and queue a named command with addCommand. Draw methods paint onto the handle's
 * DrawContext canvas between CON_PageStart and CON_PageEnd. Driect_CPCLData parses line-based page
 * text into those same page, draw and label calls. The field m_dataPara is shared by most command
 * methods: each one overwrites it, and ASCII_CtrlLabelPage sends whatever it last held.
 */
package rego.printlib.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import rego.printlib.graphics.draw.DrawContext;
import rego.printlib.graphics.draw.DrawElements;
import rego.printlib.graphics.draw.ShapeDrawer;
import rego.printlib.graphics.draw.TextRenderer;
import rego.printlib.printdeviceorganizer.controller.AppContext;
import rego.printlib.printdeviceorganizer.controller.PrinterController;
import rego.printlib.printdeviceorganizer.interacion.BluetoothConnection;

public class regoPrinter { 
	
	
	/**
	 * CON_GetSupportPageMode returns this array itself rather than a copy, so a caller that
	 * changes an element changes it for every later call.
	 */
	private static final String []mSupportPageMode={"NONE","RG-DT1","RG-DT2"};

	/**
	 * Each instance owns its own AppContext, which turns the integer handles taken by every method
	 * into controllers and draw contexts.
	 */
	private AppContext mPrinterAdapter = new AppContext();
	
	public regoPrinter(Context context){
		// AppContext.context is static, so each new regoPrinter replaces the context seen by all
		// instances.
		AppContext.context = context;
	}
	
	/**
	 * Scratch argument array shared between calls and replaced by most command methods. It stays
	 * null until one of them runs, and ASCII_CtrlLabelPage passes its current contents on
	 * unchanged.
	 */
	Integer []m_dataPara;

	public ArrayList CON_GetSupportPrinters(){
		return AppContext.supportedPrinters;
	}
	
	public String[] CON_GetSupportPageMode(){
		return mSupportPageMode;
	}
	
	/**
	 * Only type 0 fills the list, from the Bluetooth paired devices; any other value returns null.
	 */
	public ArrayList  CON_GetWirelessDevices(int mcommType){

		ArrayList mDevicesList=null;
		
		if(mcommType == 0){
			/*BLUETOOTH*/
			mDevicesList=BluetoothConnection.getPairedDevices();
		}
		
		return  mDevicesList;
	}
	
	public int CON_QueryStatus(int m_hDevices){
		// 4 is what the caller gets when no controller exists for the handle; otherwise the
		// controller's own status is returned.
		int mRet=4;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		if(null != tmpPrinterController)
		mRet=tmpPrinterController.queryStatus();
		return mRet;
	}
	public int CON_QueryPrintStatus(int m_hDevices,int m_dwConditionGroup,int m_dwOKCondition,int m_dwErrorCondition,int m_nTimeout){
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		// Stays 0 when the handle has no controller; otherwise it holds the result of sendIdQuery
		// with the condition masks and timeout passed through.
		int state=0;
		if(null != tmpPrinterController)
			state = tmpPrinterController.sendIdQuery(m_dwConditionGroup, m_dwOKCondition, m_dwErrorCondition, m_nTimeout);
		return state;
	}
	public int CON_ConnectDevices(String m_pszDevices,String m_pszParam,int m_dwParamSize){
		// The device string and parameter go straight to AppContext, and its return value is
		// passed back unchanged.
		return mPrinterAdapter.connectDevices(m_pszDevices,m_pszParam);
	}
	
	public int CON_CloseDevices(int m_hDevices){
		return mPrinterAdapter.closeDevices(m_hDevices);
	}
	
	//ASCII_RECEIPT
	public int ASCII_CtrlCutPaper(int m_hDevices,int m_nMode,int m_nFeed){
		int mRet = 0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		// The shared array is replaced even when the handle has no controller, so a later
		// ASCII_CtrlLabelPage sends mode and feed.
		m_dataPara= new Integer[2];
		m_dataPara[0]=m_nMode;
		m_dataPara[1]=m_nFeed;
		if(null != tmpPrinterController)
		mRet=tmpPrinterController.addCommand("cutpaper", m_dataPara, null, null);
		return mRet;
	}

	public int ASCII_CtrlAlignType(int m_hDevices,int m_nAlign){
		int mRet = 0;
		m_dataPara= new Integer[1];
		m_dataPara[0]=m_nAlign;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		if(null != tmpPrinterController)
		mRet = tmpPrinterController.addCommand("align", m_dataPara, null, null);
		return mRet;
	}
	

	public int ASCII_PrintTabString(int m_hDevices, byte[] m_pszVal,
			ArrayList m_arrayDataPara, String m_pszEncoding) {
		return 0;
	}	

	public int ASCII_CtrlDuplePrint(int m_hDevices,boolean m_bDuple){
		int mRet=0;
		m_dataPara=new Integer[1];
		// The flag is sent as 1 or 0.
		m_dataPara[0] =m_bDuple?1:0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		if(null != tmpPrinterController)
		mRet=tmpPrinterController.addCommand("dupprint", m_dataPara, null, null);
		return mRet;
	}
	
	public int ASCII_CtrlPrintCRLF(int m_hDevices,int m_dwCR){
		int mRet=0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		if(null == tmpPrinterController)return mRet;
		// One "crlf" command is queued per count, and the result is that of the last one. A count
		// of zero or less queues nothing and returns 0.
		for(int i=0;i<m_dwCR;i++){
			mRet=tmpPrinterController.addCommand("crlf", null, null, null);
		}
		return mRet;
	}

	public int ASCII_CtrlFeedLines(int m_hDevices,int m_nLines)
	{
		int mRet=0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		m_dataPara=new Integer[1];
		m_dataPara[0]=m_nLines;
		if(null != tmpPrinterController)
		mRet=tmpPrinterController.addCommand("feedlines", m_dataPara, null, null);
		return mRet;
	}

	public int ASCII_CtrlSetLineSpace(int m_hDevices,int m_dwLineSpace){
		int mRet=0;
		m_dataPara=new Integer[1];
		m_dataPara[0]=m_dwLineSpace;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		if(null != tmpPrinterController)
		mRet=tmpPrinterController.addCommand("linespace", m_dataPara, null, null);
		return mRet;
	}

	public int ASCII_CtrlPrintPosition(int m_hDevices,int m_nOffset ,int m_nWidth){
		int mRet=0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		if(null == tmpPrinterController)return mRet;
		m_dataPara=new Integer[2];
		// Offset and width are sent as low byte then high byte. For example, 300 becomes 44 and 1.
		m_dataPara[0]=m_nOffset%256;
		m_dataPara[1]=m_nOffset/256;
		mRet=tmpPrinterController.addCommand("leftmargin", m_dataPara, null, null);
		// The same array is refilled after the first command is queued, and only the result of the
		// "printwidth" command is returned.
		m_dataPara[0]=m_nWidth%256;
		m_dataPara[1]=m_nWidth/256;
		mRet=tmpPrinterController.addCommand("printwidth", m_dataPara, null, null);
		return mRet;
	}
	
	public int ASCII_CtrlReset(int m_hDevices){
		int mRet=0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		if(null != tmpPrinterController)
		mRet=tmpPrinterController.addCommand("init_printer", null, null, null);
		return mRet;
	}
	
	public int ASCII_CtrlOppositeColor(int m_hDevices,boolean m_bFlag){
		int mRet=0;
		m_dataPara=new Integer[1];
		m_dataPara[0] =m_bFlag?1:0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		if(null != tmpPrinterController)
		mRet=tmpPrinterController.addCommand("opposite", m_dataPara, null, null);
		return mRet;
	}

	public int ASCII_CtrlBlackMark(int m_hDevices)
	{
		int mRet = 0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		if(null != tmpPrinterController)
		mRet=tmpPrinterController.addCommand("blackmark", null, null, null);
		return mRet;
	}

	// sends the label command with whatever parameters were last set
	public int ASCII_CtrlLabelPage(int m_hDevices)
	{
		int mRet = 0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		if(null != tmpPrinterController)
		mRet=tmpPrinterController.addCommand("label", m_dataPara, null, null);
		return mRet;
	}
	
	public int ASCII_CtrlCashDraw(int m_hDevices,int m_nStart,int m_nOnTime){
		int mRet = 0;
		// The first element is always 0, ahead of the start and on-time values.
		m_dataPara=new Integer[3];
		m_dataPara[0]=0;
		m_dataPara[1]=m_nStart;
		m_dataPara[2]=m_nOnTime;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		if(null != tmpPrinterController)
		mRet=tmpPrinterController.addCommand("cashdraw", m_dataPara, null, null);
		return mRet;
	}

	public int ASCII_CtrlCashDraw(int m_hDevices){
		int mRet = 0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		if(null == tmpPrinterController)return mRet;
		// This overload sends fixed values in place of the start and on-time arguments.
		m_dataPara=new Integer[3];
		m_dataPara[0]=0;
		m_dataPara[1]=0x46;
		m_dataPara[2]=0x46;
		mRet=tmpPrinterController.addCommand("cashdraw", m_dataPara, null, null);
		return mRet;
	}
	
	public int ASCII_Print1DBarcode(int m_hDevices,int m_dwType,int m_dwWidth,int m_nHriFontType,int m_dwHeight,String m_pBuffer){
		int mRet=0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		// For CODE128, "{B" is prepended before the length is taken. For example, "123" becomes
		// "{B123" with length 5.
		if(BarcodeType.BT_CODE128.getCode() == m_dwType){
			m_pBuffer ="{B" + m_pBuffer;
		}
		// Argument order is height, HRI, width, type, then length. A null buffer throws
		// NullPointerException at length().
		m_dataPara=new Integer[5];
		m_dataPara[0]=m_dwHeight;
		m_dataPara[1]=m_nHriFontType;
		m_dataPara[2]=m_dwWidth;
		m_dataPara[3]=m_dwType;
		m_dataPara[4]=m_pBuffer.length();
		if(null != tmpPrinterController)
		mRet = tmpPrinterController.addCommand("barcode_1dprint", m_dataPara, m_pBuffer, "gb2312");
		
		return mRet;

	}
	
	public int ASCII_Print1DBarcode(int m_hDevices,int m_dwType,int m_dwWidth,int m_dwHeight,int  m_nHriFontType,int m_nHriFontPos,String m_pBuffer){
		// barcode_1dprint has no place for the HRI font type: the HRI position goes where the other
		// overload puts its HRI argument.
		return ASCII_Print1DBarcode(m_hDevices, m_dwType, m_dwWidth, m_nHriFontPos, m_dwHeight, m_pBuffer);

	}
	
	public int ASCII_PrintString(int m_hDevices,int m_nOffsetH,int m_nOffsetV,int m_nLineMargin,int m_dwLineSpace,int m_nFontHei ,String m_pBuffer,String m_pEncoding){
		int mRet=0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		// Indexes 5 to 8 repeat line space, vertical offset, horizontal offset and font height
		// after the first five values, in that order.
		m_dataPara=new Integer[9];
		m_dataPara[0]=m_dwLineSpace;
		m_dataPara[1]=m_nOffsetH;
		m_dataPara[2]=m_nOffsetV;
		m_dataPara[3]=m_nLineMargin;
		m_dataPara[4]=m_nFontHei;
		m_dataPara[5]=m_dwLineSpace;
		m_dataPara[6]=m_nOffsetV;
		m_dataPara[7]=m_nOffsetH;
		m_dataPara[8]= m_nFontHei;
		if(null!=tmpPrinterController)
		mRet = tmpPrinterController.addCommand("text", m_dataPara, m_pBuffer, m_pEncoding);
		
		return mRet;

	}
	
	public int ASCII_PrintString(int m_hDevices,int m_nOffsetH,int m_nOffsetV,int m_nLineMargin,int m_nFontHei,String m_pBuffer,String m_pEncoding){
		int mRet=0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		// Unlike the nine-value overload, this array has no line-space entry; the printer handler
		// tells the two apart only by how many values arrive.
		m_dataPara=new Integer[4];
		m_dataPara[0]=m_nOffsetH;
		m_dataPara[1]=m_nOffsetV;
		m_dataPara[2]=m_nLineMargin;
		m_dataPara[3]=m_nFontHei;
		if(null!=tmpPrinterController)
		mRet = tmpPrinterController.addCommand("text", m_dataPara, m_pBuffer, m_pEncoding);
		
		return mRet;

	}

	public int ASCII_CtrlFloatPosition(int m_hDevices, int m_dwOffsetH,
			int m_dwOffsetV) {
		return 0;
	}

	public int ASCII_Print2DBarcode(int m_hDevices,int m_dwType,String m_pszData,int m_dwDesW, int m_dwDeX ,int m_dwDesY){
		int mRet=0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		String cmdMessage="";
		// PDF417 and data matrix get their own command, and every other code falls to the QR
		// command.
		switch (BarcodeType.fromCode(m_dwType)) {
		case BT_PDF417:
			cmdMessage="barcode_2dPDF417";
			break;
		case BT_DATAMATIC:
			cmdMessage="barcode_2dMATRIX";
			break;
		default:
			cmdMessage="barcode_2dQRCODE";
			break;
		}
		// A local array is used here, so m_dataPara keeps whatever the previous command left in
		// it.
		Integer[] dataPara= new Integer[5];
		dataPara[0]=m_dwDesW;
		dataPara[1]=m_dwDeX;
		dataPara[2]=m_dwDesY;
		// The data length is counted in gb2312 bytes and split into low and high byte. For
		// example, 300 bytes gives 44 and 1.
		dataPara[3]=m_pszData.getBytes(Charset.forName("gb2312")).length%256;
		dataPara[4]=m_pszData.getBytes(Charset.forName("gb2312")).length/256;
		if(null != tmpPrinterController)
		mRet = tmpPrinterController.addCommand(cmdMessage, dataPara, m_pszData,"gb2312");
		
		return mRet;
	}

	public int ASCII_PrintBuffer(int m_hDevices, byte[] m_pszVal, int m_LongData) {
		int mRet=0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		if(null != tmpPrinterController)
		mRet =tmpPrinterController.writeRaw(m_pszVal, 0, m_LongData);
		return mRet;
	}

	public int ASCII_PrintFlashPic(int m_hDevices, int m_wPicNum) {
		int mRet = 0;
		// Like the 2D barcode method, this uses a local array and leaves m_dataPara unchanged.
		Integer[] dataPara = new Integer[1];
		dataPara[0] = m_wPicNum;
		PrinterController tmpPrinterController = mPrinterAdapter
				.getController(m_hDevices);
		if (null != tmpPrinterController)
			mRet = tmpPrinterController.addCommand("flashpic", dataPara, null,
					null);
		return mRet;
	}
///////////////////////////END ASCII_RECEIPT//////////////////////////////////////	
///////////////////////////CON///////////////////////////////////////////////////
	public int CON_SetDensity(int m_hDevices,int m_dwDensity){
		int mRet = 0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		// Density, direction and speed each queue a one-value command and overwrite the shared
		// array.
		m_dataPara=new Integer[1];
		m_dataPara[0]=m_dwDensity;
		if(null != tmpPrinterController)
		mRet=tmpPrinterController.addCommand("density", m_dataPara, null, null);
		return mRet;
	}
	public int CON_SetPrintDirection(int m_hDevices,int m_dwDirection){
		int mRet = 0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		m_dataPara=new Integer[1];
		m_dataPara[0]=m_dwDirection;
		if(null != tmpPrinterController)
		mRet=tmpPrinterController.addCommand("direction", m_dataPara, null, null);
		return mRet;
	}
	
	public int CON_SetSpeed(int m_hDevices,int m_dwSpeed){
		int mRet = 0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		m_dataPara=new Integer[1];
		m_dataPara[0]=m_dwSpeed;
		if(null != tmpPrinterController)
		mRet=tmpPrinterController.addCommand("speed", m_dataPara, null, null);
		return mRet;
	}
	
	public int CON_PageStart(int m_hDevices,boolean m_bLabelPrint,int m_dwLen,int m_nVerticalBias){
		int mRet=0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		if(null != tmpPrinterController)
		mRet = tmpPrinterController.startLabel(m_bLabelPrint, m_dwLen, m_nVerticalBias);
		return mRet;
	}
	
	public int CON_PageEnd(int m_hDevices,int m_dwModel){
		int mRet = 0;
		PrinterController tmpPrinterController=mPrinterAdapter.getController(m_hDevices);
		if(null != tmpPrinterController)
		mRet = tmpPrinterController.printLabel(PageEndMode.fromValue(m_dwModel));
		return mRet;
	}
	
	public String CON_QueryVersion(){
		// A fixed string, independent of any device.
		return "3.0.05a";
	}
///////////////////////////END CON//////////////////////////////////////////////

///////////////////////////DRAW/////////////////////////////////////////////////
	public int DRAW_CreateRotalBlock(int m_hDevices,int m_nOffsetH,int m_nOffsetV,int m_dwPixelW,int m_dwPixelH,int m_nRotate){
		// No block is created; the handle comes back unchanged.
		return m_hDevices;
	}
	public int DRAW_SetRotate(int m_hDevices,int m_nRotate){
		int mRet = 0;
		DrawContext drawContext=mPrinterAdapter.getDrawContext(m_hDevices);
		if(null != drawContext){
			// The degree value goes through PrintRotation.fromDegrees, and the method returns 1
			// whenever a draw context exists.
			drawContext.setRotation(PrintRotation.fromDegrees(m_nRotate));
			mRet = 1;
		}
		return mRet;
	}
	

	public int DRAW_PrintPicture(int m_hDevices,Bitmap bmp,int m_nOffsetX,int m_nOffsetY,int m_dwModeWidth,int m_dwModeHeight){
		int mRet = 0;
		boolean mflag=false;
		DrawContext drawContext=mPrinterAdapter.getDrawContext(m_hDevices);
		if(null != drawContext){
			if(null==bmp){
				mflag=false;
			}else{
				
				// If either mode size is zero, the bitmap is drawn at its own size. Otherwise each
				// axis is scaled on its own: a 200x100 bitmap with mode 400x50 gets scale factors
				// 2 and 0.5.
				if(0==m_dwModeWidth||0==m_dwModeHeight){
					// transformX and transformY map the offsets into the context's canvas
					// coordinates.
					drawContext.canvas.drawBitmap(bmp, drawContext.transformX(m_nOffsetX), drawContext.transformY(m_nOffsetY), new Paint());
				}else{
					Matrix matrix =  new Matrix();
					float scaleX = (float) m_dwModeWidth / bmp.getWidth();
					float scaleY =  (float) m_dwModeHeight / bmp.getHeight();
					matrix.postScale(scaleX, scaleY);
					Bitmap scaled =  Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
					drawContext.canvas.drawBitmap(scaled, drawContext.transformX(m_nOffsetX), drawContext.transformY(m_nOffsetY), new Paint());
				}
				// The context matrix is reset after each picture, so the next drawing starts from
				// an identity matrix.
				drawContext.matrix.reset();
				mflag=true;
			}
			if(mflag)
			mRet = 1;
		}
		// 1 only when a picture was drawn; a null bitmap or a missing draw context gives 0.
		return mRet;
	}
	
	public int DRAW_PrintPicture(int m_hDevices,InputStream mInputStream,int m_nOffsetX,int m_nOffsetY,int m_dwModeWidth,int m_dwModeHeight){
		int mRet = 0;
		boolean mflag=false;
		Bitmap bmp=null;
		DrawContext drawContext=mPrinterAdapter.getDrawContext(m_hDevices);
		if(null != drawContext){
			if(null==mInputStream){
				mflag=false;
			}else{
				
				// If decodeStream cannot make a bitmap, it returns null, and the method then
				// returns 0 without drawing.
				bmp=BitmapFactory.decodeStream(mInputStream);
				
				if(null==bmp){
					mflag=false;
				}else{
					if(0==m_dwModeWidth||0==m_dwModeHeight){
						drawContext.canvas.drawBitmap(bmp, drawContext.transformX(m_nOffsetX), drawContext.transformY(m_nOffsetY), new Paint());
					}else{
						Matrix matrix =  new Matrix();
						float scaleX = (float) m_dwModeWidth / bmp.getWidth();
						float scaleY =  (float) m_dwModeHeight / bmp.getHeight();
						matrix.postScale(scaleX, scaleY);
						Bitmap scaled =  Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
						drawContext.canvas.drawBitmap(scaled, drawContext.transformX(m_nOffsetX), drawContext.transformY(m_nOffsetY), new Paint());
					}
					drawContext.matrix.reset();
					mflag=true;
				}
			}
			if(mflag)
			mRet = 1;
		}
		return mRet;
	}
	public int DRAW_PrintPicture(int m_hDevices,String bmppath,int m_nOffsetX,int m_nOffsetY,int m_dwModeWidth,int m_dwModeHeight){
		int mRet = 0;
		boolean mflag=false;
		Bitmap bmp=null;
		DrawContext drawContext=mPrinterAdapter.getDrawContext(m_hDevices);
		if(null != drawContext){
			if(null==bmppath){
				mflag=false;
			}else{
				// Like the other overloads, a nonzero mode width and height stretch the picture.
				bmp=BitmapFactory.decodeFile(bmppath);
				if(null==bmp){
					mflag=false;
				}else{
					if(0!=m_dwModeWidth&&0!=m_dwModeHeight){
						// createScaledBitmap sizes the bitmap to exactly the mode width and
						// height, which matches the matrix scaling in the other overloads.
						bmp=Bitmap.createScaledBitmap(bmp, m_dwModeWidth, m_dwModeHeight, false);
					}
					drawContext.canvas.drawBitmap(bmp, drawContext.transformX(m_nOffsetX), drawContext.transformY(m_nOffsetY), new Paint());
					drawContext.matrix.reset();
					mflag=true;
				}
			}
			if(mflag)
			mRet = 1;
		}
		return mRet;
	}
	public int DRAW_PrintText(int m_hDevices,int x, int y, String stringData, int color){
		int mRet = 0;
		DrawContext drawContext=mPrinterAdapter.getDrawContext(m_hDevices);
		if(null != drawContext){
			// Position, text and color are passed to TextRenderer unchanged, and the result is 1
			// whenever a draw context exists.
			TextRenderer.drawText(drawContext, x, y, stringData, color);
			mRet = 1;
		}
		return mRet;
	}
	public int DRAW_SetFillMode(boolean bFillMode){
		// The setting takes no handle, so it is held by ShapeDrawer and not by any one device; it
		// applies to shapes drawn later.
		ShapeDrawer.setFillMode(bFillMode);
		return 1;
	}
	public int DRAW_SetFont(boolean bBold,float fWidth,boolean bUnderLine ,Typeface fontName){
		// Like fill mode, the font is set on TextRenderer and applies to text drawn afterward on
		// any handle.
		TextRenderer.setFont(bBold, fWidth,bUnderLine, fontName);
		return 1;
	}
	public int DRAW_PrintCircle(int m_hDevices, int x, int y ,int Diameter){
		int mRet = 0;
		DrawContext drawContext=mPrinterAdapter.getDrawContext(m_hDevices);
		if(null != drawContext){
			ShapeDrawer.drawCircle(drawContext, x, y, Diameter);
			mRet = 1;
		}
		return mRet;
	}
	public int DRAW_SetLineWidth(int unLineWidth){
		// Line width is ShapeDrawer state used by later lines and rectangles; Driect_CPCLData sets
		// it before each LINE and BOX.
		ShapeDrawer.setLineWidth(unLineWidth);
		return 1;
	}
	public int DRAW_PrintOval(int m_hDevices, int left, int top ,int right, int bottom){
		int mRet = 0;
		DrawContext drawContext=mPrinterAdapter.getDrawContext(m_hDevices);
		if(null != drawContext){
			ShapeDrawer.drawOval(drawContext, left, top, right, bottom);
			mRet = 1;
		}
		return mRet;
	}
	public int DRAW_Print1D2DBarcode(int m_hDevices, int type, int x, int y ,int width, int height,String data){
		int mRet = 0;
		DrawContext drawContext=mPrinterAdapter.getDrawContext(m_hDevices);
		if(null != drawContext){
			// The printBarcode boolean becomes 1 or 0, and the type code is converted with
			// BarcodeType.fromCode.
			mRet =   DrawElements.printBarcode(drawContext,BarcodeType.fromCode(type),data,x,y,width,height)?1:0;
			
		}
		return mRet;
	}
	public int DRAW_PrintLine(int m_hDevices, int fromX, int fromY, int toX, int toY){
		int mRet = 0;
		DrawContext drawContext=mPrinterAdapter.getDrawContext(m_hDevices);
		if(null != drawContext){
			ShapeDrawer.drawLine(drawContext, fromX, fromY, toX, toY);
			mRet = 1;
		}
		return mRet;
	}
	public int DRAW_SetLineStyle(Paint.Style style){
		// Stored in ShapeDrawer like fill mode and line width, and always reports 1.
		ShapeDrawer.setLineStyle(style);
	    return 1;
	}
	
	public int DRAW_PrintRectangle(int m_hDevices, int x1, int y1, int x2 ,int y2){
		int mRet = 0;
		DrawContext drawContext=mPrinterAdapter.getDrawContext(m_hDevices);
		if(null != drawContext){
			ShapeDrawer.drawRectangle(drawContext, x1, y1, x2, y2);
			mRet = 1;
		}
		return mRet;
	}
	
	public int DRAW_Table(int m_hDevices, int fromX, int fromY ,int endX, int endY,int dwRowCont,int dwColumnCont,int[] cellWidths,int[] cellHeights,int dwBorderFlag){
		// drawTable receives no draw context, and the end coordinates are passed after the cell
		// size arrays.
		return DrawElements.drawTable(fromX, fromY, dwRowCont, dwColumnCont, cellWidths, cellHeights, endX, endY, dwBorderFlag)?1:0;
	}
	public int DRAW_TableRow(int m_hDevices, boolean[] isBold,final String[] dataArray,final int[] paramsArray, int[] alignmentArray ,int[] verticalCenteredArray){
		int mRet = 0;
		DrawContext drawContext=mPrinterAdapter.getDrawContext(m_hDevices);
		if(null != drawContext){
			// Each alignment and vertical-centering code becomes an enum value. The arrays are
			// converted separately, so their lengths are not checked against each other.
			TableColumn[] alignment = new TableColumn[alignmentArray.length];
			for (int i = 0; i < alignmentArray.length; i++)
			{
				alignment[i] = TableColumn.fromValue(alignmentArray[i]);
			}
			CellStyle[] verticalCentered = new CellStyle[verticalCenteredArray.length];
			for (int i = 0; i < verticalCenteredArray.length; i++)
			{
				verticalCentered[i] = CellStyle.fromValue(verticalCenteredArray[i]);
			}
			mRet = DrawElements.drawTableRow(drawContext, isBold, dataArray, paramsArray, alignment, verticalCentered)?1:0;
		}
		return mRet;
	}
///////////////////////////END DRAW//////////////////////////////////////////////

/////////////////////////ADD_//////////////////////////////////////////////////////
   public int Driect_CPCLData(int hdev,String cpclCmd)
{
	   int result = 0;
	   int fromX;
	   int toY;
	   int toX;
	   int fromY;
	   // Lines are split only on "\r\n", so text separated by a bare "\n" stays as one line. Any
	   // exception below (bad number, too few fields, hdev of 0) lands in the catch. Parsing
	   // stops there and 0 is returned, while commands already queued and shapes already drawn
	   // stay in place.
	   String []lines = cpclCmd.split("\r\n");
	   
	   int i = 0;
	       
	      try {
				// A handle of 0 is rejected at once, so the method returns 0 without drawing
				// anything.
				if (hdev == 0 || lines == null)
				{       
					throw new Exception();
				}
				
				// Holds the vertical bias for the next PAGE-WIDTH line; it is 0 until a "!" line
				// sets it.
				int currpage = 0;
				for (i = 0; i < lines.length; i++)
				{
					// Trimming lets indented lines match their keywords, and lines that end up
					// empty are skipped.
					lines[i] = lines[i].trim();

					if(0 == lines[i].length())
						continue;
					
					// A line starting with '!' opens a page, and its fifth
					// space-separated field becomes currpage. For example, "! 0 200 200 400 1"
					// sets currpage to 400.
					if (lines[i].charAt(0) == '!')
					{
						Log.d("REGOLIB", "! node start page");
						String[] section;
						section = lines[i].split(" ");
						if (section != null)
						{
							// A "!" line with fewer than five fields throws
							// ArrayIndexOutOfBoundsException, which ends parsing with 0.
							currpage = Integer.parseInt(section[4].trim());
						}
						else
						{
							throw new Exception();
						}
					}
					else if (lines[i].charAt(0) == ';')
					{
						Log.d("REGOLIB", "no use");
					}
					else if (lines[i].startsWith("PAGE-WIDTH"))
					{
						Log.d("REGOLIB", "page width setting");
						String[] strWidth;
						strWidth = lines[i].split(" ");
						if (strWidth != null)
						{
							// "PAGE-WIDTH 576" starts a label page 576 wide with the current bias.
							// A start result of 0 aborts parsing, and fill mode is turned off so
							// shapes drawn next are outlines.
							result = CON_PageStart(hdev, true, Integer.parseInt(strWidth[1].trim()), currpage);
							if (result == 0)
							{
								throw new Exception();
							}
							DRAW_SetFillMode(false);
						}
						else
						{
							throw new Exception();
						}
						
					}
					else if (lines[i].startsWith("FORM"))
					{
						Log.d("REGOLIB", "End page start print");								
							// The page end result is kept, and the label command that follows
							// reuses whatever m_dataPara holds from the last command method.
							result = CON_PageEnd(hdev, 0);
							ASCII_CtrlLabelPage(hdev);
					}
					else if (lines[i].startsWith("PRINT"))
					{
						Log.d("REGOLIB", "node PRINT");
						// PRINT returns straight away with the last result, and the lines after it
						// are never read. Without a PRINT line, the loop ends and the last stored
						// result is returned.
						return result;
					}
					else
					{
						String[] strValue;
						// Fields are split on single spaces, so two spaces in a row leave an empty
						// field, and parseInt then throws.
						strValue = lines[i].split(" ");
						if (strValue == null)
						{
							throw new Exception();
						}

						if (lines[i].startsWith("LINE"))
						{
							Log.d("REGOLIB", "Draw line");
							
							fromX = Integer.parseInt(strValue[1].trim());
							fromY = Integer.parseInt(strValue[2].trim());
							toX = Integer.parseInt(strValue[3].trim());
							toY = Integer.parseInt(strValue[4].trim());
							
							DRAW_SetLineWidth(Integer.parseInt(strValue[5].trim()));
							DRAW_PrintLine(hdev, fromX, fromY, toX, toY);
							continue;
						}

						else if (lines[i].charAt(0) == 'B' && lines[i].charAt(1) == ' ')
						{
							Log.d("REGOLIB", "Draw barcode 128");
							
							if (strValue[1].equalsIgnoreCase("128"))
							{
								// For "B 128 1 1 50 10 20 ABC", the barcode is drawn at x 10, y 20
								// with width 1, height 50 and data "ABC". Barcode types other than
								// 128 and QR draw nothing.
								DRAW_Print1D2DBarcode(hdev, BarcodeType.BT_CODE128.getCode(),
										Integer.parseInt(strValue[5].trim()),
										Integer.parseInt(strValue[6].trim()),
										Integer.parseInt(strValue[2].trim()),
										Integer.parseInt(strValue[4].trim()),
										strValue[7].trim());
							}
							else if (strValue[1].equalsIgnoreCase("QR"))
							{
								Log.d("REGOLIB", "Draw QR code");
								
								// Width and height both come from field 7, and the data is the
								// whole next line. Adding 2, together with the loop's increment,
								// skips the data line and the one after it. A QR line with no
								// following line throws and ends with 0.
								DRAW_Print1D2DBarcode(hdev, BarcodeType.BT_QRcode.getCode(),Integer.parseInt(strValue[2].trim()),Integer.parseInt(strValue[3].trim()),
															Integer.parseInt(strValue[7].trim()),Integer.parseInt(strValue[7].trim()),lines[i+1].trim());
								i +=2;
							}
							continue;
						}	
						
						else if (lines[i].startsWith("BOX"))
						{
							Log.d("REGOLIB", "Draw rectange");
							
							// "BOX x0 y0 x1 y1 w" sets the line width and then draws the
							// rectangle.
							DRAW_SetLineWidth(Integer.parseInt(strValue[5].trim()));
							DRAW_PrintRectangle(hdev, Integer.parseInt(strValue[1].trim()),Integer.parseInt(strValue[2].trim()),
													  Integer.parseInt(strValue[3].trim()),Integer.parseInt(strValue[4].trim()));
							continue;
						}
						else if (lines[i].startsWith("SETBOLD"))
						{
							// Only a first character of '1' turns bold on. Both cases pass width
							// 0, no underline and a null typeface.
							if (strValue[1].charAt(0) == '1')
							{
								DRAW_SetFont(true, 0, false, null);
							}
							else
							{
								DRAW_SetFont(false, 0, false, null);
							}
							continue;
						}
						else if (lines[i].contains("TEXT"))
						{
							Log.d("REGOLIB", "Draw text");
							
							// Everything from field 5 on is drawn as text. Ten is added to y, and the
							// color is fixed at 20.
							DRAW_PrintText(hdev, Integer.parseInt(strValue[3].trim()),
												 Integer.parseInt(strValue[4].trim())+10,
													lines[i].split(" ", 6)[5].trim(),
													20
											);
						}
					}	
				}
			} catch (Exception e) {
				// Any parse or index error gives 0, while commands already queued and shapes
				// already drawn remain.
				result = 0;
			}
	    return result;
	}    
}
/////////////////////////////END ADD///////////////////////////////////////////////
