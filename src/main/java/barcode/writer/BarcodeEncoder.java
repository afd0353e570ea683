/*
 * Converts between byte arrays and hex text, and turns barcode contents into a BitMatrix by
 * choosing a ZXing writer for the requested format. The four-argument encode forwards to the
 * five-argument one with null hints. That method builds a new writer on each call and passes every
 * argument through unchanged. The hex helpers are static and share no state with the encoder.
 */
package barcode.writer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Map;

/**
 * Picks the writer for the requested barcode format and lets it encode the contents.
 */

public class BarcodeEncoder implements Writer {
    public BarcodeEncoder() {
    }

    //字节数组转换为16进制字符串
    public static String toHex(byte[] buff, int len) {
        // Each of the first len bytes becomes two uppercase hex digits followed by a space, and
        // trim drops the final space. For {0x0A, (byte) 0xFF} with len 2 the result is "0A FF".
        // len must not exceed buff.length.
        StringBuilder strbd = new StringBuilder("");
        String tmp;
        for (int n = 0; n < len; n++) {
            // 整数转成16进制字符串
            tmp = Integer.toHexString(buff[n] & 0XFF);
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            strbd.append(tmp);
            strbd.append(" ");
        }
        return strbd.toString().toUpperCase().trim();
    }

    //16进制字符串转换成字节数组
    public static byte[] fromHex(String s) {
        // Reads the string as consecutive two-character pairs with no separators, so spaced output
        // from toHex must have its spaces removed first. "0AFF" gives {10, -1}, and an odd length
        // makes the last substring run past the end and throw.
        byte[] mBuff = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i = i + 2) {
            String temp = s.substring(i, i + 2);
            mBuff[i / 2] = (byte) Integer.parseInt(temp, 16);
            System.out.println("mBuff[" + i / 2 + "]值为：" + mBuff[i / 2]);
        }
        return mBuff;

    }

    /**
     * Same as the five-argument form, with null hints.
     */
    public final BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    //根据不同的条码格式，使用不同的编码器
    @Override
    public final BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) throws WriterException {
        Writer writer;
        // A format with no case below, such as UPC_E, reaches default and throws
        // IllegalArgumentException before any encoding starts.
        switch (format) {
            case AZTEC: //  二维条码格式——Aztec（又叫阿兹特克码）
                writer = new AztecWriter();
                break;
            case CODABAR://   一维条码格式——Codabar
                writer = new CodaBarWriter();
                break;
            case CODE_39://  一维条码格式——Code 39
                writer = new Code39Writer();
                break;
            case CODE_128://  一维条码格式——Code 128
                writer = new Code128Writer();
                break;
            case DATA_MATRIX://  二维条码格式——Data Matrix (又叫数据矩阵)
                writer = new DataMatrixWriter();
                break;
            case EAN_8://  一维条码格式——EAN-8
                writer = new EAN8Writer();
                break;
            case EAN_13://  一维条码格式——EAN-13
                writer = new EAN13Writer();
                break;
            case ITF://  一维条码格式——ITF (Interleaved Two of Five)
                writer = new ITFWriter();
                break;
            case PDF_417://   二维条码格式——PDF_417（又叫便携数据文件）
                writer = new PDF417Writer();
                break;
            case QR_CODE://  二维条码格式——二维码（QR码）
                writer = new QRCodeWriter();
                break;
            case UPC_A://  一维条码格式——UPC-A
                writer = new UPCAWriter();
                break;
            default:
                throw new IllegalArgumentException("No encoder available for format " + format);
        }
        // The chosen writer receives the same format it was picked for, along with the caller's
        // size and hints.
        return writer.encode(contents, format, width, height, hints);
    }
}
